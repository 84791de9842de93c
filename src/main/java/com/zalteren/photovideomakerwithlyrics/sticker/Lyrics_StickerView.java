package com.zalteren.photovideomakerwithlyrics.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.zalteren.photovideomakerwithlyrics.R;

/**
 * A sticker over the photo. The view fills its parent (several can be stacked) but takes only the
 * touches that land on its bitmap or, in edit mode, on its handles: the top-left handle deletes,
 * the bottom-right one scales and turns the sticker about its centre.
 */
public class Lyrics_StickerView extends View {
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Bitmap deleteHandle;
    private final Bitmap scaleHandle;
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inEdit;
    private boolean scaling;
    private float lastX, lastY;
    private OperationListener listener;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(Lyrics_StickerView view);

        void onTop(Lyrics_StickerView view);
    }

    public Lyrics_StickerView(Context context) {
        super(context);
        int size = context.getResources().getDisplayMetrics().widthPixels * 70 / 1080;
        deleteHandle = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lyrics_sticker_delete), size, size, true);
        scaleHandle = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lyrics_sticker_scale), size, size, true);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(size / 15f);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Placed once: centred, and no wider than half the view.
        if (oldw == 0) {
            float scale = Math.min(1f, w / 2f / bitmap.getWidth());
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
    }

    /** The bitmap's corners in the view: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], border);
            }
            float half = deleteHandle.getWidth() / 2f;
            canvas.drawBitmap(deleteHandle, c[0] - half, c[1] - half, null);
            canvas.drawBitmap(scaleHandle, c[4] - half, c[5] - half, null);
        }
    }

    private boolean onHandle(float[] c, int corner, float x, float y) {
        return inEdit && Math.hypot(x - c[2 * corner], y - c[2 * corner + 1]) < deleteHandle.getWidth();
    }

    /** Whether the point falls on the bitmap, however it is scaled or turned. */
    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float[] c = corners();
        float cx = (c[0] + c[4]) / 2, cy = (c[1] + c[5]) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (onHandle(c, 0, x, y)) {
                    listener.onDeleteClick();
                    return true;
                }
                scaling = onHandle(c, 2, x, y);
                if (!scaling && !onBitmap(x, y)) {
                    // Not ours: the sticker below or the photo gets it.
                    return false;
                }
                listener.onEdit(this);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaling) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (Math.hypot(x - cx, y - cy) > deleteHandle.getWidth()) {
                    // The handle follows the finger: scaled by the change of its distance to the
                    // centre, turned by the change of its angle. It never shrinks below the handle.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float turn = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(turn, cx, cy);
                }
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
