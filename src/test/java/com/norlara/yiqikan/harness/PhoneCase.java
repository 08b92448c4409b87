package com.norlara.yiqikan.harness;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.devicemanager.GlassDetect;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.volley.RequestQueue;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.norlara.yiqikan.data.network.DataManager;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.glass.contactslite.ContactsLiteModule;
import com.norlara.yiqikan.glass.devicemanager.DeviceModule;
import com.norlara.yiqikan.glass.devicemanager.TimeSyncManager;
import com.norlara.yiqikan.glass.ime.GlassSyncModule;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.ime.SettingModule;
import com.norlara.yiqikan.glass.ui.activity.GlassLocation;
import glasses.Glasses;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests that run the app as the start does: a fresh {@link Phone} per test (network
 * on, backend replacement up, once per JVM on 127.0.0.1:32855, so tests make their own users);
 * the test calls {@code phone.start()} after setting up the device. Graphics are native, as in
 * the start, so text has its real size. The glasses stand-in is in range (Glasses.Radio, Glasses.Scan).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Glasses.Radio.class, Glasses.Scan.class})
public abstract class PhoneCase {
    protected Phone phone;

    @Before
    public void newPhone() {
        phone = new Phone();
    }

    @After
    public void closePhone() throws IllegalAccessException {
        if (phone != null) phone.close();
        endProcess();
    }

    /** What ends with the app's process: its glasses link, requests in flight and singletons. */
    static void endProcess() throws IllegalAccessException {
        DefaultSyncManager.getDefault().disconnect();
        // requests still in flight would answer into the next test's main looper, to fragments that
        // have no activity any more; an ended process gets no answers
        stopRequests(ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mRequestQueue"));
        stopRequests(ReflectionHelpers.getField(HttpService.getInstance(), "requestQueue"));
        // the app's singletons outlive the test in Robolectric's class loader (the data ones would show
        // this test's feeds at the next one's start): drop them, as a new process would
        for (Class<?> c : new Class<?>[] {ServerDataManager.class, DataManager.class, DefaultSyncManager.class, GlassDetect.class, ImeSyncModule.class, GlassSyncModule.class,
                SettingModule.class, ContactsLiteModule.class, DeviceModule.class, TimeSyncManager.class, GlassLocation.class,
                EMChatManager.class, EMContactManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        DeviceModule.mTimeSyncEnabled = false;
    }

    private static void stopRequests(RequestQueue queue) {
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }

    /** A mobile number that no other test in this JVM uses. */
    protected static String uniquePhone() {
        return String.format("139%08d", Math.floorMod(System.nanoTime() / 1000, 100_000_000L));
    }

    /** Starts the app and logs the user in with phone and password, up to the main screen. */
    protected void logIn(WebUser u) {
        phone.start();
        if (!phone.waitFor("GuideActivity", 10000)) throw new IllegalStateException("no guide");
        phone.click("guide_login_btn").type("login_phone_edit", u.phone).type("login_password_edit", u.password).click("login_btn");
        if (!phone.waitFor("MainActivity", 5000)) throw new IllegalStateException("not logged in: " + phone.toast());
    }
}
