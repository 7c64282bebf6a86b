/*
 * Tests InstallApp's package list. HomePage.page selects installed (1), system (2) or all (3)
 * packages. The lists are opened the way Home opens them, or directly with page 3. Rows are read
 * through the adapter, both as package names and as built row views. The last test checks that
 * tapping a row starts an uninstall for a result and that success reopens the list.
 */
package com.quatanor.updatesoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class InstallAppTest extends AppTestBase {

    /**
     * Each test gets one ordinary package and one marked FLAG_SYSTEM, so each page's filter has
     * one package on each side.
     */
    @Before
    public void installPackages() {
        install("com.example.current", "1.0", false);
        install("com.example.system", "2.0", true);
    }

    /** Opens the list as Home does: a click on the entry for the given page. */
    private static InstallApp fromHome(int entry) {
        // Going through Home lets the click set HomePage.page as the app does, instead of the test
        // setting it.
        HomePage home = open(HomePage.class, new Intent());
        click(home, entry);
        return follow(home, InstallApp.class);
    }

    private static List<String> rows(InstallApp list) {
        return packages((ListView) list.findViewById(R.id.list));
    }

    private static View row(InstallApp list, String packageName) {
        ListView view = (ListView) list.findViewById(R.id.list);
        // The row view is built through the adapter's getView, so its texts can be read without
        // relying on which rows the list has laid out.
        return view.getAdapter().getView(rows(list).indexOf(packageName), null, view);
    }

    @Test
    public void installedAppsListsEachNonSystemPackage() {
        InstallApp list = fromHome(R.id.installed_app);
        assertEquals("Installed Apps", text(list, R.id.text));
        assertTrue(rows(list).contains("com.example.current"));
        // The system package must not appear on page 1, which shows only non-system packages.
        assertTrue(!rows(list).contains("com.example.system"));
        View row = row(list, "com.example.current");
        assertEquals("Label com.example.current", text(row, R.id.appname));
        assertEquals("1.0", text(row, R.id.version_tv));
        // The install date is checked only for its yyyy-MM-dd shape, because its value depends on
        // when the package was installed.
        assertTrue(text(row, R.id.install_tv).matches("\\d{4}-\\d\\d-\\d\\d"));
        // Rows on the installed page carry an INFO button rather than Uninstall.
        assertEquals("INFO", text(row, R.id.img).trim());
    }

    @Test
    public void systemAppsListsOnlySystemPackages() {
        InstallApp list = fromHome(R.id.system_app);
        assertEquals("System Apps", text(list, R.id.text));
        // assertEquals on the whole list shows that no row other than the one system package is
        // present.
        assertEquals(List.of("com.example.system"), rows(list));
    }

    @Test
    public void appListUninstallsATappedPackageAndReopensOnSuccess() {
        // Page 3 is set directly; it lists both kinds of package, and its rows offer Uninstall.
        HomePage.page = 3;
        InstallApp list = open(InstallApp.class, new Intent());
        assertTrue(rows(list).containsAll(List.of("com.example.current", "com.example.system")));
        assertEquals("Uninstall", text(row(list, "com.example.system"), R.id.img).trim());

        ListView view = (ListView) list.findViewById(R.id.list);
        int position = rows(list).indexOf("com.example.system");
        // The tapped row's view and position are passed as a real tap would pass them, so the
        // click handler sees the system package.
        view.performItemClick(view.getChildAt(position), position, 0);
        ShadowActivity.IntentForResult uninstall = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.example.system", uninstall.intent.getDataString());
        // EXTRA_RETURN_RESULT asks the uninstaller to report back, which is what makes the
        // RESULT_OK below reach the list.
        assertTrue(uninstall.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));

        shadowOf(list).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        // On success the list finishes and starts a new InstallApp, so the removed package
        // disappears from a fresh list.
        assertEquals(InstallApp.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
