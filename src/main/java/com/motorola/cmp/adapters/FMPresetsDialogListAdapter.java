/*
 * Lists only the occupied preset slots in a dialog. The constructor scans every slot and records,
 * in list order, the slot index of each stored station in mPresetsNum. getView and getPresetId
 * translate a list position through that table. For example, with stations in slots 0 and 3,
 * mPresetsNum starts {0, 3}, and row 1 shows "4" with slot 3's frequency.
 */
package com.motorola.cmp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.motorola.cmp.common.model.FMStation;
import com.motorola.cmp.fm.FMPresets;
import com.motorola.cmp.fm.FMUtils;
import com.pelvazo.fmplayer.android.R;

public class FMPresetsDialogListAdapter extends BaseAdapter {
	
	private FMPresets mPresets;
	private LayoutInflater mInflater;
	/**
	 * Replaced by the caller's count, which getCount returns as is; it should match the number of
	 * occupied slots found by the scan.
	 */
	private int mPresetsCount = FMPresets.PRESET_CAPACITY;
	/**
	 * This is sized from the initial PRESET_CAPACITY, before the constructor replaces mPresetsCount.
	 */
	private int[] mPresetsNum= new int[mPresetsCount];

	public class ViewHolder {
		TextView t1;
		TextView preset;
		TextView t2;
	}
	
    private final Context mContext;
	
    public FMPresetsDialogListAdapter(Context context, FMPresets presets, int presetsCount) {
    	mPresets = presets;
    	mInflater = LayoutInflater.from(context);
    	mPresetsCount = presetsCount;
    	mContext = context;
    	// map list positions to the slots that hold a preset
    	int j= 0;
    	// Slots are visited in ascending order, so rows keep preset order and j ends as the number
    	// of occupied slots.
    	for(int i=0;i<FMPresets.PRESET_CAPACITY;i++)
    	{
    		if(mPresets.get(i)!=null)
    			mPresetsNum[j++]=i;
    	}
    }

	public int getCount() {
		return mPresetsCount;
	}

	/**
	 * Expects a slot index rather than a list position; getView converts the position through
	 * mPresetsNum first.
	 */
	public Object getItem(int position) {
		return mPresets.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the slot index shown at a list row, e.g. 3 for row 1 in the example above.
	 */
	public int getPresetId(int position)
	{
		return mPresetsNum[position];
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fm_preset_dialog_item, parent, false);

			holder = new ViewHolder();
			holder.t1		= (TextView) convertView.findViewById(R.id.text1);
			holder.t2		= (TextView) convertView.findViewById(R.id.text2);
			holder.preset	= (TextView) convertView.findViewById(R.id.text_preset_num);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FMStation s = (FMStation) getItem(mPresetsNum[position]);
		if (s != null) {
			// Labels with the slot number plus one, not the row position.
			holder.preset.setText(String.valueOf(mPresetsNum[position] + 1));
			holder.t1.setText(FMUtils.formatFrequency(mContext, s.freq));
			holder.t1.setTextAppearance(mInflater.getContext(), R.style.textMinorBlackBold);

			holder.t2.setVisibility(View.GONE);
		}

		return convertView;
	}

}
