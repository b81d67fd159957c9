package com.veldarix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Drives the app as a user would, under Robolectric: follows the activities it starts and finishes,
 * finds views by id name or text, and prints the screen.
 */
class Driver {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /** Activity intents the app started for other apps (no component here: a chooser, a viewer), oldest first. */
    final List<Intent> outside = new ArrayList<>();

    /** Launches the launcher activity, as the home screen would. */
    Driver() throws Exception {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    /** From the launcher, past the welcome slider, through the login form. */
    static Driver signIn(String user, String password) throws Exception {
        Driver app = new Driver();
        if (app.current().getClass().getSimpleName().equals("WelcomeStreamsActivity")) app.tap("btn_next");
        app.type("username", user);
        app.type("password", password);
        app.tap("login");
        return app;
    }

    /** Opens the 1:1 chat with the user as a tap on the contact does (ContactsAdapater.buddyOnClick); returns whether it shows. */
    boolean openChat(long sid, String user) throws Exception {
        current().startActivity(new Intent(current(), com.veldarix.mobile.uiactivity.chat.StreamsActivity.class)
                .putExtra("sid", "" + sid).putExtra("tname", user).putExtra("direct", true));
        settle();
        return await("StreamsActivity");
    }

    /** Settles until the named activity is in front, for at most 20 seconds; returns whether it is. */
    boolean await(String activity) throws Exception {
        return until(() -> current().getClass().getSimpleName().equals(activity));
    }

    /** Settles until the condition holds, for at most 20 seconds; returns whether it does. */
    boolean until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; settle()) {
            if (condition.call()) return true;
        }
        return condition.call();
    }

    void tap(String idOrText) throws Exception {
        View view = find(idOrText);
        // as on a device, a touch on a view that takes no clicks goes to the nearest ancestor that does, or picks the list row it is in
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int row = list.getPositionForView(view);
            list.performItemClick(view, row, list.getItemIdAtPosition(row));
        } else {
            view.performClick();
        }
        settle();
    }

    /** Back, as Android's key does: closes a shown dialog, else goes to the screen in front. */
    void back() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else current().onBackPressed();
        settle();
    }

    /** The user answers Allow to what the screen in front last asked for; Android grants it and tells the screen. */
    void allow() throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
        if (asked == null) throw new IllegalStateException("no permission asked");
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        settle();
    }

    void type(String id, String text) {
        ((TextView) find(id)).setText(text);
    }

    Activity current() {
        return stack.peek().get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /**
     * Runs the main looper until the app is quiet, following started and finished activities; the app's
     * clock moves on with the time waited, so its delayed tasks (reconnects, timers) run as on a device.
     */
    void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                i = 0;
            } else if (next != null) {
                outside.add(next);
            } else if (current().isFinishing() && stack.size() > 1) {
                Activity done = stack.pop().pause().stop().destroy().get();
                handBack(done, stack.peek().restart().get());
                stack.peek().resume();
            }
            Thread.sleep(25);
        }
    }

    /** As Android does: the result of a screen started for one goes back to the screen that started it, with its request code. */
    private static void handBack(Activity done, Activity opener) {
        Map<Intent.FilterComparison, ?> started = ReflectionHelpers.getField(Shadow.extract(ReflectionHelpers.getField(opener, "mInstrumentation")), "intentRequestCodeMap");
        Object asked = started.get(new Intent.FilterComparison(done.getIntent()));
        int code = asked == null ? -1 : ReflectionHelpers.getField(asked, "requestCode");
        if (code >= 0) {
            shadowOf(opener).internalCallDispatchActivityResult(ReflectionHelpers.getField(asked, "target"), code,
                    shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
    }

    /** The user leaves the app (Home) and comes back to it: the system hides the app's UI, then starts the front screen again. */
    void leaveAndReturn() throws Exception {
        stack.peek().pause().stop();
        current().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        stack.peek().restart().resume();
        settle();
    }

    int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    View find(String idOrText) {
        View view = root().findViewById(id(idOrText));
        if (view == null) view = byText(root(), idOrText);
        if (view == null) throw new IllegalArgumentException("no view " + idOrText);
        return view;
    }

    private static View byText(View view, String text) {
        return textView(view, shown -> text.contentEquals(shown));
    }

    /** The first shown text view under view whose text contains the text, or null. */
    static View partView(View view, String text) {
        return textView(view, shown -> shown.toString().contains(text));
    }

    /** Whether a shown text view under view contains the text. */
    static boolean showsPart(View view, String text) {
        return partView(view, text) != null;
    }

    private static View textView(View view, Predicate<CharSequence> match) {
        if (view.isShown() && view instanceof TextView && match.test(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    void show() {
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
