/*
 * Runs the splash screen, which starts loading two interstitial ads, one from com.facebook.ads and
 * one from Google's ads SDK. After four seconds it opens Lyrics_MainActivity, closes itself and
 * shows the Google interstitial if that ad has finished loading. Both ads are kept in public
 * static fields. Each listener reloads its ad once the ad is dismissed, so the same instance can
 * be shown again later.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class Lyrics_SplashActivity extends AppCompatActivity {
	public static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	public static InterstitialAd facebookInterstitial;

	/**
	 * Load failures are only logged; a new load is requested only after the ad is dismissed, not
	 * after an error.
	 */
	private void loadFacebookInterstitial() {
		facebookInterstitial = new InterstitialAd(this, getString(R.string.fb_interstitial));
		facebookInterstitial.loadAd();
		facebookInterstitial.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				facebookInterstitial.loadAd();
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e("AdErrror", "Error is :" + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {

			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
	}

	private void loadGoogleInterstitial() {
		mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getString(R.string.google_interstitial));
		// The same request object is reused by onAdClosed to load the next ad.
		final AdRequest adRequest = new AdRequest.Builder().build();


		mInterstitialAd.loadAd(adRequest);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d("MyLog", "gerror " + errorCode);

			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdLeftApplication() {


			}

			@Override
			public void onAdClosed() {
				mInterstitialAd.loadAd(adRequest);


			}
		});


	}

	public void openMainAfterDelay() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {


				// The show call comes after startActivity and finish, so the interstitial appears
				// over the main screen. Any exception from show is printed, and the main screen
				// stays open.
				Intent intent = new Intent(Lyrics_SplashActivity.this, Lyrics_MainActivity.class);
				startActivity(intent);
				finish();
				try {

					if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 4000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash_screen);

		// Loading starts before the four-second timer, so the Google ad has that long to load
		// before its isLoaded check.
		loadFacebookInterstitial();
		loadGoogleInterstitial();
		openMainAfterDelay();
	}
}
