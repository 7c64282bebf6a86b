/*
 * Turns a list of PackageInfo into rows showing each app's icon, label, install date, last-update
 * date and version name. Rows are recycled through a ViewHolder stored as the view's tag, so
 * findViewById runs only when a row is first inflated. The adapter keeps the caller's list object
 * itself, so later changes to it appear after notifyDataSetChanged. The link text reads
 * "Uninstall" when HomePage.page is 3 and "INFO" otherwise.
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
public class ApkAdapter extends BaseAdapter {
	
	
	Activity activity;
	List<PackageInfo> packages;
	PackageManager packageManager;
	public ApkAdapter(Activity activity,List<PackageInfo> packages,PackageManager packageManager) {
		this.activity=activity;
		this.packages=packages;
		this.packageManager=packageManager;
		
		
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
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("deprecation")
	private String setDateFormat(long l) {
		// Formats milliseconds since the epoch as yyyy-MM-dd in the default time zone. For
		// example, 0 gives 1970-01-01 in UTC.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = dateFormat.format(new Date(l));
		return dateString;
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		 LayoutInflater mInflater = activity.getLayoutInflater();
		
		 ViewHolder holder = null;

        // A null view means nothing can be recycled, so a row is inflated and its views are looked
        // up once.
        if (view == null) { 
           view = mInflater.inflate(R.layout.apk_adptr, null);
           
           holder = new ViewHolder();
           holder.appName = (TextView) view.findViewById(R.id.appname);
           holder.icon = (ImageView) view.findViewById(R.id.icon_iv);
           holder.installDate = (TextView) view
						.findViewById(R.id.install_tv);
           holder.lastModified = (TextView) view
						.findViewById(R.id.lastmodify);
           holder.versionText = (TextView) view
						.findViewById(R.id.version_tv);
            holder.installLabel=(TextView) view
            		.findViewById(R.id.ins1);
            holder.lastUpdateLabel=(TextView) view
            		.findViewById(R.id.lst1);
            holder.versionLabel=(TextView) view
            		.findViewById(R.id.ver);
            holder.infoButton=(TextView) view
            		.findViewById(R.id.img);
            
            // This text is always replaced by the branch below.
            holder.infoButton.setText(Html.fromHtml("<p><u>INFO</u></p>"));


			// The page is checked only when a row is inflated. A recycled row keeps the label it
			// was created with, even if the page has changed since.
			if(HomePage.page==3){

				holder.infoButton.setText(Html.fromHtml("<p><u>Uninstall</u></p>"));
			}
			else{
				holder.infoButton.setText(Html.fromHtml("<p><u>INFO</u></p>"));
			}
           

           view.setTag(holder);
       } else {
           holder = (ViewHolder) view.getTag();
       }
        
        
        // The cast holds because getItem returns entries straight from the PackageInfo list.
        PackageInfo packageInfo = (PackageInfo) getItem(position);
        
        
        // The icon and label are resolved through PackageManager on every bind, including recycled
        // rows.
        Drawable appIcon = packageManager
				.getApplicationIcon(packageInfo.applicationInfo);
		String appName = packageManager.getApplicationLabel(
				packageInfo.applicationInfo).toString();
		
		
		String installDate = setDateFormat(packageInfo.firstInstallTime);
		String lastModified = setDateFormat(packageInfo.lastUpdateTime);
		String versionName = packageInfo.versionName;
          
        
        holder.icon.setImageDrawable(appIcon);
        holder.appName.setText(appName);
        holder.installDate.setText(installDate);
        holder.lastModified.setText(lastModified);
        holder.versionText.setText(versionName);
        
		return view;
	}

    /**
     * Holds the row's views so that binding a recycled row skips the lookups.
     */
    class ViewHolder {
        TextView appName,installDate,lastModified,versionText,infoButton,installLabel,lastUpdateLabel,versionLabel;
        ImageView icon;
    }

}
