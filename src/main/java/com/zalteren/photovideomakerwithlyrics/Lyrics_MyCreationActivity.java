/*
 * Shows the videos saved in the Video subfolder of the app-named folder on external storage in an
 * expanded grid, plus a native ad when online. onCreate clears the static videoPaths, refills it
 * through loadVideos and hands that same list to Lyrics_MyCreationAdapter. The adapter, shareVideo
 * and confirmDelete therefore all index one list. Deleting a file removes its entry and notifies
 * the adapter; onResume only notifies, without rereading the folder.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteren.photovideomakerwithlyrics.adapter.Lyrics_MyCreationAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Lyrics_MyCreationActivity extends Activity {
    LinearLayout adView;
    Typeface typeface;
    /**
     * Static and public, so it outlives this activity; onCreate clears it before loading, so
     * entries are not duplicated when the screen is created again.
     */
    public static ArrayList<String> videoPaths = new ArrayList<>();
    ImageView backButton;
    Lyrics_MyCreationAdapter adapter;
    TextView titleView;
    MyGridView gridView;
    public static int lastSelected;
    /**
     * Raw listing from loadVideos, including the temp files it deletes.
     */
    File[] videoFiles = null;
    String folderName;
    NativeAd nativeAd;

    /**
     * Same rendering as the home screen's ad unit, always into this layout's native_ad_container;
     * called from setNative's listener once the ad loads.
     */
    public void inflateAd(NativeAd ad) {
        ad.unregisterView();
        this.nativeAdUnitLayout = findViewById(R.id.native_ad_container);
        this.adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.lyrics_native_ad_unit, this.nativeAdUnitLayout, false);
        this.nativeAdUnitLayout.addView(this.adView);
        LinearLayout adChoicesContainer = this.adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, ad, this.nativeAdUnitLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        AdIconView nativeAdIcon = this.adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = this.adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = this.adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = this.adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = this.adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = this.adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = this.adView.findViewById(R.id.native_ad_call_to_action);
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
        ad.registerViewForInteraction(this.adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    private NativeAdLayout nativeAdUnitLayout;


    public boolean isOnline() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics_mywork);
        setNative();
        folderName = getResources().getString(R.string.app_name);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        this.gridView = findViewById(R.id.gridview);
        this.gridView.setExpanded(true);
        this.backButton = findViewById(R.id.back);
        this.titleView = findViewById(R.id.title);
        this.backButton.setOnClickListener(new BackClickListener());
        videoPaths.clear();
        // folderName is assigned above first, because loadVideos builds the folder path from it.
        loadVideos();
        this.adapter = new Lyrics_MyCreationAdapter(this, videoPaths);
        this.gridView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        this.titleView.setTypeface(this.typeface);
        adjustBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid from the current videoPaths; files added while away appear only after
        // onCreate runs again.
        this.adapter.notifyDataSetChanged();
    }

    // Sizes the back button relative to a 1080x1920 reference screen
    void adjustBackButton() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // On a 720x1280 screen: width 70*720/1080 = 46, height 70*1280/1920 = 46, left margin
        // 40*720/1080 = 26, each rounded down by integer division.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((70 * screenWidth) / 1080, (70 * screenHeight) / 1920);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins((40 * screenWidth) / 1080, 0, 0, 0);
        this.backButton.setLayoutParams(params);
    }

    public void shareVideo(int position) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(videoPaths.get(position)).getAbsolutePath()));
        startActivity(Intent.createChooser(intent, "Share Video"));
    }

    public void loadVideos() {
        // Reads the app-named folder at the root of external storage; if it is not a directory,
        // or it cannot be listed, the list stays empty.
        File dir = new File(Environment.getExternalStorageDirectory(), this.folderName + "/Video");
        // listFiles returns null on an I/O error, which this check catches alongside
        // non-directories; the array is kept in videoFiles.
        if (dir.isDirectory() && (this.videoFiles = dir.listFiles()) != null) {
            int k = 0;
            while (true) {
                if (k >= this.videoFiles.length) {
                    break;
                } else if (this.videoFiles[k].getName().contains("temp")) {
                    this.videoFiles[k].delete();
                } else {
                    videoPaths.add(this.videoFiles[k].getAbsolutePath());
                }
                k++;
            }
            // All paths share the same folder prefix, so the order comes down to file names:
            // "b.mp4" sorts before "A.mp4".
            Collections.sort(videoPaths, new NameComparator());
        }
    }

    /**
     * Asks before deleting the file at position. The entry is removed and the grid refreshed only
     * when File.delete returns true; if it fails, the dialog just closes and nothing changes. The
     * position is fixed when the dialog is built, so it must still point at the same entry when
     * YES is pressed.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Confirm Delete !");
        alert.setMessage("Are you sure to delete Image??");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (new File(videoPaths.get(position)).delete()) {
                    videoPaths.remove(position);
                    Toast.makeText(Lyrics_MyCreationActivity.this, "File Deleted", Toast.LENGTH_SHORT).show();
                    Lyrics_MyCreationActivity.this.adapter.notifyDataSetChanged();
                }
            }
        });
        alert.setNegativeButton("NO", new CancelClickListener());
        alert.show();
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        CancelClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The on-screen back arrow takes the same route as the hardware back key.
            onBackPressed();
        }
    }

    // Sorts paths in descending order, ignoring case
    class NameComparator implements Comparator {

        public int compareReverseIgnoreCase(String f1, String f2) {
            // Operands are swapped: for "a" and "b", "b".compareToIgnoreCase("a") is positive, so
            // "b" comes first.
            return f2.compareToIgnoreCase(f1);
        }

        public int compareReverse(String f1, String f2) {
            return compareReverseIgnoreCase(f1, f2);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareReverse((String) o1, (String) o2);
        }

        NameComparator() {
        }
    }

    /**
     * Requests a native ad only when online; the identity check in onAdLoaded ignores loads from
     * any ad object other than the latest nativeAd.
     */
    void setNative() {
        if (isOnline()) {
            nativeAd = new NativeAd(this, getString(R.string.fb_native));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("error", adError.getErrorMessage() + "::");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    Log.e("load", ":" + ":");
                    inflateAd(nativeAd);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

            });
            nativeAd.loadAd();
        }
    }

}
