/*
 * Runs the app's home screen: three image buttons open the folder picker, the saved-videos screen
 * or the Play Store listing, and when a network is up a native ad and a native banner ad are
 * loaded into their containers. Each time the screen resumes with storage access granted, onResume
 * wipes the app's temp folder and clears the shared detail list, so every return here starts from
 * empty state. Back does not leave at once: onBackPressed builds an exit dialog that loads its own
 * native ad through setNative and inflateAd, the same path the home ad takes, with only the target
 * container differing.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalteren.photovideomakerwithlyrics.gallery.Lyrics_FolderActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Lyrics_MainActivity extends AppCompatActivity {
    private final String className=Lyrics_MainActivity.class.getSimpleName();

    ImageView startButton,myWorkButton,rateButton;

    LinearLayout adContainer,adBannerContainer;

    private NativeAdLayout nativeAdLayout;
    private NativeBannerAd nativeBannerAd;
    LinearLayout nativeAdContainer;
    Handler handler;

    private boolean adLoaded;
    Typeface typeface;
    /**
     * Requested by onCreate and again by onRequestPermissionsResult; it holds only the write
     * permission, while the checks look at both read and write.
     */
    String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * True between onPause and onResume.
     */
    private boolean paused = false;

    /**
     * Fills the banner slot once showBanner's ad has loaded. It inflates the banner row into
     * native_banner_ad_container and puts the ad-options badge in its corner. It copies the
     * advertiser texts in, then registers the row so that taps on the title or the call-to-action
     * button count as ad clicks, with the icon view passed as the ad icon.
     */
    private void bannerShowAd(NativeBannerAd nativeBannerAd) {
        // Runs before registerViewForInteraction below, so the ad is no longer tied to a view from
        // an earlier call.
        nativeBannerAd.unregisterView();
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        adViewBanner = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.agovj_native_banner, nativeAdLayout, false);
        nativeAdLayout.addView(adViewBanner);
        RelativeLayout adChoicesContainer = adViewBanner.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        // Cleared first, so the options badge added at index 0 is the container's only child.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = adViewBanner.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adViewBanner.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adViewBanner.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = adViewBanner.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adViewBanner.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE keeps the button's space, so the layout does not shift when there is no call to
        // action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adViewBanner, nativeAdIcon, clickableViews);
    }

    /**
     * Opens this app's own store listing. The market: URI needs a store app; when none can handle
     * it, startActivity throws ActivityNotFoundException and the store's web page is opened
     * instead, without the extra flags.
     */
    private void openPlayStore() {
        String packageName = getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NO_HISTORY keeps the store screen off the back stack once the user leaves it;
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics_activity_main);
        // Both home-screen ad requests happen only here, so if the device is offline at creation
        // the ad containers stay empty for the life of the screen.
        if (isOnline()) {
            setNative(false, null);
            showBanner();
        }
        // Loaded from the app's assets; an asset with this name must be packaged, or
        // createFromAsset throws.
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        // Asks for storage access at startup when either permission is missing; request code 100 is
        // not checked in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(this.permissions, 100);
        }
        // Hides the status bar on this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The three views come from lyrics_activity_main; each gets one of the listener classes
        // defined at the bottom of this class.
        this.startButton = findViewById(R.id.start);
        this.myWorkButton = findViewById(R.id.mywork);
        this.rateButton = findViewById(R.id.rate);
        this.startButton.setOnClickListener(new StartClickListener());
        this.myWorkButton.setOnClickListener(new MyWorkClickListener());
        this.rateButton.setOnClickListener(new RateButtonListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        this.paused = true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so the length is checked
        // first. A denial brings the prompt straight back, unless the user chose not to be asked
        // again: then the system would deny at once and the prompt would come back forever.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(permissions[0])) {
            requestPermissions(this.permissions, 100);
        }
    }

    @Override
    protected void onResume() {
        this.paused = false;
        // Cleanup runs if either the read or the write permission is granted; with neither, the
        // folder is left alone and the detail list keeps its entries.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            // For app_name "X" and temp_folder "T", the folder removed is <storage root>/X/T.
            String dstPath = String.valueOf(Environment.getExternalStorageDirectory());
            deleteRecursively(new File(dstPath+ "/" + getResources().getString(R.string.app_name) + "/" + getString(R.string.temp_folder)));
            // The list is a static field reached through Lyrics_DetailModel, so it is shared state
            // and is emptied together with the temp files.
            Lyrics_DetailModel.detailList.clear();
        }
        super.onResume();
    }

    /**
     * Deletes a file, or a directory with everything in it, depth first: children go before their
     * parent because File.delete only removes an empty directory. Each delete result is dropped,
     * so failures pass silently, and a path that does not exist simply stays absent.
     */
    void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory() && fileOrDirectory.length() > 0) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * True only when the system reports an active network that is connected or connecting; with no
     * active network it returns false.
     */
    public boolean isOnline() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The latest native ad request; onAdLoaded compares against it to drop callbacks from requests
     * it has replaced.
     */
    NativeAd nativeAd;
    LinearLayout adView;
    private LinearLayout adViewBanner;
    private LinearLayout adChoicesContainer;
    AdChoicesView adChoicesView;

    /**
     * Starts a native ad request when online and renders it through inflateAd once loaded. The
     * listener captures isDialog and dialog and passes them on unchanged. The ad therefore lands
     * in the exit dialog when onBackPressed passes true and the dialog, and in the home container
     * when onCreate passes false and null.
     */
    void setNative(final boolean isDialog, final Dialog dialog) {
        if (isOnline()) {
            nativeAd = new NativeAd(this, getString(R.string.fb_native));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Only logs; nothing is inflated, so the container stays as it was.
                    Log.e("error", adError.getErrorMessage() + "::");
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Each call replaces nativeAd, so a load for an older request, for example
                    // after back is pressed twice, no longer matches and is ignored.
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    Log.e("load", ":" + ":");
                    inflateAd(nativeAd, isDialog, dialog);
                }

            });
            nativeAd.loadAd();
        }
    }

    /**
     * Requests the banner with the resource string fb_native_banner and hands it to bannerShowAd
     * when loaded; errors are dropped without logging.
     */
    void showBanner() {
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Same guard as in setNative: only the most recent banner object is shown.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                bannerShowAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeBannerAd.loadAd();
    }

    /**
     * Renders a loaded native ad into native_ad_container. The container comes from the dialog's
     * views when isDialog is true, so dialog must then be non-null with its content view set, and
     * from the activity's layout otherwise. The unit is inflated with attachToRoot false and then
     * added once with addView.
     */
    public void inflateAd(NativeAd ad, boolean isDialog, Dialog dialog) {
        ad.unregisterView();
        // The exit dialog hosts its own ad container
        if (isDialog) {
            nativeAdUnitLayout = dialog.findViewById(R.id.native_ad_container);
        } else {
            nativeAdUnitLayout = findViewById(R.id.native_ad_container);
        }

        adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.lyrics_native_ad_unit, nativeAdUnitLayout, false);
        nativeAdUnitLayout.addView(adView);
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, ad, nativeAdUnitLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE, so the button keeps its space when hidden.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // The media view shows the ad's image or video and the icon view its icon; only the title
        // and the call-to-action button are registered as clickable.
        ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    private NativeAdLayout nativeAdUnitLayout;

    /**
     * Replaces the default back action with an exit dialog; super.onBackPressed is not called, so
     * this screen closes only through the dialog's yes button.
     */
    @Override
    public void onBackPressed() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.lyrics_popular_exit_dialog);
        dialog.setTitle("Custom Dialog");
        // Outside taps do not close the dialog; the back key still can, since the dialog stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        // Called after setContentView, because inflateAd looks the ad container up inside the
        // dialog.
        setNative(true, dialog);
        RelativeLayout rlNo = dialog.findViewById(R.id.no);
        RelativeLayout rlYes = dialog.findViewById(R.id.yes);
        RelativeLayout rateBtn = dialog.findViewById(R.id.rate);

        rateBtn.setOnClickListener(new RateListener());
        rlNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rlYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finishAffinity closes this activity and every activity below it in the task with
                // the same affinity, so the whole app is left, not just this screen.
                ActivityCompat.finishAffinity(Lyrics_MainActivity.this);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Opens the folder picker, then shows the interstitial held on Lyrics_SplashActivity if it
     * exists and has loaded. The new screen is started first, so navigation goes ahead even when
     * the ad is absent or show throws; the exception is only printed.
     */
    class StartClickListener implements View.OnClickListener {
        StartClickListener() {
        }

        @Override
        public void onClick(View arg0) {
            startActivityForResult(new Intent(getApplicationContext(), Lyrics_FolderActivity.class), 456);
            try {
                if (Lyrics_SplashActivity.facebookInterstitial != null) {
                    if (Lyrics_SplashActivity.facebookInterstitial.isAdLoaded()) {
                        Lyrics_SplashActivity.facebookInterstitial.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as StartClickListener, opening the saved-videos screen instead.
     */
    class MyWorkClickListener implements View.OnClickListener {
        MyWorkClickListener() {
        }

        @Override
        public void onClick(View arg0) {
            startActivityForResult(new Intent(getApplicationContext(), Lyrics_MyCreationActivity.class), 123);
            try {
                if (Lyrics_SplashActivity.facebookInterstitial != null) {
                    if (Lyrics_SplashActivity.facebookInterstitial.isAdLoaded()) {
                        Lyrics_SplashActivity.facebookInterstitial.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serves the home screen's rate button; RateListener does the same for the exit dialog's.
     */
    class RateButtonListener implements View.OnClickListener {
        RateButtonListener() {
        }

        @Override
        public void onClick(View arg0) {
            openPlayStore();
        }
    }

    class RateListener implements View.OnClickListener {
        RateListener() {
        }

        @Override
        public void onClick(View arg0) {
            openPlayStore();
        }
    }
}
