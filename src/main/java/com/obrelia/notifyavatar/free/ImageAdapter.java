/*
 * Feeds a grid with the given bitmaps, one ImageView per position, and reuses a recycled view when
 * it is an ImageView. The item id is the position itself. The highlighted index is fixed at
 * construction, so showing a new selection needs a new adapter.
 */
package com.obrelia.notifyavatar.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid adapter for the avatar icons; the icon at selectedIndex is shown highlighted.
 */
public class ImageAdapter extends BaseAdapter {

	private final Context context;
	private final List<Bitmap> icons;
	private final int selectedIndex;

	public ImageAdapter(Context context, List<Bitmap> icons, int selectedIndex) {
		this.context = context;
		this.icons = icons;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public Object getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setPadding(8, 8, 8, 8);
		imageView.setImageBitmap(icons.get(position));
		// The else branch clears the background, because a recycled view may still carry the
		// highlight from its earlier position.
		if (position == selectedIndex) {
			imageView.setBackgroundResource(R.drawable.gradient_green);
		} else {
			imageView.setBackgroundDrawable(null);
		}
		return imageView;
	}
}
