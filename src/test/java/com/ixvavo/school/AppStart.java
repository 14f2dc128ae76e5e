package com.ixvavo.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start here, not a test: Robolectric hosts the app as a phone would, against the school
 * server at Constants.schoolUrl (stubs/school_server.py). It signs in as the student of
 * stubs/school_data.json, opens the screen named by -Dscreen, lets its requests finish and prints
 * what it shows. -Dtap=<id name> (-Drow=<n>, default 1) taps that view and opens the screen the tap
 * starts. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        JSONObject students = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/school_data.json")), StandardCharsets.UTF_8)).getJSONObject("students");
        String studentSessionId = students.keys().next();
        FakeSchoolServer.signIn(studentSessionId, students.getJSONObject(studentSessionId).getString("sessionId"));

        Activity screen = show(new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.ixvavo.school." + System.getProperty("screen"))));
        String tap = System.getProperty("tap");
        if (tap != null) {
            List<View> views = new ArrayList<>();
            find(screen.getWindow().getDecorView(), screen.getResources().getIdentifier(tap, "id", screen.getPackageName()), views);
            View view = views.get(Integer.parseInt(System.getProperty("row", "1")) - 1);
            System.out.println("\n== tap " + tap + " (\"" + (view instanceof TextView ? ((TextView) view).getText() : "") + "\")");
            int toasts = ShadowToast.shownToastCount();
            view.performClick();
            settle();
            Intent next = report(screen, toasts);
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(screen.getPackageName())) {
                show(next);
            }
        }
    }

    /** Starts the screen, prints its views once its requests are done, and what it toasted and started. */
    private static Activity show(Intent intent) throws Exception {
        System.out.println("\n== " + intent.getComponent().getShortClassName());
        int toasts = ShadowToast.shownToastCount();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        print(screen.getWindow().getDecorView(), "");
        report(screen, toasts);
        return screen;
    }

    /** Lets every request finish: no call in flight and nothing left to run, for half a second. */
    private static void settle() throws InterruptedException {
        int[] quiet = {0};
        FakeSchoolServer.waitFor(() -> {
            quiet[0] = FakeSchoolServer.answered() ? quiet[0] + 1 : 0;
            return quiet[0] >= 25;
        });
    }

    /** Prints the latest toast if any was shown since the count given, and the screens started; returns the first started. */
    private static Intent report(Activity screen, int toastsBefore) {
        if (ShadowToast.shownToastCount() > toastsBefore) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent first = null;
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            System.out.println("starts: " + (started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction() + " " + started.getDataString()));
            first = first == null ? started : first;
        }
        return first;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println(indent + id + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (view instanceof RecyclerView) {
                    System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + " row " + (i + 1) + ":");
                }
                print(group.getChildAt(i), view instanceof RecyclerView ? indent + "  " : indent);
            }
        }
    }

    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
