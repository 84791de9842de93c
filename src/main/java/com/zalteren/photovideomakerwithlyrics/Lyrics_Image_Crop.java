/*
 * Loads a downscaled copy of the picture and shows it in a CropView. On Done, it cuts the chosen
 * rectangle out of that copy and passes it through Lyrics_Edit's scaleToFit into
 * Lyrics_Edit.baseBitmap. CropView keeps two rectangles in view coordinates: image, where the
 * fitted picture sits, and crop, which touches move or resize inside image. cropInBitmap converts
 * crop back to bitmap pixels. onSizeChanged must have run before a crop is read, since it places
 * both rectangles.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Crops the page at Lyrics_DetailModel.imageUri. Done hands the fitted crop to Lyrics_Edit
 * through baseBitmap; back leaves with RESULT_CANCELED.
 */
public class Lyrics_Image_Crop extends Activity {
	CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyrics_image_crop);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		cropView = new CropView(this, loadPicture(Lyrics_DetailModel.imageUri.getPath()));
		((FrameLayout) findViewById(R.id.crop_area)).addView(cropView);
		findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
		findViewById(R.id.done).setOnClickListener(v -> done());
	}

	/** Decodes the picture, halved until its longer side is at most twice the screen width. */
	Bitmap loadPicture(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
		// decoded.
		BitmapFactory.decodeFile(path, options);
		int max = 2 * getResources().getDisplayMetrics().widthPixels;
		options.inSampleSize = 1;
		// Example: a 4000x3000 picture on a 1080 px wide screen gives max 2160. 4000 > 2160
		// doubles the factor to 2, and 4000/2 = 2000 fits, so the picture decodes at 2000x1500.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > max) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	void done() {
		Rect r = cropView.cropInBitmap();
		// The cut is taken from the downscaled bitmap, so its size is in decoded pixels, not in
		// the file's pixels.
		Bitmap cropped = Bitmap.createBitmap(cropView.bitmap, r.left, r.top, r.width(), r.height());
		// Lyrics_Edit.currentActivity is cast to Lyrics_Edit to reach its scaleToFit.
		Lyrics_Edit.baseBitmap = ((Lyrics_Edit) Lyrics_Edit.currentActivity).scaleToFit(cropped);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The picture fitted in the view with a crop rectangle over it: a drag inside moves the
	 * rectangle, a drag from a corner resizes it; it never leaves the picture.
	 */
	static class CropView extends View {
		final Bitmap bitmap;
		final RectF image = new RectF();
		final RectF crop = new RectF();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Touch radius for grabbing a corner, 60 px on a 1080 px wide screen. Corner dots are
		 * drawn at a third of it, and the crop must stay at least twice it wide and high.
		 */
		final float handle;
		// 0-3: the corner dragged (top-left, top-right, bottom-right, bottom-left), 4: moving, -1: none
		int grab = -1;
		/**
		 * Position of the previous touch event; a move drag shifts crop by the difference.
		 */
		float lastX, lastY;

		CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			handle = context.getResources().getDisplayMetrics().widthPixels * 60 / 1080f;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Example: a 1080x1600 view and a 2000x1500 bitmap give scale = min(0.54, 1.07) =
			// 0.54. The picture is then 1080x810, and image spans y 395 to 1205. The crop is reset
			// to the whole picture on every size change.
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
			image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			crop.set(image);
		}

		float[] corners() {
			return new float[]{crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
		}

		/** The crop rectangle in the bitmap's pixels. */
		Rect cropInBitmap() {
			// One factor serves both axes because the fitted picture keeps its aspect. With the
			// example above, s = 2000 / 1080 ≈ 1.85, so a crop edge 100 px right of image.left
			// maps to column 185.
			float s = bitmap.getWidth() / image.width();
			return new Rect(Math.round((crop.left - image.left) * s), Math.round((crop.top - image.top) * s),
					Math.round((crop.right - image.left) * s), Math.round((crop.bottom - image.top) * s));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, image, null);
			// The picture outside the rectangle is dimmed.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			// Four strips around crop: full width above and below it, then left and right of it
			// between its top and bottom, so no area is dimmed twice.
			canvas.drawRect(image.left, image.top, image.right, crop.top, paint);
			canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, paint);
			canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, paint);
			canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, paint);
			paint.setColor(Color.WHITE);
			float[] c = corners();
			for (int i = 0; i < 4; i++) {
				canvas.drawCircle(c[2 * i], c[2 * i + 1], handle / 3, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(handle / 12);
			canvas.drawRect(crop, paint);
		}

		static float clamp(float v, float min, float max) {
			return Math.max(min, Math.min(max, v));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float[] c = corners();
				// A touch inside the rectangle means move. A corner within handle of the touch
				// overrides that, and where corners overlap, the last one in order wins.
				grab = crop.contains(x, y) ? 4 : -1;
				for (int i = 0; i < 4; i++) {
					if (Math.hypot(x - c[2 * i], y - c[2 * i + 1]) < handle) {
						grab = i;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (grab == 4) {
					// Each delta is clamped so the edges stay within image: a 50 px drag right,
					// with crop.right 20 px from image.right, moves only 20 px.
					crop.offset(clamp(x - lastX, image.left - crop.left, image.right - crop.right),
							clamp(y - lastY, image.top - crop.top, image.bottom - crop.bottom));
				} else if (grab >= 0) {
					float min = 2 * handle;
					// Corners 0 and 3 own the left edge, 1 and 2 the right; 0 and 1 own the top, 2
					// and 3 the bottom. Clamping against the opposite edge minus min stops the
					// rectangle from inverting or shrinking below 2 * handle.
					if (grab == 0 || grab == 3) {
						crop.left = clamp(x, image.left, crop.right - min);
					} else {
						crop.right = clamp(x, crop.left + min, image.right);
					}
					if (grab < 2) {
						crop.top = clamp(y, image.top, crop.bottom - min);
					} else {
						crop.bottom = clamp(y, crop.top + min, image.bottom);
					}
				}
				invalidate();
				break;
			}
			// Stored after every event, DOWN included, so the first move delta is measured from
			// the touch-down point.
			lastX = x;
			lastY = y;
			return true;
		}
	}
}
