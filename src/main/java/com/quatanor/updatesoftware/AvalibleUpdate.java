/*
 * Lists installed apps that have an update by checking them one at a time against the store
 * through UpdateChecker. onResume loads the installed packages and, when the shared
 * SSUHelper.counter is 0, calls Check. Check starts a check for the package at that counter and
 * advances the counter. Each UpdateCheckerResult callback then calls Check again, so the checks
 * form a chain with one in flight at a time. The found-update callbacks add the current package to
 * the list and rebuild its adapter. A row tap stores that PackageInfo in AppData and opens
 * ApkInfo, while a ProgressTask started for each package moves a progress dialog that the last
 * Check closes.
 */
package com.quatanor.updatesoftware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import java.util.ArrayList;
import java.util.List;

public class AvalibleUpdate extends AppCompatActivity implements UpdateCheckerResult {
    /**
     * Chooses leaveScreen's branch: it is true only between a back press and leaveScreen, so row
     * taps, which leave it false, open ApkInfo instead of closing the screen.
     */
    boolean backPressed=false;
    UpdateAdapter adapter;
    /**
     * Package whose store check is in flight; the found-update callbacks add this one, which holds
     * because Check starts a new check only from a callback of the previous one.
     */
    PackageInfo currentPackage;
    Dialog dialog;
    /**
     * Size of installedPackages: the bound the counter runs up to in Check and the divisor of the
     * progress percentage.
     */
    int packageCount;
    PackageManager packageManager;
    String packageName,versionName;
    /**
     * Packages found to have an update in the current pass, serving as the adapter's data;
     * onResume clears it when it starts a new pass.
     */
    List<PackageInfo> updatePackages = new ArrayList<>();
    ListView appList;
    TextView emptyText;
    List<PackageInfo> installedPackages;
    ProgressDialog progressDialog;
    private BlurDialogEngine mBlurEngine;
    Context context;

    @Override
    protected void onResume() {
        // The installed package list is reloaded on each resume, and a new pass starts when none
        // is running (the shared counter is 0), so returning to this screen starts another pass
        // that lists the updates afresh, with notext hidden until that pass ends empty.
        packageManager = this.getPackageManager();
        // The list order sets the order in which packages are checked and then listed;
        // GET_PERMISSIONS also fills each PackageInfo's permission data.
        installedPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        appList = (ListView) this.findViewById(R.id.applist);
        emptyText = (TextView) this.findViewById(R.id.notext);

        packageCount = installedPackages.size();
        if (SSUHelper.counter == 0) {
            updatePackages.clear();
            emptyText.setVisibility(View.GONE);
            if (adapter != null) adapter.notifyDataSetChanged();
            Check();
        }
        super.onResume();
    }

    private TextView title;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_update);
        title = (TextView) findViewById(R.id.text);

        ImageView imgBack = (ImageView) findViewById(R.id.back);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Reset on each create so the first onResume starts a pass from the first package, even if
        // the static counter was left mid-pass by an earlier instance of this screen.
        SSUHelper.counter = 0;
        context = this;
        mBlurEngine = new BlurDialogEngine(this);
        mBlurEngine.setBlurRadius(8);
        mBlurEngine.setDownScaleFactor(8.0f);
        mBlurEngine.debug(true);
        mBlurEngine.setBlurActionBar(true);
        mBlurEngine.setUseRenderScript(true);
    }

    // Checks the next installed package; every result callback calls back here until all are checked.
    public void Check() {
        if (SSUHelper.counter < packageCount) {
            // Started before the counter moves, but the percentage is read on a background thread
            // and may already see the incremented value; with counter 0, onPreExecute runs inside
            // execute and builds the dialog.
            new ProgressTask().execute(new String[]{""});
            currentPackage = installedPackages.get(SSUHelper.counter);
            packageName = installedPackages.get(SSUHelper.counter).applicationInfo.packageName;
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = null;
            // Incremented before getPackageInfo, so a lookup failure still moves the scan forward;
            // a package removed since the list was loaded is checked with its listed info.
            SSUHelper.counter++;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                packageInfo = currentPackage;
            }
            versionName=packageInfo.versionName;
            // The new UpdateChecker takes this activity as its UpdateCheckerResult, so the outcome
            // arrives in one of the callbacks below, each of which calls Check for the next
            // package.
            new UpdateChecker(this, this);
            UpdateChecker.setSuccessfulChecksRequired(2);
            UpdateChecker.start(versionName, packageName);
        }


        // Reached with the last package's result, once every package has been checked: the pass
        // ends, the progress dialog closes, and resetting here lets a later onResume start a full
        // scan again.
        else if (SSUHelper.counter == packageCount) {
            SSUHelper.counter = 0;
            progressDialog.dismiss();
            if (updatePackages.isEmpty()) {
                // The empty-list text appears only after a full pass that found no updates.
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Every outcome other than a found update (several APKs, network error, unpublished, store
     * error or up to date) just moves on, so that package is left out of the list.
     */
    @Override
    public void returnMultipleApksPublished() {
        Check();
    }

    @Override
    public void returnNetworkError() {
        Check();
    }

    @Override
    public void foundUpdateAndDontShowIt(String newVersion, String oldVersion) {
        // The adapter and click listener are rebuilt on each found update, always over the same
        // growing updatePackages list.
        updatePackages.add(currentPackage);
        adapter = new UpdateAdapter(this, updatePackages, packageManager);
        adapter.notifyDataSetChanged();
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item is a PackageInfo from updatePackages; AppData holds it for
                // ApkInfo, which leaveScreen opens because backPressed is false here.
                PackageInfo data=(PackageInfo)parent.getItemAtPosition(position);
                ((AppData)getApplicationContext()).setPackageInfo(data);
                leaveScreen();
            }
        });
        // Called only after the package is added, so the list is complete by the time the last
        // Check ends the pass.
        Check();
    }

    /**
     * Handled the same as foundUpdateAndDontShowIt: the package is listed either way.
     */
    @Override
    public void foundUpdateAndShowIt(String newVersion, String oldVersion) {
        updatePackages.add(currentPackage);
        adapter = new UpdateAdapter(this, updatePackages, packageManager);
        adapter.notifyDataSetChanged();
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PackageInfo data=(PackageInfo)parent.getItemAtPosition(position);
                ((AppData)getApplicationContext()).setPackageInfo(data);
                leaveScreen();
            }
        });
        Check();
    }

    @Override
    public void returnAppUnpublished() {
        Check();
    }

    @Override
    public void returnStoreError() {
        Check();

    }

    @Override
    public void returnUpToDate(String newVersion, String oldVersion) {
        Check();
    }

    /**
     * Moves the progress bar for one package: onPreExecute creates the dialog for a pass's first
     * package, and the background step publishes the checked percentage, which onProgressUpdate
     * sets on the UI thread.
     */
    class ProgressTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // execute receives a String[] as its varargs array, so this cast holds; the string it
            // carries is never read.
            return backgroundWork((String[]) objects);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // onProgressUpdate gets the Integer[] given to publishProgress, so this cast holds.
            handleProgress((Integer[])values);
        }

        protected String backgroundWork(String... objects) {
            return publishCounterProgress(objects);
        }

        protected void handleProgress(Integer ...integers){
            super.onProgressUpdate(integers);
            updateProgressDialog(integers);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first package of a pass builds the dialog; later tasks update that same
            // progressDialog.
            if(SSUHelper.counter == 0) {
                progressDialog = new ProgressDialog(AvalibleUpdate.this,R.style.MyAlertDialogStyle);
                SpannableString titleSpan;
                SpannableString messageSpan;
                String message="Please Wait....";
                String title = "CHECKING APP UPDATES";
                titleSpan = new SpannableString(title);
                // 1.02 draws the title 2% larger, while the message span at 1 keeps its normal
                // size.
                titleSpan.setSpan(new RelativeSizeSpan(1.02f), 0, titleSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageSpan = new SpannableString(message);
                messageSpan.setSpan(new RelativeSizeSpan(1f), 0, messageSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setTitle(titleSpan);
                progressDialog.setMessage(messageSpan);
                progressDialog.setIndeterminate(false);
                // The value published is the percentage of packages checked.
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCanceledOnTouchOutside(true);
                // Hide only closes the dialog; the chain of checks keeps running and still fills
                // the list, and the pass's end calls dismiss on it again.
                progressDialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE, "Hide", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // context is this activity, so the dialog is not shown on a screen that is already
                // closing.
                if (!((Activity) context).isFinishing()){
                    progressDialog.show();
                }
            }
        }

        protected String publishCounterProgress(String... params) {
            try {
                // Integer division: with 40 packages and counter 10, 10*100/40 = 25; counter 40
                // gives 100.
                publishProgress(new Integer[]{SSUHelper.counter * 100 / packageCount});
            } catch (Exception s) {
                Log.e("Error", s.getMessage());
                s.printStackTrace();
            }
            return null;
        }
        protected void updateProgressDialog(Integer... progress){
            super.onProgressUpdate(progress);
            // progress[0] is the single value that publishCounterProgress published.
            progressDialog.setProgress(progress[0]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left during a pass: its progress dialog is closed with the screen, not at the pass's end.
        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        backPressed=true;
        leaveScreen();
    }
    /**
     * After a back press this closes the screen; after a row tap it opens ApkInfo over it, keeping
     * this screen on the back stack, and both paths use the same slide animations.
     */
    protected void leaveScreen() {
        if(backPressed) {
            backPressed=false;
            finish();
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
        else{
            Intent intent=new Intent(this,ApkInfo.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
    }

    @SuppressLint("ParcelCreator")
    public class CustomTypefaceSpan extends TypefaceSpan {

        private final Typeface newType;
        final AvalibleUpdate activity;

        public CustomTypefaceSpan(AvalibleUpdate activity, String family, Typeface type) {
            super(family);

            this.activity = activity;
            newType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        private void applyCustomTypeFace(Paint paint, Typeface tf) {
            int oldStyle;

            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = Typeface.NORMAL;
            } else {
                oldStyle = old.getStyle();
            }

            // These are the style bits the old typeface had that tf lacks: BOLD_ITALIC (3) over a
            // BOLD tf (1) gives 3 & ~1 = 2, so only italic is faked, and a null old typeface
            // counts as NORMAL, which fakes nothing.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                // A negative skew slants the glyphs to the right, standing in for italic.
                paint.setTextSkewX(-0.3f);
            }

            paint.setTypeface(tf);
        }
    }
}
