/*
 * Lists installed packages in one of three views chosen by HomePage.page: non-system apps, system
 * apps, or every package. onCreate shows a loading dialog, starts an interstitial ad request,
 * reads the installed packages with their permissions, and then calls Setview. Setview filters
 * them into filteredPackages and binds them through ApkAdapter. Tapping a row either asks the
 * system to uninstall that package, in the all-packages view, or stores the tapped PackageInfo on
 * the application object and opens ApkInfo. A confirmed uninstall comes back through
 * onActivityResult, which replaces the screen with a fresh instance so the list is read again.
 */
package com.quatanor.updatesoftware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.List;

public class InstallApp extends Activity {
	List<PackageInfo> installedPackages;
	ApkAdapter adapter;
	ListView listView;
	TextView titleView;
	PackageManager packageManager;
	PackageInfo packageInfo;
	/**
	 * Set to the most recently created instance in onCreate; onActivityResult finishes it after a
	 * confirmed uninstall.
	 */
	static Activity activityInstance;
	boolean backPressed=false;
	List<PackageInfo> filteredPackages = new ArrayList<PackageInfo>();
	/**
	 * Request code sent with the uninstall intent; onActivityResult only acts on results carrying
	 * it.
	 */
	int uninstallRequestCode = 1;
	private ProgressDialog dialog;
	private InterstitialAd interstitialAd;

	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.install_app);

		dialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
		dialog.setMessage("Loading Ads..");
		dialog.show();

		// Closes the loading dialog after 5000 ms even if no ad callback has dismissed it yet.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		}, 5000);
		showFbFullAd();

		ImageView imgBack = (ImageView) findViewById(R.id.back);

		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});	

		listView = (ListView) findViewById(R.id.list);
		activityInstance=this;
		titleView=(TextView)findViewById(R.id.text);
		// get a list of installed apps.
		packageManager = getPackageManager();
		// GET_PERMISSIONS makes each PackageInfo carry its requested permissions, which a call
		// with no flags leaves out.
		installedPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		try {
			packageInfo = ((AppData) getApplicationContext()).getPackageInfo();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Setview();

	}
	/**
	 * Appends to filteredPackages without clearing it first. A page value other than 1, 2 or 3
	 * matches no branch, so an empty list is bound.
	 */
	private void Setview(){
		if(HomePage.page==1){
			titleView.setText("Installed Apps");

			for (PackageInfo pInfo : installedPackages) {
				if(!isSystemPackage(pInfo)){
					filteredPackages.add(pInfo);
				}
			}

		}
		if(HomePage.page==2){
			titleView.setText("System Apps");
			for (PackageInfo pInfo : installedPackages) {
				if(isSystemPackage(pInfo)){
					filteredPackages.add(pInfo);
				}
			}

		}
		if(HomePage.page==3){
			titleView.setText("App List");
			for (PackageInfo pInfo : installedPackages) {

				filteredPackages.add(pInfo);
			}

		}
		adapter = new ApkAdapter(InstallApp.this, filteredPackages, packageManager);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("InlinedApi") public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(HomePage.page==3){
					String app_packagename=filteredPackages.get(position).applicationInfo.packageName;
					// EXTRA_RETURN_RESULT asks the system uninstaller to report its outcome, so
					// the result reaches onActivityResult with uninstallRequestCode.
					Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
					intent.setData(Uri.parse("package:"+app_packagename));
					intent.putExtra(Intent.EXTRA_RETURN_RESULT,true);
					startActivityForResult(intent,uninstallRequestCode);
				}
				else{
					((AppData) getApplicationContext()).setPackageInfo ((PackageInfo) parent.getItemAtPosition(position));
					Intent intent = new Intent(InstallApp.this, ApkInfo.class);
					startActivity(intent);
				}
			}
		});
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
		// Left before the ads dialog closed: it is closed with the screen, not after it.
		dialog.dismiss();
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, 
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// On RESULT_OK the screen restarts: the last-created instance is finished, and a new
		// InstallApp is started so the list is rebuilt from the package manager. Then this one
		// finishes. Cancel and failure (RESULT_FIRST_USER) are only logged.
		if(requestCode==uninstallRequestCode){ 
			if(resultCode == RESULT_OK){
				Log.e("TAG", "onActivityResult: user accepted the (un)install"); 
				activityInstance.finish();
				startActivity(new Intent(InstallApp.this,InstallApp.class));
				finish();
			}else 
				if(resultCode == RESULT_CANCELED){
					Log.e("TAG", "onActivityResult: user canceled the (un)install");
				}else 
					if(resultCode == RESULT_FIRST_USER){
						Log.e("TAG", "onActivityResult: failed to (un)install"); 
					} 
		}
	}

	/**
	 * True when the FLAG_SYSTEM bit is set in the application flags, whatever other bits are set
	 * alongside it.
	 */
	private boolean isSystemPackage(PackageInfo pkgInfo) {
		return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true
				: false;
	}
	public void onBackPressed() {
		backPressed=true;
		goBack();
	}
	/**
	 * onBackPressed sets backPressed just before calling here, so that path clears the flag and
	 * finishes with a slide-in-left transition.
	 */
	protected void goBack() {

		if (backPressed) {

			backPressed=false;			
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);

		}	

		else{
			Intent intent = new Intent(this, ApkInfo.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);

		}
	}
	/**
	 * Starts loading a Facebook interstitial, and the callback that fires decides what is shown.
	 * On error it waits 2000 ms, closes the dialog and shows a StartApp ad instead.
	 */
	private void showFbFullAd() {
		interstitialAd =new com.facebook.ads.InterstitialAd(InstallApp.this, InstallApp.this.getString(R.string.main_fb_int));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// Ad error callback
				Log.i("tm", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
				new Handler().postDelayed(new Runnable() {
					public void run() {
						dialog.dismiss();
						StartAppAd.showAd(InstallApp.this);
					}
				}, 2000);


			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Interstitial ad loaded callback
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {
					dialog.dismiss();
					interstitialAd.show();
				}
				else
					StartAppAd.showAd(InstallApp.this);
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback		
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Interstitial dismissed callback
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
				// Interstitial displayed callback

			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}
		});

		interstitialAd.loadAd();
	}	

}
