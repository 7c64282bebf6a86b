/*
 * Robolectric tests that walk the update flow. A package list handed to AdsActivity under
 * "PkListUpdate" is saved in SQLite. Done or back then opens ListUpdateActivity, which shows one
 * row per saved name. A tapped row opens AppUpdateActivity under "DetailAPK", whose cards launch,
 * open the store, uninstall or go back, while its update card reports the result of a store check.
 * That check finishes off the main thread, so those texts are awaited rather than read at once.
 */
package com.quatanor.updatesoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quatanor.updatesoftware.db.SQLite;
import com.quatanor.updatesoftware.db.SQLiteData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class UpdateListTest extends AppTestBase {

    /** Opens AdsActivity as the scan hands its list on. */
    private static AdsActivity handOn(String... packages) {
        // putStringArrayListExtra needs an ArrayList, so the varargs are copied into one; with no
        // arguments this hands on an empty list, which the empty-list test relies on.
        Intent intent = new Intent().putStringArrayListExtra("PkListUpdate", new ArrayList<>(List.of(packages)));
        return open(AdsActivity.class, intent);
    }

    private static AppUpdateActivity updateScreen(String packageName) {
        return open(AppUpdateActivity.class, new Intent().putExtra("DetailAPK", packageName));
    }

    @Test
    public void adsScreenSavesTheListInPlaceOfTheOldOneAndDoneOpensIt() {
        // Seeding an unrelated row first lets the next assertion prove the hand-on replaces the
        // saved rows instead of appending, and keeps the order given.
        new SQLite(RuntimeEnvironment.getApplication()).addGroup(new SQLiteData("com.example.old"));
        AdsActivity ads = handOn("com.example.outdated", "com.example.current");
        assertEquals(List.of("com.example.outdated", "com.example.current"), saved());
        click(ads, R.id.clean_up_tv_done);
        assertTrue(ads.isFinishing());
        // Done is checked as a start for a result, while the back path below is checked with a
        // plain start.
        ShadowActivity.IntentForResult list = shadowOf(ads).getNextStartedActivityForResult();
        assertEquals(ListUpdateActivity.class.getName(), list.intent.getComponent().getClassName());

        // A second hand-on with one name replaces the two saved before, and back leads to the same
        // list screen as done.
        AdsActivity again = handOn("com.example.current");
        again.onBackPressed();
        assertEquals(List.of("com.example.current"), saved());
        assertEquals(ListUpdateActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsScreenWithAnEmptyListReturnsOk() {
        // With nothing to save, done finishes with RESULT_OK and starts no screen at all.
        AdsActivity ads = handOn();
        assertEquals(List.of(), saved());
        click(ads, R.id.clean_up_tv_done);
        assertTrue(ads.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ads).getResultCode());
        assertEquals(null, shadowOf(ads).getNextStartedActivity());
    }

    @Test
    public void savedListShowsARowPerPackageAndATapOpensItsUpdateScreen() {
        // Only two of the three names handed on below are installed, so "com.example.gone"
        // exercises the missing-package path.
        install("com.example.outdated", "1.0", false);
        install("com.example.current", "2.5", false);
        handOn("com.example.gone", "com.example.outdated", "com.example.current");
        ListUpdateActivity list = open(ListUpdateActivity.class, new Intent());
        ListView rows = (ListView) list.findViewById(R.id.placelist);
        // Every saved name gets a row, installed or not, and index 2 is the third name handed on,
        // so rows keep the hand-on order.
        assertEquals(3, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(2, null, rows);
        assertEquals("Label com.example.current", text(row, R.id.txtName));
        assertEquals("com.example.current", text(row, R.id.txtPackage));
        // The row shows "Version:" with no space, unlike the update screen's "Version: " checked
        // later.
        assertEquals("Version:2.5", text(row, R.id.txtVersion));
        assertEquals("Update", text(row, R.id.ins_text));

        rows.performItemClick(row, 2, 0);
        // The tap's started intent is followed to the update screen, which must receive the tapped
        // row's package.
        AppUpdateActivity update = follow(list, AppUpdateActivity.class);
        assertEquals("com.example.current", text(update, R.id.app_apk));

        // A saved package that is no longer installed shows its name alone, on its row and its screen.
        View gone = rows.getAdapter().getView(0, null, rows);
        assertEquals("", text(gone, R.id.txtName));
        assertEquals("com.example.gone", text(gone, R.id.txtPackage));
        assertEquals("", text(gone, R.id.txtVersion));
        rows.performItemClick(gone, 0, 0);
        AppUpdateActivity goneUpdate = follow(list, AppUpdateActivity.class);
        assertEquals("com.example.gone", text(goneUpdate, R.id.app_apk));
        assertEquals("", text(goneUpdate, R.id.app_name));
    }

    @Test
    public void updateScreenOffersTheUpdateAndItsCardsDoTheirJobs() {
        install("com.example.outdated", "1.0", false);
        // A launcher entry is needed so the start card has an activity to open, checked by package
        // below.
        addLauncher("com.example.outdated");
        // The package under test is saved second, so the saved list after the cards are clicked
        // shows exactly which row was removed.
        handOn("com.example.current", "com.example.outdated");
        AppUpdateActivity update = updateScreen("com.example.outdated");
        assertEquals("Label com.example.outdated", text(update, R.id.app_name));
        assertEquals("Version: 1.0", text(update, R.id.app_version));
        // The update texts arrive only after the check posts back to the main thread, so the test
        // polls before checking that the card is enabled.
        await(() -> text(update, R.id.updateMain).equals("Click to Update"));
        assertTrue(update.findViewById(R.id.update_card).isEnabled());

        click(update, R.id.start_card);
        assertEquals("com.example.outdated", shadowOf(update).getNextStartedActivity().getComponent().getPackageName());
        click(update, R.id.id_card);
        // The id card and the update card both open the same market details URI for the package.
        assertEquals("market://details?id=com.example.outdated", shadowOf(update).getNextStartedActivity().getDataString());
        click(update, R.id.update_card);
        assertEquals("market://details?id=com.example.outdated", shadowOf(update).getNextStartedActivity().getDataString());
        assertEquals(List.of("com.example.current"), saved());

        // Back finishes the update screen and reopens the list instead of just returning to it.
        click(update, R.id.ib_back);
        assertTrue(update.isFinishing());
        assertEquals(ListUpdateActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptedUninstallDeletesTheSavedRowAndReopensTheList() {
        install("com.example.current", "1.0", false);
        handOn("com.example.current", "com.example.outdated");
        AppUpdateActivity update = updateScreen("com.example.current");
        // Uninstall is started for a result with a package: URI, so the screen acts only once that
        // result comes back.
        click(update, R.id.uninstall_card);
        ShadowActivity.IntentForResult uninstall = shadowOf(update).getNextStartedActivityForResult();
        assertEquals("package:com.example.current", uninstall.intent.getDataString());

        // A cancelled uninstall must leave both saved rows; only RESULT_OK deletes this package's
        // row, finishes and reopens the list.
        shadowOf(update).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, saved().size());
        shadowOf(update).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("com.example.outdated"), saved());
        assertTrue(update.isFinishing());
        assertEquals(ListUpdateActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCardTellsEachOutcomeOfTheCheck() {
        // Each pair is a package and the sub text its check must end in; every case shows "No
        // Update" with a disabled card.
        String[][] outcomes = {
                {"com.example.current", "Last Version: 1.0"},
                {"com.example.unpublished", "App unpublished"},
                {"com.example.varies", "Error"},
                {"com.example.noversion", "Store Error"},
        };
        for (String[] outcome : outcomes) {
            install(outcome[0], "1.0", false);
            AppUpdateActivity update = updateScreen(outcome[0]);
            // The update screen is captured fresh in each iteration, so each wait reads its own
            // screen.
            await(() -> text(update, R.id.updateMain).equals("No Update"));
            assertEquals(outcome[1], text(update, R.id.updateSubMain));
            assertFalse(update.findViewById(R.id.update_card).isEnabled());
        }
        // The store address is read on the worker thread at check time, so pointing it at port 1
        // on localhost makes the next check fail to connect, which the checker reports as a
        // network error.
        System.setProperty("updatechecker.store", "http://127.0.0.1:1/");
        AppUpdateActivity offline = updateScreen("com.example.current");
        await(() -> text(offline, R.id.updateSubMain).equals("Network Error"));
    }
}
