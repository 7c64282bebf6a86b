package com.quatanor.updatesoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ScanActivityTest extends AppTestBase {

    @Before
    public void pauseEndlessAnimations() {
        ShadowChoreographer.setPaused(true);
        install("com.example.outdated", "1.0", false);
        install("com.example.current", "1.0", false);
    }

    @Test
    public void scanChecksEachAppAndHandsTheUpdatesOnWhenTheRudderStops() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon("com.example.current", new ColorDrawable(1));
        ScanActivity scan = open(ScanActivity.class, new Intent());
        await(() -> scan.updateCount + scan.upToDateCount == scan.totalPackages);
        assertEquals("Update Wait : 1", ((TextView) scan.findViewById(R.id.numUpdate)).getText().toString());
        assertEquals("(3/3) Label com.example.current", ((TextView) scan.findViewById(R.id.namePk)).getText().toString());
        assertNotNull(((ImageView) scan.findViewById(R.id.icon_app)).getDrawable());

        // Robolectric draws no frames, so the rudder's turns are driven as a frame would.
        Animation rudder = scan.findViewById(R.id.im_rudder).getAnimation();
        for (int frame = 0; frame < 5 && !scan.isFinishing(); frame++) {
            rudder.getTransformation(SystemClock.uptimeMillis(), new Transformation());
            idleFor(4100);
        }
        assertTrue(scan.isFinishing());
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("com.example.outdated"), next.getStringArrayListExtra("PkListUpdate"));
    }

    @Test
    public void stopEndsTheScan() {
        ScanActivity scan = open(ScanActivity.class, new Intent());
        click(scan, R.id.btn_stop);
        assertTrue(scan.isFinishing());
        waitFor(4500);
        assertTrue(scan.scannedCount <= 1);
    }

    @Test
    public void networkErrorReturnsHomeAndEndsTheScan() {
        System.setProperty("updatechecker.store", "http://127.0.0.1:1/");
        ScanActivity scan = open(ScanActivity.class, new Intent());
        await(scan::isFinishing);
        assertEquals("Network Error!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(HomePage.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        waitFor(4500);
        assertEquals(1, scan.scannedCount);
    }
}
