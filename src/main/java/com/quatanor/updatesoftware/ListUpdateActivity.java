/*
 * Shows the packages recorded in the local SQLite table as list rows that offer an update.
 * onCreate opens a loading dialog, requests an interstitial ad, and then copies each stored
 * package name into packageNames. The inner ImageAdapter reads only that list. At bind time each
 * row looks up the live package info, icon and label from the package manager. Tapping a row
 * starts AppUpdateActivity with that package name under the "DetailAPK" extra and request code
 * 1003. If a result code of 1003 comes back, this screen finishes with RESULT_OK.
 */
package com.quatanor.updatesoftware;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.quatanor.updatesoftware.db.SQLite;
import com.quatanor.updatesoftware.db.SQLiteData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListUpdateActivity extends Activity implements AdapterView.OnItemClickListener {
	private ImageView back;
	ListView listView;
	SQLite database;
	private RelativeLayout rl_native_ad;
	private TextView nativeadtext;
	private ImageView imgNative,imgreward ;
	/**
	 * Package names in database order; row positions in the adapter and in onItemClick index into
	 * this list directly.
	 */
	ArrayList<String> packageNames = new ArrayList<>();
	String currentYear;
	TextView headerText;
	PackageInfo packageInfo;
	PackageManager packageManager;
	private ProgressDialog dialog;

	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_list);
		dialog = new ProgressDialog(ListUpdateActivity.this, R.style.FbAdDialogStyle);
		dialog.setMessage("Loading Ads..");
		dialog.show();

		// Closes the loading dialog after 5000 ms whether or not an ad callback has already done
		// so.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		}, 5000);
		showFbFullAd();
		back = (ImageView) findViewById(R.id.back);
		headerText=((TextView)findViewById(R.id.txtheader));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		database = new SQLite(this);
		currentYear = new SimpleDateFormat("yyyy").format(new Date());
		listView = (ListView) findViewById(R.id.placelist);
		if(database!=null)
		{
			List<SQLiteData> items = database.getAllitems();
			// String concatenation turns a null name into the text "null", so each stored item
			// yields a row; such a row finds no installed package when bound.
			for (SQLiteData item: items)
				packageNames.add(item.getPkName()+"");
		}
		// Must be set before the adapter is attached, because getView reads it on every bind.
		packageManager=getPackageManager();
		ImageAdapter adapter = new ImageAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {

		Intent intent = new Intent(ListUpdateActivity.this, AppUpdateActivity.class);

		// The extra is the package name at the tapped position. On return only the result code is
		// checked, not the request code 1003.
		intent.putExtra("DetailAPK",packageNames.get(pos));
		startActivityForResult(intent, 1003);
	}
	@Override
	public void onBackPressed() {
		// The default handling finishes the activity; the override replaces the exit animation
		// with a slide to the right.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right);
	}		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the ads dialog closed: it is closed with the screen, not after it.
		dialog.dismiss();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Matches on resultCode, not requestCode: when the opened screen returns 1003, this list
		// reports RESULT_OK to its own caller and closes.
		if (resultCode == 1003) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Binds one row per entry in packageNames. getItem returns null and getItemId returns 0, so
	 * callers must use the position against packageNames, as onItemClick does.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;



		public ImageAdapter(Context context) {
			super();

			this.mInflater = LayoutInflater.from(context); 
		}
		@Override	
		public int getCount() {
			return packageNames.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Only new rows are inflated and get their child views cached in a ViewHolder;
			// recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_update1, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
				holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
				holder.packageText=(TextView) convertView.findViewById(R.id.txtPackage);
				holder.versionText = (TextView) convertView.findViewById(R.id.txtVersion);

				holder.installButton=(RelativeLayout)convertView.findViewById(R.id.ins_btn);
				holder.installText = (TextView) convertView.findViewById(R.id.ins_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each bind reloads packageInfo for this row's package before the label and version
			// read it. It is null when the package is no longer installed, which leaves them empty.
			try {
				packageInfo = packageManager.getPackageInfo(packageNames.get(position), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				packageInfo = null;
			}
			// Starts null, so a package that cannot be found clears the icon left behind by a
			// recycled row instead of keeping it.
			Drawable drawable=null;
			try {
				drawable = getPackageManager().getApplicationIcon(packageNames.get(position));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			holder.icon.setImageDrawable(drawable);
			holder.nameText.setText(packageInfo == null ? "" : packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
			holder.packageText.setText(packageNames.get(position));
			holder.versionText.setText(packageInfo == null ? "" : "Version:"+packageInfo.versionName);

			// Every row gets the same update button background and label, whatever version is
			// installed.
			holder.installButton.setBackgroundResource(R.drawable.btn_update_list);
			holder.installText.setText("Update");
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView nameText;
			TextView packageText;
			TextView versionText;
			RelativeLayout installButton;
			TextView installText;

		}

	}
	/**
	 * Loads a Facebook interstitial; on error it waits 2000 ms, closes the dialog and shows a
	 * StartApp ad instead.
	 */
	private void showFbFullAd() {
		interstitialAd =new com.facebook.ads.InterstitialAd(ListUpdateActivity.this, ListUpdateActivity.this.getString(R.string.main_fb_int));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// Ad error callback
				Log.i("tm", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
				new Handler().postDelayed(new Runnable() {
					public void run() {
						dialog.dismiss();
						StartAppAd.showAd(ListUpdateActivity.this);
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
					StartAppAd.showAd(ListUpdateActivity.this);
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
