package com.veldarix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: starts the server replacement on 127.0.0.1, points the client at it, launches the launcher activity through the manifest and the real application under
 * Robolectric, then reads lines from standard input and, after each, prints the current activity
 * and its visible views. Lines: tap ID|TEXT, type ID TEXT, back, menu ID, show, quit.
 * Not a test: surefire does not pick it up; run it with exec:java (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;

    @Test
    public void session() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] word = line.trim().split("\\s+", 3);
            try {
                switch (word[0]) {
                    case "tap": find(line.trim().substring(3).trim()).performClick(); break;
                    case "type": ((TextView) find(word[1])).setText(word.length > 2 ? word[2] : ""); break;
                    case "back": current().onBackPressed(); break;
                    case "menu": shadowOf(current()).clickMenuItem(id(word[1])); break;
                    case "show": case "": break;
                    case "quit": return;
                    default: System.out.println("lines: tap ID|TEXT, type ID TEXT, back, menu ID, show, quit");
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Runs the main looper until the app is quiet, following started and finished activities. */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                i = 0;
            } else if (current().isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
            }
            Thread.sleep(25);
        }
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    private View find(String idOrText) {
        View view = root().findViewById(id(idOrText));
        if (view == null) view = byText(root(), idOrText);
        if (view == null) throw new IllegalArgumentException("no view " + idOrText);
        return view;
    }

    private View byText(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void show() {
        System.out.println("== " + current().getClass().getSimpleName()
                + (root() != current().getWindow().getDecorView() ? " (dialog)" : ""));
        print(root());
        System.out.flush();
    }

    private void print(View view) {
        if (!view.isShown()) return;
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println("  " + name + "  " + view.getClass().getSimpleName() + (text.isEmpty() ? "" : "  \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
