/*
 * Shows a loading dialog and two Facebook ads: a full-screen interstitial, and a native ad
 * rendered into a layout. A StartApp interstitial takes the interstitial's place when the Facebook
 * one errors or reports it is not loaded. While the ads load, the SQLite table is cleared and
 * refilled with the package names passed in the "PkListUpdate" extra. The done button and the back
 * key apply the same rule. With an empty list they return RESULT_OK to the caller; otherwise they
 * open ListUpdateActivity and finish this screen. The shared progress dialog is dismissed by a
 * 5-second timer, by the interstitial callbacks, or in onDestroy, whichever runs.
 */
package com.quatanor.updatesoftware;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.quatanor.updatesoftware.db.SQLite;
import com.quatanor.updatesoftware.db.SQLiteData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdsActivity extends Activity {

	private ImageView imgreward;
	private String dateAds;
	private LinearLayout layoutAds;
	private InterstitialAd interstitialAdOld;
	private InterstitialAd interstitialAd;
	private NativeAd nativeAd;
	private RelativeLayout rl_native_ad;
	private TextView nativeadtext;
	private ImageView imgNative;
	private SQLite dbUpdate;
	ArrayList<String> updatePackages;
	private InterstitialAd mInterstitialAd;
	private TextView doneBtn;


	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_view);

		// Kept in a field because the timer, both interstitial callbacks and onDestroy all dismiss
		// it.
		dialog = new ProgressDialog(AdsActivity.this, R.style.FbAdDialogStyle);
		dialog.setMessage("Loading Ads..");
		dialog.show();

		// The Handler is created on the main thread, so the dismissal runs on the UI thread after
		// 5000 ms even if no ad callback ever fires.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 5000);

		// Both ad requests are asynchronous, so the database work below runs while they load.
		showFbFullAd();


		layoutAds = findViewById(R.id.ads_layout2);
		loadFBNativeAd(this, layoutAds);



		dateAds = new SimpleDateFormat("yyyy").format(new Date());

		// The caller must supply this extra: getStringArrayListExtra returns null when it is
		// absent, and size() is called on the result without a check.
		updatePackages = getIntent().getStringArrayListExtra("PkListUpdate");

		dbUpdate = new SQLite(this);
		// Clearing first makes the table hold exactly this launch's list, one row per entry, with
		// duplicates kept.
		dbUpdate.clearDatabase();
		for (int i = 0; i < updatePackages.size(); i++) {
			dbUpdate.addGroup(new SQLiteData(updatePackages.get(i)));
		}

		doneBtn = (TextView) findViewById(R.id.clean_up_tv_done);
		doneBtn.setOnClickListener(new DoneClickListener());

	}


	@Override
	public void onBackPressed() {
		// An empty list means there is nothing to update, so control returns straight to the
		// caller with RESULT_OK.
		if (updatePackages.size() == 0) {

			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.anim_slide_in_right,
					R.anim.anim_slide_out_right);
		} else {

			// Otherwise the update list is shown, and this screen finishes so it leaves the back
			// stack.
			Intent intent = new Intent(AdsActivity.this,
					ListUpdateActivity.class);
			startActivityForResult(intent, 1003);
			this.finish();
			overridePendingTransition(R.anim.anim_slide_in_right,
					R.anim.anim_slide_out_right);

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This compares the result code, not the request code, against 1003.
		if(resultCode==1003){

			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the ads dialog closed: it is closed with the screen, not after it.
		dialog.dismiss();
	}

	private void showFbFullAd() {


        interstitialAd = new InterstitialAd(this, getString(R.string.main_fb_int));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("tm", "onError:n " +adError.getErrorCode()+" "+adError.getErrorMessage());
				// Fall back to a StartApp ad after a short delay
				new Handler().postDelayed(new Runnable() {
					public void run() {
						dialog.dismiss();
						StartAppAd.showAd(AdsActivity.this);
					}
				}, 2000);
			}

            @Override
            public void onAdLoaded(Ad ad) {
                // Falls back to StartApp if the field is null or the SDK says no ad is ready.
                // Otherwise the dialog is closed before the interstitial is shown.
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    StartAppAd.showAd(AdsActivity.this);
                } else {
					dialog.dismiss();
                    interstitialAd.show();
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
	}

	private void loadFBNativeAd(final Context context, final LinearLayout layout) {
		
		// The ad unit id comes from the main_fb_native string resource.
		nativeAd = new NativeAd(this, getResources().getString(R.string.main_fb_native));
		nativeAd.setAdListener(new NativeAdListener()
		{

			@Override
			public void onMediaDownloaded(Ad ad) {
				// Native ad finished downloading all assets
				Log.e("tm", " Native ad finished downloading all assets.");

			}

			@Override
			public void onError(Ad ad, AdError error) {
				// Native ad failed to load
				Log.e("tm", " Native ad failed to load: " + error.getErrorMessage());

			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Inflate Native Ad into Container
				inflateAd(nativeAd,context, layout);
				Log.d("tm", "Native ad is loaded and ready to be displayed!");
			}

			@Override
			public void onAdClicked(Ad ad) {

				Log.e("tk", "Native ad clicked!");
			}

			@Override
			public void onLoggingImpression(Ad ad) {

				Log.e("tk", "Native ad impression logged!");

			}

		});
		// Request an ad
		nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
	}
	private void inflateAd(NativeAd nativeAd, Context context, LinearLayout layout) {

		// Add the native ad view to the layout, 250dp high
		View adView= NativeAdView.render(context,nativeAd);
		int dpsize = 250;
		// Converts 250 dp to pixels, rounding to the nearest pixel. At density 2.0: 250 × 2 + 0.5
		// = 500.5, which becomes 500. At density 1.5: 375.5 becomes 375.
		int  pixel= (int) ( (dpsize * getResources().getDisplayMetrics().density) + 0.5f);
		layout.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,pixel));

	}

	/**
	 * Uses the same branching as onBackPressed, except the list path plays no slide transition.
	 */
	class DoneClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (updatePackages.size() == 0) {

				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right,
						R.anim.anim_slide_out_right);
			} else {

				Intent intent = new Intent(AdsActivity.this,
						ListUpdateActivity.class);
				startActivityForResult(intent, 1003);
				AdsActivity.this.finish();

			}

		}

	}

}
