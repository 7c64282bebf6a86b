/*
 * Shows the details of one package taken from the application-wide AppData holder: icon, label,
 * version, target SDK, APK path and requested permissions, with buttons to launch it, open its
 * store page or uninstall it. On creation it first shows a loading dialog and requests an
 * interstitial ad. It then binds the views, fills them in setValues and sets the title from
 * HomePage.page. setValues also starts an UpdateChecker with this activity as the receiver, so the
 * result callbacks later rewrite the store link text. A successful uninstall, reported to
 * onActivityResult, closes this screen and reopens HomePage.
 */
package com.quatanor.updatesoftware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class ApkInfo extends Activity implements UpdateCheckerResult {

    /**
     * Set once in onCreate from AppData; setValues and the click handlers read it, so it must be
     * present before setValues runs.
     */
    PackageInfo packageInfo;
    ImageView appIcon;
    TextView appNameText;
    TextView versionText;
    TextView targetSdkText;
    TextView pathText;

    ImageView launchButton;
    TextView  uninstallText, permissionsText, targetText, titleText, sourcePathText;
    /**
     * Copied from packageInfo in setValues; the launch, open and uninstall handlers read it only
     * when clicked, after it is set.
     */
    String packageName;
    TextView playText,goAppButton,versionValueText;
    int state = 1;
    private InterstitialAd interstitialAd;
    /**
     * Loading dialog shown while the ad loads; it is closed by whichever comes first of the 5
     * second timer, a loaded ad, the error fallback or onDestroy.
     */
    private ProgressDialog dialog;
    @SuppressLint("NewApi")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to come before setContentView, otherwise the platform rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.apps_info);
        dialog=new ProgressDialog(ApkInfo.this,R.style.FbAdDialogStyle);
        dialog.setMessage("Loading Ads..");
        dialog.show();
        // Closes the dialog after 5000 ms even if the ad never answers, so it cannot stay on
        // screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 5000);
        // The ad request runs while the views are bound below; its listener closes the dialog
        // earlier when it answers.
        showFbFullAd();
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleText=(TextView)findViewById(R.id.text);
        appIcon = (ImageView) findViewById(R.id.app_icon);
        appNameText = (TextView) findViewById(R.id.app_name);
        versionText = (TextView) findViewById(R.id.version);
        versionValueText = (TextView) findViewById(R.id.ver);
        targetText = (TextView) findViewById(R.id.tar);
        sourcePathText = (TextView) findViewById(R.id.path1);
        permissionsText = (TextView) findViewById(R.id.permi);
        targetSdkText = (TextView) findViewById(R.id.target);
        pathText = (TextView) findViewById(R.id.path);
        goAppButton=(TextView)findViewById(R.id.goapp);

        goAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                // Null when the package has no launcher activity; then nothing is started.
                if (LaunchIntent != null) startActivity(LaunchIntent);

            }
        });
        launchButton = (ImageView) findViewById(R.id.lauch);
        playText=(TextView)findViewById(R.id.play);
        // The application context is cast to AppData, which holds the chosen package; any failure
        // is printed and packageInfo keeps its value.
        try {
            packageInfo = ((AppData) getApplicationContext()).getPackageInfo();
        } catch(Exception e) {
            e.printStackTrace();
        }
        playText.setText(Html.fromHtml("<p><u>Go to Play Store</u></p>"));
        playText.setTextColor(getResources().getColor(R.color.fontcolor));
        uninstallText = (TextView) findViewById(R.id.uninstall_tv);
        // Asks the system to uninstall the package; the answer comes to onActivityResult under
        // request code 1.
        uninstallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + packageName));
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, 1);
            }
        });

        // Order matters: setValues reads the views found above and packageInfo, so both must be in
        // place first.
        setValues();
        Setview();

    }
    /**
     * Picks the title from HomePage.page: 1, 2 and 3 map to three titles, and any other value
     * keeps the layout's text.
     */
    private void Setview(){
        if(HomePage.page==1){
            titleText.setText("Installed Apps");
        }
        if(HomePage.page==2){
            titleText.setText("System Apps");
        }
        if(HomePage.page==3){
            titleText.setText("App List");
        }
    }
    @SuppressLint("NewApi")
    private void setValues() {
        Drawable icon = getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
        CharSequence label = getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
        appNameText.setText(label);
        packageName = packageInfo.packageName;
        TextView label1=(TextView)findViewById(R.id.require);
        label1.setText(Html.fromHtml("<p><u>Required Permission</u></p>"));
        String versionName = packageInfo.versionName;
        appIcon.setImageDrawable(icon);
        versionText.setText(versionName);
        // targetSdkVersion is an int, so it is turned into text; passing the int straight to
        // setText would be read as a string resource id.
        targetSdkText.setText(Integer.toString(packageInfo.applicationInfo.targetSdkVersion));
        String path = packageInfo.applicationInfo.sourceDir;
        pathText.setText(path);
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (LaunchIntent != null) startActivity(LaunchIntent);
            }
        });
        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The market: scheme opens the store app; when no activity handles it,
                    // ActivityNotFoundException falls back to the web page for the same package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageInfo.packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageInfo.packageName)));
                }
            }
        });
        // requestedPermissions is null for a package that asks for none, and that case is shown as
        // a dash.
        if(packageInfo.requestedPermissions != null)
            permissionsText.setText(getPermissions(packageInfo.requestedPermissions));
        else
            permissionsText.setText("-");

        // The activity is both the context and the UpdateCheckerResult receiver, so the callbacks
        // below set the store link's text and state.
        new UpdateChecker(ApkInfo.this,this);
        UpdateChecker.setSuccessfulChecksRequired(2);
        // The check uses the installed versionName and this package name; results come back
        // through the callbacks further down.
        UpdateChecker.start(packageInfo.versionName,packageInfo.packageName);
    }



    @SuppressLint({ "SimpleDateFormat", "NewApi" })
    private String setDateFormat(long timeStamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateAndTime = dateFormat.format(new Date(timeStamp));
        return dateAndTime;
    }


    /**
     * Puts a comma and line break after each name, the last one included: {A, B} gives "A," and
     * "B," on two lines with a trailing break; an empty array gives an empty string.
     */
    private String getPermissions (String[] permissions) {
        String commaSeperatedPermissions = "";
        for(String permission: permissions) {
            commaSeperatedPermissions += permission + ",\n";
        }
        return commaSeperatedPermissions;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 marks an (un)install result. On success, the InstallApp screen (when it
        // was opened) and this one are closed and HomePage is opened fresh.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                // user accepted the (un)install
                Log.e("TAG", "onActivityResult: user accepted the (un)install");
                if (InstallApp.activityInstance != null) InstallApp.activityInstance.finish();
                Intent intent = new Intent(ApkInfo.this, HomePage.class);
                startActivity(intent);
                finish();
            }
            else if (resultCode == RESULT_CANCELED)
            {
                // user canceled the (un)install
                Log.e("TAG", "onActivityResult: user canceled the (un)install");
            }
            else if (resultCode == RESULT_FIRST_USER)
            {
                // failed to (un)install
                Log.e("TAG", "onActivityResult: failed to (un)install");
            }
        }
    }


    /**
     * overridePendingTransition is called right after finish so the slide animation applies to
     * this exit.
     */
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.slide_in_left
                , R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the ads dialog closed: it is closed with the screen, not after it.
        dialog.dismiss();
    }

    @Override
    public void returnUpToDate(String newVersion, String oldVersion) {

    }

    @Override
    public void returnMultipleApksPublished() {
        playText.setText("ERROR");
        playText.setTextColor(getResources().getColor(R.color.white));
        playText.setEnabled(false);
    }

    @Override
    public void returnNetworkError() {
        playText.setTextColor(getResources().getColor(R.color.white));
        playText.setText("NETWORK ERROR");
        playText.setEnabled(false);


    }

    @Override
    public void foundUpdateAndDontShowIt(String newVersion, String oldVersion) {
        playText.setText(Html.fromHtml("<p><u>UPDATE AVAILABLE</u></p>"));
        playText.setTextColor(getResources().getColor(R.color.fontcolor));
        playText.setEnabled(true);
    }

    @Override
    public void foundUpdateAndShowIt(String newVersion, String oldVersion) {
        playText.setText(Html.fromHtml("<p><u>UPDATE AVAILABLE</u></p>"));
        playText.setTextColor(getResources().getColor(R.color.fontcolor));
        playText.setEnabled(true);

    }

    @Override
    public void returnAppUnpublished() {
        playText.setTextColor(getResources().getColor(R.color.white));
        playText.setText("APP UNPUBLISHED");
        playText.setEnabled(false);
    }

    @Override
    public void returnStoreError() {
        playText.setTextColor(getResources().getColor(R.color.white));
        playText.setText("STORE ERROR");
        playText.setEnabled(false);
    }
    /**
     * Requests a full-screen ad; the listener either shows it once loaded or falls back to the
     * StartAppAd interstitial.
     */
    private void showFbFullAd()
    {
        interstitialAd = new InterstitialAd(ApkInfo.this, getString(R.string.main_fb_int));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("tm", "onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dialog.dismiss();
                        StartAppAd.showAd(ApkInfo.this);
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // show() is only called on a loaded ad; otherwise the fallback ad is shown and the
                // dialog is left to its 5 second timer.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    dialog.dismiss();
                    interstitialAd.show();
                } else {
                    StartAppAd.showAd(ApkInfo.this);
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
        // Loading starts only after the listener is set, so no callback is missed.
        interstitialAd.loadAd();
    }
}
