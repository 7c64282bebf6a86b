/*
 * Fills a list with one row per installed package, showing its icon, label, first-install date,
 * last-update date and version name. Rows are inflated once, and their looked-up views are cached
 * in a ViewHolder stored in the view's tag, so recycled rows skip findViewById.
 */
package com.quatanor.updatesoftware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class UpdateAdapter extends BaseAdapter {

	/**
	 * The list is kept as given; the count and the rows are read from it directly.
	 */
	List<PackageInfo> packages;
	PackageManager packageManager;
	Activity activity;

	class ViewHolder {
		TextView appNameText;
		ImageView iconImage;
		TextView installDateText;
		TextView installTimeText;
		TextView lastModifiedText;
		TextView lastUpdateText;
		TextView versionText;
		TextView versionLabelText;
		TextView infoText;
	}

	public UpdateAdapter(Activity activity, List<PackageInfo> packages, PackageManager packageManager) {

		this.activity = activity;
		this.packages = packages;
		this.packageManager = packageManager;

	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("SimpleDateFormat")
	private String setDateFormat(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date(time);
		String inputText = sdf.format(d);
		return inputText;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup group) {

		LayoutInflater inflator = activity.getLayoutInflater();
		ViewHolder holder;

		// A null view means there is no row to recycle, so the row is inflated and its holder is
		// attached; otherwise the holder is read back from the tag.
		if (view == null) {

			view = inflator.inflate(R.layout.update_adapter, null);

			holder = new ViewHolder();

			holder.appNameText = (TextView) view.findViewById(R.id.appname);

			holder.iconImage = (ImageView) view.findViewById(R.id.icon_iv);
			holder.installDateText = (TextView) view.findViewById(R.id.install_tv);
			holder.lastModifiedText = (TextView) view.findViewById(R.id.lastmodify);
			holder.versionText = (TextView) view.findViewById(R.id.version_tv);
			holder.installTimeText = (TextView) view.findViewById(R.id.ins1);
			holder.lastUpdateText = (TextView) view.findViewById(R.id.lst1);
			holder.versionLabelText = (TextView) view.findViewById(R.id.ver);
			holder.infoText = (TextView) view.findViewById(R.id.img);
			holder.infoText.setText(Html.fromHtml("<p><u>INFO</u></p>"));

			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}

		PackageInfo pInfo = (PackageInfo) getItem(position);

		Drawable icon = packageManager.getApplicationIcon(pInfo.applicationInfo);
		final String app_name = packageManager.getApplicationLabel(pInfo.applicationInfo).toString();
		holder.iconImage.setImageDrawable(icon);
		holder.appNameText.setText(app_name);

		holder.installDateText.setText(setDateFormat(pInfo.firstInstallTime));
		holder.lastModifiedText.setText(setDateFormat(pInfo.lastUpdateTime));
		holder.versionText.setText(pInfo.versionName);

		// The underlined INFO text is set again on recycled rows as well as on new ones.
		holder.infoText.setText(Html.fromHtml("<p><u>INFO</u></p>"));

		return view;
	}

}
