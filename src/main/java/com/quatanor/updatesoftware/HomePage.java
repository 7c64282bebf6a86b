/*
 * Home screen whose four buttons lead to the installed-apps list, the system-apps list, the device
 * info settings and the update scan, with full-screen and native ads shown alongside. onCreate
 * shows a "Loading Ads.." dialog that a 5-second timer closes unless the interstitial's load or
 * error callback closes it first. A loaded interstitial is shown; if it is not ready or fails to
 * load, a StartApp ad is shown instead. The native ad, once loaded, is rendered into the llAd
 * layout at a fixed height.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.startapp.android.publish.adsCommon.StartAppAd;

public class HomePage extends Activity implements View.OnClickListener{

    LinearLayout installedAppsButton;
    LinearLayout systemAppsButton;
    LinearLayout osUpdateButton;
    LinearLayout updateListButton;
    private boolean flag=false;
    /**
     * Set by the two app-list buttons just before opening InstallApp, 1 for installed apps and 2
     * for system apps; it is static, so it outlives this instance.
     */
    public static int page;
    private InterstitialAd interstitialAd;
    private ProgressDialog dialog;
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Covers the screen while the interstitial loads; the timer below or an ad callback closes
        // it.
        dialog=new ProgressDialog(this,R.style.FbAdDialogStyle);
        dialog.setMessage("Loading Ads..");
        dialog.show();
        // Caps the wait at 5 seconds: the dialog closes then even if no ad callback has fired.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        },5000);
        showFbFullAd();
        loadFBNativeAd(this,(LinearLayout)findViewById(R.id.llAd));
        installedAppsButton = (LinearLayout) this.findViewById(R.id.installed_app);
        systemAppsButton = (LinearLayout) this.findViewById(R.id.system_app);
        osUpdateButton = (LinearLayout) this.findViewById(R.id.os_up);
        updateListButton = (LinearLayout) this.findViewById(R.id.list_update);

        installedAppsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                page=1;
                startActivity(new Intent(HomePage.this, InstallApp.class));
            }
        });
        systemAppsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                page=2;
                startActivity(new Intent(HomePage.this, InstallApp.class));
            }
        });

        osUpdateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the system device info settings screen by its intent action string.
                startActivityForResult(new Intent("android.settings.DEVICE_INFO_SETTINGS"), 0);
            }
        });

        updateListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    startActivity(new Intent(HomePage.this, ScanActivity.class));
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Left before the ads dialog closed: it is closed with the screen, not after it.
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    private void showFbFullAd(){
        // The interstitial's placement id comes from string resources; loading starts at the end
        // of this method, and the listener decides what is shown.
        interstitialAd = new InterstitialAd(this, getString(R.string.main_fb_int));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("tm","onError:n "+adError.getErrorCode() +" "+adError.getErrorMessage());
                // On a load failure this waits 2 seconds, then closes the dialog and shows a
                // StartApp ad in its place.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        StartAppAd.showAd(HomePage.this);
                    }
                },2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The interstitial is shown only if it reports loaded; otherwise a StartApp ad is
                // shown and the dialog waits for the 5-second timer.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    dialog.dismiss();
                    interstitialAd.show();
                } else {
                    StartAppAd.showAd(HomePage.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }
    private void loadFBNativeAd(final Context ctx,final LinearLayout linearLayout) {
        // The native placement id comes from string resources, and the ad is added to the given
        // layout only from onAdLoaded.
        nativeAd = new NativeAd(this, getResources().getString(R.string.main_fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e("tm", " Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("tm", " Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                View adView = NativeAdView.render(ctx, nativeAd);
                float density = getResources().getDisplayMetrics().density;
                // Converts 250 dp to pixels with rounding: density 2.0 gives 250*2+0.5 = 500.5,
                // cast to 500.
                int extraPixels = (int) (density * 250 + 0.5f);
                linearLayout.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, extraPixels));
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

        // Asks for all of the ad's media to be cached; onMediaDownloaded logs when that finishes.
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

    }
}
