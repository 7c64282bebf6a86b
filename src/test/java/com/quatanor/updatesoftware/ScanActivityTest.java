/*
 * Tests ScanActivity. Its scanThread checks each package against the store at its own pace and
 * counts updates in numUpdate. The rotating rudder's stop decides when the scan may hand the
 * update list to AdsActivity in the PkListUpdate extra. Choreographer frames are paused, and the
 * rudder is stepped by hand. Held store answers show that late answers still count for their own
 * package.
 */
package com.quatanor.updatesoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ScanActivityTest extends AppTestBase {

    @Before
    public void pauseEndlessAnimations() {
        // Pausing the choreographer keeps the endless ripple and rudder animations from running on
        // the main looper during the tests.
        ShadowChoreographer.setPaused(true);
        install("com.example.outdated", "1.0", false);
        install("com.example.current", "1.0", false);
    }

    /** Robolectric draws no frames, so the rudder's turns are driven as frames would, five at most. */
    private static void turnRudder(ScanActivity scan) {
        Animation rudder = scan.findViewById(R.id.im_rudder).getAnimation();
        for (int frame = 0; frame < 5 && !scan.isFinishing(); frame++) {
            // Each call advances the rudder to the current time, which can end its turn and fire
            // its end listener. The 4100 ms of looper time then runs anything posted after that
            // end.
            rudder.getTransformation(SystemClock.uptimeMillis(), new Transformation());
            idleFor(4100);
        }
    }

    private static List<String> handedOn(ScanActivity scan) {
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), next.getComponent().getClassName());
        // The packages with an update reach AdsActivity as a string list in the PkListUpdate
        // extra.
        return next.getStringArrayListExtra("PkListUpdate");
    }

    @Test
    public void scanChecksEachAppAndHandsTheUpdatesOnWhenTheRudderStops() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon("com.example.current", new ColorDrawable(1));
        ScanActivity scan = open(ScanActivity.class, new Intent());
        // scanThread and scannedCount are read straight from the activity. The thread's end marks
        // that every package was checked.
        await(() -> !scan.scanThread.isAlive());
        assertEquals("Update Wait : 1", text(scan, R.id.numUpdate));
        // The label shows the last checked package with its position out of the total, here 3 of
        // 3.
        assertEquals("(3/3) Label com.example.current", text(scan, R.id.namePk));
        assertNotNull(((ImageView) scan.findViewById(R.id.icon_app)).getDrawable());

        turnRudder(scan);
        assertTrue(scan.isFinishing());
        assertEquals(List.of("com.example.outdated"), handedOn(scan));
    }

    @Test
    public void eachAnswerCountsForItsOwnPackageAndALateOneIsHandedOn() throws IOException {
        Semaphore answers = heldStore();
        ScanActivity scan = open(ScanActivity.class, new Intent());
        // The rudder stops while the first answer is held: it turns on.
        turnRudder(scan);
        assertFalse(scan.isFinishing());
        // The answers come later than the scan's pace.
        waitFor(4500);
        // One permit per check lets the three held answers through.
        answers.release(3);
        await(() -> !scan.scanThread.isAlive());
        assertEquals("Update Wait : 1", text(scan, R.id.numUpdate));
        turnRudder(scan);
        // The late answer for the outdated package still counts, and it is handed on once the
        // rudder stops.
        assertEquals(List.of("com.example.outdated"), handedOn(scan));
    }

    @Test
    public void stopEndsTheScan() throws InterruptedException {
        ScanActivity scan = open(ScanActivity.class, new Intent());
        click(scan, R.id.btn_stop);
        assertTrue(scan.isFinishing());
        // join waits at most 500 ms. The thread must have ended by then, having checked at most
        // one package.
        scan.scanThread.join(500);
        assertFalse(scan.scanThread.isAlive());
        assertTrue(scan.scannedCount <= 1);
    }

    @Test
    public void networkErrorReturnsHomeAndEndsTheScan() {
        // A refused connection on port 1 makes the first check fail with a network error.
        System.setProperty("updatechecker.store", "http://127.0.0.1:1/");
        ScanActivity scan = open(ScanActivity.class, new Intent());
        await(scan::isFinishing);
        assertEquals("Network Error!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(HomePage.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        // After 4.5 s, more than two scan intervals, the count is still 1, showing that the scan
        // ended at its first package.
        waitFor(4500);
        assertEquals(1, scan.scannedCount);
    }
}
