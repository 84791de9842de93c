/*
 * Plays the chosen song while a square slideshow of temp images advances every four seconds, and
 * draws lyric lines over the same square in one of four styles at one of four corners. Each style,
 * color, font or corner change starts LoadLyricsTask. It posts one render per lyric line on the
 * main-thread handler, half a second apart, and each render is snapshotted to a ly<n>.png in the
 * temp folder. Saving the eighth snapshot starts CreateImagesTask, which pairs sorted theme files
 * with sorted snapshots into temp<n>.jpg squares that the preview then shows. Corner, style, text
 * views and the progress dialog are public static fields, and the done button finishes earlier
 * screens and starts a save task.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteren.photovideomakerwithlyrics.adapter.Lyrics_FontAdapter;
import com.zalteren.photovideomakerwithlyrics.adapter.Lyrics_TextureAdapter;
import com.zalteren.photovideomakerwithlyrics.async.Lyrics_CreateVideoAsynctask;
import com.zalteren.photovideomakerwithlyrics.async.Lyrics_SaveAsynctask;
import com.zalteren.photovideomakerwithlyrics.gallery.Lyrics_FolderActivity;
import com.zalteren.photovideomakerwithlyrics.gallery.Lyrics_PhotosActivity;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class Lyrics_Preview extends Activity {
    /**
     * Public static handle to the running screen, set in onCreate.
     */
    public static Activity activityInstance;
    /**
     * One dialog for the whole screen. Both tasks show it in onPreExecute. It is dismissed by
     * saveThemeImage after the last composed image, by saveLyricImage or createVideo on failure,
     * or by LoadLyricsTask for an unknown style. A successful LoadLyricsTask never dismisses it,
     * so it stays up through the whole render, snapshot and compose chain.
     */
    public static ProgressDialog progressDialog;
    /**
     * Display size in pixels, captured in onCreate. Builders scale their sizes from a 1080-wide
     * design, so a 15 px design padding becomes 10 px on a 720-wide screen.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Request codes for the theme and font pickers. onActivityResult re-renders for either one on
     * RESULT_OK.
     */
    public static int themeRequestCode = 888;
    public static int fontRequestCode = 999;
    public static TextView titleView;
    public static TextView lyricText;
    /**
     * Chooses the builder in LoadLyricsTask: 1 for wrapped plain lines, 2 for the rounded box, 3
     * for the quarter circle, 4 for the theme box. Any other value only dismisses the dialog.
     * onCreate starts it at 1.
     */
    public static int lyricsStyle;
    /**
     * Corner code shared by all lyric builders: 0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right. These match Gravity.TOP or BOTTOM combined with LEFT or RIGHT.
     */
    public static int gravityPosition;
    /**
     * Position in imagePaths of the slide on screen. playMusic resets it to 0 and SlideshowTicker
     * advances it.
     */
    int currentImageIndex;
    ImageView backButton;
    ImageView bottomLeftButton;
    ImageView bottomRightButton;
    LinearLayout gravityLayout;
    RelativeLayout containerLayout;
    ImageView doneButton;
    ImageView imagePreview;
    ImageView playPauseButton;
    ImageView randomButton;
    ImageView colorButton;
    ImageView gravityButton;
    ImageView styleButton;
    ImageView themeButton;
    ImageView topLeftButton;
    ImageView topRightButton;
    /**
     * loadFileLists fills the snapshot, theme and output lists, and CreateImagesTask reads them by
     * the same index, so the i-th entries of all three form one pair.
     */
    ArrayList<String> lyricFilePaths = new ArrayList<>();
    /**
     * Holds two things at different times: the slideshow images from loadTempImagePaths, and the
     * composition output paths from loadFileLists.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    MediaPlayer mediaPlayer;
    /**
     * Created with the activity on the UI thread, so it runs the timed lyric renders and snapshots
     * there. stopPlayback only clears slideHandler, so renders queued here keep running after a
     * stop.
     */
    Handler handler = new Handler();
    /**
     * Current lyric color. It seeds the color picker and is replaced only when the picker's OK
     * button is pressed.
     */
    int textColor = -8323328;
    Typeface titleTypeface;
    Lyrics_FontAdapter fontAdapter;
    Lyrics_TextureAdapter textureAdapter;
    /**
     * Asset names under fonts and texture. A grid position in the font dialog indexes fontFiles
     * directly, because the same array backs fontAdapter. If listing throws, the arrays not yet
     * assigned stay null.
     */
    String[] fontFiles;
    String[] textureFiles;
    private OpacityBar opacityBar;
    private ColorPicker colorPicker;
    private AdView googleAdView;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adViewBanner;
    private boolean paused = false;
    private final String className = Lyrics_Preview.class.getSimpleName();
    /**
     * Drives only the four-second slide advance and the delayed save start, and stopPlayback
     * empties it.
     */
    Handler slideHandler = new Handler();
    String tempFolderPath;
    private SVBar svBar;
    private boolean isAppActive;
    /**
     * Picks which fixed line-to-corner table random plain mode uses. It cycles 0 to 3 on each
     * random press.
     */
    int styleIndex;
    /**
     * When true, the builders reassign gravityPosition line by line instead of keeping the corner
     * set by a corner button.
     */
    boolean randomMode;
    /**
     * Visual lines of the current lyric as lyricText wraps them, rebuilt on every plain render.
     */
    ArrayList<String> lyricLines = new ArrayList<>();
    LinearLayout textLayout;
    /**
     * Last listing of the temp folder, overwritten by both loadTempImagePaths and loadFileLists.
     */
    File[] tempFiles = null;
    ArrayList<String> themeImagePaths = new ArrayList<>();

    /**
     * Binds a loaded native banner ad into banner_container. Any earlier view registration is
     * dropped first, then the banner layout is inflated and added, and the ad-choices view is put
     * at index 0 of its cleared container. The call-to-action turns INVISIBLE rather than GONE
     * when the ad has none, so it keeps its space. Only the title and the call-to-action are
     * registered as clickable, and the icon view is passed as the ad's icon.
     */
    private void bannerShowAd(NativeBannerAd nativeAd) {
        nativeAd.unregisterView();
        nativeAdLayout = findViewById(R.id.banner_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        adViewBanner = (LinearLayout) inflater.inflate(R.layout.agovj_native_banner, nativeAdLayout, false);
        nativeAdLayout.addView(adViewBanner);
        RelativeLayout adChoicesContainer = adViewBanner.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = adViewBanner.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adViewBanner.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adViewBanner.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adViewBanner.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adViewBanner.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(adViewBanner, nativeAdIconView, clickableViews);
    }

    /**
     * The canvas side is the larger photo dimension. A 1080×720 photo gives a 1080×1080 image: the
     * photo sits at the top-left, opaque black (0xFF000000) fills below it, and the overlay (a
     * snapshot of the screen-wide square preview) is drawn scaled over the whole square.
     * ARGB_4444 uses 2 bytes per pixel, about 2.3 MB at 1080×1080.
     */
    private Bitmap composeSquareImage(Bitmap photoBitmap, Bitmap overlayBitmap) {
        int maxSize = Math.max(photoBitmap.getWidth(), photoBitmap.getHeight());
        Bitmap squareBitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(squareBitmap);
        // For a portrait photo the black fill shows on the right instead: a 720×1080 photo leaves
        // a 360 px black band beside it on the 1080 square.
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(photoBitmap, 0.0f, 0.0f, null);
        // A null source rect draws the whole overlay stretched to maxSize. A 1080 px overlay on a
        // 1080 canvas maps 1:1, while a 720 px overlay is scaled by 1.5.
        canvas.drawBitmap(overlayBitmap, null, new Rect(0, 0, maxSize, maxSize), null);
        return squareBitmap;
    }

    /**
     * Sizes the controls from a 1080×1920 design. Widths scale by display width / 1080 and heights
     * by display height / 1920, truncated to integers. On a 720×1280 display the 70×70 back button
     * becomes 46×46 and the 150×150 play button becomes 100×100. The preview image, its container
     * and textLayout share one width×width params object, so a textLayout snapshot maps onto the
     * whole preview square.
     */
    void applyLayoutParams() {
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        int backBtnWidth = (displayWidth * 70) / 1080;
        int backBtnHeight = (displayHeight * 70) / 1920;
        RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(backBtnWidth, backBtnHeight);
        backBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        int sideMargin = (displayWidth * 40) / 1080;
        backBtnParams.setMargins(sideMargin, 0, 0, 0);
        backButton.setLayoutParams(backBtnParams);
        RelativeLayout.LayoutParams doneBtnParams = new RelativeLayout.LayoutParams(backBtnWidth, backBtnHeight);
        doneBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        doneBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        doneBtnParams.setMargins(0, 0, sideMargin, 0);
        doneButton.setLayoutParams(doneBtnParams);
        // lyricText is three quarters of the screen width wide (810 px at 1080), so plain-style
        // lines wrap at that width; its height is the full width.
        RelativeLayout.LayoutParams lyricTextParams = new RelativeLayout.LayoutParams((int) (displayWidth * 0.75d), displayWidth);
        lyricText.setLayoutParams(lyricTextParams);
        RelativeLayout.LayoutParams imagePreviewParams = new RelativeLayout.LayoutParams(displayWidth, displayWidth);
        imagePreview.setLayoutParams(imagePreviewParams);
        containerLayout.setLayoutParams(imagePreviewParams);
        textLayout.setLayoutParams(imagePreviewParams);
        int playBtnWidth = (displayWidth * 150) / 1080;
        int playBtnHeight = (displayHeight * 150) / 1920;
        RelativeLayout.LayoutParams playBtnParams = new RelativeLayout.LayoutParams(playBtnWidth, playBtnHeight);
        playBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playPauseButton.setLayoutParams(playBtnParams);
        int styleBtnWidth = (displayWidth * 163) / 1080;
        int styleBtnHeight = (displayHeight * 167) / 1920;
        RelativeLayout.LayoutParams styleBtnParams = new RelativeLayout.LayoutParams(styleBtnWidth, styleBtnHeight);
        styleBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        gravityButton.setLayoutParams(styleBtnParams);
        colorButton.setLayoutParams(styleBtnParams);
        styleButton.setLayoutParams(styleBtnParams);
        themeButton.setLayoutParams(styleBtnParams);
        // One params object is shared by all five position buttons, so they always match in size.
        int posBtnWidth = (displayWidth * 185) / 1080;
        int posBtnHeight = (displayHeight * 115) / 1920;
        RelativeLayout.LayoutParams posBtnParams = new RelativeLayout.LayoutParams(posBtnWidth, posBtnHeight);
        posBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topLeftButton.setLayoutParams(posBtnParams);
        topRightButton.setLayoutParams(posBtnParams);
        bottomLeftButton.setLayoutParams(posBtnParams);
        bottomRightButton.setLayoutParams(posBtnParams);
        randomButton.setLayoutParams(posBtnParams);
    }

    @Override
    public void onBackPressed() {
        // A visible corner panel is closed first and uses up the press. Only the next press resets
        // the player and leaves the screen.
        if (gravityLayout.getVisibility() == View.VISIBLE) {
            gravityLayout.setVisibility(View.GONE);
        } else {
            mediaPlayer.reset();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics_preview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        activityInstance = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        titleView = findViewById(R.id.title);
        lyricText = findViewById(R.id.lyric_txt);
        textLayout = findViewById(R.id.add_text_lay);
        gravityLayout = findViewById(R.id.gravity_lay);
        containerLayout = findViewById(R.id.contain_lay);
        playPauseButton = findViewById(R.id.play_pause);
        imagePreview = findViewById(R.id.image_preview);
        backButton = findViewById(R.id.back);
        doneButton = findViewById(R.id.done);
        gravityButton = findViewById(R.id.set_gravity);
        styleButton = findViewById(R.id.set_style);
        colorButton = findViewById(R.id.set_color);
        themeButton = findViewById(R.id.set_theme);
        topLeftButton = findViewById(R.id.top_left);
        topRightButton = findViewById(R.id.top_right);
        bottomLeftButton = findViewById(R.id.bottom_left);
        bottomRightButton = findViewById(R.id.bottom_right);
        randomButton = findViewById(R.id.random);
        backButton.setOnClickListener(new BackClickListener());
        titleTypeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        titleView.setTypeface(titleTypeface);
        // Must run before playMusic, because the first slide shown reads imagePaths[0].
        loadTempImagePaths();
        mediaPlayer = new MediaPlayer();
        // Playback and the slideshow start as soon as the screen opens, with no lyrics rendered
        // yet.
        playMusic();
        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes the corner panel before toggling. playMusic resets the player, so play
                // always restarts the song and the slideshow from the beginning.
                gravityButton.setImageResource(R.drawable.lyrics_position_unpressed);
                gravityLayout.setVisibility(View.GONE);
                if (mediaPlayer.isPlaying()) {
                    stopPlayback();
                } else {
                    playMusic();
                    playPauseButton.setImageResource(R.drawable.lyrics_pause2);
                }
            }
        });
        gravityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Playback stops whether the panel is opening or closing.
                stopPlayback();
                if (gravityLayout.getVisibility() == View.GONE) {
                    gravityButton.setImageResource(R.drawable.lyrics_position_pressed);
                    gravityLayout.setVisibility(View.VISIBLE);
                } else {
                    gravityButton.setImageResource(R.drawable.lyrics_position_unpressed);
                    gravityLayout.setVisibility(View.GONE);
                }
            }
        });
        // Each corner button sets fixed-corner mode: random off, gravityPosition 0 to 3 with the
        // matching textLayout gravity, then a re-render of every line.
        topLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                randomMode = false;
                gravityButton.setImageResource(R.drawable.lyrics_position_unpressed);
                gravityLayout.setVisibility(View.GONE);
                gravityPosition = 0;
                textLayout.setGravity(Gravity.TOP | Gravity.LEFT);
                new LoadLyricsTask().execute(new String[0]);
            }
        });
        topRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                randomMode = false;
                gravityButton.setImageResource(R.drawable.lyrics_position_unpressed);
                gravityLayout.setVisibility(View.GONE);
                gravityPosition = 1;
                textLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
                new LoadLyricsTask().execute(new String[0]);
            }
        });
        bottomLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                randomMode = false;
                gravityButton.setImageResource(R.drawable.lyrics_position_unpressed);
                gravityLayout.setVisibility(View.GONE);
                gravityPosition = 2;
                textLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                new LoadLyricsTask().execute(new String[0]);
            }
        });
        bottomRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                randomMode = false;
                gravityButton.setImageResource(R.drawable.lyrics_position_unpressed);
                gravityLayout.setVisibility(View.GONE);
                gravityPosition = 3;
                textLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                new LoadLyricsTask().execute(new String[0]);
            }
        });
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps 0→1→2→3→0. Starting from 0, the first press uses table 1. Only plain style
                // reads styleIndex; the other styles draw random corners.
                styleIndex++;
                if (styleIndex == 4) {
                    styleIndex = 0;
                }
                randomMode = true;
                gravityButton.setImageResource(R.drawable.lyrics_position_unpressed);
                gravityLayout.setVisibility(View.GONE);
                new LoadLyricsTask().execute(new String[0]);
            }
        });
        // If the fonts listing throws, nothing after it is assigned. If only the texture listing
        // throws, the font array and adapter are already set.
        try {
            fontFiles = getResources().getAssets().list("fonts");
            fontAdapter = new Lyrics_FontAdapter(getApplicationContext(), fontFiles);
            textureFiles = getResources().getAssets().list("texture");
            textureAdapter = new Lyrics_TextureAdapter(this, textureFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        styleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gravityButton.setImageResource(R.drawable.lyrics_position_unpressed);
                gravityLayout.setVisibility(View.GONE);
                stopPlayback();
                // Opens the font picker screen; a RESULT_OK from it triggers a re-render in
                // onActivityResult.
                Intent intent = new Intent(getApplicationContext(), Lyrics_SelectFontActivity.class);
                startActivityForResult(intent, fontRequestCode);
            }
        });
        colorButton.setOnClickListener(new ColorClickListener());
        themeButton.setOnClickListener(new ThemeClickListener());
        doneButton.setOnClickListener(new DoneClickListener());
        // Starting state: plain lines, top-left corner, table 0, fixed mode. Nothing is rendered
        // until the user changes a setting.
        styleIndex = 0;
        randomMode = false;
        lyricsStyle = 1;
        gravityPosition = 0;
        applyLayoutParams();
    }

    /**
     * Snapshots textLayout 100 ms after a render, so the new views have been laid out and drawn.
     * Turning the drawing cache off and on again throws away the previous line's bitmap, so each
     * snapshot shows the current line. lineIndex is zero-based: render i saves index i-1.
     */
    void scheduleSaveLyricImage(final int lineIndex) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textLayout.setDrawingCacheEnabled(false);
                textLayout.setDrawingCacheEnabled(true);
                textLayout.buildDrawingCache();
                saveLyricImage(textLayout.getDrawingCache(), lineIndex);
            }
        }, 100L);
    }

    /**
     * Writes the snapshot as ly<index+1>.png in the temp folder under external storage, replacing
     * any earlier file, so index 0 gives ly1.png. mkdirs returns quietly when the folder already
     * exists. The quality value 90 has no effect because PNG is lossless.
     */
    void saveLyricImage(Bitmap lyricBitmap, int index) {
        String outputDir = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
        String fileName = "ly" + (index + 1) + ".png";
        String folderPath = outputDir + File.separator + getString(R.string.temp_folder);
        File folder = new File(folderPath);
        folder.mkdirs();
        File imageFile = new File(folder, fileName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            lyricBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            // Clearing the padding after the save undoes the bottom padding that addPlainTextView
            // sets for bottom corners.
            textLayout.setPadding(0, 0, 0, 0);
            // Only the eighth snapshot (ly8.png) starts composition. With fewer than eight lines
            // it is never started from here, and lines after the eighth are saved as ly9.png and
            // up after it has started.
            if (index == 7) {
                new CreateImagesTask().execute(new String[0]);
            }
        } catch (Exception e) {
            Log.e("Save : ", "Failed");
            // No snapshot, so no composition to dismiss the dialog later.
            progressDialog.dismiss();
        }
    }

    /**
     * Stores one composed square as a JPEG at quality 80 at its temp<n>.jpg path, replacing the
     * old file. It runs inside CreateImagesTask's background loop. The dialog closes only for the
     * last pair, such as index 5 of 6 themes, so a failed write of that last pair leaves the
     * dialog showing.
     */
    void saveThemeImage(Bitmap themeBitmap, String outputPath, int index) {
        File imageFile = new File(outputPath);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            themeBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();
            Log.e("theme dismiss", index + "::" + (themeImagePaths.size() - 1) + "::");
            if (index == themeImagePaths.size() - 1) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("Save : ", "Failed");
        }
    }

    /**
     * Prepares a throwaway player on audioPath just to read its length. It then starts
     * Lyrics_CreateVideoAsynctask, which writes temp11.mp4 under the app's Video folder, passing
     * the current song path and the length as strings. Integer division truncates, so 95,600 ms
     * gives 95. Any failure is printed and the dialog is dismissed.
     */
    public void createVideo(String audioPath) {
        MediaPlayer player = new MediaPlayer();
        try {
            Log.e("media player", audioPath + ":::" + Uri.parse(audioPath));
            player.reset();
            player.setDataSource(this, Uri.parse(audioPath));
            player.prepare();
            // Duration of the audio in whole seconds
            int durationSeconds = player.getDuration() / 1000;
            String storageRoot = String.valueOf(Environment.getExternalStorageDirectory());
            String appName = getResources().getString(R.string.app_name);
            String videoPath = new File(storageRoot + "/" + appName + "/Video").getAbsoluteFile() + File.separator + "temp11.mp4";
            String songPath = Lyrics_SetLyricsActivity.songPath;
            new Lyrics_CreateVideoAsynctask(this, this, "0", "" + durationSeconds, audioPath, "0", songPath,
                    "" + durationSeconds, videoPath).execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        } finally {
            // The player only read the duration.
            player.release();
        }
    }

    void schedulePlainLyrics(final String lyricLine, final int index) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lyricText.setText(lyricLine);
                int lineCount = 0;
                textLayout.removeAllViews();
                lyricLines.clear();
                // This local Layout hides the textLayout field from here to the end of run(); the
                // removeAllViews call above still reaches the LinearLayout.
                Layout textLayout = lyricText.getLayout();
                String text = lyricText.getText().toString();
                int start = 0;
                int i = 0;
                // getLineEnd gives each visual line's end offset, so consecutive substrings cover
                // the whole text. For example, 'one two three' wrapped after 'two ' gives 'one two
                // ' and 'three'.
                while (i < lyricText.getLineCount()) {
                    int end = textLayout.getLineEnd(i);
                    lyricLines.add(text.substring(start, end));
                    i++;
                    start = end;
                }
                while (lineCount < lyricLines.size()) {
                    addPlainTextView(lyricLines.get(lineCount), index);
                    lineCount++;
                }
                scheduleSaveLyricImage(index - 1);
            }
        }, index * 500);
    }

    /**
     * Same half-second schedule as the plain style, but the whole line goes into one
     * quarter-circle view without measuring its wrapping.
     */
    void scheduleCircleLyrics(final String lyricLine, final int index) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textLayout.removeAllViews();
                addCircleTextView(lyricLine, index);
                scheduleSaveLyricImage(index - 1);
            }
        }, index * 500);
    }

    /**
     * Same schedule, with the whole line in one rounded black box.
     */
    void scheduleBoxLyrics(final String lyricLine, final int index) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textLayout.removeAllViews();
                addRoundedTextView(lyricLine, index);
                scheduleSaveLyricImage(index - 1);
            }
        }, index * 500);
    }

    /**
     * Same schedule, with the whole line in one theme-background box.
     */
    void scheduleThemeLyrics(final String lyricLine, final int index) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textLayout.removeAllViews();
                addThemeTextView(lyricLine, index);
                scheduleSaveLyricImage(index - 1);
            }
        }, index * 500);
    }

    /**
     * Rebuilds imagePaths from temp-folder files whose names contain temp, as absolute paths. The
     * reverse scan does not affect the result because the list is sorted afterwards. The sort is
     * plain case-insensitive text order, so temp10.jpg comes before temp2.jpg. If the folder is
     * missing, the list stays empty.
     */
    public void loadTempImagePaths() {
        imagePaths.clear();
        String tempDir = File.separator + getString(R.string.app_name) + File.separator + getString(R.string.temp_folder);
        File tempFolder = new File(Environment.getExternalStorageDirectory() + tempDir);
        if (tempFolder.isDirectory()) {
            tempFiles = tempFolder.listFiles();
            for (int i = tempFiles.length - 1; i >= 0; i--) {
                if (tempFiles[i].getName().contains("temp")) {
                    imagePaths.add(tempFiles[i].getAbsolutePath());
                }
            }
            Collections.sort(imagePaths, new CaseInsensitiveComparator());
        }
    }

    void playMusic() {
        try {
            // reset() returns the player to the idle state, which setDataSource requires after an
            // earlier prepare. Any failure is logged, and then neither playback nor the slideshow
            // starts.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(Lyrics_SetLyricsActivity.songPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // At completion the listener rewinds the song and shows the first slide. Each start
            // also restarts the slideshow at the first image with a fresh four-second tick.
            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
            currentImageIndex = 0;
            showCurrentImage();
        } catch (Exception e) {
            Log.e("Play :", e.toString());
        }
    }

    /**
     * Adds one wrapped piece of a lyric line as a yellow-backed TextView. index is the 1-based
     * line number and is the same for every piece of that line, so in random mode all pieces land
     * in the same corner. styleIndex picks which fixed line-to-corner table applies.
     */
    void addPlainTextView(String lineText, int index) {
        LinearLayout.LayoutParams layoutParams;
        int padding = (screenWidth * 15) / 1080;
        TextView textView = new TextView(this);
        textLayout.addView(textView);
        if (randomMode) {
            Log.e("d", gravityPosition + "::");
            switch (styleIndex) {
                case 0:
                    applyGravityStyle0(index);
                    break;
                case 1:
                    applyGravityStyle1(index);
                    break;
                case 2:
                    applyGravityStyle2(index);
                    break;
                case 3:
                    applyGravityStyle3(index);
                    break;
            }
        }
        // Top corners get a top margin. Bottom corners get the same top margin, which spaces
        // stacked pieces, plus bottom padding on textLayout so the last piece clears the edge.
        // padding is 15 px at 1080 width. A gravityPosition outside 0 to 3 gets only the bottom
        // padding.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (gravityPosition == 0) {
            layoutParams.setMargins(padding, padding, 0, 0);
        } else if (gravityPosition == 1) {
            layoutParams.setMargins(0, padding, padding, 0);
        } else {
            if (gravityPosition == 2) {
                layoutParams.setMargins(padding, padding, 0, 0);
            } else if (gravityPosition == 3) {
                layoutParams.setMargins(0, padding, padding, 0);
            }
            textLayout.setPadding(0, 0, 0, padding);
        }
        textView.setLayoutParams(layoutParams);
        textView.setTypeface(lyricText.getTypeface());
        textView.setTextColor(lyricText.getCurrentTextColor());
        textView.setText(lineText);
        textView.setBackgroundResource(R.drawable.lyrics_textview_bg_yellow);
        // setTextSize with a bare float uses scaled pixels, so text size follows the user's
        // font-scale setting.
        textView.setTextSize(25.0f);
        textView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Shows a font grid in a transparent dialog, sized 900×1310 of the 1080×1920 design. Picking a
     * cell loads fonts/<name> into lyricText, which every builder copies, then closes the dialog
     * and re-renders. The close button only dismisses it.
     */
    void showFontDialog() {
        final Dialog fontDialog = new Dialog(this);
        // A transparent window, so only the layout's own background shows.
        fontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // It has to be requested before setContentView.
        fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fontDialog.setContentView(R.layout.lyrics_sel_text);
        LinearLayout mainLayout = fontDialog.findViewById(R.id.mainLay);
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams((screenW * 900) / 1080, (screenH * 1310) / 1920));
        ((TextView) fontDialog.findViewById(R.id.title)).setTypeface(titleTypeface);
        ImageView closeBtn = fontDialog.findViewById(R.id.close);
        int closeMargin = (screenW * 40) / 1080;
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((screenW * 65) / 1080, (screenH * 65) / 1920);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMargins(0, 0, closeMargin, 0);
        closeBtn.setLayoutParams(closeParams);
        GridView gridView = fontDialog.findViewById(R.id.stylelist);
        gridView.setAdapter(fontAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lyricText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
                fontDialog.dismiss();
                new LoadLyricsTask().execute(new String[0]);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fontDialog.dismiss();
            }
        });
        fontDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers only trigger a re-render with whatever style values are current.
        if (resultCode == RESULT_OK) {
            // Any other result code, such as a cancelled picker, leaves the preview stopped with
            // its previous lyrics.
            if (requestCode == fontRequestCode) {
                new LoadLyricsTask().execute(new String[0]);
            }
            if (requestCode == themeRequestCode) {
                new LoadLyricsTask().execute(new String[0]);
            }
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops both the music and the slideshow; returning does not restart
        // them.
        paused = true;
        stopPlayback();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player's native resources; after this the player can no longer be used.
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Puts the whole line in a half-width square (540×540 at 1080), with background and text
     * gravity matching the corner. padding (25 px at 1080) sits on the two outer sides, and
     * extraPadding (60 px) on the inner side plus no padding on the far side. In random mode the
     * corner is drawn before the background is chosen, so each line may land in a different
     * corner.
     */
    void addCircleTextView(String lineText, int index) {
        int padding = (screenWidth * 25) / 1080;
        int extraPadding = (screenWidth * 60) / 1080;
        TextView circleTextView = new TextView(this);
        textLayout.addView(circleTextView);
        circleTextView.setTypeface(lyricText.getTypeface());
        circleTextView.setTextColor(lyricText.getCurrentTextColor());
        circleTextView.setText(lineText);
        circleTextView.setTextSize(25.0f);
        if (randomMode) {
            setRandomGravity();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
        if (gravityPosition == 0) {
            circleTextView.setBackgroundResource(R.drawable.lyrics_circle_top_left);
            circleTextView.setGravity(Gravity.TOP | Gravity.LEFT);
            circleTextView.setPadding(padding, padding, extraPadding, 0);
        } else if (gravityPosition == 1) {
            circleTextView.setBackgroundResource(R.drawable.lyrics_circle_top_right);
            circleTextView.setGravity(Gravity.TOP | Gravity.RIGHT);
            circleTextView.setPadding(extraPadding, padding, padding, 0);
        } else if (gravityPosition == 2) {
            circleTextView.setBackgroundResource(R.drawable.lyrics_circle_bottom_left);
            circleTextView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            circleTextView.setPadding(padding, 0, extraPadding, padding);
        } else if (gravityPosition == 3) {
            circleTextView.setBackgroundResource(R.drawable.lyrics_circle_bottom_right);
            circleTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            circleTextView.setPadding(extraPadding, 0, padding, padding);
        }
        circleTextView.setLayoutParams(layoutParams);
    }

    /**
     * Scans the temp folder once and sorts its entries by name. Names containing d become theme
     * sources, and each one adds the next output path temp<n>.jpg. Names containing ly become
     * lyric snapshots, and a name containing both lands in both lists. The lists are appended to,
     * not cleared, so callers clear them first, as createImages does.
     */
    public void loadFileLists() {
        tempFolderPath = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.temp_folder);
        File tempFolder = new File(tempFolderPath);
        if (tempFolder.isDirectory()) {
            tempFiles = tempFolder.listFiles();
            for (int i = 0; i < tempFiles.length; i++) {
                String fileName = tempFiles[i].getName();
                if (fileName.contains("d")) {
                    themeImagePaths.add(tempFiles[i].getAbsolutePath());
                    // The number comes from the count, not the source name: the third match gets
                    // temp3.jpg whatever it is called. Because output paths are made in order,
                    // after sorting themeImagePaths[i] pairs with temp<i+1>.jpg.
                    imagePaths.add(tempFolderPath + File.separator + "temp" + (imagePaths.size() + 1) + ".jpg");
                }
                if (fileName.contains("ly")) {
                    lyricFilePaths.add(tempFiles[i].getAbsolutePath());
                }
            }
            // Both lists are sorted case-insensitively so the i-th theme pairs with the i-th lyric
            // snapshot. A shorter name sorts first, so ly2.png comes before ly10.png (number order).
            Comparator<String> numberOrder = new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.length() != s2.length() ? s1.length() - s2.length() : s1.compareToIgnoreCase(s2);
                }
            };
            Collections.sort(themeImagePaths, numberOrder);
            Collections.sort(lyricFilePaths, numberOrder);
        }
    }

    /**
     * Builds a centered black rounded box 0.7 of the screen width wide (756 px at 1080), with 40
     * px of inner padding at 1080. Negative side margins of twice padding (−30 px at 1080) push
     * the box past the layout edge on its corner side.
     */
    void addRoundedTextView(String lineText, int index) {
        int padding = (screenWidth * 15) / 1080;
        int extraPadding = (screenWidth * 40) / 1080;
        TextView roundedTextView = new TextView(this);
        textLayout.addView(roundedTextView);
        if (randomMode) {
            setRandomGravity();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.7d), LinearLayout.LayoutParams.WRAP_CONTENT);
        if (gravityPosition == 0) {
            layoutParams.setMargins(-padding * 2, padding * 2, 0, 0);
        } else if (gravityPosition == 1) {
            layoutParams.setMargins(0, padding * 2, -padding * 2, 0);
        } else if (gravityPosition == 2) {
            layoutParams.setMargins(-padding * 2, 0, 0, padding * 2);
        } else if (gravityPosition == 3) {
            layoutParams.setMargins(0, padding, -padding * 2, padding * 2);
        }
        roundedTextView.setLayoutParams(layoutParams);
        roundedTextView.setGravity(Gravity.CENTER);
        roundedTextView.setTypeface(lyricText.getTypeface());
        roundedTextView.setTextColor(lyricText.getCurrentTextColor());
        roundedTextView.setText(lineText);
        roundedTextView.setBackgroundResource(R.drawable.lyrics_textview_bg_black);
        roundedTextView.setTextSize(25.0f);
        // getCurrent resolves a state-list background to its current drawable. The cast needs the
        // resource to be a shape drawable, or it throws ClassCastException.
        GradientDrawable background = (GradientDrawable) roundedTextView.getBackground().getCurrent();
        // Eight values form x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so equal values give four equal 15 px corners at 1080.
        background.setCornerRadii(new float[]{padding, padding, padding, padding, padding, padding, padding, padding});
        roundedTextView.setPadding(extraPadding, extraPadding, extraPadding, extraPadding);
    }

    /**
     * Shows imagePaths[currentImageIndex] and queues the next tick four seconds later on
     * slideHandler. Each tick that advances calls this again, so the chain continues while the
     * music plays. An empty imagePaths throws here.
     */
    void showCurrentImage() {
        imagePreview.setImageURI(Uri.parse(imagePaths.get(currentImageIndex)));
        slideHandler.postDelayed(new SlideshowTicker(), 4000L);
    }

    /**
     * Attaches the saturation/value bar and the opacity bar to the picker, so all three edit one
     * color. The picker is seeded from textColor as both the old center and the current color.
     * Only OK applies the new color: it stores it, sets it on lyricText for the builders to copy,
     * and re-renders. Cancel and close throw the choice away.
     */
    void showColorDialog() {
        final Dialog colorDialog = new Dialog(this);
        colorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorDialog.setContentView(R.layout.lyrics_pop_color);
        LinearLayout mainLayout = colorDialog.findViewById(R.id.mainLay);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams((screenWidth * 900) / 1080, (screenHeight * 1310) / 1920));
        TextView titleText = colorDialog.findViewById(R.id.title);
        ImageView cancelBtn = colorDialog.findViewById(R.id.cancel);
        ImageView okBtn = colorDialog.findViewById(R.id.ok);
        ImageView closeBtn = colorDialog.findViewById(R.id.close);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams((screenWidth * 310) / 1080, (screenHeight * 100) / 1920);
        btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancelBtn.setLayoutParams(btnParams);
        okBtn.setLayoutParams(btnParams);
        titleText.setTypeface(titleTypeface);
        int closeMargin = (screenWidth * 40) / 1080;
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((screenWidth * 65) / 1080, (screenHeight * 65) / 1920);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMargins(0, 0, closeMargin, 0);
        closeBtn.setLayoutParams(closeParams);
        colorPicker = colorDialog.findViewById(R.id.picker);
        svBar = colorDialog.findViewById(R.id.svbar);
        opacityBar = colorDialog.findViewById(R.id.opacitybar);
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams((screenWidth * 650) / 1080, (screenHeight * 650) / 1920);
        pickerParams.gravity = Gravity.CENTER;
        colorPicker.setLayoutParams(pickerParams);
        colorPicker.addSVBar(svBar);
        colorPicker.addOpacityBar(opacityBar);
        colorPicker.setOldCenterColor(textColor);
        colorPicker.setColor(textColor);
        svBar.setColor(textColor);
        opacityBar.setColor(textColor);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                colorDialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                textColor = colorPicker.getColor();
                lyricText.setTextColor(textColor);
                colorDialog.dismiss();
                new LoadLyricsTask().execute(new String[0]);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                colorDialog.dismiss();
            }
        });
        colorDialog.show();
    }

    /**
     * Builds a centered-text box 0.65 by 0.45 of the screen width (702×486 px at 1080) on the
     * theme background. It gets margins of padding (20 px at 1080) on the two edges of its corner.
     */
    void addThemeTextView(String lineText, int index) {
        int padding = (screenWidth * 20) / 1080;
        TextView themeTextView = new TextView(this);
        textLayout.addView(themeTextView);
        themeTextView.setTypeface(lyricText.getTypeface());
        themeTextView.setTextColor(lyricText.getCurrentTextColor());
        themeTextView.setText(lineText);
        themeTextView.setTextSize(25.0f);
        themeTextView.setBackgroundResource(R.drawable.lyrics_textview_bg_theme4);
        if (randomMode) {
            setRandomGravity();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.65d), (int) (screenWidth * 0.45d));
        if (gravityPosition == 0) {
            layoutParams.setMargins(padding, padding, 0, 0);
        } else if (gravityPosition == 1) {
            layoutParams.setMargins(0, padding, padding, 0);
        } else if (gravityPosition == 2) {
            layoutParams.setMargins(padding, 0, 0, padding);
        } else if (gravityPosition == 3) {
            layoutParams.setMargins(0, 0, padding, padding);
        }
        themeTextView.setLayoutParams(layoutParams);
        themeTextView.setGravity(Gravity.CENTER);
        themeTextView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Corners 0 and 3 each come up with a chance of 2/6, and corners 1 and 2 with 1/6. A new
     * Random is made on every call, and textLayout's gravity is set to match the chosen corner.
     */
    void setRandomGravity() {
        // Picks a corner from -1..4; the out-of-range values fold into the nearest corner
        gravityPosition = new Random().nextInt(6) - 1;
        if (gravityPosition == -1) {
            gravityPosition = 0;
        }
        if (gravityPosition == 4) {
            gravityPosition = 3;
        }
        if (gravityPosition == 0) {
            textLayout.setGravity(Gravity.TOP | Gravity.LEFT);
        } else if (gravityPosition == 1) {
            textLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
        } else if (gravityPosition == 2) {
            textLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        } else if (gravityPosition == 3) {
            textLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        }
    }

    /**
     * Requests a Google banner into banner_container with a default ad request.
     */
    void showBanner() {
        googleAdView = findViewById(R.id.banner_container);
        googleAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * reset returns the player to idle, so the next playMusic must set the source again. All
     * pending slideshow ticks and any delayed save start are dropped. The preview goes back to
     * imagePaths[0] with the play icon, so imagePaths must not be empty. Each picker and dialog
     * opener calls this first.
     */
    void stopPlayback() {
        mediaPlayer.reset();
        slideHandler.removeCallbacksAndMessages(null);
        imagePreview.setImageURI(Uri.parse(imagePaths.get(0)));
        playPauseButton.setImageResource(R.drawable.lyrics_play2);
    }

    /**
     * Table 0 maps each 1-based line to a fixed corner (0 top-left to 3 bottom-right): 1→2, 2→1,
     * 3→3, 4→0, 5→3, 6→1, 7→3, 8→3. Lines past 8 keep the previous corner, and textLayout's
     * gravity is left as it was.
     */
    void applyGravityStyle0(int index) {
        if (index == 4) {
            gravityPosition = 0;
            textLayout.setGravity(Gravity.TOP | Gravity.LEFT);
        } else if (index == 2) {
            gravityPosition = 1;
            textLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
        } else if (index == 1) {
            gravityPosition = 2;
            textLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        } else if (index == 3 || index == 7) {
            gravityPosition = 3;
            textLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        } else {
            if (index == 6) {
                textLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
                gravityPosition = 1;
                return;
            }
            if (index != 5) {
                if (index != 8) {
                    return;
                }
            }
            gravityPosition = 3;
            textLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        }
    }

    /**
     * Table 1: 1→0, 2→2, 3→1, 4→3, 5→3, 6→3, 7→3, 8→1. Other lines leave the corner unchanged.
     */
    void applyGravityStyle1(int index) {
        if (index == 1) {
            gravityPosition = 0;
            textLayout.setGravity(Gravity.TOP | Gravity.LEFT);
        } else if (index == 3) {
            gravityPosition = 1;
            textLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
        } else if (index == 2) {
            gravityPosition = 2;
            textLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        } else if (index == 4 || index == 5) {
            gravityPosition = 3;
            textLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        } else {
            if (index == 8) {
                textLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
                gravityPosition = 1;
                return;
            }
            if (index != 7) {
                if (index != 6) {
                    return;
                }
            }
            gravityPosition = 3;
            textLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        }
    }

    /**
     * Table 2: 1→1, 2→3, 3→0, 4→2, 5→3, 6→1, 7→3, 8→3. Other lines leave the corner unchanged.
     */
    void applyGravityStyle2(int index) {
        if (index == 3) {
            gravityPosition = 0;
            textLayout.setGravity(Gravity.TOP | Gravity.LEFT);
        } else if (index == 1) {
            gravityPosition = 1;
            textLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
        } else if (index == 4) {
            gravityPosition = 2;
            textLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        } else if (index == 2 || index == 8) {
            gravityPosition = 3;
            textLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        } else {
            if (index == 6) {
                textLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
                gravityPosition = 1;
                return;
            }
            if (index != 5) {
                if (index != 7) {
                    return;
                }
            }
            gravityPosition = 3;
            textLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        }
    }

    /**
     * Table 3: 1→1, 2→1, 3→3, 4→3, 5→3, 6→2, 7→0, 8→3. Other lines leave the corner unchanged.
     */
    void applyGravityStyle3(int index) {
        if (index == 7) {
            gravityPosition = 0;
            textLayout.setGravity(Gravity.TOP | Gravity.LEFT);
        } else if (index == 2) {
            gravityPosition = 1;
            textLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
        } else if (index == 6) {
            gravityPosition = 2;
            textLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        } else if (index == 4 || index == 5) {
            gravityPosition = 3;
            textLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        } else {
            if (index == 1) {
                textLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
                gravityPosition = 1;
                return;
            }
            if (index != 3) {
                if (index != 8) {
                    return;
                }
            }
            gravityPosition = 3;
            textLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        }
    }

    /**
     * Raw comparator used on imagePaths. It casts both sides to String and compares the full
     * absolute paths character by character, ignoring case.
     */
    class CaseInsensitiveComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            String fileName1 = (String) o1;
            return fileName1.compareToIgnoreCase((String) o2);
        }
    }

    /**
     * Raw AsyncTask that reads the selected lyric file and queues every line's render on the main
     * handler. The background part only schedules work; rendering and snapshots happen later on
     * the UI thread. execute(new String[0]) passes a String[] as the varargs array, which is why
     * the cast in doInBackground succeeds. Nothing cancels runnables from an earlier run, so a
     * second run's renders queue alongside any still pending.
     */
    class LoadLyricsTask extends AsyncTask {

        protected String loadLyricsFromAssets(String... strings) {
            try {
                // Opens asset lyrics/<name>, chosen by the index stored on
                // Lyrics_SetLyricsActivity. available() sizes the buffer and a single read fills
                // it, and the bytes are decoded with the platform default charset.
                InputStream inputStream = getAssets().open("lyrics/" + Lyrics_SetLyricsActivity.lyricFiles[Lyrics_SetLyricsActivity.selectedLyricIndex]);
                int byteCount = inputStream.available();
                byte[] buffer = new byte[byteCount];
                inputStream.read(buffer);
                inputStream.close();
                // Empty lines in the middle still get a render slot and a snapshot, while split
                // drops trailing empty strings.
                String[] lines = new String(buffer).split("\n");
                // i is 1-based because it is both the delay multiplier and the line number the
                // corner tables use.
                for (int i = 1; i <= lines.length; i++) {
                    Log.e("theme lyrics_preview", lyricsStyle + "::");
                    if (lyricsStyle == 1) {
                        schedulePlainLyrics(lines[i - 1], i);
                    } else if (lyricsStyle == 2) {
                        scheduleBoxLyrics(lines[i - 1], i);
                    } else if (lyricsStyle == 3) {
                        scheduleCircleLyrics(lines[i - 1], i);
                    } else if (lyricsStyle == 4) {
                        scheduleThemeLyrics(lines[i - 1], i);
                    } else {
                        // For an unknown style nothing is rendered or saved; the dialog is
                        // dismissed once per line.
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                Log.e("Error_Save:", e.toString());
            }
            return null;
        }

        /**
         * Only defers to the base method, so the dialog stays up until composition finishes or
         * fails.
         */
        protected void onLyricsFinished(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // doInBackground and onPostExecute only forward through the run and finish helpers
            // below.
            return runLoadLyrics((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            finishLoadLyrics((String) object);
        }

        protected String runLoadLyrics(String[] strings) {
            return loadLyricsFromAssets(strings);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        protected void finishLoadLyrics(String result) {
            onLyricsFinished(result);
        }
    }

    /**
     * Clears the three lists and rescans the temp folder in the background. For each theme file it
     * overlays the lyric snapshot at the same position onto the photo square and saves the result
     * over temp<i+1>.jpg. Any exception, including a missing snapshot for some index or a file
     * that will not decode, ends the loop and is only logged. Afterwards the preview shows the
     * first composed image.
     */
    class CreateImagesTask extends AsyncTask {

        protected String createImages(String... strings) {
            try {
                themeImagePaths.clear();
                lyricFilePaths.clear();
                imagePaths.clear();
                loadFileLists();
                for (int i = 0; i < themeImagePaths.size(); i++) {
                    Bitmap themeBitmap = BitmapFactory.decodeFile(themeImagePaths.get(i));
                    Bitmap lyricBitmap = BitmapFactory.decodeFile(lyricFilePaths.get(i));
                    Bitmap composedBitmap = composeSquareImage(themeBitmap, lyricBitmap);
                    saveThemeImage(composedBitmap, imagePaths.get(i), i);
                }
            } catch (Exception e) {
                Log.e("Error_CreateVideoImage:", e.toString());
            }
            return null;
        }

        protected void showFirstImage(String result) {
            // Setting null first clears the URI the view remembers. Without it, setImageURI with
            // the same URI as before would keep the old bitmap instead of reading the rewritten
            // file.
            imagePreview.setImageDrawable(null);
            imagePreview.setImageURI(Uri.parse(imagePaths.get(0)));
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runCreateImages((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            finishCreateImages((String) object);
        }

        protected String runCreateImages(String[] strings) {
            return createImages(strings);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        protected void finishCreateImages(String result) {
            showFirstImage(result);
        }
    }

    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // At the end of the song the player is rewound and no longer playing, so pending ticks
            // stop advancing; pressing play then goes through playMusic, which resets it anyway.
            mediaPlayer.seekTo(0);
            playPauseButton.setImageResource(R.drawable.lyrics_play2);
            imagePreview.setImageURI(Uri.parse(imagePaths.get(0)));
        }
    }

    /**
     * Advances one slide every four seconds while the music plays. With 5 images, index 4 shows at
     * 16 s, and the tick at 20 s reaches 5: it returns to the first image and shows play without
     * queuing another tick. If the player has stopped, the tick does nothing and the chain ends.
     */
    class SlideshowTicker implements Runnable {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                currentImageIndex++;
                if (currentImageIndex < imagePaths.size()) {
                    showCurrentImage();
                } else {
                    imagePreview.setImageURI(Uri.parse(imagePaths.get(0)));
                    playPauseButton.setImageResource(R.drawable.lyrics_play2);
                }
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Routes the on-screen back arrow through onBackPressed, so it also closes an open
            // corner panel first.
            onBackPressed();
        }
    }

    class ThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Closes the panel and stops playback before opening the theme picker; a RESULT_OK
            // from it re-renders.
            gravityButton.setImageResource(R.drawable.lyrics_position_unpressed);
            gravityLayout.setVisibility(View.GONE);
            stopPlayback();
            startActivityForResult(new Intent(getApplicationContext(), Lyrics_Select_Theme.class), themeRequestCode);
        }
    }

    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // stopPlayback empties slideHandler, so it has to come before the post below, or the
            // save start would be dropped.
            stopPlayback();
            // Finishes the earlier screens through their static currentActivity handles, so each
            // handle must be non-null here, and then clears the shared selection.
            Lyrics_ArrangeImageActivity.currentActivity.finish();
            Lyrics_Edit.currentActivity.finish();
            Lyrics_FolderActivity.currentActivity.finish();
            Lyrics_PhotosActivity.currentActivity.finish();
            Lyrics_SetLyricsActivity.currentActivity.finish();
            Lyrics_DetailModel.selectedItems.clear();
            progressDialog.setMessage("Creating Video...");
            progressDialog.show();
            // The save task starts 100 ms later on the main thread, after this click handler has
            // returned and the dialog has been shown.
            slideHandler.postDelayed(new StartSaveRunnable(), 100L);
        }

        class StartSaveRunnable implements Runnable {
            @Override
            public void run() {
                // Passes this activity, the application context, "4" and the current song path to
                // Lyrics_SaveAsynctask.
                new Lyrics_SaveAsynctask(Lyrics_Preview.this, getApplicationContext(), "4", Lyrics_SetLyricsActivity.songPath).execute(new Void[0]);
            }
        }
    }

    class ColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Closes the panel and stops playback, then opens the color dialog; only its OK button
            // re-renders.
            gravityButton.setImageResource(R.drawable.lyrics_position_unpressed);
            gravityLayout.setVisibility(View.GONE);
            stopPlayback();
            showColorDialog();
        }
    }

}
