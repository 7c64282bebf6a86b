/*
 * Tests HomePage. Its ads progress dialog is closed by a delayed fallback, and each entry is
 * checked for what it starts and what page number it leaves in HomePage.page. The last test builds
 * every screen that shows a dialog on start. It holds the store's answers so each dialog stays
 * open, and checks that destroying the screen closes its dialog.
 */
package com.quatanor.updatesoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class HomePageTest extends AppTestBase {

    @Test
    public void homeClosesAdsDialogThroughTheFallbackAndOffersFourEntries() {
        HomePage home = open(HomePage.class, new Intent());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 3000 ms of main-looper time runs the delayed fallback that closes the ads dialog, with
        // no real waiting.
        idleFor(3000);
        assertFalse(dialog.isShowing());

        // Both list entries start InstallApp. They differ only in the page number left in the
        // static HomePage.page: 1 for installed apps and 2 for system apps.
        click(home, R.id.installed_app);
        assertEquals(1, HomePage.page);
        assertEquals(InstallApp.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.system_app);
        assertEquals(2, HomePage.page);
        assertEquals(InstallApp.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // list_update does not open a list directly; it starts the scan screen.
        click(home, R.id.list_update);
        assertEquals(ScanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void osUpdateOpensDeviceInfoSettings() {
        HomePage home = open(HomePage.class, new Intent());
        click(home, R.id.os_up);
        // The OS-update entry hands over to the system's device-info settings through that action
        // string.
        assertEquals("android.settings.DEVICE_INFO_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void eachScreenLeftWhileItsDialogShowsClosesIt() throws IOException {
        // Held answers keep each screen's store checks pending, so every dialog is still showing
        // when its screen is destroyed.
        Semaphore answers = heldStore();
        ((AppData) RuntimeEnvironment.getApplication()).setPackageInfo(install("com.example.current", "1.0", false));
        HomePage.page = 1;
        // AdsActivity and AppUpdateActivity expect a package list and a package name in their
        // extras, under PkListUpdate and DetailAPK.
        Intent saved = new Intent().putStringArrayListExtra("PkListUpdate", new ArrayList<>(List.of("com.example.current")));
        List<ActivityController<?>> screens = List.of(Robolectric.buildActivity(HomePage.class),
                Robolectric.buildActivity(InstallApp.class), Robolectric.buildActivity(ApkInfo.class),
                Robolectric.buildActivity(AdsActivity.class, saved), Robolectric.buildActivity(ListUpdateActivity.class),
                Robolectric.buildActivity(AppUpdateActivity.class, new Intent().putExtra("DetailAPK", "com.example.current")),
                Robolectric.buildActivity(AvalibleUpdate.class));
        for (ActivityController<?> screen : screens) {
            screen.setup();
            // The latest dialog after setup belongs to the screen that was just built, because the
            // screens are set up one at a time.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            screen.pause().stop().destroy();
            // The screen's class name is the failure message, so a failure names the screen that
            // kept its dialog open.
            assertFalse(screen.get().getClass().getSimpleName(), dialog.isShowing());
        }
        // Releasing the permits lets the pending checks finish. Waiting for the counter to reach
        // zero keeps their threads from running into the next test.
        answers.release(100);
        await(() -> SSUHelper.counter == 0);
    }
}
