/*
 * Scans the user-installed apps for available updates while playing ads and animations, then
 * passes the apps that have updates to the next screen. onCreate shows a loading dialog and an
 * interstitial ad, counts the non-system packages, starts the rudder rotation sized by that count
 * and launches a background thread. That thread hands each labelled non-system package to one
 * UpdateChecker and blocks on a semaphore until one of the UpdateCheckerResult callbacks releases
 * a permit. The callbacks share currentPackage, the counters and updatePackages with the thread.
 * When the rotation ends and the thread has finished, the update list is deduplicated and sent to
 * AdsActivity.
 */
package com.quatanor.updatesoftware;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.quatanor.updatesoftware.ripple.RippleBackground;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ScanActivity extends Activity implements UpdateCheckerResult{

	Animation topInAnimation, bottomOutAnimation, botUpAnimation,
			topDownAnimation;
	ImageView animatedIcon;
	ImageView appIcon;
	TextView headerText;

	LinearLayout adsLayout;
	private boolean flag = true;
	/**
	 * Used only at the end of the scan to drop duplicate names from updatePackages.
	 */
	HashSet<String> updatePackageSet = new HashSet<String>();
	/**
	 * Counts every result without an update, including the network, store, unpublished and
	 * multiple-APK results.
	 */
	int upToDateCount = 0;
	int updateCount = 0;
	/**
	 * Counts packages handed to the checker, and drives both the progress percentage and the
	 * "(n/total)" prefix of the label.
	 */
	int scannedCount = 0;
	volatile boolean scanStopped = false;
	String currentPackage;
	/**
	 * Non-null, non-system packages counted in onCreate before the scan starts; it is the progress
	 * divisor and sets the rotation's repeat count.
	 */
	int totalPackages = 0;
	/**
	 * Serves as the pause after each package and as half the length of one rudder turn.
	 */
	int delayMillis = 2000;
	/**
	 * Filled by both update callbacks; it can hold the same name twice until the set pass in
	 * rotateRudder.
	 */
	List<String> updatePackages = new ArrayList<String>();
	/** Each result callback releases one permit; the scan thread takes it before the next package. */
	Semaphore answered = new Semaphore(0);
	PackageInfo currentPackageInfo;
	TextView appLabelText;
	TextView updateCountText;
	private CircleProgressBar solid_progress;
	RippleBackground rippleBackground;
	TextView stopButton;
	PackageManager packageManager;
	List<PackageInfo> installedPackages;
	Thread scanThread;
	String currentYear;
	private ImageView im_rudder;
	private ImageView back;
	private ProgressDialog dialog;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scan);

		// The dialog covers ad loading; the runnable below closes it after 5000 ms at the latest,
		// and the ad listener may close it sooner.
		dialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
		dialog.setMessage("Loading Ads..");
		dialog.show();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 5000);

		showFbFullAd();

		back = (ImageView) findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		headerText = (TextView) findViewById(R.id.txtHeader);

		adsLayout = (LinearLayout) findViewById(R.id.layout_ads);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		Date date = new Date();
		currentYear = formatter.format(date);

		appIcon = (ImageView) findViewById(R.id.icon_app);
		animatedIcon = (ImageView) findViewById(R.id.iv0);
		botUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bot_up);
		topDownAnimation = AnimationUtils.loadAnimation(this, R.anim.top_down);

		topInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.activity_top_in);
		bottomOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.activity_bottom_out);

		rippleBackground = (RippleBackground) findViewById(R.id.content);
		rippleBackground.startRippleAnimation();

		im_rudder = (ImageView) findViewById(R.id.im_rudder);
		solid_progress = (CircleProgressBar) findViewById(R.id.solid_progress);
		appLabelText = (TextView) findViewById(R.id.namePk);
		updateCountText = (TextView) findViewById(R.id.numUpdate);
		stopButton = (TextView) findViewById(R.id.btn_stop);

		stopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				stopScan();
				ScanActivity.this.finish();
				overridePendingTransition(R.anim.anim_slide_in_right,
						R.anim.anim_slide_out_right);

			}
		});

		// One checker is reused for every package, and this activity receives all of its results.
		final UpdateChecker updateChecker = new UpdateChecker(this, this);
		packageManager = getPackageManager();

		// The count has to be complete before rotateRudder runs, because the rotation length is
		// derived from it.
		installedPackages = packageManager.getInstalledPackages(0);
		for (PackageInfo info : installedPackages) {

			if (info != null) {
				if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					totalPackages++;
					Log.e("pkgMgr", "" + totalPackages);
				}
			}
		}

		rotateRudder();
		onScanStarted();

		scanThread = new Thread() {
			@Override
			public void run() {
				try {
					// scanStopped is read again before each package, so once it is set no further
					// package is checked.
					if (!scanStopped) {

						for (final PackageInfo info : installedPackages) {
							if (info != null && !scanStopped) {

								if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

									CharSequence label = info.applicationInfo
											.loadLabel(packageManager);
									Log.e("pkgMgr", "" + label.length());
									if (label != null && label.toString().length() > 0) {
										// Every callback reads currentPackage (and currentPackageInfo
										// when the package was removed since), so the thread waits
										// below for this package's result before the next one.
										currentPackage = info.packageName;
										currentPackageInfo = info;
										updateChecker.setSuccessfulChecksRequired(2);
										updateChecker.start(
												info.versionName,
												info.packageName);
										scannedCount++;
										// The progress is an integer percentage, for example 3 of
										// 8 packages gives 37. totalPackages is not zero here
										// because at least this package was counted. The view is
										// set on the main thread.
										final int progress = scannedCount * 100 / totalPackages;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												solid_progress.setProgress(progress);
											}
										});

										// Paces the scan at one package every 2000 ms at most.
										Thread.sleep(delayMillis);
										// Blocks until a callback releases a permit; a permit
										// released during the sleep is held by the semaphore, so a
										// fast result is not lost.
										answered.acquire();

										Log.e("pkgMgr", info.packageName);

									}
								}
							}
						}
					}

				} catch (InterruptedException e) {
					// The interrupt from stopScan lands in sleep or acquire and ends the loop
					// here, which lets isAlive in the rotation listener turn false.
					e.printStackTrace();
				}
			}

		};

		scanThread.start();

	}

	/**
	 * Spins the rudder image for about as long as the scan should take, and uses the end of the
	 * spin as the signal to leave this screen.
	 */
	private void rotateRudder() {

		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// One full turn lasts 4000 ms, the time of two packages.
		rotate.setDuration(delayMillis * 2);
		rotate.setInterpolator(new LinearInterpolator());
		// The rotation repeats totalPackages / 2 more times, so it runs roughly totalPackages *
		// 2000 ms. For example, 9 packages gives 4 repeats, 5 turns and 20 s. The screen ends when
		// it stops, unless the scan thread still waits for results: then it turns once more.
		rotate.setRepeatCount(totalPackages / 2);
		rotate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (scanThread.isAlive()) {
					// With the repeat count set to zero, each extra pass is a single turn, and the
					// thread is checked again when it ends.
					animation.setRepeatCount(0);
					im_rudder.startAnimation(animation);
					return;
				}
				// Passing through the set removes duplicates; the resulting order follows the
				// set's iteration, not the scan order.
				updatePackageSet.addAll(updatePackages);
				updatePackages.clear();
				updatePackages.addAll(updatePackageSet);

				Intent myIntent = new Intent(ScanActivity.this,
						AdsActivity.class);
				// The cast holds because updatePackages is created as an ArrayList.
				myIntent.putStringArrayListExtra("PkListUpdate",
						(ArrayList<String>) updatePackages);
				startActivityForResult(myIntent, 1003);
				finish();

			}
		});

		im_rudder.startAnimation(rotate);

	}

	/**
	 * Makes the icon alternate between the two animations: each one's end listener starts the
	 * other for as long as flag stays true.
	 */
	public void onScanStarted() {
		animatedIcon.startAnimation(bottomOutAnimation);
		topInAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animatedIcon.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (flag == true) {
					animatedIcon.startAnimation(bottomOutAnimation);
				}
			}
		});
		bottomOutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animatedIcon.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (flag == true) {
					animatedIcon.startAnimation(topInAnimation);

				}
			}
		});

	}

	/**
	 * Sets the flag that the scan thread reads before each package, so no further package is
	 * checked, and interrupts the thread's wait.
	 */
	public void stopScan() {
		scanStopped = true;
		scanThread.interrupt();
		Log.e("Stop ", "" + scannedCount);
	}

	/**
	 * If the package can no longer be found, icon stays null and the image view is cleared.
	 */
	public void showIcon(String pkgName) {
		Drawable icon = null;
		try {
			icon = getPackageManager().getApplicationIcon(pkgName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appIcon.setImageDrawable(icon);
	}

	/**
	 * Records the current package as having an update, refreshes the counter and label views, and
	 * then releases the permit that lets the scan thread move on.
	 */
	@Override
	public void foundUpdateAndShowIt(String newVersion, String oldVersion) {
		try {
			// If this lookup fails (the package was removed during the scan), currentPackageInfo
			// keeps the info the scan thread listed for this package.
			currentPackageInfo = packageManager.getPackageInfo(currentPackage,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		updatePackages.add(currentPackage);
		updateCount++;
		updateCountText.setText("Update Wait : " + updateCount);
		appLabelText.setText("(" + scannedCount + "/" + totalPackages + ") "
				+ currentPackageInfo.applicationInfo.loadLabel(
						getPackageManager()).toString());
		showIcon(currentPackage);
		answered.release();
	}

	/**
	 * Handled exactly like foundUpdateAndShowIt, so both kinds of update result end up in the
	 * list.
	 */
	@Override
	public void foundUpdateAndDontShowIt(String newVersion,
			String oldVersion) {
		try {
			currentPackageInfo = packageManager.getPackageInfo(currentPackage,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		updatePackages.add(currentPackage);
		updateCount++;
		updateCountText.setText("Update Wait : " + updateCount);
		appLabelText.setText("(" + scannedCount + "/" + totalPackages + ") "
				+ currentPackageInfo.applicationInfo.loadLabel(
						getPackageManager()).toString());
		showIcon(currentPackage);
		answered.release();

	}

	/**
	 * Counts the package as up to date without adding it to the list, then lets the thread
	 * continue.
	 */
	@Override
	public void returnUpToDate(String newVersion, String oldVersion) {
		try {
			currentPackageInfo = packageManager.getPackageInfo(currentPackage,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		upToDateCount++;

		appLabelText.setText("(" + scannedCount + "/" + totalPackages + ") "
				+ currentPackageInfo.applicationInfo.loadLabel(
						getPackageManager()).toString());

		showIcon(currentPackage);
		answered.release();
	}

	/**
	 * Treated like an up-to-date result.
	 */
	@Override
	public void returnMultipleApksPublished() {
		try {
			currentPackageInfo = packageManager.getPackageInfo(currentPackage,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		upToDateCount++;

		appLabelText.setText("(" + scannedCount + "/" + totalPackages + ") "
				+ currentPackageInfo.applicationInfo.loadLabel(
						getPackageManager()).toString());

		showIcon(currentPackage);
		answered.release();
	}

	/**
	 * A network error ends the whole scan. The thread is stopped, the home page opens and this
	 * screen finishes. The permit is still released, but the interrupt from stopScan has already
	 * ended the wait.
	 */
	@Override
	public void returnNetworkError() {
		try {
			currentPackageInfo = packageManager.getPackageInfo(currentPackage,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		upToDateCount++;

		appLabelText.setText("(" + scannedCount + "/" + totalPackages + ") "
				+ currentPackageInfo.applicationInfo.loadLabel(
						getPackageManager()).toString());

		showIcon(currentPackage);
		stopScan();
		startActivity(new Intent(this, HomePage.class));
		finish();

		Toast.makeText(this, "Network Error!!!", Toast.LENGTH_SHORT).show();
		answered.release();

	}

	/**
	 * Treated like an up-to-date result.
	 */
	@Override
	public void returnAppUnpublished() {
		try {
			currentPackageInfo = packageManager.getPackageInfo(currentPackage,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		upToDateCount++;

		appLabelText.setText("(" + scannedCount + "/" + totalPackages + ") "
				+ currentPackageInfo.applicationInfo.loadLabel(
						getPackageManager()).toString());

		showIcon(currentPackage);
		answered.release();

	}

	/**
	 * Treated like an up-to-date result.
	 */
	@Override
	public void returnStoreError() {
		try {
			currentPackageInfo = packageManager.getPackageInfo(currentPackage,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		upToDateCount++;

		appLabelText.setText("(" + scannedCount + "/" + totalPackages + ") "
				+ currentPackageInfo.applicationInfo.loadLabel(
						getPackageManager()).toString());

		showIcon(currentPackage);
		answered.release();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stopping the scan here keeps the thread from checking further packages after the screen
		// has gone.
		stopScan();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the ads dialog closed: it is closed with the screen, not after it.
		dialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This tests the result code rather than the request code, so any child that returns 1003
		// closes this screen with RESULT_OK.
		if (resultCode == 1003) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Loads the interstitial. If it loads, the dialog is closed and the ad is shown; if it fails,
	 * the dialog is closed 2000 ms later and a StartApp ad is shown instead.
	 */
	private void showFbFullAd() {

		interstitialAd = new InterstitialAd(this,
				getString(R.string.main_fb_int));
		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onLoggingImpression(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError adError) {

				Log.i("tm", "onError:n " + adError.getErrorCode() + " "
						+ adError.getErrorMessage());

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						StartAppAd.showAd(ScanActivity.this);
					}
				}, 2000);
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {

			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {
					dialog.dismiss();
					interstitialAd.show();
				} else {

					// Falls back to the StartApp ad when the load callback arrives without a
					// displayable ad.
					StartAppAd.showAd(ScanActivity.this);
				}
			}

			@Override
			public void onAdClicked(Ad ad) {

			}
		});
		interstitialAd.loadAd();
	}

}
