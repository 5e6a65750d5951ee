/*
 * Supplies one dialog row for every preset slot, empty or not. Each row shows the 1-based slot
 * number, then either the stored station's formatted frequency in bold black or the "available"
 * string in grey. Row views are reused through a ViewHolder kept in the view tag.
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

public class FMPresetsDialogAdapter extends BaseAdapter {
	
	private FMPresets mPresets;
	private LayoutInflater mInflater;

	public class ViewHolder {
		TextView t1;
		TextView preset;
		TextView t2;
	}
	
    private final Context mContext;
	
    public FMPresetsDialogAdapter(Context context, FMPresets presets) {
    	mPresets = presets;
    	mInflater = LayoutInflater.from(context);
    	mContext  = context;
    }

	public int getCount() {
		// Always the full capacity, so empty slots still get rows and list position equals slot
		// index.
		return FMPresets.PRESET_CAPACITY;
	}

	public Object getItem(int position) {
		return mPresets.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up the three text views only for new rows; recycled rows reuse the
		// holder from their tag.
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

		FMStation s = (FMStation) getItem(position);
		// get returns null for an unused slot, which picks the grey "available" style below.
		if (s != null) {
			holder.preset.setText(String.valueOf(position + 1));
			holder.t1.setText(FMUtils.formatFrequency(mContext, s.freq));
			holder.t1.setTextAppearance(mInflater.getContext(), R.style.textMinorBlackBold);

			// The second line is hidden in both branches.
			holder.t2.setVisibility(View.GONE);
		} else {
			holder.preset.setText(String.valueOf(position + 1));
			holder.t1.setText(R.string.available);
			holder.t1.setTextAppearance(mInflater.getContext(), R.style.textMinorGrey);

			holder.t2.setVisibility(View.GONE);
		}

		return convertView;
	}

}
