package com.veldarix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Drives the app as a user would, under Robolectric: follows the activities it starts and finishes,
 * finds views by id name or text, and prints the screen.
 */
class Driver {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /** Activity intents the app started for other apps (no component here: a chooser, a viewer), oldest first. */
    final List<Intent> outside = new ArrayList<>();
    /** Each permission request of a screen, oldest first, with the screen that made it; none once the user answered it (allow). */
    private final Map<ShadowActivity.PermissionsRequest, Activity> asked = new LinkedHashMap<>();
    /** How many of the toasts shown show has printed. */
    private int toasts;
    /** How many of the intents to other apps show has printed (a permission or screen-capture prompt as "asks:"). */
    private int handedOn;
    /** The screen-capture consent (Android's own prompt for a MediaProjection) the app asked for and has had no answer to, or null. */
    private Intent capture;
    /** The app's services Android runs, by component, and the starts it has handled. */
    private final Map<ComponentName, ServiceController<Service>> services = new HashMap<>();
    private final Set<Intent> handled = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Launches the launcher activity, as the home screen would. */
    Driver() throws Exception {
        decoder();
        binds();
        sharer();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    /**
     * The platform decoder's part, which Robolectric's player lacks: what the app hands the player (a file's descriptor,
     * a path or Uri, a raw resource) plays as long as its WAV header says; other media stay unknown to the player.
     */
    private void decoder() {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            ByteBuffer head = ByteBuffer.allocate(4096);
            try {
                new FileInputStream(fd).getChannel().read(head, offset); // leaves the descriptor where the app has it
            } catch (IOException e) {
                // unreadable: no header
            }
            return "wav " + wavMillis(head.flip()) + " ms, " + fd + "@" + offset;
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = ReflectionHelpers.getField(source, "dataSource");
            try (InputStream in = name.startsWith("wav ") ? null
                    : app.getContentResolver().openInputStream(name.startsWith("/") ? Uri.fromFile(new File(name)) : Uri.parse(name))) {
                Integer millis = in == null ? Integer.valueOf(name.split(" ")[1]) : wavMillis(ByteBuffer.wrap(in.readNBytes(4096)));
                return millis == null ? null : new ShadowMediaPlayer.MediaInfo(millis, 0);
            } catch (Exception e) {
                return null; // no WAV file or resource here: unknown to the player, as before
            }
        });
    }

    /** A phone's app that takes shared files (Android's share target of any type), so what the app shares opens Android's chooser. */
    private void sharer() throws Exception {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Share");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "*/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, send);
    }

    /**
     * Android's part when the app binds one of its services (from any thread): on the main thread it creates the service if not
     * running (BIND_AUTO_CREATE) and hands its own binder (onBind) to the app's connection; Robolectric, told the service is not
     * its to bind, hands no binder of its own (its bindService then says false, which the app does not read).
     */
    private void binds() {
        ReflectionHelpers.setField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "serviceConnectionDataForIntent", new HashMap<Intent.FilterComparison, Object>() {
            @Override
            public Object getOrDefault(Object bound, Object otherwise) {
                Intent intent = ((Intent.FilterComparison) bound).getIntent();
                ComponentName name = intent.getComponent();
                if (name != null && app.getPackageName().equals(name.getPackageName())) {
                    List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections(); // the one binding is the last
                    ServiceConnection connection = connections.get(connections.size() - 1);
                    shadowOf(app).declareComponentUnbindable(name);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        services(); // a start the app asked for before the bind comes first
                        connection.onServiceConnected(name, service(intent).onBind(intent));
                    });
                }
                return otherwise;
            }
        });
    }

    /** The app's service the intent names, created (onCreate) as Android does when it is first started or bound; null for another app's. */
    private Service service(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null || !app.getPackageName().equals(name.getPackageName())) return null;
        if (!services.containsKey(name)) services.put(name, ServiceController.of((Service) Shadow.newInstanceOf(name.getClassName()), intent).create());
        return services.get(name).get();
    }

    /** The length in milliseconds of the WAV whose start is in the buffer (its data bytes over its bytes a second), or null if it is none. */
    private static Integer wavMillis(ByteBuffer wav) {
        wav.order(ByteOrder.LITTLE_ENDIAN);
        if (wav.limit() < 12 || wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) return null; // "RIFF", "WAVE"
        long byteRate = 0;
        for (int at = 12; at >= 12 && at + 8 <= wav.limit(); at += 8 + (wav.getInt(at + 4) + 1 & ~1)) {
            if (wav.getInt(at) == 0x20746d66 && at + 20 <= wav.limit()) byteRate = wav.getInt(at + 16); // "fmt "
            if (wav.getInt(at) == 0x61746164 && byteRate > 0) return (int) (wav.getInt(at + 4) * 1000L / byteRate); // "data"
        }
        return null;
    }

    /** From the launcher, past the welcome slider, through the login form. */
    static Driver signIn(String user, String password) throws Exception {
        Driver app = new Driver();
        if (app.current().getClass().getSimpleName().equals("WelcomeStreamsActivity")) app.tap("btn_next");
        app.logIn(user, password);
        return app;
    }

    /** On the sign-in screen: the user name and password typed, then Sign in. */
    void logIn(String user, String password) throws Exception {
        type("username", user);
        type("password", password);
        tap("login");
    }

    /** Settings' Sign out, then Confirm; returns whether the sign-in screen shows. */
    boolean signOut() throws Exception {
        menu("menu_settings");
        tap(current().getString(com.veldarix.mobile.streams.R.string.label_sign_out));
        tap("Confirm");
        return await("MainActivity");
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
        tap(scrollTo(idOrText));
    }

    /** A finger held on the view past Android's long-press time, then lifted (a row's long press selects it). */
    void hold(String idOrText) throws Exception {
        touch(scrollTo(idOrText), ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** A finger's tap on the view, as on one found in a row (a grid's option has neither an id of its own nor a text). */
    void tap(View view) throws Exception {
        touch(view, 0);
    }

    private void touch(View view, long held) throws Exception {
        if (!onPage(view)) throw new IllegalStateException("not shown: " + view);
        if (view.getWidth() == 0 || view.getHeight() == 0) throw new IllegalStateException("no room to touch: " + view);
        View touched = view;
        // as on a device, a finger's down goes to the view, then (not taken) to each ancestor's onTouchEvent in turn, or picks the
        // list row it is in; its up goes the same way to the one that took the down while its window is still there (a clickable one clicks on it)
        // the down first puts the window in touch mode, as Android's input stage does (ViewRootImpl.processPointerEvent): a list then
        // keeps no selected row, so a change of its data (a group opened or closed) leaves it where it was scrolled to
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(view, "getViewRootImpl"), "ensureTouchMode", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        long at = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        boolean taken = view.dispatchTouchEvent(down);
        while (!taken && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) taken = (view = (View) view.getParent()).onTouchEvent(down);
        if (!taken && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int row = list.getPositionForView(view);
            list.performItemClick(view, row, list.getItemIdAtPosition(row));
        } else if (taken && view.isAttachedToWindow()) {
            // a view removed under the held finger (a list's refresh lays its rows out anew) has its touch cancelled by its parent, as on a device
            boolean[] removed = {false};
            View.OnAttachStateChangeListener removal = new View.OnAttachStateChangeListener() {
                @Override public void onViewAttachedToWindow(View attached) { }
                @Override public void onViewDetachedFromWindow(View detached) { removed[0] = true; }
            };
            view.addOnAttachStateChangeListener(removal);
            if (held > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
            view.removeOnAttachStateChangeListener(removal);
            MotionEvent up = MotionEvent.obtain(at, at + Math.max(50, held), removed[0] ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            if (view == touched) view.dispatchTouchEvent(up);
            else view.onTouchEvent(up);
        }
        settle();
    }

    /**
     * Picks the item of the screen's own options menu (the one it made when first drawn, else made now, as Android
     * does when it first opens), prepared as Android prepares it when it opens; a hidden item can't be picked.
     */
    void menu(String id) throws Exception {
        Activity screen = current();
        Menu menu = shadowOf(screen).getOptionsMenu();
        if (menu == null) screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu = new MenuBuilder(screen));
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = menu.findItem(id(id));
        if (item == null || !item.isVisible()) throw new IllegalArgumentException("no menu item " + id);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        settle();
    }

    /** Back, as Android's key does: closes a shown popup or dialog, else an open action mode (the selection bar), else goes to the screen in front. */
    void back() throws Exception {
        Dialog dialog = dialog();
        ActionMode bar = ReflectionHelpers.getField(current().getWindow().getDecorView(), "mPrimaryActionMode"); // the window's, which the key finishes first (DecorView.superDispatchKeyEvent)
        if (popup() != null) popup().dismiss();
        else if (dialog != null) dialog.onBackPressed();
        else if (bar != null) bar.finish();
        else current().onBackPressed();
        settle();
    }

    /** The user answers Allow to the oldest request of the screen in front not yet answered, as Android shows them one at a time; Android grants it and tells the screen. */
    void allow() throws Exception {
        if (capture != null) {
            // "Start now" on Android's screen-capture prompt: the screen that asked gets RESULT_OK and the prompt's result data
            shadowOf(current()).receiveResult(capture, Activity.RESULT_OK, new Intent());
            capture = null;
            settle();
            return;
        }
        List<ShadowActivity.PermissionsRequest> waiting = waiting();
        if (waiting.isEmpty()) throw new IllegalStateException("no permission asked");
        ShadowActivity.PermissionsRequest request = waiting.get(0);
        asked.put(request, null);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        settle();
    }

    /** Notes the screen's last permission request (Robolectric keeps only that one); the requests of the screen in front not yet answered, oldest first. */
    private List<ShadowActivity.PermissionsRequest> waiting() {
        ShadowActivity.PermissionsRequest last = shadowOf(current()).getLastRequestedPermission();
        if (last != null && !asked.containsKey(last)) asked.put(last, current());
        return asked.keySet().stream().filter(request -> asked.get(request) == current()).collect(Collectors.toList());
    }

    /**
     * Enters the text in place of the field's own as the keyboard does (so, as a typed key, it clears the field's error unless
     * the app sets it again); a search box (SearchView) is typed in its field; then, where the field's key is search (as the
     * keyboard reads it: a one-line field with that action), the keyboard's search key submits it; the screen then settles,
     * as it draws while a user types (a view the text shows is laid out before the next tap).
     */
    void type(String id, String text) throws Exception {
        View view = find(id);
        TextView field = (TextView) (view instanceof SearchView ? textView(view, shown -> true) : view);
        field.getEditableText().replace(0, field.length(), text);
        EditorInfo key = new EditorInfo();
        field.onCreateInputConnection(key);
        if ((key.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) == EditorInfo.IME_ACTION_SEARCH) field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    Activity current() {
        return stack.peek().get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        inFront(intent.getComponent());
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
            frame(root());
            waiting();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                open(next);
                i = 0;
            } else if (next != null) {
                outside.add(next);
                if (next.filterEquals(app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent())) capture = next;
            } else if (current().isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                inFront(current().getComponentName());
                handBack(done.pause().stop().destroy().get(), stack.peek().restart().get());
                stack.peek().resume();
            } else {
                // as Android does, a screen below the one in front that has finished is destroyed (a sign-out finishes them all)
                for (ActivityController<? extends Activity> below : new ArrayList<>(stack)) {
                    if (below != stack.peek() && below.get().isFinishing()) stack.remove(below.destroy());
                }
            }
            services();
            Thread.sleep(25);
        }
    }

    /** Android's part for the app's services: runs each start (onStartCommand, created first if not running) and destroys one stopped (stopService, stopSelf). */
    private void services() {
        List<Intent> starts;
        // the app may start a service from its socket threads while this reads Robolectric's list of starts, which it walks unlocked
        synchronized (ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "startedServices")) {
            starts = shadowOf(app).getAllStartedServices();
        }
        for (Intent started : starts) {
            if (handled.add(started) && service(started) != null) services.get(started.getComponent()).withIntent(started).startCommand(0, handled.size());
        }
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<Service> service = services.remove(stopped.getComponent());
            if (service != null) service.destroy();
        }
        services.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
    }

    /** A drawn frame's part, which Robolectric's windows lack: each view under view takes its scroll step (a pager's page turn ends so). */
    private static void frame(View view) {
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) frame(((ViewGroup) view).getChildAt(i));
    }

    /** ActivityManager's running task, as Android reports it: the app's, with the screen in front (the one starting, or the one a finish uncovers) on top. */
    private void inFront(ComponentName screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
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

    /** The phone's mobile data loses its connection (its radio still there, as is the unconnected Wi-Fi), or gets it back. */
    void network(boolean connected) {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = network.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(mobile).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** The app's id of that name, else Android's own (a picker's toggle_mode, input_hour, input_minute, a dialog's button1). */
    int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    private View root() {
        if (popup() != null) return popup().getContentView();
        Dialog dialog = dialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    /** The newest dialog still showing (one shown after it may be gone: a progress dialog over a list's options), or null. */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The popup window shown last (a popup menu's list, the selection bar's overflow), if it still shows and takes the focus (not a text's handle), else null. */
    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.isFocusable() ? popup : null;
    }

    /** The view lookup finds, else any with that id (a hidden copy, which is not touched). */
    View find(String idOrText) {
        View view = lookup(idOrText);
        if (view == null) view = root().findViewById(id(idOrText));
        if (view == null) throw new IllegalArgumentException("no view " + idOrText);
        return view;
    }

    /** The first view with that id on the page in front (not a hidden copy, nor one on a pager's other page), else by its text, or null. */
    private View lookup(String idOrText) {
        View view = shown(root(), id(idOrText));
        return view != null ? view : byText(root(), idOrText);
    }

    /** Whether the view shows on the page in front: shown, with its middle within the window's width (a pager's other page lies to the side; below it, a finger scrolls to it). */
    private static boolean onPage(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && at[0] + view.getWidth() / 2 >= 0 && at[0] + view.getWidth() / 2 < view.getRootView().getWidth();
    }

    /** The first view under view with that id on the page in front, or null. */
    private static View shown(View view, int id) {
        if (view.getId() == id && onPage(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** The view with that id or text; as the user's finger does, scrolls the lists on the page in front a page at a time, down, then up, until it shows. */
    View scrollTo(String idOrText) {
        for (int direction : new int[] {1, -1}) {
            for (int page = 0; page < 100 && lookup(idOrText) == null; page++) {
                View list = list(root(), direction);
                if (list == null) break;
                if (list instanceof AbsListView) ((AbsListView) list).scrollListBy(direction * list.getHeight());
                else list.scrollBy(0, direction * list.getHeight());
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return find(idOrText);
    }

    /** The first list on the page in front (of rows laid out as they come into view) under view that can scroll that way, or null. */
    private static View list(View view, int direction) {
        if (!view.isShown()) return null;
        if ((view instanceof AbsListView || view instanceof RecyclerView) && view.canScrollVertically(direction) && onPage(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = list(((ViewGroup) view).getChildAt(i), direction);
            if (found != null) return found;
        }
        return null;
    }

    private static View byText(View view, String text) {
        View shown = clickable(view, text);
        if (shown == null) shown = textView(view, text::contentEquals);
        return shown != null ? shown : tab(view, text);
    }

    /** The first clickable text view on the page in front under view showing that text (a dialog's button, not its title of the same text), or null. */
    private static View clickable(View view, String text) {
        if (view.isClickable() && view instanceof TextView && text.contentEquals(((TextView) view).getText()) && onPage(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The first tab on the page in front under view with that name (its text, also where the tab shows only an icon, as Home's do), or
     * view so described (a button showing only an icon, as the selection bar's "More options"), or null.
     */
    private static View tab(View view, String name) {
        if (view instanceof TabLayout.TabView && name.contentEquals(String.valueOf(((TabLayout.TabView) view).getTab().getText())) && onPage(view)) return view;
        if (name.equals(String.valueOf(view.getContentDescription())) && onPage(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tab(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    /** The first text view on the page in front under view whose text contains the text, or null. */
    static View partView(View view, String text) {
        return textView(view, shown -> shown.toString().contains(text));
    }

    /** Whether a text view on the page in front under view contains the text. */
    static boolean showsPart(View view, String text) {
        return partView(view, text) != null;
    }

    private static View textView(View view, Predicate<CharSequence> match) {
        if (view instanceof TextView && match.test(((TextView) view).getText()) && onPage(view)) return view;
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
                + (popup() != null ? " (popup)" : root() != current().getWindow().getDecorView() ? " (dialog)" : ""));
        print(root());
        for (ShadowActivity.PermissionsRequest request : waiting()) System.out.println("  asks: " + String.join(", ", request.requestedPermissions));
        if (capture != null) System.out.println("  asks: screen capture");
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (Toast toast : shown.subList(toasts, shown.size())) System.out.println("  toast: \"" + toastText(toast) + "\"");
        toasts = shown.size();
        for (Intent sent : outside.subList(handedOn, outside.size())) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(sent.getAction()) || sent.filterEquals(app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent())) continue; // "asks:"
            Intent shared = sent.getParcelableExtra(Intent.EXTRA_INTENT) != null ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent; // a chooser's
            System.out.println("  to another app: " + sent.getAction() + (shared != sent ? " " + shared.getAction() : "") + " "
                    + (shared.getData() != null ? shared.getData() : shared.getParcelableExtra(Intent.EXTRA_STREAM)));
        }
        handedOn = outside.size();
        System.out.flush();
    }

    /** The text a toast shows: its own, or the first of its own view (a custom toast, as the app's download notice). */
    private static CharSequence toastText(Toast toast) {
        CharSequence text = ReflectionHelpers.getField(shadowOf(toast), "text");
        for (View view = toast.getView(); text == null && view != null; view = view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : null) {
            if (view instanceof TextView) text = ((TextView) view).getText();
        }
        return text;
    }

    private void print(View view) {
        if (!view.isShown()) return;
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : "";
        // a tab of its own view (Home's icons) shows its name, which tap takes, in place of its icon's id; a view with no text its description
        TabLayout.Tab tab = view instanceof TabLayout.TabView && ((TabLayout.TabView) view).getTab().getCustomView() != null ? ((TabLayout.TabView) view).getTab() : null;
        if (view.getParent() instanceof View && ((View) view.getParent()).getParent() instanceof TabLayout.TabView) name = "";
        String text = String.valueOf(tab != null ? tab.getText() : view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription() != null ? view.getContentDescription() : "");
        // an empty field shows its hint, as a picker's hour does while it has the focus (its value is then the hint)
        String hint = text.isEmpty() && view instanceof TextView && ((TextView) view).getHint() != null ? ((TextView) view).getHint().toString() : "";
        CharSequence error = view instanceof TextView ? ((TextView) view).getError() : null;
        if ((!name.isEmpty() || !text.isEmpty() || !hint.isEmpty()) && onPage(view)) {
            System.out.println("  " + name + "  " + view.getClass().getSimpleName() + (text.isEmpty() ? "" : "  \"" + text + "\"")
                    + (hint.isEmpty() ? "" : "  hint \"" + hint + "\"") + (error == null ? "" : "  error: \"" + error + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The device's part, for every test and the start (robolectric.properties): the Play services app is installed and up to date. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesInstalled {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
