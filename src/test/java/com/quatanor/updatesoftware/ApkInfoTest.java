/*
 * Tests the ApkInfo details screen. It is opened either from a tapped InstallApp row or directly
 * with a package set on AppData. The tests check the fields it shows and the store link's text
 * once the asynchronous store check answers. They also check what the launch, store and uninstall
 * controls start. Store answers come from stubs/store through the property set before each test,
 * or from an unreachable loopback port to force a network failure.
 */
package com.quatanor.updatesoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApkInfoTest extends AppTestBase {

    /** Opens the details as the app does: AppData holds the package, as a list row's tap leaves it. */
    private static ApkInfo details(PackageInfo info) {
        ((AppData) RuntimeEnvironment.getApplication()).setPackageInfo(info);
        // AppData is filled before open() because setup is where the screen is built from it;
        // swapping the two steps would show a stale package.
        return open(ApkInfo.class, new Intent());
    }

    private static String link(ApkInfo info) {
        // The text is compared trimmed, so spacing around the label does not affect the checks.
        return text(info, R.id.play).trim();
    }

    @Test
    public void detailsOfATappedRowLaunchOpenTheStoreAndUninstall() {
        install("com.example.outdated", "1.0", false, "android.permission.INTERNET", "android.permission.CAMERA");
        addLauncher("com.example.outdated");
        // HomePage.page is static and keeps its value between tests. Setting 1 gives the
        // "Installed Apps" list, the one that contains this non-system package.
        HomePage.page = 1;
        InstallApp list = open(InstallApp.class, new Intent());
        ListView rows = (ListView) list.findViewById(R.id.list);
        // The position comes from the adapter's own rows, so the tap hits this package whatever
        // other packages the list holds.
        rows.performItemClick(null, packages(rows).indexOf("com.example.outdated"), 0);
        ApkInfo info = follow(list, ApkInfo.class);
        assertEquals("Installed Apps", text(info, R.id.text));
        assertEquals("Label com.example.outdated", text(info, R.id.app_name));
        assertEquals("1.0", text(info, R.id.version));
        assertEquals("33", text(info, R.id.target));
        assertEquals("/data/app/com.example.outdated.apk", text(info, R.id.path));
        // Each requested permission is shown followed by ",\n", in the order it was requested.
        assertEquals("android.permission.INTERNET,\nandroid.permission.CAMERA,\n", text(info, R.id.permi));
        // The store check answers on a worker thread, so the link text is polled until it changes.
        // Reading it right away would still give the initial text.
        await(() -> link(info).equals("UPDATE AVAILABLE"));

        // Both the launch image and goapp start this package's launcher activity, which exists
        // only because addLauncher registered one above.
        click(info, R.id.lauch);
        assertEquals("com.example.outdated", shadowOf(info).getNextStartedActivity().getComponent().getPackageName());
        click(info, R.id.goapp);
        assertEquals("com.example.outdated", shadowOf(info).getNextStartedActivity().getComponent().getPackageName());
        click(info, R.id.play);
        assertEquals("market://details?id=com.example.outdated", shadowOf(info).getNextStartedActivity().getDataString());

        // Uninstall is started for a result with request code 1. RESULT_OK then finishes both the
        // list that opened the details and the details themselves, and starts HomePage.
        click(info, R.id.uninstall_tv);
        ShadowActivity.IntentForResult uninstall = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.example.outdated", uninstall.intent.getDataString());
        assertEquals(1, uninstall.requestCode);
        shadowOf(info).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        assertTrue(info.isFinishing());
        assertEquals(HomePage.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeLinkTellsEachOutcomeOfTheCheck() {
        // LinkedHashMap keeps the packages in insertion order, so the cases run, and fail, in a
        // fixed order.
        Map<String, String> outcomes = new LinkedHashMap<>();
        outcomes.put("com.example.outdated", "UPDATE AVAILABLE");
        outcomes.put("com.example.unpublished", "APP UNPUBLISHED");
        outcomes.put("com.example.varies", "ERROR");
        outcomes.put("com.example.noversion", "STORE ERROR");
        for (Map.Entry<String, String> outcome : outcomes.entrySet()) {
            ApkInfo info = details(install(outcome.getKey(), "1.0", false));
            // Each case first waits for the link to leave "Go to Play Store". Only then is the
            // final text compared, with the package name as the failure message.
            await(() -> !link(info).equals("Go to Play Store"));
            assertEquals(outcome.getKey(), outcome.getValue(), link(info));
            // Only the "UPDATE AVAILABLE" outcome leaves the link enabled; every error outcome
            // disables it.
            assertEquals(outcome.getValue().startsWith("UPDATE"), info.findViewById(R.id.play).isEnabled());
        }

        // Up to date: the link stays as it was, and still opens the store.
        ApkInfo current = details(install("com.example.current", "1.0", false, new String[0]));
        // An up-to-date answer leaves the link unchanged, so there is no change to await. A fixed
        // second of real time lets the check finish first.
        waitFor(1000);
        assertEquals("Go to Play Store", link(current));
        // Passing no permissions makes install() set requestedPermissions to null, which the
        // screen shows as "-".
        assertEquals("-", text(current, R.id.permi));
        // With no launcher activity, the launch image and goapp start nothing.
        click(current, R.id.lauch);
        click(current, R.id.goapp);
        // One assertNull covers both clicks, since neither may start an activity when the package
        // has no launcher.
        assertNull(shadowOf(current).getNextStartedActivity());

        // Nothing is expected to accept connections on port 1, so the check fails as a network
        // error. The @Before method restores the stub store for the next test.
        System.setProperty("updatechecker.store", "http://127.0.0.1:1/");
        ApkInfo offline = details(install("com.example.outdated", "1.0", false));
        await(() -> link(offline).equals("NETWORK ERROR"));
        assertFalse(offline.findViewById(R.id.play).isEnabled());
    }

    @Test
    public void storeLinkFallsBackToTheWebPageWhenNothingHandlesMarket() {
        ApkInfo info = details(install("com.example.current", "1.0", false));
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        addActivity("com.example.browser", web);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves. The market link therefore fails, and the click falls back to the
        // http page that com.example.browser handles.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(info, R.id.play);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.current",
                shadowOf(info).getNextStartedActivity().getDataString());
    }
}
