/*
 * Shows the pay items in a list, one centred TextView per item with its name above its price;
 * every cell is a fifth of the screen's shorter side high.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;

import java.util.ArrayList;

/**
 * The pay page's items, one cell each: the name over the price.
 */
public class VelritoGooglePayAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<VelritoPlayItem> items;
	private final int cellHeight;

	public VelritoGooglePayAdapter(Context context, ArrayList<VelritoPlayItem> items, int screenHeight,
			int screenWidth) {
		this.context = context;
		this.items = items;
		// Using the shorter side gives the same cell height in both orientations: 1080 by 1920
		// pixels gives 1080 / 5 = 216.
		cellHeight = Math.min(screenHeight, screenWidth) / 5;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled cell when it is a TextView. Layout, gravity and text are set again
		// each time, since a reused cell keeps the last item's values.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
		cell.setGravity(Gravity.CENTER);
		VelritoPlayItem item = items.get(position);
		cell.setText(item.getName() + "\n" + item.getHk());
		return cell;
	}
}
