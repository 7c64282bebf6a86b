package com.quatanor.updatesoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomePageTest extends AppTestBase {

    @Test
    public void homeClosesAdsDialogThroughTheFallbackAndOffersFourEntries() {
        HomePage home = open(HomePage.class, new Intent());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idleFor(2000);
        assertFalse(dialog.isShowing());

        click(home, R.id.installed_app);
        assertEquals(1, HomePage.page);
        assertEquals(InstallApp.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.system_app);
        assertEquals(2, HomePage.page);
        assertEquals(InstallApp.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.list_update);
        assertEquals(ScanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void osUpdateOpensDeviceInfoSettings() {
        HomePage home = open(HomePage.class, new Intent());
        click(home, R.id.os_up);
        assertEquals("android.settings.DEVICE_INFO_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
    }
}
