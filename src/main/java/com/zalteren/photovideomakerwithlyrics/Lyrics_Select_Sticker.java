/*
 * Shows the image files in the app's "sticker" asset folder in a three-column grid and hands the
 * tapped one back to Lyrics_Edit. onCreate lists the folder, builds the adapter from the same
 * names, and wires the grid and the back button. StickerItem then reopens the file at the tapped
 * position and decodes it. When Lyrics_Edit.activeTool is 0, it stores the bitmap in the static
 * Lyrics_Edit.stickerBitmap and finishes with RESULT_OK. The result intent carries no data, so the
 * caller reads the static field.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteren.photovideomakerwithlyrics.adapter.Lyrics_StickerAdapter;

import java.io.InputStream;

public class Lyrics_Select_Sticker extends Activity {
	Lyrics_StickerAdapter stickerAdapter;
	ImageView backButton;
	InputStream inputStream;
	GridView gridView;
	Typeface typeface;
	TextView titleView;
	String stickerFolder;
	String[] stickerFiles ;
	Drawable stickerDrawable ;
	/**
	 * Sizes the back button from a 1080x1920 design in pixels, scaled to the real screen. On a
	 * 720x1280 screen it becomes 720*70/1080 = 46 by 1280*70/1920 = 46 px, with a 720*40/1080 = 26
	 * px left margin, because integer division drops the fraction.
	 */
	void layoutBackButton(){
		int width = getResources().getDisplayMetrics().widthPixels;
		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width*70/1080, getResources().getDisplayMetrics().heightPixels*70/1920);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.setMargins(width*40/1080, 0, 0, 0);
		backButton.setLayoutParams(rl);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyrics_select_sticker);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		gridView = findViewById(R.id.grid);
		titleView = findViewById(R.id.title);
		backButton = findViewById(R.id.back);
		typeface=Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        titleView.setTypeface(typeface);
        titleView.setTextSize(18);
        try{
        	
        	gridView.setNumColumns(3);
        	titleView.setText("Sticker");
        	stickerFolder ="sticker";
        	// The adapter and StickerItem both index into this array, so a grid position maps to
        	// the same file name in each.
        	stickerFiles = getResources().getAssets().list("sticker");
        }catch (Exception e) {
			e.printStackTrace();
		}
		stickerAdapter = new Lyrics_StickerAdapter(this, stickerFiles, stickerFolder);
		gridView.setAdapter(stickerAdapter);
		backButton.setOnClickListener(new back());
		gridView.setOnItemClickListener(new StickerItem());
		layoutBackButton();
	}

	class StickerItem implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
                try {
			// The asset path is the folder name, a slash and the file name at the tapped position,
			// in the order list returned it.
			AssetManager assMgr = getAssets();
			inputStream = assMgr.open(stickerFolder + "/"
					+ stickerFiles[position]);
			stickerDrawable = Drawable.createFromStream(inputStream,
					null);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
                BitmapDrawable bd=(BitmapDrawable) stickerDrawable;
                // The bitmap is handed over and the screen closed only when activeTool is 0; for
                // any other value the tap does nothing visible.
                if(Lyrics_Edit.activeTool==0){
                   Lyrics_Edit.stickerBitmap =bd.getBitmap();
                Intent i = new Intent(getApplicationContext(), Lyrics_Edit.class);
				setResult(RESULT_OK, i);
				finish();
                }
		}

	}
	class back implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			onBackPressed();
		}}
}
