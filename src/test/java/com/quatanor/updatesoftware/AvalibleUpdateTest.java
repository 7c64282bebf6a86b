/*
 * Tests AvalibleUpdate. Each time it resumes it checks the installed packages against the store
 * under a "CHECKING APP UPDATES" progress dialog. It lists the packages with an update and shows
 * notext when there are none. heldStore lets a test hold the store's answers, so the dialog and
 * the package list can be looked at in the middle of a pass.
 */
package com.quatanor.updatesoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;

public class AvalibleUpdateTest extends AppTestBase {

    /** Waits for the pass to end: the progress dialog closes, and no check runs after. */
    private static List<String> listedAfterThePass(AvalibleUpdate screen) {
        // The latest dialog right after setup or resume is the one the pass opened, and its title
        // confirms that.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("CHECKING APP UPDATES", shadowOf(progress).getTitle().toString());
        await(() -> !progress.isShowing());
        // The 300 ms gap lets any check that would start late begin. SSUHelper.counter at zero
        // afterwards is taken as no check still running.
        waitFor(300);
        assertEquals(0, SSUHelper.counter);
        return packages((ListView) screen.findViewById(R.id.applist));
    }

    @Test
    public void checkAllListsEachUpdateOncePerVisitAndATapOpensItsDetails() {
        install("com.example.outdated", "1.0", false);
        install("com.example.current", "1.0", false);
        install("com.example.varies", "1.0", false);
        // The controller is kept so that pause and resume can start a second pass on the same
        // screen.
        ActivityController<AvalibleUpdate> controller = Robolectric.buildActivity(AvalibleUpdate.class).setup();
        AvalibleUpdate screen = controller.get();
        assertEquals(List.of("com.example.outdated"), listedAfterThePass(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.notext).getVisibility());

        // A second visit checks again, yet the outdated package appears once, not once per pass.
        controller.pause().resume();
        assertEquals(List.of("com.example.outdated"), listedAfterThePass(screen));

        ListView list = (ListView) screen.findViewById(R.id.applist);
        // The tap at row 0 stores that row's package in AppData, which is where ApkInfo reads the
        // package from.
        list.performItemClick(null, 0, 0);
        assertEquals("com.example.outdated", ((AppData) RuntimeEnvironment.getApplication()).getPackageInfo().packageName);
        ApkInfo info = follow(screen, ApkInfo.class);

        // Uninstalling from these details, in a run where the app list was never opened, opens Home.
        InstallApp.activityInstance = null;
        click(info, R.id.uninstall_tv);
        ShadowActivity.IntentForResult uninstall = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertTrue(info.isFinishing());
        assertEquals(HomePage.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkAllShowsNotextWhenNoAppHasAnUpdateAndHidesItWhenALaterVisitFindsOne() throws IOException {
        install("com.example.current", "1.0", false);
        install("com.example.varies", "1.0", false);
        // Every store answer now waits for a permit, so the pass stops at its first check until
        // the test releases permits.
        Semaphore answers = heldStore();
        ActivityController<AvalibleUpdate> controller = Robolectric.buildActivity(AvalibleUpdate.class).setup();
        AvalibleUpdate screen = controller.get();

        // While the first answer is held, the bar is below its maximum.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The bar moves above zero, but while the first answer is held it must stay below its
        // maximum.
        await(() -> progress.getProgress() > 0);
        assertTrue(progress.getProgress() + " of " + progress.getMax(), progress.getProgress() < progress.getMax());
        // A package removed before its turn is still checked, as it was listed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.varies");
        // 100 permits cover every check of this pass and of the later visit, since the server goes
        // on taking one permit per answer.
        answers.release(100);
        assertEquals(List.of(), listedAfterThePass(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notext).getVisibility());

        // Installing an outdated package between visits shows that a resume rebuilds the list and
        // hides notext again.
        install("com.example.outdated", "1.0", false);
        controller.pause().resume();
        assertEquals(List.of("com.example.outdated"), listedAfterThePass(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.notext).getVisibility());
    }
}
