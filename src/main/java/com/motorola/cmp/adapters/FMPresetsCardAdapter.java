package com.motorola.cmp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.motorola.cmp.common.model.FMStation;
import com.motorola.cmp.views.fm.PresetCardView;

/**
 * Shows one PresetCardView per station. The array reference is held as given, and a null array
 * makes getCount throw.
 */
public class FMPresetsCardAdapter extends BaseAdapter {
	private Context mCtx;

	private FMStation[] mStations;

	public FMPresetsCardAdapter(Context c, FMStation[] stations) {
		mCtx = c;
		mStations = stations;
	}

	/**
	 * Call this method if presets in global collection were modified and you
	 * want to reflect those changes in grid display
	 * 
	 * @param stations the new presets to display
	 */
	public void setStations(FMStation[] stations) {
		mStations = stations;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return mStations.length;
	}

	public Object getItem(int position) {
		return mStations[position];
	}

	public long getItemId(int position) {
		// The row ID is the station's preset slot, not its position in the array.
		return mStations[position].preset_slot;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FMStation station = (FMStation) getItem(position);

		if (convertView == null) {
			// A new card is built with its station. Recycled cards are rebound by the setStation
			// call below.
			convertView = new PresetCardView(mCtx, station);
		}

		((PresetCardView)convertView).setStation(station);

		return convertView;
	}
}
