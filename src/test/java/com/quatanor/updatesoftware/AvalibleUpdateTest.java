package com.quatanor.updatesoftware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class AvalibleUpdateTest extends AppTestBase {

    /** Waits for the pass to end: the progress dialog closes, and no check runs after. */
    private static List<String> listedAfterThePass(AvalibleUpdate screen) {
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("CHECKING APP UPDATES", shadowOf(progress).getTitle().toString());
        await(() -> !progress.isShowing());
        waitFor(300);
        assertEquals(0, SSUHelper.counter);
        return packages((ListView) screen.findViewById(R.id.applist));
    }

    @Test
    public void checkAllListsEachUpdateOncePerVisitAndATapOpensItsDetails() {
        install("com.example.outdated", "1.0", false);
        install("com.example.current", "1.0", false);
        install("com.example.varies", "1.0", false);
        ActivityController<AvalibleUpdate> controller = Robolectric.buildActivity(AvalibleUpdate.class).setup();
        AvalibleUpdate screen = controller.get();
        assertEquals(List.of("com.example.outdated"), listedAfterThePass(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.notext).getVisibility());

        controller.pause().resume();
        assertEquals(List.of("com.example.outdated"), listedAfterThePass(screen));

        ListView list = (ListView) screen.findViewById(R.id.applist);
        list.performItemClick(null, 0, 0);
        assertEquals("com.example.outdated", ((AppData) RuntimeEnvironment.getApplication()).getPackageInfo().packageName);
        follow(screen, ApkInfo.class);
    }

    @Test
    public void checkAllShowsNotextWhenNoAppHasAnUpdate() {
        install("com.example.current", "1.0", false);
        AvalibleUpdate screen = Robolectric.buildActivity(AvalibleUpdate.class).setup().get();
        assertEquals(List.of(), listedAfterThePass(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notext).getVisibility());
    }
}
