/*
 * Lets the user type a line of text and, on Done, renders it into a white-on-black-outline bitmap
 * stored in Lyrics_Edit.stickerBitmap before finishing with RESULT_OK. The same asset typeface is
 * set on the input field and on the rendering paint, so the typed text looks like the result.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

/** Turns a typed text into a bitmap that Lyrics_Edit adds as a sticker (stickerBitmap). */
public class Lyrics_AddText extends Activity {
	EditText textInput;
	/**
	 * Loaded once in onCreate and shared by the input field and textBitmap, so textBitmap must not
	 * run before onCreate.
	 */
	Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyrics_add_text);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
		textInput = findViewById(R.id.text_input);
		textInput.setTypeface(typeface);
		findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
		findViewById(R.id.done).setOnClickListener(v -> done());
	}

	/** White letters with a black outline, readable on light and dark photos, in a bitmap just big enough. */
	Bitmap textBitmap(String text) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		// Text size scales with screen width: 90 px on a 1080 px wide screen, 60 px on 720. The
		// stroke is a twelfth of that (7.5 px at 1080), and pad becomes 8 px, enough for the half
		// of the stroke that lies outside each glyph.
		paint.setTextSize(getResources().getDisplayMetrics().widthPixels * 90 / 1080f);
		paint.setStrokeWidth(paint.getTextSize() / 12);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int pad = (int) paint.getStrokeWidth() + 1;
		Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 2 * pad,
				(int) Math.ceil(fm.descent - fm.ascent) + 2 * pad, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		// Ascent is negative, so pad - ascent puts the baseline at the full ascent plus pad below
		// the top. The stroke pass comes first so the white fill covers its inner half.
		canvas.drawText(text, pad, pad - fm.ascent, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawText(text, pad, pad - fm.ascent, paint);
		return bitmap;
	}

	void done() {
		// Trimmed so a text of only spaces counts as empty and is refused.
		String text = textInput.getText().toString().trim();
		if (text.isEmpty()) {
			Toast.makeText(getApplicationContext(), "Please type a text", Toast.LENGTH_SHORT).show();
			return;
		}
		Lyrics_Edit.stickerBitmap = textBitmap(text);
		setResult(RESULT_OK);
		finish();
	}
}
