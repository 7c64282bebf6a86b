// Stand-in for the update checker library, which no registry here serves. It asks the store for a
// package's version on a worker thread and answers the UpdateCheckerResult given last, on the main
// thread. The store is the system property updatechecker.store, a URL base to which the package
// name is appended; the page it serves holds the version (stubs/store is such a store).
package com.rampo.updatechecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the store page for a package on a new thread and posts one callback to the main thread.
 * A missing page reports unpublished, while socket, timeout or unknown-host failures report a
 * network error. Other read failures, or a page with no dotted number, report a store error, and a
 * page saying "Varies with device" reports multiple APKs. Otherwise the first number on the page
 * is compared with the installed version, and a newer one is counted per package and version in
 * preferences until the required count shows it.
 */
public class UpdateChecker {

    static final String STORE = "https://play.google.com/store/apps/details?id=";
    static final String VARIES = "Varies with device";
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");
    private static final Pattern NUMBER = Pattern.compile("^\\d+");

    private static Activity activity;
    private static UpdateCheckerResult result;
    private static int successfulChecksRequired = 1;

    public UpdateChecker(Activity activity, UpdateCheckerResult result) {
        UpdateChecker.activity = activity;
        UpdateChecker.result = result;
    }

    /** How many checks must find the same update before it is shown. */
    public static void setSuccessfulChecksRequired(int checks) {
        successfulChecksRequired = checks;
    }

    public static void start(final String installedVersion, final String packageName) {
        final Activity activity = UpdateChecker.activity;
        final UpdateCheckerResult result = UpdateChecker.result;
        final int required = successfulChecksRequired;
        new Thread() {
            @Override
            public void run() {
                final Runnable answer = check(activity, result, required, installedVersion, packageName);
                new Handler(Looper.getMainLooper()).post(answer);
            }
        }.start();
    }

    private static Runnable check(final Activity activity, final UpdateCheckerResult result, final int required,
                                  final String installedVersion, final String packageName) {
        final String page;
        try {
            page = read(new URL(System.getProperty("updatechecker.store", STORE) + packageName));
        } catch (FileNotFoundException e) {
            return new Runnable() { public void run() { result.returnAppUnpublished(); } };
        } catch (SocketException | SocketTimeoutException | UnknownHostException e) {
            return new Runnable() { public void run() { result.returnNetworkError(); } };
        } catch (IOException e) {
            return new Runnable() { public void run() { result.returnStoreError(); } };
        }
        if (page.contains(VARIES)) {
            return new Runnable() { public void run() { result.returnMultipleApksPublished(); } };
        }
        Matcher matcher = VERSION.matcher(page);
        if (!matcher.find()) {
            return new Runnable() { public void run() { result.returnStoreError(); } };
        }
        final String storeVersion = matcher.group();
        return new Runnable() {
            public void run() {
                if (compare(storeVersion, installedVersion) <= 0) {
                    result.returnUpToDate(storeVersion, installedVersion);
                } else if (countCheck(activity, packageName, storeVersion) >= required) {
                    result.foundUpdateAndShowIt(storeVersion, installedVersion);
                } else {
                    result.foundUpdateAndDontShowIt(storeVersion, installedVersion);
                }
            }
        };
    }

    private static String read(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Compares dotted version numbers part by part; a missing or non-numeric part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        Matcher matcher = NUMBER.matcher(i < parts.length ? parts[i].trim() : "");
        return matcher.find() ? Long.parseLong(matcher.group()) : 0;
    }

    /** Counts, in the app's preferences, the checks that found this package's update to this version. */
    private static int countCheck(Context context, String packageName, String storeVersion) {
        SharedPreferences preferences = context.getSharedPreferences("updatechecker", Context.MODE_PRIVATE);
        String key = packageName + "@" + storeVersion;
        int checks = preferences.getInt(key, 0) + 1;
        preferences.edit().putInt(key, checks).apply();
        return checks;
    }
}
