/*
 * Runs the photo editing screen for a set of chosen pictures. It first copies each selected image
 * into a temp folder as zim1.jpg, zim2.jpg and so on, then shows those copies in a carousel and
 * lets the user edit one at a time with crop, frames, effects, brightness, saturation, soft edges,
 * rotation, flips, drawings and stickers. Editing works on two static bitmaps: baseBitmap holds
 * the committed image, and previewBitmap holds what a slider last produced from it, which that
 * panel's Done button copies into baseBitmap. The save-done button renders the edit area back over
 * the same zim file and rebuilds the pager, while Back deletes the whole temp folder.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteren.photovideomakerwithlyrics.adapter.Lyrics_EffectAdapter;
import com.zalteren.photovideomakerwithlyrics.adapter.Lyrics_FrameAdapter;
import com.zalteren.photovideomakerwithlyrics.adapter.Lyrics_ViewPagerAdapter;
import com.zalteren.photovideomakerwithlyrics.libffmpeg.Lyrics_FFmpeg;
import com.zalteren.photovideomakerwithlyrics.libffmpeg.Lyrics_FFmpegLoadBinaryResponseHandler;
import com.zalteren.photovideomakerwithlyrics.sticker.Lyrics_StickerView;
import com.zalteren.photovideomakerwithlyrics.ultraviewpager.Lyrics_UltraViewPager;
import com.zalteren.photovideomakerwithlyrics.ultraviewpager.transformer.Lyrics_UltraDepthScaleTransformer;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Lyrics_Edit extends Activity {
    /**
     * Set to 0 each time the sticker or text screen is opened from this class.
     */
    public static int activeTool;
    /**
     * Blurring runs on a copy shrunk to 5% of each side, so a 1080×1080 image is blurred at 54×54.
     * Together with radius 7.5, which lies inside ScriptIntrinsicBlur's accepted range of above 0
     * up to 25, this gives a very heavy blur at small cost.
     */
    private static final float blurScale = 0.05f;
    private static final float blurRadius = 7.5f;
    /**
     * Committed state of the image being edited. Crop, rotate and both flips replace it directly,
     * while brightness, saturation and soft-edge changes reach it only through their Done buttons.
     */
    public static Bitmap baseBitmap = null;
    public static Bitmap drawBitmap;
    /**
     * Result the slider listeners last built from baseBitmap; the Done listeners copy this
     * reference into baseBitmap.
     */
    public static Bitmap previewBitmap = null;
    /**
     * Image that addSticker wraps in each new sticker view when the sticker or text screen returns
     * RESULT_OK.
     */
    public static Bitmap stickerBitmap = null;
    /**
     * The one sticker in edit mode; null until the first sticker is added, and kept after its edit
     * mode is turned off.
     */
    public static Lyrics_StickerView editingSticker;
    public static Activity currentActivity;
    public static Lyrics_UltraViewPager viewPager;
    private final String className = Lyrics_Edit.class.getSimpleName();
    ImageView effectImage;
    ImageLoader loader;
    ImageView userImage;
    LinearLayout brightLayout;
    LinearLayout darkLayout;
    LinearLayout saturationLayout;
    LinearLayout homeLayout;
    ImageView stickerButton;
    ImageView brightButton;
    ImageView brightDone;
    ImageView darkDone;
    ImageView saturationButton;
    ImageView saturationDone;
    ImageView sharpButton;
    SeekBar brightSeek;
    SeekBar darkSeek;
    SeekBar saturationSeek;
    /**
     * Built while the activity object is constructed on the main thread, so runnables posted to it
     * run there and may touch views.
     */
    Handler handler = new Handler();
    String[] frameNames;
    String[] effectNames;
    /**
     * 1-based number of the next image saveFrames copies: it names the file zim<saveIndex>.jpg and
     * reads selectedPaths at saveIndex - 1. It starts at 1 in onCreate.
     */
    int saveIndex;
    String appName;
    ImageView frameImage;
    ImageView effectButton;
    ImageView frameButton;
    ImageView backButton;
    ImageView backButton2;
    ImageView paintButton;
    ImageView rotateButton;
    ImageView doneButton;
    ImageView doneButton2;
    ImageView flipButton;
    ImageView flipUdButton;
    ImageView drawImage;
    RecyclerView frameList;
    RecyclerView effectList;
    RecyclerView.LayoutManager frameLayoutManager;
    RecyclerView.LayoutManager effectLayoutManager;
    Lyrics_FrameAdapter frameAdapter;
    Lyrics_EffectAdapter effectAdapter;
    ImageView textButton;
    TextView title, subtitle;
    Typeface typeface;
    ImageView selectedImage;
    File[] files = null;
    /**
     * Pager page being edited; saveCurrentImage writes zim<selectedIndex + 1>.jpg, which matches
     * page order because imagePaths is sorted by name.
     */
    int selectedIndex;
    /**
     * Absolute paths of the zim copies in name order, rebuilt by reloadImagePaths and handed to
     * each new pager adapter.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    Lyrics_ViewPagerAdapter pagerAdapter;
    /**
     * Request codes: 333 serves both the sticker and text screens, 155 the crop screen and 166 the
     * drawing screen. onActivityResult tells results apart only by these values, so they must stay
     * distinct.
     */
    int requestSticker = 333;
    /**
     * Number of selected pictures, read once in onCreate; the copy chain ends when saveIndex
     * passes it.
     */
    int imageCount;
    DisplayImageOptions displayOptions;
    ProgressDialog progressDialog;
    /**
     * Value added to each color channel by applyColorAdjust, from -200 to 200 as the brightness
     * bar moves from 0 to 400.
     */
    float brightnessOffset = 0;
    /**
     * Per-channel multiplier passed to applyColorAdjust; at its initial 1 the channels are not
     * scaled.
     */
    float saturation = 1f;
    String selectedPath;
    LinearLayout editLayout;
    LinearLayout spareLayout;
    LinearLayout extraLayout;
    RelativeLayout saveLayout;
    int requestCrop = 155;
    int requestDraw = 166;
    FrameLayout frameLayout;
    private boolean adPending;
    LinearLayout adView;
    LinearLayout nativeAdContainer;
    private LinearLayout adViewBanner;
    private AdView googleAdView;
    NativeAd nativeAd;
    AdChoicesView adChoicesView;

    private boolean resumed = false;
    /**
     * Stickers currently on frameLayout; kept in step with the layout's children by addSticker,
     * its delete callback and openCrop.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adChoicesContainer;


    /**
     * Fills the native banner layout from the loaded ad's fields and hands the views to the ad SDK
     * for click and impression tracking. Each call inflates a new view and adds it to the banner
     * container.
     */
    private void bannerShowAd(NativeBannerAd bannerAd) {
        // Unregister last ad
        bannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.banner_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        adViewBanner = (LinearLayout) inflater.inflate(R.layout.agovj_native_banner, nativeAdLayout, false);
        nativeAdLayout.addView(adViewBanner);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adViewBanner.findViewById(R.id.ad_choices_container);
        // The options view needs both the ad and the outer ad layout; the container is emptied
        // first so it holds only this one view, at index 0.
        AdOptionsView adOptionsView = new AdOptionsView(this, bannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adViewBanner.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adViewBanner.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adViewBanner.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adViewBanner.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adViewBanner.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(bannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the text layout does not shift
        // when the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                bannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(bannerAd.getAdvertiserName());

        nativeAdSocialContext.setText(bannerAd.getAdSocialContext());
        sponsoredLabel.setText(bannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button react to clicks; the icon view is passed so
        // the SDK can fill it with the ad's icon.
        bannerAd.registerViewForInteraction(
                adViewBanner,
                nativeAdIconView,
                clickableViews);
    }

    /**
     * Requests a standard banner into banner_container1; called only when isOnline reports a
     * connection.
     */
    private void showGoogleBanner() {
        googleAdView = findViewById(R.id.banner_container1);
        AdRequest adRequest = new AdRequest.Builder().build();
        googleAdView.loadAd(adRequest);
    }

    /**
     * Returns a small blurred copy, not one at the source size: a 1080×1080 source gives a 54×54
     * result, which the ImageView background then stretches to fill. A source side under 10 pixels
     * rounds to 0 (9 × 0.05 = 0.45), which createScaledBitmap rejects. A RenderScript context is
     * created and destroyed on every call.
     */
    public static Bitmap blurBitmap(Context context, Bitmap src) {
        Bitmap bmp = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * blurScale), Math.round(src.getHeight() * blurScale), false);
        // A copy of the shrunk bitmap serves as the output buffer, so it has exactly the size and
        // config the allocation below expects.
        Bitmap dst = Bitmap.createBitmap(bmp);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation srcAlloc = Allocation.createFromBitmap(rs, bmp);
        Allocation dstAlloc = Allocation.createFromBitmap(rs, dst);
        blur.setRadius(blurRadius);
        blur.setInput(srcAlloc);
        blur.forEach(dstAlloc);
        // The blur writes into the allocation; copyTo is what brings the pixels back into dst.
        dstAlloc.copyTo(dst);
        rs.destroy();
        return dst;
    }

    /**
     * preScale(-1, 1) mirrors across the left edge; createBitmap shifts the transformed bounds
     * back to the origin, so the result keeps the source size. Filtering is on, for smooth
     * resampling.
     */
    public static Bitmap flipHorizontal(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                matrix, true);
    }

    /**
     * Returns a new bitmap turned by degree around its origin, with bounds moved back to start at
     * (0,0); the source is left unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                matrix, true);
    }

    /**
     * Keeps the original only inside a feathered rectangle, so its borders fade to transparent.
     * With a 1000×1000 original and edge 50 the rectangle runs from (50,50) to (950,950), and the
     * blur mask softens that outline by about 50 px each way. The soft-edge bar supplies edge,
     * from 1 to 100.
     */
    public static Bitmap softEdgeBitmap(Bitmap original, int edge) {
        // New bitmap of the same size and config, fully transparent until the mask is drawn.
        Bitmap alphaBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        Canvas canvas = new Canvas(alphaBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Blur radius equals the inset, so the fade reaches roughly out to the image edge.
        paint.setMaskFilter(new BlurMaskFilter(edge, BlurMaskFilter.Blur.NORMAL));

        Path path = new Path();

        path.moveTo(edge, edge);
        path.lineTo(canvas.getWidth() - edge, edge);
        path.lineTo(canvas.getWidth() - edge, canvas.getHeight() - edge);
        path.lineTo(edge, canvas.getHeight() - edge);
        path.lineTo(edge, edge);
        path.close();

        canvas.drawPath(path, paint);

        // SRC_IN draws the original only where the mask already has alpha, scaled by that alpha,
        // so colors come from the original and opacity from the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, 0, 0, paint);

        return alphaBitmap;
    }

    /**
     * Keeps at most one sticker in edit mode: the previous one, if any, leaves it before v takes
     * it. v must not be null.
     */
    private void setEditingSticker(Lyrics_StickerView v) {
        if (editingSticker != null) {
            editingSticker.setInEdit(false);
        }
        editingSticker = v;
        editingSticker.setInEdit(true);
    }

    public static Bitmap flipVertical(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                matrix, true);
    }

    /**
     * ColorMatrix.setSaturation mixes channels toward gray: 0 gives grayscale, 1 an unchanged
     * copy, 2 doubled saturation. The saturation bar passes progress / 100, so its 0 to 200 range
     * maps to 0 to 2 with 100 neutral. Output is always ARGB_8888 whatever the source config.
     */
    private Bitmap desaturateBitmap(Bitmap bitmapSrc, float saturation) {
        Bitmap bitmapResult = Bitmap.createBitmap(
                bitmapSrc.getWidth(), bitmapSrc.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        ColorMatrixColorFilter filter =
                new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        canvasResult.drawBitmap(bitmapSrc, 0, 0, paint);

        return bitmapResult;
    }

    /**
     * Sets up the shared ImageLoader instance whose default options reset the target view before
     * each load and cache on disk; saveFrames passes its own options instead.
     */
    private void initImageLoader() {
        loader = ImageLoader.getInstance();
        loader.init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                        .cacheOnDisc(true).cacheOnDisk(true).build()).build());
    }

    /**
     * Wraps stickerBitmap in a new sticker view filling frameLayout, records it in stickerViews
     * and makes it the sticker in edit mode. Its listener removes it from both places on delete
     * and moves edit mode to it on edit.
     */
    private void addSticker() {
        final Lyrics_StickerView v = new Lyrics_StickerView(this);
        v.setBitmap(stickerBitmap);
        v.setOperationListener(new Lyrics_StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                stickerViews.remove(v);
                frameLayout.removeView(v);
            }

            @Override
            public void onTop(Lyrics_StickerView view) {
            }

            @Override
            public void onEdit(Lyrics_StickerView v) {
                editingSticker.setInEdit(false);
                editingSticker = v;
                editingSticker.setInEdit(true);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.addView(v, lp);
        stickerViews.add(v);
        setEditingSticker(v);
    }

    /**
     * getActiveNetworkInfo returns null with no active network; a network still connecting counts
     * as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The matrix scales R, G and B each by the same factor and adds brightnessOffset; alpha passes
     * through. Unlike setSaturation, this never mixes channels. With factor 1 and offset 50 a
     * pixel (100, 200, 230) becomes (150, 250, 255), the blue clamped at 255; offset -200 takes
     * that pixel to (0, 0, 30). Output uses the source's config.
     */
    Bitmap applyColorAdjust(Bitmap bmp, float saturation, float brightnessOffset) {
        float[] cm = new float[]{
                saturation, 0, 0, 0, brightnessOffset,
                0, saturation, 0, 0, brightnessOffset,
                0, 0, saturation, 0, brightnessOffset,
                0, 0, 0, 1, 0};
        final ColorMatrix colorMatrix = new ColorMatrix(cm);
        Bitmap dst = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(dst);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return dst;
    }

    /**
     * Sizes controls in proportion to a 1080×1920 reference screen: widths and margins scale with
     * screen width, heights with screen height. On a 720×1280 screen the back and done buttons
     * become 46×46 (70 * 720 / 1080 = 46 after integer division) with a 26 px side margin.
     */
    void layoutControls() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        int buttonWidth = 70 * screenWidth / 1080;
        int buttonHeight = 70 * screenHeight / 1920;

        // One params object is shared by both views that receive it, so changing it later changes
        // both buttons.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        params1.setMargins(screenWidth * 40 / 1080, 0, 0, 0);
        backButton.setLayoutParams(params1);
        backButton2.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.setMargins(0, 0, screenWidth * 40 / 1080, 0);
        doneButton.setLayoutParams(params2);
        doneButton2.setLayoutParams(params2);

        // Every tool button gets the same 178×134 reference size and 40 px left margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(178 * screenWidth / 1080, 134 * screenHeight / 1920);
        params.setMargins(40 * screenWidth / 1080, 0, 0, 0);
        frameButton.setLayoutParams(params);
        effectButton.setLayoutParams(params);
        stickerButton.setLayoutParams(params);
        textButton.setLayoutParams(params);
        rotateButton.setLayoutParams(params);
        flipButton.setLayoutParams(params);
        paintButton.setLayoutParams(params);
        flipUdButton.setLayoutParams(params);
        brightButton.setLayoutParams(params);
        saturationButton.setLayoutParams(params);
        sharpButton.setLayoutParams(params);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 150 * screenHeight / 1920);
        brightLayout.setLayoutParams(params3);
        saturationLayout.setLayoutParams(params3);
        darkLayout.setLayoutParams(params3);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(141 * screenWidth / 1080, 150 * screenHeight / 1920);
        params4.setMargins(15 * screenWidth / 1080, 0, 0, 0);
        brightDone.setLayoutParams(params4);
        saturationDone.setLayoutParams(params4);
        darkDone.setLayoutParams(params4);

        // decodeResource already scales for screen density; the thumb is then scaled again by the
        // same reference ratios as the other controls.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lyrics_thumb);
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * screenWidth / 1080, bitmap.getHeight() * screenHeight / 1920, true);
        brightSeek.setThumb(new BitmapDrawable(getResources(), resized));
        saturationSeek.setThumb(new BitmapDrawable(getResources(), resized));
        darkSeek.setThumb(new BitmapDrawable(getResources(), resized));
    }

    /**
     * Position 0 is the empty entry and clears the overlay; any other id indexes effectNames, the
     * array the effect adapter was built with, and Glide loads that file from the effect assets.
     */
    public void showEffect(int id) {
        if (id == 0) {
            effectImage.setImageDrawable(null);
        } else {
            Glide.with(this).load(Uri.parse("file:///android_asset/effect/" + effectNames[id])).into(effectImage);
        }
    }

    /**
     * Deletes depth first, because File.delete cannot remove a directory that still has entries.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Asks the FFmpeg singleton to load its binary. Every callback is empty and any exception is
     * swallowed, so this screen neither waits for nor reports the outcome.
     */
    void loadFfmpeg() {
        try {
            Lyrics_FFmpeg ffmpeg = Lyrics_FFmpeg.getInstance(this);
            ffmpeg.loadBinary(new Lyrics_FFmpegLoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onFailure(String message) {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onSuccess(String message) {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same convention as showEffect: 0 clears the frame. Otherwise the drawable is read from the
     * image_frame assets and the stream is closed; if opening or decoding throws, the earlier
     * frame stays on screen.
     */
    public void showFrame(int id) {
        if (id == 0) {
            frameImage.setImageDrawable(null);
        } else {
            try {
                InputStream frameStream = getAssets().open("image_frame/" + frameNames[id]);
                Drawable tempDrawable = Drawable.createFromStream(frameStream, null);
                frameStream.close();
                frameImage.setImageDrawable(tempDrawable);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fits the bitmap inside a square whose side is the screen width, keeping its aspect ratio so
     * the longer side becomes the screen width. On a 1080 px wide screen, 2000×1500 becomes
     * 1080×810 and 1500×2000 becomes 810×1080; integer division rounds down.
     */
    public Bitmap scaleToFit(Bitmap bmp) {
        int maxWidth, maxHeight;
        int width, height;
        maxWidth = getResources().getDisplayMetrics().widthPixels;
        maxHeight = getResources().getDisplayMetrics().widthPixels;

        width = bmp.getWidth();
        height = bmp.getHeight();
        if (width >= height) {
            maxHeight = height * maxWidth / width;
            if (maxHeight > getResources().getDisplayMetrics().widthPixels) {
                maxWidth = maxWidth * getResources().getDisplayMetrics().widthPixels / maxHeight;
                maxHeight = getResources().getDisplayMetrics().widthPixels;
            }
        } else {
            maxWidth = width * maxHeight / height;
            if (maxWidth > getResources().getDisplayMetrics().widthPixels) {
                maxHeight = maxHeight * getResources().getDisplayMetrics().widthPixels / maxWidth;
                maxWidth = getResources().getDisplayMetrics().widthPixels;
            }
        }

        return Bitmap.createScaledBitmap(bmp, maxWidth, maxHeight, true);
    }

    // Copies the selected images one after another into the temp folder.
    void saveFrames() {
        // Fresh default options replace the loader-wide defaults for these loads, so the disk
        // caching set in initImageLoader does not apply to them.
        displayOptions = new DisplayImageOptions.Builder().build();

        // Images are copied one at a time. Each finished load writes its file and only then calls
        // saveFrames for the next index, so all loads target selectedImage in turn. At least one
        // selected path is required, because saveIndex - 1 must be a valid index. A failed load or
        // write cancels the dialog and ends the chain, and later images are not copied.
        loader.displayImage("file:///" + Lyrics_DetailModel.selectedPaths.get(saveIndex - 1), selectedImage, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                Log.e("Load :", "Start");
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                Log.e("Load :", "Fail");
                progressDialog.cancel();
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
                Log.e("Load :", "complete " + saveIndex);
                File sdCard = Environment.getExternalStorageDirectory();
                // Target is <external storage>/<app name>/<temp folder>/zim<saveIndex>.jpg, so the
                // first selected path becomes zim1.jpg; an older file of that name is removed
                // first.
                File dir = new File(sdCard, getResources().getString(R.string.app_name) + File.separator + getString(R.string.temp_folder));
                File file = new File(dir + "/" + "zim" + (saveIndex) + ".jpg");
                dir.mkdirs();
                if (file.exists()) {
                    file.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // JPEG at quality 90; the stream is flushed and closed before saveIndex moves
                    // on.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                    saveIndex++;

                    // saveIndex has just been incremented, so reaching imageCount + 1 means the
                    // last image was written: with three images this happens right after zim3.jpg.
                    if (saveIndex == imageCount + 1) {
                        selectedImage.setVisibility(View.INVISIBLE);
                        // The final step goes through the main-thread handler, 100 ms later, so
                        // the pager is rebuilt on the UI thread.
                        handler.postDelayed(new ReloadImagesRunnable(), 100);

                    } else {
                        saveFrames();
                    }
                } catch (Exception e) {
                    Log.e("Save : ", "Failed");
                    // Ends the chain as a failed load does.
                    progressDialog.cancel();
                }
            }

            // Last step of the chain: rebuilds the path list from the folder, closes the dialog
            // and gives the pager a fresh adapter over the copies.
            class ReloadImagesRunnable implements Runnable {
                public void run() {
                    reloadImagePaths();
                    progressDialog.cancel();
                    pagerAdapter = new Lyrics_ViewPagerAdapter(Lyrics_Edit.this, getApplicationContext(), imagePaths);
                    viewPager.setAdapter(pagerAdapter);
                }
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }
        });

    }

    /**
     * Snapshots what saveLayout currently renders and writes it as JPEG quality 90 over
     * zim<selectedIndex + 1>.jpg, the file behind the page being edited. Turning the drawing cache
     * off and then on drops any earlier cache so the snapshot shows the current edits. On failure
     * only a log entry is written and imagePaths is not reloaded.
     */
    void saveCurrentImage() {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, getResources().getString(R.string.app_name));
        saveLayout.setDrawingCacheEnabled(false);
        saveLayout.setDrawingCacheEnabled(true);
        saveLayout.buildDrawingCache();
        Bitmap bmp = saveLayout.getDrawingCache();
        File file = new File(dir + File.separator + getString(R.string.temp_folder), "zim" + (selectedIndex + 1) + ".jpg");
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            reloadImagePaths();
        } catch (Exception e) {
            Log.e("Save : ", "Failed");
        }
    }

    /**
     * Makes bmp the committed image, shows it, and sets a blurred, stretched copy of it as the
     * view's background.
     */
    public void setUserImage(Bitmap bmp) {
        baseBitmap = bmp;
        userImage.setImageBitmap(bmp);
        userImage.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap(this, bmp)));
    }

    /**
     * Lists only names containing "zim" in the temp folder, in name order as Preview keeps its own
     * (the file system's order may differ), so page i is zim<i+1>.jpg. The gallery picks at most
     * eight pictures, so name order is number order. If the folder does not exist, the list
     * is left empty.
     */
    public void reloadImagePaths() {
        // Cleared first so repeated calls never leave duplicates; a missing folder therefore
        // leaves the list empty.
        imagePaths.clear();
        File path = new File(Environment.getExternalStorageDirectory(), appName + "/" + getString(R.string.temp_folder));
        if (path.isDirectory()) {
            files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains("zim")) {
                    imagePaths.add(files[i].getAbsolutePath());
                }
            }
            Collections.sort(imagePaths, String.CASE_INSENSITIVE_ORDER);
        }
    }

    /**
     * Only these five panel tools have pressed images; all are set back to unpressed before a tool
     * acts, and a panel handler then sets the pressed image for the panel it opens.
     */
    void resetToolButtons() {
        frameButton.setImageResource(R.drawable.lyrics_frames_unpressed);
        effectButton.setImageResource(R.drawable.lyrics_effect_unpressed);
        brightButton.setImageResource(R.drawable.lyrics_brightness_unpressed);
        saturationButton.setImageResource(R.drawable.lyrics_saturation_unpressed);
        sharpButton.setImageResource(R.drawable.lyrics_blend_unpressed);
    }

    /**
     * Starts editing the page shown in the pager: removes overlays and stickers left from the last
     * edit, resets the saturation and soft-edge bars, shows the edit layout and opens the crop
     * screen with the file's URI in Lyrics_DetailModel.imageUri. imagePaths must hold an entry at
     * the current page index, or get throws.
     */
    public void openCrop() {
        resetToolButtons();
        frameList.setVisibility(View.GONE);
        effectList.setVisibility(View.GONE);
        brightLayout.setVisibility(View.GONE);
        saturationLayout.setVisibility(View.GONE);
        darkLayout.setVisibility(View.GONE);
        effectImage.setImageDrawable(null);
        frameImage.setImageDrawable(null);
        userImage.setImageDrawable(null);
        editLayout.setVisibility(View.VISIBLE);
        homeLayout.setVisibility(View.GONE);
        drawImage.setImageDrawable(null);
        frameLayout.removeAllViews();
        // Cleared together with frameLayout's views so the list and the layout stay in step.
        stickerViews.clear();
        saturationSeek.setProgress(100);
        darkSeek.setMax(100);
        darkSeek.setProgress(0);
        // The chosen index is kept so saveCurrentImage later overwrites this same page's file.
        selectedIndex = viewPager.getCurrentItem();
        selectedPath = imagePaths.get(selectedIndex);
        Lyrics_DetailModel.imageUri = Uri.parse("file:///" + selectedPath);
        Intent intent = new Intent(getApplicationContext(), Lyrics_Image_Crop.class);
        startActivityForResult(intent, requestCrop);
    }


    /**
     * Results are told apart by request code alone. A cancelled sticker or drawing result changes
     * nothing, while a cancelled crop leaves the edit layout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sticker and text screens share this code, so both end in addSticker with
        // stickerBitmap.
        if (requestCode == requestSticker) {
            if (resultCode == RESULT_OK) {
                addSticker();
            }
        }

        if (requestCode == requestCrop) {
            if (resultCode == RESULT_OK) {
                // On success baseBitmap is taken as the cropped image; it also becomes the
                // preview, and the effect list is rebuilt here so its thumbnails are made from
                // this image.
                userImage.setImageBitmap(baseBitmap);
                previewBitmap = baseBitmap;
                effectAdapter = new Lyrics_EffectAdapter(this, effectNames, previewBitmap);
                effectList.setAdapter(effectAdapter);
                effectLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                effectList.setLayoutManager(effectLayoutManager);
                userImage.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap(this, baseBitmap)));
            } else {
                // Without a crop there is nothing to edit, so the carousel comes back.
                editLayout.setVisibility(View.GONE);
                homeLayout.setVisibility(View.VISIBLE);
            }
        }

        if (requestCode == requestDraw) {
            if (resultCode == RESULT_OK) {
                // The drawing is shown in its own view over the user image, leaving baseBitmap
                // unchanged.
                drawImage.setImageBitmap(drawBitmap);
            }
        }

    }

    /**
     * Removes the whole temp folder, discarding every copy and saved edit, before the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + getString(R.string.temp_folder));
        deleteRecursive(dir);
        super.onBackPressed();
    }

    /**
     * Order matters here: views are looked up before any listener or layout call uses them, the
     * copy chain starts before the listeners are set, and layoutControls runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics_edit);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both banners are requested only when a network is active or connecting.
        if (isOnline()) {
            showGoogleBanner();
            showBanner();
        }
        try {
            // Shows an interstitial held elsewhere if it has finished loading; any failure is
            // printed and editing continues.
            if (Lyrics_SplashActivity.mInterstitialAd != null) {
                if (Lyrics_SplashActivity.mInterstitialAd.isLoaded()) {
                    Lyrics_SplashActivity.mInterstitialAd.show();
                }
            }
        }catch (Exception ex){
          ex.printStackTrace();
        }
        currentActivity = this;
        appName = getResources().getString(R.string.app_name);
        // The dialog cannot be closed by the user; only the saveFrames chain cancels it, at its
        // end or on a failure.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // Copies are numbered from 1, so saveIndex starts at 1 and the chain stops after
        // imageCount files.
        imageCount = Lyrics_DetailModel.selectedPaths.size();
        selectedIndex = 0;
        saveIndex = 1;
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.title2);
        homeLayout = findViewById(R.id.rrll);
        selectedImage = findViewById(R.id.selected_image);
        backButton = findViewById(R.id.back);
        doneButton = findViewById(R.id.done);
        editLayout = findViewById(R.id.edit_lay);
        saveLayout = findViewById(R.id.savelay);
        frameLayout = findViewById(R.id.frame);
        backButton2 = findViewById(R.id.back2);
        doneButton2 = findViewById(R.id.done2);
        userImage = findViewById(R.id.user_image);
        frameImage = findViewById(R.id.frame_img);
        effectImage = findViewById(R.id.effect_img);
        drawImage = findViewById(R.id.draw_img);
        frameButton = findViewById(R.id.frame_btn);
        effectButton = findViewById(R.id.effect_btn);
        stickerButton = findViewById(R.id.sticker_btn);
        textButton = findViewById(R.id.text_btn);
        rotateButton = findViewById(R.id.rotate_btn);
        flipButton = findViewById(R.id.flip_btn);
        paintButton = findViewById(R.id.paint_btn);
        flipUdButton = findViewById(R.id.flip_ud_btn);
        brightButton = findViewById(R.id.bright_btn);
        saturationButton = findViewById(R.id.saturation_btn);
        sharpButton = findViewById(R.id.sharp_btn);
        frameList = findViewById(R.id.frame_list);
        effectList = findViewById(R.id.effect_list);
        brightSeek = findViewById(R.id.bright_seek);
        saturationSeek = findViewById(R.id.saturation_seek);
        darkSeek = findViewById(R.id.dark_seek);
        brightLayout = findViewById(R.id.bright_lay);
        saturationLayout = findViewById(R.id.saturation_lay);
        darkLayout = findViewById(R.id.dark_lay);
        brightDone = findViewById(R.id.bright_done);
        saturationDone = findViewById(R.id.saturation_done);
        darkDone = findViewById(R.id.dark_done);
        viewPager = findViewById(R.id.viewPager);

        // Ranges: brightness 0 to 400 with 200 neutral (offset -200 to 200), saturation 0 to 200
        // with 100 neutral (factor 0 to 2), soft edge 0 to 100 starting at 0 (no softening).
        brightSeek.setMax(400);
        brightSeek.setProgress(200);

        saturationSeek.setMax(200);
        saturationSeek.setProgress(100);

        darkSeek.setMax(100);
        darkSeek.setProgress(0);

        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(typeface);
        subtitle.setTypeface(typeface);
        title.setTextSize(18.0f);
        subtitle.setTextSize(18.0f);

        // The titles keep the Regular face set above; the Light face is stored in the field
        // afterwards.
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Light_0.otf");

        // The save area and selected image become a screen-width square.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // One params object makes both selectedImage and saveLayout a screen-width square centered
        // in its parent.
        RelativeLayout.LayoutParams squareParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        squareParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The pager is 751/1080 of the screen width tall: 751 px on a 1080 px screen, 500 px on a
        // 720 px screen.
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 751 / 1080);
        pagerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        selectedImage.setLayoutParams(squareParams);
        saveLayout.setLayoutParams(squareParams);
        viewPager.setLayoutParams(pagerParams);
        viewPager.setInfiniteLoop(true);
        // Infinite looping and a 0.65 page width let neighboring copies show at the sides, scaled
        // by the depth transformer.
        viewPager.setMultiScreen(0.65f);
        viewPager.setPageTransformer(false, new Lyrics_UltraDepthScaleTransformer());
        initImageLoader();

        // selectedImage is only the load target for the copy chain, so it stays hidden.
        new SaveFramesTask(this).execute();
        selectedImage.setVisibility(View.INVISIBLE);

        brightSeek.setOnSeekBarChangeListener(new BrightnessSeekListener(this));

        saturationSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int prog, boolean fromUser) {
                // Rebuilt from baseBitmap on each change, so dragging back and forth never stacks
                // effects; progress / 100 maps 0 to 200 onto factor 0 to 2.
                previewBitmap = desaturateBitmap(baseBitmap, (float) prog / 100);
                userImage.setImageBitmap(previewBitmap);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        darkSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int prog, boolean fromUser) {
                // BlurMaskFilter rejects a radius of 0, so progress 0 shows baseBitmap unchanged.
                previewBitmap = prog > 0 ? softEdgeBitmap(baseBitmap, prog) : baseBitmap;
                userImage.setImageBitmap(previewBitmap);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Each panel button hides the other panels and toggles its own, showing the pressed icon
        // only when it opens; the saturation, frame, soft-edge and effect buttons below follow the
        // same pattern.
        brightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                resetToolButtons();
                frameList.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                saturationLayout.setVisibility(View.GONE);
                darkLayout.setVisibility(View.GONE);
                if (brightLayout.getVisibility() == View.GONE) {
                    brightLayout.setVisibility(View.VISIBLE);
                    brightButton.setImageResource(R.drawable.lyrics_brightness_pressed);
                } else {
                    brightLayout.setVisibility(View.GONE);
                }
            }
        });

        saturationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                resetToolButtons();
                frameList.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                brightLayout.setVisibility(View.GONE);
                darkLayout.setVisibility(View.GONE);
                if (saturationLayout.getVisibility() == View.GONE) {
                    saturationLayout.setVisibility(View.VISIBLE);
                    saturationButton.setImageResource(R.drawable.lyrics_saturation_pressed);
                } else {
                    saturationLayout.setVisibility(View.GONE);
                }
            }
        });

        frameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                resetToolButtons();
                effectList.setVisibility(View.GONE);
                brightLayout.setVisibility(View.GONE);
                saturationLayout.setVisibility(View.GONE);
                darkLayout.setVisibility(View.GONE);
                if (frameList.getVisibility() == View.GONE) {
                    frameList.setVisibility(View.VISIBLE);
                    frameButton.setImageResource(R.drawable.lyrics_frames_pressed);
                } else {
                    frameList.setVisibility(View.GONE);
                }
            }
        });

        // This button drives darkLayout, the soft-edge panel, with its own pressed and unpressed
        // images.
        sharpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                resetToolButtons();
                effectList.setVisibility(View.GONE);
                brightLayout.setVisibility(View.GONE);
                saturationLayout.setVisibility(View.GONE);
                frameList.setVisibility(View.GONE);
                if (darkLayout.getVisibility() == View.GONE) {
                    darkLayout.setVisibility(View.VISIBLE);
                    sharpButton.setImageResource(R.drawable.lyrics_blend_pressed);
                } else {
                    darkLayout.setVisibility(View.GONE);
                }
            }
        });

        effectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                resetToolButtons();
                frameList.setVisibility(View.GONE);
                brightLayout.setVisibility(View.GONE);
                saturationLayout.setVisibility(View.GONE);
                darkLayout.setVisibility(View.GONE);
                if (effectList.getVisibility() == View.GONE) {
                    effectList.setVisibility(View.VISIBLE);
                    effectButton.setImageResource(R.drawable.lyrics_effect_pressed);
                } else {
                    effectList.setVisibility(View.GONE);
                }
            }
        });

        // Leaves the edit layout without saving; its overlays and stickers stay until openCrop or
        // the save-done reset clears them.
        backButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                resetToolButtons();
                editLayout.setVisibility(View.GONE);
                homeLayout.setVisibility(View.VISIBLE);
            }
        });

        doneButton2.setOnClickListener(new SaveDoneListener(this));

        brightDone.setOnClickListener(new ApplyBrightnessListener(this));

        saturationDone.setOnClickListener(new ApplySaturationListener(this));

        darkDone.setOnClickListener(new ApplyDarkListener(this));

        userImage.setOnClickListener(new ClearStickerListener(this));

        paintButton.setOnClickListener(new DrawOpenListener(this));

        rotateButton.setOnClickListener(new RotateListener(this));

        flipButton.setOnClickListener(new FlipHorizontalListener(this));

        flipUdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                resetToolButtons();
                // Like the horizontal flip, this replaces baseBitmap at once and the preview
                // follows it.
                baseBitmap = flipVertical(baseBitmap);
                previewBitmap = baseBitmap;
                userImage.setImageBitmap(baseBitmap);
            }
        });

        stickerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                resetToolButtons();
                // Both the sticker and text screens return through requestSticker, so both add a
                // sticker built from stickerBitmap.
                Lyrics_Edit.activeTool = 0;
                Intent stickerIntent = new Intent(getApplicationContext(), Lyrics_Select_Sticker.class);
                startActivityForResult(stickerIntent, requestSticker);
            }
        });
        textButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                resetToolButtons();
                Lyrics_Edit.activeTool = 0;
                Intent textIntent = new Intent(getApplicationContext(), Lyrics_AddText.class);
                startActivityForResult(textIntent, requestSticker);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Moves on to the arrange screen; the temp folder and its copies are kept.
                startActivity(new Intent(getApplicationContext(), Lyrics_ArrangeImageActivity.class));
            }
        });

        try {
            // If listing the assets throws, these arrays stay null and are passed that way to the
            // adapters and show methods.
            frameNames = getResources().getAssets().list("image_frame");
            effectNames = getResources().getAssets().list("effect");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The frame list can be built now, while the effect list waits for a crop because its
        // adapter takes previewBitmap.
        frameAdapter = new Lyrics_FrameAdapter(this, frameNames);
        frameList.setAdapter(frameAdapter);
        frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameList.setLayoutManager(frameLayoutManager);

        loadFfmpeg();

        layoutControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set back to false each time the activity comes to the foreground.
        resumed = false;
    }


    /**
     * Requests a native banner and, once it loads, shows it through bannerShowAd.
     */
    void showBanner() {
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                bannerShowAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeBannerAd.loadAd();

    }


    /**
     * Ends an edit: leaves sticker edit mode, writes the edited page back to its file, then resets
     * the editor 100 ms later.
     */
    class SaveDoneListener implements View.OnClickListener {

        SaveDoneListener(Lyrics_Edit editor) {
        }

        public void onClick(View v) {
            homeLayout.setVisibility(View.VISIBLE);
            if (editingSticker != null) {
                editingSticker.setInEdit(false);
            }
            resetToolButtons();
            // Saving comes before the reset runnable, since the snapshot must be taken while
            // stickers and edits are still on screen.
            saveCurrentImage();
            new Handler().postDelayed(new ResetViewsRunnable(), 100);
        }

        /**
         * Clears stickers, hides the edit layout, returns all three bars to neutral, reloads the
         * files and rebuilds the pager so it shows the saved image.
         */
        class ResetViewsRunnable implements Runnable {
            ResetViewsRunnable() {
            }

            public void run() {
                frameLayout.removeAllViews();
                editLayout.setVisibility(View.GONE);
                // setProgress calls the seek listener when the value changes, so each reset also
                // rebuilds previewBitmap from baseBitmap at neutral.
                brightSeek.setProgress(200);
                saturationSeek.setProgress(100);
                darkSeek.setProgress(0);
                reloadImagePaths();
                pagerAdapter = new Lyrics_ViewPagerAdapter(Lyrics_Edit.this, Lyrics_Edit.this, imagePaths);
                viewPager.setAdapter(pagerAdapter);
                // Keeps the carousel on the page that was just edited.
                viewPager.setCurrentItem(selectedIndex);
            }
        }
    }

    class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
        final Lyrics_Edit editor;

        BrightnessSeekListener(Lyrics_Edit editor) {
            this.editor = editor;
        }

        public void onProgressChanged(SeekBar seekBar, int prog, boolean fromUser) {
            // Progress 300 gives an offset of 100, progress 0 gives -200, and the neutral 200
            // gives 0.
            brightnessOffset = prog - 200;
            // Always recomputed from baseBitmap, so moving the bar back and forth never stacks
            // adjustments. The result becomes the base only when brightDone is tapped, which also
            // sets the bar back to neutral.
            previewBitmap = applyColorAdjust(baseBitmap, saturation, brightnessOffset);
            userImage.setImageBitmap(previewBitmap);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }


    /**
     * Shows the blocking dialog on the main thread, then starts the saveFrames chain from the
     * background thread. onPostExecute leaves the dialog alone; only the chain's end or a failure
     * cancels it.
     */
    class SaveFramesTask extends AsyncTask<String, String, String> {
        final Lyrics_Edit editor;

        SaveFramesTask(Lyrics_Edit editor) {
            this.editor = editor;
        }

        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... sUrl) {
            saveFrames();
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    class FlipHorizontalListener implements View.OnClickListener {
        final Lyrics_Edit editor;

        FlipHorizontalListener(Lyrics_Edit editor) {
            this.editor = editor;
        }

        public void onClick(View view) {
            resetToolButtons();
            // A mirror is applied straight to the committed image, and the preview is pointed at
            // it so a later Done keeps the flip.
            baseBitmap = flipHorizontal(baseBitmap);
            previewBitmap = baseBitmap;
            userImage.setImageBitmap(baseBitmap);
        }
    }

    class RotateListener implements View.OnClickListener {
        final Lyrics_Edit editor;

        RotateListener(Lyrics_Edit editor) {
            this.editor = editor;
        }

        public void onClick(View view) {
            resetToolButtons();
            // Positive degrees rotate clockwise, and a 90° turn swaps width and height. Applied
            // straight to baseBitmap, which is also the preview a panel's Done commits.
            baseBitmap = rotateBitmap(baseBitmap, 90);
            previewBitmap = baseBitmap;
            userImage.setImageBitmap(baseBitmap);
        }
    }

    class DrawOpenListener implements View.OnClickListener {
        final Lyrics_Edit editor;

        DrawOpenListener(Lyrics_Edit editor) {
            this.editor = editor;
        }

        /**
         * Opens the drawing screen; on RESULT_OK, onActivityResult shows drawBitmap above the user
         * image.
         */
        public void onClick(View view) {
            resetToolButtons();
            Intent paintIntent = new Intent(getApplicationContext(), Lyrics_DrawLay.class);
            startActivityForResult(paintIntent, requestDraw);
        }
    }

    class ClearStickerListener implements View.OnClickListener {
        final Lyrics_Edit editor;

        ClearStickerListener(Lyrics_Edit editor) {
            this.editor = editor;
        }

        /**
         * Tapping the image only leaves sticker edit mode; editingSticker still refers to the same
         * sticker afterwards.
         */
        public void onClick(View view) {
            if (editingSticker != null) {
                editingSticker.setInEdit(false);
            }
        }
    }

    class ApplyDarkListener implements View.OnClickListener {
        final Lyrics_Edit editor;

        ApplyDarkListener(Lyrics_Edit editor) {
            this.editor = editor;
        }

        public void onClick(View view) {
            resetToolButtons();
            // Commits the soft-edge preview as the new base; the bar goes back to 0 so it does not
            // soften the new base again.
            baseBitmap = previewBitmap;
            // When the value changes, the soft-edge listener runs with 0 and sets previewBitmap
            // back to the new baseBitmap.
            darkSeek.setProgress(0);
            darkLayout.setVisibility(View.GONE);
        }
    }

    class ApplySaturationListener implements View.OnClickListener {
        final Lyrics_Edit editor;

        ApplySaturationListener(Lyrics_Edit editor) {
            this.editor = editor;
        }

        public void onClick(View view) {
            resetToolButtons();
            // Commits the saturation preview as the new base; the bar goes back to neutral so it
            // does not apply again on top.
            baseBitmap = previewBitmap;
            // When the value changes, the saturation listener rebuilds previewBitmap as an
            // unchanged copy of the new base, using factor 1.
            saturationSeek.setProgress(100);
            saturationLayout.setVisibility(View.GONE);
        }
    }

    class ApplyBrightnessListener implements View.OnClickListener {
        final Lyrics_Edit editor;

        ApplyBrightnessListener(Lyrics_Edit editor) {
            this.editor = editor;
        }

        /**
         * Commits the brightness preview as the new base that later tools start from. The bar goes
         * back to neutral so its offset does not apply again on top.
         */
        public void onClick(View view) {
            resetToolButtons();
            baseBitmap = previewBitmap;
            // When the value changes, the brightness listener rebuilds previewBitmap from the new
            // base with offset 0.
            brightSeek.setProgress(200);
            brightLayout.setVisibility(View.GONE);
        }
    }
}
