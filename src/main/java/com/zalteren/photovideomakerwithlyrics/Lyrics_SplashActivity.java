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
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.h;

public class Lyrics_SplashActivity extends AppCompatActivity {
	public static h mInterstitialAd;
	public static InterstitialAd facebookAd2;

	/**
	 * Kept in a static field so other screens can reach it. It is reloaded after each dismissal so
	 * another interstitial is ready for the next time.
	 */
	private void loadFullFbAds1() {
		facebookAd2 = new InterstitialAd(this, getString(R.string.fb_interstitial));
		facebookAd2.loadAd();
		facebookAd2.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				facebookAd2.loadAd();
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

	private void showgoogleFull() {
		mInterstitialAd = new h(getApplicationContext());
		mInterstitialAd.a(getString(R.string.google_interstitial));
		// Final so the anonymous listener can reuse the same request object.
		final d_2 adRequest = new d_2.a().a();


		mInterstitialAd.a(adRequest);
		mInterstitialAd.a(new b_2() {
			@Override
			public void a() {
			}

			@Override
			public void a(int i) {
				Log.d("MyLog", "gerror " + i);

			}

			@Override
			public void b() {

			}

			@Override
			public void c() {


			}

			@Override
			public void d() {
				mInterstitialAd.a(adRequest);


			}
		});


	}

	/**
	 * Opens the main screen and closes the splash after 4000 ms (4 s). The ad call comes after
	 * navigation, and its exceptions are caught so they cannot undo that.
	 */
	public void handler() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {


				Intent intent = new Intent(Lyrics_SplashActivity.this, Lyrics_MainActivity.class);
				startActivity(intent);
				finish();
				try {

					if (mInterstitialAd != null && mInterstitialAd.a()) {
						mInterstitialAd.b();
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

		// Both ad loads start before the timer, so they get the 4 s splash time to complete.
		loadFullFbAds1();
		showgoogleFull();
		handler();
	}
}
