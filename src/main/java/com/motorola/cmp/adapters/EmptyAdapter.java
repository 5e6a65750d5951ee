/*
 * Reports zero items, so any list or gallery given this adapter draws nothing. The other methods
 * return placeholders: a null item and view, and the position as the id.
 */
package com.motorola.cmp.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter with no items, shown while there are no presets.
 */
public class EmptyAdapter extends BaseAdapter {

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
