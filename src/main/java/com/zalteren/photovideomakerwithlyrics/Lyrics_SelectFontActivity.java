/*
 * Lists the font files of assets/fonts as sample cells in a two-column grid. A tap loads the
 * chosen font into Lyrics_Preview.lyricText and closes with RESULT_OK. Lyrics_Preview.lyricText
 * must already exist when a font is tapped, since it is reached statically.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteren.photovideomakerwithlyrics.adapter.Lyrics_FontAdapter;

public class Lyrics_SelectFontActivity extends Activity {
	ImageView backButton;
	TextView titleView;
	GridView gridView;
	String[] fontFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyrics_select_typface);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		backButton = findViewById(R.id.back);
		titleView = findViewById(R.id.title);
		gridView = findViewById(R.id.stylelist);
		titleView.setTypeface(Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf"));
		titleView.setText("Fonts");
		try {
			// If listing fails, the grid gets no adapter and shows nothing, and fontFiles stays
			// null.
			fontFiles = getResources().getAssets().list("fonts");
			gridView.setAdapter(new Lyrics_FontAdapter(this, fontFiles));
			gridView.setNumColumns(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		gridView.setOnItemClickListener(new FontItemClickListener());
		backButton.setOnClickListener(new back());
	}

	class FontItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The font reaches Lyrics_Preview through its static text view, which sets the line
			// breaks and the typeface of every lyric it draws next.
			Lyrics_Preview.lyricText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
			// The returned Intent names Lyrics_Preview but carries no extras; the font itself
			// already sits in lyricText.
			setResult(RESULT_OK, new Intent(getApplicationContext(), Lyrics_Preview.class));
			finish();
		}
	}

	class back implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}
}
