package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Finger drawing on a transparent square as big as Lyrics_Edit's picture area (screen width
 * square), over the page being edited; Done hands the drawing over through Lyrics_Edit.drawBitmap.
 */
public class Lyrics_DrawLay extends Activity {
	DrawView drawView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyrics_draw_lay);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int width = getResources().getDisplayMetrics().widthPixels;
		FrameLayout drawArea = findViewById(R.id.draw_area);
		// Fitted (centred, aspect kept) as Edit's user_image shows the page in the same square.
		ImageView pageView = new ImageView(this);
		pageView.setImageBitmap(Lyrics_Edit.baseBitmap);
		drawArea.addView(pageView, new FrameLayout.LayoutParams(width, width));
		drawView = new DrawView(this, width);
		drawArea.addView(drawView, new FrameLayout.LayoutParams(width, width));
		findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
		findViewById(R.id.done).setOnClickListener(v -> done());
	}

	void done() {
		Lyrics_Edit.drawBitmap = drawView.bitmap;
		setResult(RESULT_OK);
		finish();
	}

	/** Each finished stroke is painted into bitmap; the stroke under the finger is drawn live. */
	static class DrawView extends View {
		final Bitmap bitmap;
		final Canvas canvas;
		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		DrawView(Context context, int size) {
			super(context);
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			paint.setColor(0xFFE53935);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(size * 12 / 1080f);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}

		@Override
		protected void onDraw(Canvas c) {
			c.drawBitmap(bitmap, 0, 0, null);
			c.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				canvas.drawPath(path, paint);
				path.reset();
				break;
			}
			invalidate();
			return true;
		}
	}
}
