package com.raldenor.sjcq;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (not a test; surefire's default includes skip it):
 * {@code mvn -B test -Dtest=AppLauncher} launches MainActivity, runs the start steps until the
 * login dialog shows, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Activity activity = AppHost.launch().get();
        boolean shown = AppHost.runUntil(() -> AppHost.shownDialog() != null, 20000);
        System.out.println("==== screen ====");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println(shown ? "==== dialog ====" : "==== no dialog shown ====");
        Dialog dialog = AppHost.shownDialog();
        if (dialog != null) print(dialog.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty() && text.length() > 3) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
