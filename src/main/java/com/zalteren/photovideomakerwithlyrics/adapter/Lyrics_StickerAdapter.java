/*
 * Fills a grid with pictures read from an assets folder, one cell per file name. Each file is
 * decoded again every time a cell is bound. The folder name is a parameter, so
 * Lyrics_TextureAdapter reuses this class for another folder.
 */
package com.zalteren.photovideomakerwithlyrics.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** A grid cell per sticker picture in the assets folder. */
public class Lyrics_StickerAdapter extends BaseAdapter {
	Activity activity;
	String[] stickerFiles;
	String stickerFolder;
	int cellSize;

	public Lyrics_StickerAdapter(Activity activity, String[] stickerFiles, String stickerFolder) {
		this.activity = activity;
		this.stickerFiles = stickerFiles;
		this.stickerFolder = stickerFolder;
		// Cell height follows the screen width: 300 px at 1080 wide and 200 at 720, with a tenth
		// of that as padding on each side.
		cellSize = activity.getResources().getDisplayMetrics().widthPixels * 300 / 1080;
	}

	@Override
	public int getCount() {
		return stickerFiles.length;
	}

	@Override
	public Object getItem(int position) {
		return stickerFiles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			cell = new ImageView(activity);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
			cell.setPadding(cellSize / 10, cellSize / 10, cellSize / 10, cellSize / 10);
		}
		// try-with-resources closes the asset stream even when decoding fails.
		try (InputStream in = activity.getAssets().open(stickerFolder + "/" + stickerFiles[position])) {
			cell.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			cell.setImageDrawable(null);
		}
		return cell;
	}
}
