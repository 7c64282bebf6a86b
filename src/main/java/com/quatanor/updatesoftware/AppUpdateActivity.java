/*
 * Shows one package named by the DetailAPK intent extra, with cards to open its store page, launch
 * it, update it or uninstall it. onCreate shows a loading dialog and requests an interstitial ad.
 * It then reads every row of the SQLite list to find the row id saved for this package and loads
 * the icon, label and version from PackageManager. Last, it starts an UpdateChecker whose
 * callbacks switch the update card between enabled and disabled. The found row is deleted when the
 * user opens the store to update or when an uninstall returns RESULT_OK; the uninstall and the
 * back button both reopen ListUpdateActivity.
 */
package com.quatanor.updatesoftware;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.quatanor.updatesoftware.db.SQLite;
import com.quatanor.updatesoftware.db.SQLiteData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppUpdateActivity extends Activity implements UpdateCheckerResult{

    ImageView appIcon, updateCard;
    TextView appNameText, appVersionText, apkPathText, updateMainText, updateSubText;
    String packageName, currentYear;
    PackageInfo packageInfo;
    PackageManager packageManager;
    ImageButton backButton;
    UpdateChecker updateChecker;
    LinearLayout idCard;
    CardView startCard, uninstallCard;
    /**
     * Request code for the uninstall intent; onActivityResult ignores any other code.
     */
    private int UNINSTALL_REQUEST_CODE = 1;
    SQLite database;
    /**
     * Set to the row count inside the loop below, so it stays 0 when the table is empty and the
     * matching loop then runs no times.
     */
    int itemCount = 0;
    /**
     * dbIds and dbPackageNames are parallel lists: entry i of both comes from the same row.
     */
    ArrayList<Integer> dbIds = new ArrayList<>();
    ArrayList<String> dbPackageNames = new ArrayList<>();
    /**
     * Id of the saved row for this package; it stays 0 when no row matches.
     */
    int selectedDbId = 0;
    private InterstitialAd interstitialAd;
    /**
     * Loading dialog closed by the 5 second timer, the ad listener or onDestroy.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);


        dialog = new ProgressDialog(AppUpdateActivity.this, R.style.FbAdDialogStyle);
        dialog.setMessage("Loading Ads..");
        dialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                dialog.dismiss();
            }
        }, 5000);
        showFbFullAd();

        appIcon = (ImageView) findViewById(R.id.app_icon);
        appNameText = (TextView) findViewById(R.id.app_name);
        appVersionText = (TextView) findViewById(R.id.app_version);
        apkPathText = (TextView) findViewById(R.id.app_apk);
        updateMainText = (TextView) findViewById(R.id.updateMain);
        updateSubText = (TextView) findViewById(R.id.updateSubMain);
        idCard = (LinearLayout) findViewById(R.id.id_card);
        idCard.setEnabled(true);
        startCard = (CardView) findViewById(R.id.start_card);
        updateCard = (ImageView) findViewById(R.id.update_card);
        uninstallCard = (CardView) findViewById(R.id.uninstall_card);

        backButton = (ImageButton) findViewById(R.id.ib_back);

        backButton.setOnClickListener(new BackButtonListener());

        currentYear = new SimpleDateFormat("yyyy").format(new Date());

        // Package name passed by the screen that opens this one; every card and the update check
        // use it.
        packageName = getIntent().getStringExtra("DetailAPK");

        database = new SQLite(AppUpdateActivity.this);
        if (database != null) {
            List<SQLiteData> arrayList = database.getAllitems();
            // Each row adds its id and package name at the same index of the two lists.
            for (SQLiteData listitem : arrayList) {
                itemCount = arrayList.size();
                dbIds.add(listitem.getId());
                dbPackageNames.add(listitem.getPkName());
                Log.e("dbList", "ID : " + dbIds + "\n:: Name : " + dbPackageNames);
            }
            if (dbPackageNames != null) {
                // Scans all rows and keeps the id of the last match: rows (3, a), (7, b), (9, a)
                // with package a give 9.
                for (int i = 0; i < itemCount; i++) {
                    if (dbPackageNames.get(i).equals(packageName)) {
                        selectedDbId = dbIds.get(i);
                        Log.e("dbList", "" + selectedDbId);

                    }
                }
            }
        }

        packageManager = getPackageManager();

        try {
            // getPackageInfo throws NameNotFoundException when the name is not installed (a saved
            // package removed since). The exception is logged, packageInfo stays null, and the
            // label and version are left empty.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The icon lookup fails on its own, apart from getPackageInfo; a null drawable clears the
        // image view.
        Drawable icon = null;
        try {
            icon = getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appIcon.setImageDrawable(icon);
        appNameText.setText(packageInfo == null ? "" : packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());

        appVersionText.setText(packageInfo == null ? "" : "Version: " + packageInfo.versionName);


        // The subtitle shows the package name rather than the APK path.
        apkPathText.setText(packageName);

        idCard.setOnClickListener(new InfoCardClickListener());
        startCard.setOnClickListener(new LaunchCardClickListener());
        updateCard.setOnClickListener(new UpdateCardClickListener());
        uninstallCard.setOnClickListener(new UninstallCardClickListener());

        // This activity receives the results, so the callbacks below drive the update card.
        updateChecker = new UpdateChecker(AppUpdateActivity.this, this);
        updateChecker.setSuccessfulChecksRequired(2);
        // A null version is passed when the package could not be read.
        updateChecker.start(packageInfo == null ? null : packageInfo.versionName, packageName);
    }

    @Override
    public void returnUpToDate(String newVersion, String oldVersion) {
        updateMainText.setText("No Update");
        updateSubText.setText("Last Version: " + newVersion);
        updateCard.setEnabled(false);
        updateCard.setImageResource(R.drawable.btn_no_update);
    }

    @Override
    public void foundUpdateAndShowIt(String newVersion, String oldVersion) {
        updateMainText.setText("Click to Update");
        updateSubText.setText("Click Update Now");
        updateCard.setEnabled(true);
        updateSubText.setTextColor(Color.WHITE);
        updateCard.setImageResource(R.drawable.btn_update);
    }

    @Override
    public void foundUpdateAndDontShowIt(String newVersion, String oldVersion) {
        updateMainText.setText("Click to Update");
        updateSubText.setText("Click Update Now");
        updateCard.setEnabled(true);
        updateSubText.setTextColor(Color.WHITE);
        updateCard.setImageResource(R.drawable.btn_update);
    }

    @Override
    public void returnMultipleApksPublished() {
        updateMainText.setText("No Update");
        updateSubText.setText("Error");
        updateCard.setEnabled(false);
        updateCard.setImageResource(R.drawable.btn_no_update);
    }

    @Override
    public void returnNetworkError() {
        updateMainText.setText("No Update");
        updateSubText.setText("Network Error");
        updateCard.setEnabled(false);
        updateCard.setImageResource(R.drawable.btn_no_update);
    }

    @Override
    public void returnAppUnpublished() {
        updateMainText.setText("No Update");
        updateSubText.setText("App unpublished");
        updateCard.setEnabled(false);
        updateCard.setImageResource(R.drawable.btn_no_update);
    }

    @Override
    public void returnStoreError() {
        updateMainText.setText("No Update");
        updateSubText.setText("Store Error");
        updateCard.setEnabled(false);
        updateCard.setImageResource(R.drawable.btn_no_update);
    }

    /**
     * Asks the system to uninstall the package; EXTRA_RETURN_RESULT makes the outcome come back to
     * onActivityResult under UNINSTALL_REQUEST_CODE.
     */
    class UninstallCardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:" + packageName));
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
        }
    }

    class UpdateCardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The saved row is deleted before the store opens, so the app leaves the list once the
            // user goes to update it.
            database.deleteitem(selectedDbId);
            try {
                // market: opens the store app; without one, ActivityNotFoundException falls back
                // to the web page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    class LaunchCardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // There is no null check on the launch intent here; a NullPointerException raised
                // while launching is caught and printed.
                startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    class InfoCardClickListener implements View.OnClickListener {
        /**
         * Same store link as the update card, but the saved row is kept.
         */
        @Override
        public void onClick(View v) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Goes back by opening ListUpdateActivity anew rather than returning to the previous
            // screen, then closes this one.
            startActivity(new Intent(AppUpdateActivity.this, ListUpdateActivity.class));
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != UNINSTALL_REQUEST_CODE) {
            return;
        }
        // On a finished uninstall the saved row is dropped and the list screen reopened, so the
        // list no longer shows the removed app.
        if(resultCode == RESULT_OK){
            Log.i("App", "OK");
            database.deleteitem(selectedDbId);
            startActivity(new Intent(AppUpdateActivity.this, ListUpdateActivity.class));
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
        else if(resultCode == RESULT_CANCELED){
            Log.i("App", "CANCEL");
        }
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK, set before finish. The slide animation matches the one
        // used by the back button.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the ads dialog closed: it is closed with the screen, not after it.
        dialog.dismiss();
    }
    private void showFbFullAd()
    {
        interstitialAd = new InterstitialAd(AppUpdateActivity.this, getString(R.string.main_fb_int));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // After a load error the fallback waits 2000 ms, then closes the dialog and shows
                // the other network's ad.
                Log.i("tm", "onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dialog.dismiss();
                        StartAppAd.showAd(AppUpdateActivity.this);
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // show() is only called on a loaded ad; otherwise the fallback runs and the dialog
                // is left to its 5 second timer.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    dialog.dismiss();
                    interstitialAd.show();
                } else {
                    StartAppAd.showAd(AppUpdateActivity.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }
}
