package com.norlara.yiqikan.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.android.thinkive.framework.network.http.HttpService;
import com.easemob.chat.EMChatManager;
import com.baidu.mapapi.SDKInitializer;
import com.norlara.yiqikan.glass.contactslite.ContactsLiteMidSrcContentProvider;
import glasses.Glasses;
import glasses.GlassesFiles;
import glasses.GlassesTcp;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone around the app under Robolectric (the host's part, no more): it launches the
 * manifest's launcher activity, stacks the activities the app starts and delivers their results,
 * keeps requests for things outside the app until {@link #reply}, sets the device state, and runs
 * the start's commands ({@link #run}). Use it on the test's (main) thread.
 */
public class Phone {
    public static final int BACKEND_PORT = 32855;
    private static final int RESUMED = 0, PAUSED = 1, STOPPED = 2;

    /** An activity on the stack. */
    private static final class Entry {
        final ActivityController<? extends Activity> c;
        final Activity a;
        int state = RESUMED;
        Entry caller;                 // who started it for a result, with requestCode
        int requestCode = -1;
        Intent outside;               // its request to something outside the app, until reply
        int outsideCode = -1;
        final List<Object[]> results = new ArrayList<>();   // {requestCode, resultCode, data}

        Entry(ActivityController<? extends Activity> c) { this.c = c; this.a = c.get(); }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<Intent, Context> senders = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Set<Activity> killed = Collections.newSetFromMap(new IdentityHashMap<>());   // by restart
    private boolean mobile = true;
    private String ssid, ip = "192.168.1.100";
    private int toastsSeen;
    private final List<String> crashes = new ArrayList<>();   // background threads that died, until shown
    private final MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    private ContactsProvider contacts;
    private long lastStep = System.nanoTime();
    private static Backend backend;   // the one this JVM's startServices started
    /** Real milliseconds that every command lets the app run after acting. */
    public long settleMs = 200;

    /** The device: servers up, mobile network on, storage mounted, the manifest's permissions granted. */
    public Phone() {
        startServices();
        // as a phone's window manager: each window at the size it asks for, its frame kept inside the
        // display (else Robolectric puts it at its x, y: DialogUtil's y = the display height is off screen)
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        Glasses.reset();   // the glasses nearby, powered on (Start and PhoneCase shadow BluetoothDevice with Glasses.Radio)
        // the phone makes the manifest's providers when the app starts; Robolectric leaves it to us
        Robolectric.setupContentProvider(ContactsLiteMidSrcContentProvider.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (perms != null) shadowOf(app).grantPermissions(perms);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        applyNetwork();
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                senders.put(intent, who);   // who started it: an activity, or another context
                return null;
            }
        });
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            synchronized (crashes) {
                crashes.add("crash in thread " + t.getName() + ": " + e);
            }
        });
    }

    /**
     * The servers on loopback, once per JVM (a system property is seen by every sandbox). When
     * another run on this machine holds 127.0.0.1:32855, this JVM's backend listens on a free port
     * and a ProxySelector routes the app's requests for 127.0.0.1:32855 to it.
     */
    private static synchronized void startServices() {
        if (System.getProperty("harness.backend") != null) return;
        try {
            backend = Backend.start(BACKEND_PORT);
        } catch (IllegalStateException busy) {
            backend = Backend.start(0);
            Proxy route = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", backend.port()));
            ProxySelector others = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    boolean app = "127.0.0.1".equals(uri.getHost()) && uri.getPort() == BACKEND_PORT;
                    return app ? List.of(route) : others.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress at, IOException e) {
                    others.connectFailed(uri, at, e);
                }
            });
        }
        // The glasses' Wi-Fi file server and TCP 3456 peer (192.168.x.x routed to them).
        GlassesFiles.start();
        GlassesTcp.start();
        System.setProperty("harness.backend", String.valueOf(backend.port()));
    }

    // ---- the app's activities -------------------------------------------------------------

    /** Launches the manifest's MAIN/LAUNCHER activity and lets it run briefly. */
    public Phone start() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        launch(main.setClassName(app, found.get(0).activityInfo.name), -1, null);
        settle(settleMs);
        return this;
    }

    /** Kills the app's activities and starts it again (static state and the Application stay). */
    public Phone restart() {
        for (Entry e : stack) killed.add(e.a);
        close();
        ShadowDialog.reset();
        return start();
    }

    /**
     * Kills the app's process and starts it anew: the app's data stay; the Application's state, the
     * app's singletons and the chat stand-in's memory start anew, and the Application is created again.
     */
    public Phone restartCold() {
        for (Entry e : stack) killed.add(e.a);
        close();
        ShadowDialog.reset();
        try {
            PhoneCase.endProcess();
            ReflectionHelpers.setField(HttpService.getInstance(), "requestQueue", null);
            Application fresh = ReflectionHelpers.callConstructor(app.getClass());
            for (Class<?> c = app.getClass(); c != Application.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    f.set(app, f.get(fresh));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // the killed process's work queued on the main looper goes with it: the app's runnables and handlers
        List<Message> queued = new ArrayList<>();
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) queued.add(m);
        for (Message m : queued) {
            if (m.getTarget() == null) continue;
            if (m.getCallback() != null && APP_CODE.matcher(m.getCallback().getClass().getName()).lookingAt()) m.getTarget().removeCallbacks(m.getCallback());
            else if (APP_CODE.matcher(m.getTarget().getClass().getName()).lookingAt()) m.getTarget().removeCallbacksAndMessages(null);
        }
        ReflectionHelpers.<List<?>>getField(app, "mActivityLifecycleCallbacks").clear();
        app.onCreate();
        return start();
    }

    private static final Pattern APP_CODE = Pattern.compile("com\\.norlara\\.|cn\\.solvodor\\.");

    /** Destroys every activity, top first. */
    public void close() {
        drain();
        while (!stack.isEmpty()) destroy(top());
    }

    /** The foreground activity, or null when the app has none left. */
    public Activity activity() {
        return stack.isEmpty() ? null : top().a;
    }

    /** The foreground activity's request to something outside the app, waiting for reply, or null. */
    public Intent pending() {
        return stack.isEmpty() ? null : top().outside;
    }

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The activity starts the app made (from activities, fragments or other contexts), oldest first. */
    private List<IntentForResult> drain() {
        List<IntentForResult> started = new ArrayList<>();
        try {
            Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
            next.setAccessible(true);
            Object si = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            for (Object s; (s = next.invoke(si)) != null; ) started.add(0, (IntentForResult) s);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the plain log is emptied one by one: a clear would drop a start that a background thread
        // (the launcher's) logs in the meantime
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return started;
    }

    /** Takes the starts and finishes the app made, as the phone would. */
    private void pump() {
        Entry top = top();
        for (IntentForResult s : drain()) {
            Context who = senders.remove(s.intent);
            if (killed.contains(who)) continue;   // a thread of an activity that restart killed
            Entry from = top;
            for (Entry e : stack) if (e.a == who) from = e;
            launch(s.intent, s.requestCode, from);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = i < stack.size() ? stack.get(i) : null;
            if (e == null || !e.a.isFinishing()) continue;
            boolean wasTop = e == top();
            background(e, false);
            if (e.caller != null && stack.contains(e.caller)) {
                e.caller.results.add(new Object[] {e.requestCode, shadowOf(e.a).getResultCode(), shadowOf(e.a).getResultIntent()});
            }
            stack.remove(e);
            if (wasTop && top() != null && top().outside == null) front(top(), null);
            destroy(e);
        }
        if (top() != null && top().outside == null && top().state != RESUMED) front(top(), null);
    }

    private void launch(Intent intent, int requestCode, Entry from) {
        ComponentName cn = intent.getComponent();
        ResolveInfo ri = cn == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (ri != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            if (from == null) return;   // no activity to answer: the request goes nowhere
            from.outside = intent;
            from.outsideCode = requestCode;
            background(from, true);
            return;
        }
        int mode, flags = intent.getFlags();
        Class<? extends Activity> cls;
        try {
            mode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("activity not in the app: " + cn.getClassName(), e);
        }
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) close();
        Entry same = null;
        for (Entry e : stack) if (e.a.getClass() == cls && !e.a.isFinishing()) same = e;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (same != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode >= ActivityInfo.LAUNCH_SINGLE_TASK)) {
            while (top() != same) destroy(top());
            if (singleTop || mode >= ActivityInfo.LAUNCH_SINGLE_TASK) {
                front(same, intent);
                return;
            }
            destroy(same);
        } else if (same != null && same == top() && singleTop) {
            front(same, intent);
            return;
        }
        Entry below = top();
        if (below != null) background(below, false);
        Entry e = new Entry(Robolectric.buildActivity(cls, intent));
        if (requestCode >= 0 && from != null) {
            e.caller = from;
            e.requestCode = requestCode;
            shadowOf(e.a).setCallingActivity(from.a.getComponentName());
        }
        stack.add(e);
        e.c.create();
        if (e.a.isFinishing()) e.state = STOPPED;   // finished in onCreate: straight to onDestroy
        else e.c.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
        if (below != null && !e.a.getWindow().isFloating()) background(below, true);
    }

    private static void background(Entry e, boolean stop) {
        if (e.state == RESUMED) e.c.pause();
        if (stop && e.state != STOPPED) e.c.stop();
        e.state = Math.max(e.state, stop ? STOPPED : PAUSED);
    }

    /** Brings an activity to the front: onNewIntent (when given), then its results, then onResume. */
    private static void front(Entry e, Intent newIntent) {
        if (newIntent != null) background(e, false);
        if (e.state == STOPPED) e.c.restart();
        if (newIntent != null) e.c.newIntent(newIntent);
        for (Object[] r : e.results) shadowOf(e.a).callOnActivityResult((int) r[0], (int) r[1], (Intent) r[2]);
        e.results.clear();
        if (e.state != RESUMED) e.c.resume().windowFocusChanged(true);
        e.state = RESUMED;
    }

    /** Stops and destroys an activity and closes its windows (its dialogs leak as on a phone). */
    private void destroy(Entry e) {
        background(e, true);
        stack.remove(e);
        e.c.destroy();
        WindowManagerGlobal.getInstance().closeAll(e.a.getActivityToken(), e.a.getClass().getName(), "Activity");
        ShadowLooper.idleMainLooper();
    }

    // ---- time ------------------------------------------------------------------------------

    /** Runs the main looper with its clock moving as real time does, then takes starts and finishes. */
    private void step() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - lastStep)));
        lastStep = now;
        pump();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the app and its background work run for ms milliseconds of real time. */
    public void settle(long ms) {
        until(() -> false, ms);
    }

    /** Lets the app run until the condition holds, at most ms; returns the condition. */
    public boolean until(BooleanSupplier done, long ms) {
        long end = System.nanoTime() + ms * 1_000_000L;
        for (step(); !done.getAsBoolean(); step()) {
            if (System.nanoTime() >= end) return false;
            sleep(10);
        }
        return true;
    }

    /** Sleeps in real time (Robolectric's SystemClock.sleep only moves the app's clock). */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run until the foreground activity has this simple class name, at most ms. */
    public boolean waitFor(String activity, long ms) {
        return until(() -> activity() != null && activity().getClass().getSimpleName().equals(activity), ms);
    }

    // ---- windows and views -----------------------------------------------------------------

    /** The foreground activity's shown windows, bottom first: its own, then its dialogs and popups. */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        View decor = stack.isEmpty() ? null : top().a.getWindow().peekDecorView();
        if (decor == null || pending() != null) return out;
        Set<Object> tokens = new HashSet<>(Arrays.asList(params(decor).token, decor.getWindowToken()));
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w != decor && !tokens.contains(params(w).token)) continue;
            tokens.add(w.getWindowToken());
            if (w.getVisibility() == View.VISIBLE && w.isAttachedToWindow()) out.add(w);
        }
        return out;
    }

    private static WindowManager.LayoutParams params(View root) {
        ViewGroup.LayoutParams p = root.getLayoutParams();
        return p instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) p : new WindowManager.LayoutParams();
    }

    private String windowName(View w) {
        if (w == activity().getWindow().peekDecorView()) return activity().getClass().getSimpleName();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow() != null && d.getWindow().peekDecorView() == w) return "dialog " + d.getClass().getSimpleName();
        }
        return w.getClass().getSimpleName().contains("Popup") ? "popup" : "window";
    }

    /** The resource entry name of a view's id, or null. */
    public static String idName(View v) {
        try {
            return (v.getId() >>> 24) == 0 ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The shown children of a view group; of a pager, only its current page. */
    private static List<View> children(ViewGroup g) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c.getVisibility() != View.VISIBLE) continue;
            if (g instanceof ViewPager && !((ViewPager.LayoutParams) c.getLayoutParams()).isDecor
                    && rowOf(g, c) != ((ViewPager) g).getCurrentItem()) continue;
            out.add(c);
        }
        return out;
    }

    /** A row's position in its list, recycler or pager. */
    private static int rowOf(ViewGroup list, View row) {
        if (list instanceof AdapterView) return ((AdapterView<?>) list).getPositionForView(row);
        if (list instanceof RecyclerView) return ((RecyclerView) list).getChildAdapterPosition(row);
        try {
            Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
            f.setAccessible(true);
            return f.getInt(row.getLayoutParams());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isList(View v) {
        return v instanceof AdapterView || v instanceof RecyclerView || v instanceof ViewPager;
    }

    /** One line for a view worth showing (an app id, a text, a state, rows), else null. */
    private static String describe(View v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) s.append(" \"").append(t.getText().toString().replace("\n", "\\n")).append('"');
            else if (t.getHint() != null && t.getHint().length() > 0) s.append(" hint=\"").append(t.getHint()).append('"');
        }
        if (v instanceof Checkable) s.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) s.append(" rows=").append(((AdapterView<?>) v).getAdapter().getCount());
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) s.append(" rows=").append(((RecyclerView) v).getAdapter().getItemCount());
        if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) s.append(" page=").append(((ViewPager) v).getCurrentItem()).append('/').append(((ViewPager) v).getAdapter().getCount());
        String id = idName(v);
        boolean appId = id != null && !"android".equals(v.getResources().getResourcePackageName(v.getId()));
        if (!appId && s.length() == 0 && !(id != null && v.isClickable())) return null;
        if (v.isSelected()) s.append(" selected");
        if (!v.isEnabled()) s.append(" disabled");
        return (id == null ? "" : id + " ") + v.getClass().getSimpleName() + s;
    }

    private static void dump(View v, int depth, StringBuilder out) {
        String line = describe(v);
        if (line != null) out.append("  ".repeat(depth++)).append(line).append('\n');
        if (!(v instanceof ViewGroup)) return;
        for (View c : children((ViewGroup) v)) {
            if (isList(v)) out.append("  ".repeat(depth)).append('#').append(rowOf((ViewGroup) v, c)).append('\n');
            dump(c, isList(v) ? depth + 1 : depth, out);
        }
    }

    /** What the phone shows: the activity stack, an outside request, a new toast, the shown views. */
    public String screen() {
        StringBuilder s = new StringBuilder();
        if (stack.isEmpty()) s.append("no activity (the app is closed)\n");
        else s.append("activity: ").append(activity().getClass().getSimpleName()).append("   stack:");
        for (Entry e : stack) s.append(' ').append(e.a.getClass().getSimpleName()).append(e == top() ? "\n" : "");
        Intent out = pending();
        if (out != null) {
            Bundle x = out.getExtras();
            s.append("outside: ").append(out.getAction()).append(out.getType() != null ? " type=" + out.getType() : "")
                    .append(out.getData() != null ? " data=" + out.getData() : "").append(x != null && x.size() > 0 ? " extras=" + x : "")
                    .append(" (request ").append(top().outsideCode).append(") waits for reply\n");
        }
        synchronized (crashes) {
            for (String c : crashes) s.append(c).append('\n');
            crashes.clear();
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            s.append("toast: ").append(toast()).append('\n');
        }
        for (View w : windows()) {
            s.append("[").append(windowName(w)).append("]\n");
            dump(w, 1, s);
        }
        return s.toString();
    }

    /** The latest toast's text, or null. */
    public String toast() {
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    private static void collect(View v, String id, List<View> out) {
        if (id.equals(idName(v)) || (v instanceof TextView && id.equals(((TextView) v).getText().toString()))) out.add(v);
        if (v instanceof ViewGroup) for (View c : children((ViewGroup) v)) collect(c, id, out);
    }

    /** The n-th shown view (0-based) with this id name (or, failing that, this text), topmost window first. */
    public View view(String id, int n) {
        if (pending() != null) throw new IllegalStateException("an outside request waits for reply (or back)");
        List<View> found = new ArrayList<>(), ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) collect(ws.get(i), id, found);
        if (n >= found.size()) throw new IllegalArgumentException("view not found: " + id + " " + n + " (" + found.size() + " shown)");
        return found.get(n);
    }

    public View view(String id) {
        return view(id, 0);
    }

    public String text(String id) {
        return text(id, 0);
    }

    /** The text of the n-th shown TextView with this id. */
    public String text(String id, int n) {
        return ((TextView) view(id, n)).getText().toString();
    }

    /** Whether a view with this id name (or text) is shown. */
    public boolean shown(String id) {
        try {
            view(id);
            return true;
        } catch (IllegalArgumentException notShown) {
            return false;
        }
    }

    /** The rows of the shown list or grid with this id. */
    public int rows(String id) {
        return ((AdapterView<?>) view(id)).getCount();
    }

    // ---- acting on views -------------------------------------------------------------------

    public Phone click(String id) {
        return click(id, 0);
    }

    /** Taps the n-th view with this id: the view, or its clickable parent, or the list row it is in. */
    public Phone click(String id, int n) {
        return tap(view(id, n), false);
    }

    public Phone longClick(String id) {
        return longClick(id, 0);
    }

    /** Long-presses the view, or its long-clickable parent, or the list row it is in. */
    public Phone longClick(String id, int n) {
        return tap(view(id, n), true);
    }

    private Phone tap(View v, boolean longPress) {
        for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
            if (longPress ? t.isLongClickable() : t.isClickable()) {
                if (!t.isEnabled()) throw new IllegalStateException(idName(v) + " is disabled");
                if (longPress) t.performLongClick();
                else t.performClick();
                break;
            }
            if (t.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) t.getParent();
                int pos = list.getPositionForView(t);
                if (!longPress) list.performItemClick(t, pos, list.getItemIdAtPosition(pos));
                else if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, t, pos, list.getItemIdAtPosition(pos));
                break;
            }
        }
        settle(settleMs);
        return this;
    }

    /** Types text into an EditText, as typed: its text replaced, the cursor at the end. */
    public Phone type(String id, String text) {
        View v = view(id);
        if (!(v instanceof EditText)) throw new IllegalArgumentException(id + " is no EditText");
        v.requestFocus();
        ((EditText) v).setText(text);
        ((EditText) v).setSelection(((EditText) v).length());   // the app may have cut the text
        settle(settleMs);
        return this;
    }

    /** Taps row n of a list, grid, recycler or pager (or child n of another view group). */
    public Phone item(String id, int n) {
        View v = view(id);
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            if (list.getChildAt(n - list.getFirstVisiblePosition()) == null) {
                list.setSelection(n);
                ShadowLooper.idleMainLooper();
            }
            list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        } else if (v instanceof ViewPager) {
            ((ViewPager) v).setCurrentItem(n, false);   // as the slide ends: no frames are drawn to run it
        } else if (v instanceof RecyclerView) {
            ((RecyclerView) v).scrollToPosition(n);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder h = ((RecyclerView) v).findViewHolderForAdapterPosition(n);
            if (h == null) throw new IllegalArgumentException("no row " + n + " in " + id);
            h.itemView.performClick();
        } else if (v instanceof ViewGroup && n < ((ViewGroup) v).getChildCount()) {
            ((ViewGroup) v).getChildAt(n).performClick();
        } else {
            throw new IllegalArgumentException("no row " + n + " in " + id);
        }
        settle(settleMs);
        return this;
    }

    /** Opens row n's swipe menu (n as screen numbers rows) and taps its first item: the list's onMenuItemClick(adapter index, a menu, 0). */
    public Phone swipe(String id, int row) {
        View list = view(id);
        int n = row;
        if (list instanceof ListView) {
            ListView l = (ListView) list;
            n -= l.getHeaderViewsCount();   // the listener takes the adapter's index
            if (n < 0 || n >= l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount()) throw new IllegalArgumentException("no row " + row + " in " + id);
        }
        for (Class<?> c = list.getClass(); c != View.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                for (Method m : f.getType().getMethods()) {
                    if (!m.getName().equals("onMenuItemClick") || m.getParameterCount() != 3) continue;
                    try {
                        f.setAccessible(true);
                        if (f.get(list) == null) continue;
                        Object menu = null;   // a fresh menu if its class makes one simply, else null
                        for (Constructor<?> k : m.getParameterTypes()[1].getConstructors()) {
                            if (k.getParameterCount() == 0) menu = k.newInstance();
                            else if (k.getParameterCount() == 1 && k.getParameterTypes()[0] == Context.class) menu = k.newInstance(list.getContext());
                        }
                        m.invoke(f.get(list), n, menu, 0);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                    }
                    settle(settleMs);
                    return this;
                }
            }
        }
        throw new IllegalArgumentException(id + " has no swipe menu listener set");
    }

    /**
     * Flings a list (the view or the list inside it) to its top (down) or end (up), then drags a
     * finger across the view that way, past that end: a pull-down refresh or a pull-up load more.
     */
    public Phone pull(String id, boolean down) {
        View v = view(id), list = scroller(v);
        if (list instanceof AbsListView) {
            AbsListView l = (AbsListView) list;
            l.setSelection(down ? 0 : l.getCount() - 1);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < 100 && l.getHeight() > 0 && l.canScrollList(down ? -1 : 1); i++) l.scrollListBy(down ? -l.getHeight() : l.getHeight());
        } else if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null)
            ((RecyclerView) list).scrollToPosition(down ? 0 : ((RecyclerView) list).getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, from = at[1] + v.getHeight() * (down ? 0.2f : 0.8f);
        float by = v.getHeight() * (down ? 0.6f : -0.6f);
        long t0 = SystemClock.uptimeMillis();
        View root = v.getRootView();
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t0, t0 + 20L * i, action, x, from + by * Math.min(i, 20) / 20, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        settle(settleMs);
        return this;
    }

    /** The view if it scrolls as a list, else the first shown list inside it, or null. */
    private static View scroller(View v) {
        if (v instanceof AbsListView || v instanceof RecyclerView) return v;
        if (v instanceof ViewGroup) for (View c : children((ViewGroup) v)) if (scroller(c) != null) return scroller(c);
        return null;
    }

    /** The back key: cancels an outside request, else goes to the topmost window (popup, dialog, activity). */
    public Phone back() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity");
        if (pending() != null) return reply(Activity.RESULT_CANCELED);
        List<View> ws = windows();
        View w = ws.isEmpty() ? null : ws.get(ws.size() - 1);
        boolean handled = w != null && w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                | w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        if (!handled && ws.size() <= 1) activity().onBackPressed();
        settle(settleMs);
        return this;
    }

    /** Saves a PNG of the foreground activity's windows (dialogs and popups drawn over it). */
    public Phone shot(File png) throws IOException {
        List<View> ws = windows();
        if (ws.isEmpty()) throw new IllegalStateException("nothing shown");
        View base = ws.get(0);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        for (View w : ws) {
            WindowManager.LayoutParams p = params(w);
            if (w != base && (p.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * p.dimAmount), 0, 0, 0));
            }
            int[] at = new int[2];
            w.getLocationOnScreen(at);   // where its frame is on the display
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
        }
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (OutputStream o = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return this;
    }

    // ---- the host's side -------------------------------------------------------------------

    /**
     * Answers the foreground activity's outside request with resultCode and, as data, key=value
     * extras, uri=URI, file=HOST_PATH (copied onto the device: to the request's EXTRA_OUTPUT file if
     * it names one, else DCIM/Camera/NAME; the data is its file Uri; for a crop with return-data
     * the file is also extra "data" as a Bitmap).
     */
    public Phone reply(int resultCode, String... args) {
        Entry t = top();
        if (t == null || t.outside == null) throw new IllegalStateException("no outside request waits for reply");
        Intent req = t.outside, data = args.length == 0 ? null : new Intent();
        for (String arg : args) {
            String[] kv = arg.split("=", 2);
            if (kv.length < 2) throw new IllegalArgumentException("not key=value: " + arg);
            if (kv[0].equals("uri")) {
                data.setData(Uri.parse(kv[1]));
            } else if (kv[0].equals("file")) {
                File src = new File(kv[1]);
                Uri out = req.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                File dst = out != null && "file".equals(out.getScheme()) ? new File(out.getPath())
                        : new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + src.getName());
                copy(src, dst);
                data.setData(Uri.fromFile(dst));
                if ("com.android.camera.action.CROP".equals(req.getAction()) && req.getBooleanExtra("return-data", false)) {
                    data.putExtra("data", BitmapFactory.decodeFile(dst.getPath()));
                }
            } else {
                data.putExtra(kv[0], kv[1]);
            }
        }
        t.outside = null;
        if (t.outsideCode >= 0) t.results.add(new Object[] {t.outsideCode, resultCode, data});
        front(t, null);
        settle(settleMs);
        return this;
    }

    /** Puts a host file on the device's storage at a path under the external storage directory. */
    public File push(File src, String devicePath) {
        File dst = new File(Environment.getExternalStorageDirectory(), devicePath);
        copy(src, dst);
        return dst;
    }

    /** The media store's content Uri of a picture or video on the device (what a gallery answers), or null. */
    public Uri media(File onDevice) {
        int id = media.files.indexOf(onDevice.getAbsolutePath()) + 1;
        if (id == 0) return null;
        return Uri.parse("content://media/external/" + (VIDEO.matcher(onDevice.getName()).find() ? "video" : "images") + "/media/" + id);
    }

    private void copy(File src, File dst) {
        try {
            dst.getParentFile().mkdirs();
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot copy " + src + " to " + dst + ": " + e);
        }
        scan(dst.getAbsolutePath());
    }

    private static final Pattern VIDEO = Pattern.compile("(?i)\\.(mp4|3gp|mkv|webm|mov|avi)$");

    /**
     * The media scanner: a picture or video put on the storage goes into the media store. No video
     * decoder runs here, so every video decodes as 2 s of 80x60 frames of one grey.
     */
    private void scan(String path) {
        boolean video = VIDEO.matcher(path).find();
        if (!video && !path.matches("(?i).*\\.(jpe?g|png|gif|bmp|webp)$")) return;
        if (!media.files.contains(path)) media.files.add(path);
        if (!video) return;
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Bitmap frame = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        for (long us = 0; us <= 2_000_000; us += 500_000) ShadowMediaMetadataRetriever.addFrame(path, us, frame);
    }

    /** The phone's media store (authority "media"): _id and _data of each picture and video scanned, ids from 1. */
    public static class MediaStoreProvider extends ReadOnlyProvider {
        final List<String> files = new ArrayList<>();

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            int id = (int) ContentUris.parseId(uri);
            if (id >= 1 && id <= files.size()) c.addRow(new Object[] {id, files.get(id - 1)});
            return c;
        }
    }

    /** The phone's address book holds these contacts: name, number pairs. */
    public Phone contacts(String... nameNumber) {
        if (contacts == null) contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.rows.clear();
        for (int i = 0; i < nameNumber.length; i += 2) contacts.rows.add(new Object[] {nameNumber[i], nameNumber[i + 1]});
        return this;
    }

    /** The phone's address book (authority com.android.contacts): a display name and number per contact. */
    public static class ContactsProvider extends ReadOnlyProvider {
        final List<Object[]> rows = new ArrayList<>();

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (Object[] row : rows) c.addRow(row);
            return c;
        }
    }

    /** A provider the app only reads. */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override public boolean onCreate() {
            return true;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Mobile data on, or all network off (which also turns Wi-Fi off). */
    public Phone net(boolean on) {
        mobile = on;
        if (!on) ssid = null;
        applyNetwork();
        return this;
    }

    /** Wi-Fi on and connected to ssid (the phone's address ip, or the last one), or Wi-Fi off for null. */
    public Phone wifi(String ssid, String ip) {
        this.ssid = ssid;
        if (ip != null) this.ip = ip;
        applyNetwork();
        return this;
    }

    private void applyNetwork() {
        boolean wifiUp = ssid != null;
        NetworkInfo w = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", wifiUp);
        NetworkInfo m = networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        shadowOf(cm).setActiveNetworkInfo(wifiUp ? w : mobile ? m : null);
        WifiManager wm = app.getSystemService(WifiManager.class);
        wm.setWifiEnabled(wifiUp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (wifiUp) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(info).setNetworkId(1);
            try {
                shadowOf(info).setInetAddress(InetAddress.getByName(ip));
            } catch (IOException e) {
                throw new IllegalArgumentException("bad address " + ip);
            }
        }
        shadowOf(wm).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                wifiUp ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, w));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !wifiUp && !mobile));
    }

    private static NetworkInfo networkInfo(int type, String name, boolean up) {
        NetworkInfo n = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(n, "mTypeName", name);
        return n;
    }

    /** Bluetooth on or off. */
    public Phone bt(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON));
        return this;
    }

    /**
     * The glasses stand-in: power on, power off (the link drops), an update VERSION they can install;
     * or they ask the phone for text input (ask TEXT), close it (done), keep the phone awake (awake on|off).
     */
    public Phone glasses(String what, String version) {
        if (what.equals("on")) Glasses.get().powerOn();
        else if (what.equals("off")) Glasses.get().powerOff();
        else if (what.equals("update")) Glasses.get().state().newVersion = version;
        else if (what.equals("ask")) Glasses.get().askInput(version == null ? "" : version);
        else if (what.equals("done")) Glasses.get().finishInput();
        else if (what.equals("awake")) Glasses.get().holdPhoneAwake(onOff(version));
        else throw new IllegalArgumentException("on, off, update VERSION, ask TEXT, done or awake on|off, not " + what);
        settle(settleMs);
        return this;
    }

    /**
     * A location fix from GPS and network; the app's Geocoder (the one the Baidu stand-ins ask)
     * answers this address: province, city, district, street, feature (placeholders for those not given).
     */
    public Address gps(double lat, double lon, String... address) {
        String[] p = {"Province", "City", "District", "Street", String.format(Locale.ROOT, "%.5f,%.5f", lat, lon)};
        System.arraycopy(address, 0, p, 0, Math.min(address.length, p.length));
        Address a = new Address(Locale.CHINA);
        a.setLatitude(lat);
        a.setLongitude(lon);
        a.setCountryName("中国");
        a.setAdminArea(p[0]);
        a.setLocality(p[1]);
        a.setSubLocality(p[2]);
        a.setThoroughfare(p[3]);
        a.setFeatureName(p[4]);
        a.setAddressLine(0, p[0] + p[1] + p[2] + p[3] + p[4]);
        shadowOf(SDKInitializer.getGeocoder(app)).setFromLocation(List.of(a));
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
        settle(settleMs);
        return a;
    }

    // ---- commands --------------------------------------------------------------------------

    /** Runs one command line of the start; returns what it prints (a failure as "error: ..."). */
    public String run(String line) {
        String[] w = line.trim().split("\\s+");
        String[] rest = Arrays.copyOfRange(w, Math.min(w.length, 3), w.length);
        String[] withRest = line.trim().split("\\s+", 3);   // the third: the rest of the line, spaces included
        try {
            switch (w[0]) {
                case "screen": return screen();
                case "click": return click(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0).screen();
                case "longclick": return longClick(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0).screen();
                case "type":
                    type(w[1], withRest.length > 2 ? withRest[2] : "");
                    return "typed into " + w[1] + "\n";
                case "item": return item(w[1], Integer.parseInt(w[2])).screen();
                case "swipe": return swipe(w[1], Integer.parseInt(w[2])).screen();
                case "pull": return pull(w[1], w[2].equals("down")).screen();
                case "back": return back().screen();
                case "wait":
                    settle(Long.parseLong(w[1]));
                    return screen();
                case "restart": return (w.length > 1 && w[1].equals("cold") ? restartCold() : restart()).screen();
                case "shot": return "saved " + shot(new File(w[1])).activity().getClass().getSimpleName() + " to " + w[1] + "\n";
                case "reply":
                    String c = w[1].toUpperCase();
                    int code = c.equals("OK") ? -1 : c.startsWith("CANCEL") ? 0 : Integer.parseInt(c);
                    return reply(code, Arrays.copyOfRange(w, 2, w.length)).screen();
                case "push":
                    File pushed = push(new File(w[1]), w[2]);
                    return "pushed to " + pushed + (media(pushed) != null ? " (" + media(pushed) + ")" : "") + "\n";
                case "net":
                    net(onOff(w[1]));
                    return "network " + w[1] + "\n";
                case "bt":
                    if (w[1].equals("unpair")) {
                        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Glasses.ADDRESS);
                        shadowOf(d).setBondState(BluetoothDevice.BOND_NONE);
                        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
                                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
                        settle(settleMs);
                        return "bluetooth: the glasses unpaired\n" + screen();
                    }
                    bt(onOff(w[1]));
                    return "bluetooth " + w[1] + "\n";
                case "wifi":
                    wifi(w[1].equals("off") ? null : w[1], w.length > 2 ? w[2] : null);
                    return ssid == null ? "wifi off\n" : "wifi " + ssid + " " + ip + "\n";
                case "glasses":
                    glasses(w[1], withRest.length > 2 ? withRest[2] : null);   // ask TEXT: the rest of the line
                    String said = "glasses " + w[1] + (withRest.length > 2 ? " " + withRest[2] : "") + "\n";
                    if (w[1].equals("awake")) return said + "wake lock " + (ShadowPowerManager.getLatestWakeLock() != null
                            && ShadowPowerManager.getLatestWakeLock().isHeld() ? "held" : "not held") + "\n";
                    return w[1].equals("ask") || w[1].equals("done") ? said + screen() : said;
                case "gps":
                    return "location " + w[1] + " " + w[2] + ": " + gps(Double.parseDouble(w[1]), Double.parseDouble(w[2]), rest).getAddressLine(0) + "\n";
                case "chat":
                    EMChatManager.serverReachable = onOff(w[1]);
                    return "chat server " + (EMChatManager.serverReachable ? "reachable" : "unreachable") + "\n";
                case "release":
                    backend.release(Integer.parseInt(w[1]), w[2]);
                    return "release " + w[1] + " " + w[2] + " published\n";
                case "time":
                    if (!w[1].equals("set")) throw new IllegalArgumentException("set, not " + w[1]);
                    app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
                    settle(settleMs);
                    return "time set (TIME_SET broadcast)\n";
                case "contact":
                    if (contacts == null) contacts();
                    contacts.rows.add(new Object[] {w[1], withRest[2]});
                    return "contact " + w[1] + " " + withRest[2] + " in the address book\n";
                default: return "error: unknown command: " + w[0] + "\n";
            }
        } catch (Throwable e) {
            boolean parsing = (e instanceof ArrayIndexOutOfBoundsException || e instanceof NumberFormatException)
                    && Arrays.stream(e.getStackTrace()).limit(4).anyMatch(f -> f.getClassName().equals(Phone.class.getName()) && f.getMethodName().equals("run"));
            if (parsing) return "error: bad arguments: " + line.trim() + "\n";
            StringBuilder s = new StringBuilder("error: " + e + "\n");
            for (Throwable x = e; x != null; x = x.getCause()) {
                for (StackTraceElement f : x.getStackTrace()) {
                    if (!f.getClassName().startsWith("com.norlara.") || f.getClassName().contains(".harness.")) continue;
                    s.append("  at ").append(f).append('\n');   // where the app's own code broke
                    break;
                }
            }
            return s.toString();
        }
    }

    private static boolean onOff(String s) {
        if (!s.equals("on") && !s.equals("off")) throw new IllegalArgumentException("on or off, not " + s);
        return s.equals("on");
    }
}
