package com.quatanor.updatesoftware;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start in its host: launches HomePage, the manifest's launcher, in Robolectric, lets
 * the "Loading Ads.." dialog close and prints the texts the screen shows. Run it with the README's
 * start command; the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // Five seconds of looper time lets the ads dialog's delayed close run (3 s in
        // HomePageTest).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("HomePage shows:");
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when this view or a parent is hidden, so only visible texts print.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
