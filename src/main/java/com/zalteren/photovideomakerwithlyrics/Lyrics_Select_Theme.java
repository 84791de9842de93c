/*
 * Lets the user pick a lyric theme from the images in the "theme" asset folder, shown two per row.
 * onCreate sets up the image loader, lists the folder into Lyrics_ThemeAdapter, and wires the grid
 * and the back button. A tap writes the choice straight into Lyrics_Preview's static fields, both
 * the style number and the lyric text colour. It then finishes with RESULT_OK and an intent that
 * carries no data, so the preview picks up the choice from those statics.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalteren.photovideomakerwithlyrics.adapter.Lyrics_ThemeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Lyrics_Select_Theme extends AppCompatActivity {
	TextView titleView;
	ImageView backButton;
	String[] themeFiles;
	Lyrics_ThemeAdapter themeAdapter;
	Typeface typeface;
	GridView gridView;
	ImageLoader imageLoader;
	/**
	 * ImageLoader.getInstance returns a shared singleton, so this configuration applies app-wide.
	 * The defaults clear each view before it loads and cache images on disk.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(
				new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
						.cacheOnDisc(true).cacheOnDisk(true).build()).build();
		imageLoader.init(configuration);
	}
	/**
	 * Uses the same scaling as the sticker screen: a 70x70 px button with a 40 px margin at
	 * 1080x1920, scaled proportionally on other screens.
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
		setContentView(R.layout.lyrics_select_typface);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initImageLoader();
		backButton =findViewById(R.id.back);
		titleView=findViewById(R.id.title);
		backButton.setOnClickListener(new back());		
		
		typeface=Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        titleView.setTypeface(typeface);
        titleView.setText("Themes");
       gridView=findViewById(R.id.stylelist);
        try {
			// Listing, adapter creation and the column count all sit in one try block, so an asset
			// error skips every step after the one that failed.
			themeFiles = getResources().getAssets().list("theme");
			 themeAdapter = new Lyrics_ThemeAdapter(getApplicationContext(),
					 themeFiles );
				gridView.setAdapter(themeAdapter);
				gridView.setNumColumns(2);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
       
       gridView.setOnItemClickListener(new ThemeItemClickListener(this));
       layoutBackButton();
	}
  class ThemeItemClickListener implements AdapterView.OnItemClickListener{

	final Lyrics_Select_Theme activity;
	ThemeItemClickListener(Lyrics_Select_Theme activity){
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Styles are numbered from 1, so the first grid cell (position 0) selects style 1 and
		// position 3 selects style 4.
		Lyrics_Preview.lyricsStyle=position+1;
            // the fourth theme has a light background, so its lyrics are drawn in black
            if(position==3){
			Lyrics_Preview.lyricText.setTextColor(Color.BLACK);
			}else {
				Lyrics_Preview.lyricText.setTextColor(Color.WHITE);
				}
		Intent i =new Intent(activity.getApplicationContext(), Lyrics_Preview.class);
		activity.setResult(RESULT_OK, i);
		activity.finish();
	}

}
 class back implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		onBackPressed(); }
 }
}
