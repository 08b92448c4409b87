package com.norlara.yiqikan.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.services.SyncData;

import com.galrafen.glass.model.WifiData;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.contactslite.ContactsLiteModule;
import com.norlara.yiqikan.glass.devicemanager.DeviceModule;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.ime.InputUI;
import com.norlara.yiqikan.glass.ime.SettingModule;
import com.norlara.yiqikan.glass.model.GlassData;
import com.norlara.yiqikan.glass.model.RefreshData;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.harness.PhoneCase;

import glasses.Glasses;
import glasses.GlassesState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** The sync link to the glasses stand-in: connect, frames both ways, disconnect, input, time. */
public class GlassSyncLinkTest extends PhoneCase {
    private Application app;
    private DefaultSyncManager manager;

    @Before
    public void startModules() {
        app = RuntimeEnvironment.getApplication();
        phone.bt(true);
        manager = DefaultSyncManager.getDefault();
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (Glasses.get()) {
                if (done.getAsBoolean()) {
                    return;
                }
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private boolean broadcast(String action, String extra, Object value) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction()) && (extra == null || value.equals(i.getExtras().get(extra)))) {
                return true;
            }
        }
        return false;
    }

    private void connect() {
        manager.connect(Glasses.ADDRESS);
        await(() -> broadcast("receiver.action.STATE_CHANGE", "extra_state", 12));
    }

    private GlassesState glasses() {
        return Glasses.get().state();
    }

    /** A screen listening to ImeSyncModule, as the glass screens do. */
    private static class Screen implements RefreshData {
        final List<SyncData> replies = new ArrayList<SyncData>();
        public void refresh(boolean status) {}
        public void refreshWifiState(boolean refresh) {}
        public void refreshVoiceState(boolean voiceState) {}
        public void refreshCameraState(boolean cameraState) {}
        public void refreshState(String msg) {}
        public void refreshList(List<WifiData> wifiList) {}
        public void refreshGlassData(GlassData data) {}
        public void refreshSyncData(SyncData data) {
            replies.add(data);
        }
    }

    @Test
    public void connectLocksTheGlassesAndKeepsTheirAddress() throws Exception {
        assertEquals("", manager.getLockedAddress());
        connect();
        assertTrue(DefaultSyncManager.isConnect());
        assertTrue(broadcast("error_not_connect", "connect", true));
        assertTrue(SettingModule.getInstance(app).getConnectionState());
        assertEquals(Glasses.ADDRESS, manager.getLockedAddress());
        assertTrue(((ContactsLiteModule) ContactsLiteModule.getInstance(app)).getConnectionState());
        closePhone();   // as when the app starts again
        ImeSyncModule.getInstance(app);
        assertEquals(Glasses.ADDRESS, DefaultSyncManager.getDefault().getLockedAddress());
    }

    @Test
    public void connectingToAnotherDeviceFails() {
        manager.connect("00:11:22:33:44:55");
        await(() -> broadcast("error_not_connect", "connect", false));
        assertFalse(DefaultSyncManager.isConnect());
        assertFalse(broadcast("receiver.action.STATE_CHANGE", null, null));
        assertEquals("", manager.getLockedAddress());
    }

    @Test
    public void syncDataGoesToTheGlassesAndTheirAnswerToTheScreen() {
        connect();
        ImeSyncModule ime = ImeSyncModule.getInstance(app);
        Screen screen = new Screen();
        ime.setRefreshData(screen);
        ime.setTypee("glasssetting");
        SyncData data = new SyncData();
        data.putInt("op", ImeSyncModule.OP_SETTING_VIDEO_TIME);
        data.putInt("videolength", 180);
        assertTrue(ime.sendToWatch(data));
        await(() -> !screen.replies.isEmpty());
        assertEquals(180, glasses().videoLength);
        SyncData answer = screen.replies.get(0);
        assertEquals(ImeSyncModule.OP_SETTING_VIDEO_TIME, answer.getInt("op"));
        assertEquals(180, answer.getInt("videolength", -1));
        assertEquals("glasssetting", answer.getString("activityType"));
    }

    @Test
    public void aClosedScreenGetsNoMoreAnswers() {
        connect();
        ImeSyncModule ime = ImeSyncModule.getInstance(app);
        Screen closed = new Screen();
        SyncData battery = new SyncData();
        battery.putInt("op", ImeSyncModule.OP_SETTING_GLASS_ELECTRICITY);
        ime.setRefreshData(closed);
        ime.removeRefreshData(new Screen());
        ime.sendToWatch(battery);
        await(() -> closed.replies.size() == 1);
        ime.removeRefreshData(closed);
        // op 33's answer (op 34) sets the glasses' address whether a screen listens or not
        ime.setglasswifi(app, "HomeWifi", "pw");
        await(() -> glasses().wifiIp.equals(Constants.ip));
        assertEquals(1, closed.replies.size());
    }

    @Test
    public void sendingWithoutTheLinkFails() {
        SyncData data = new SyncData();
        data.putInt("op", ImeSyncModule.OP_SETTING_GLASS_INFO);
        assertFalse(ImeSyncModule.getInstance(app).sendToWatch(data));
    }

    @Test
    public void disconnectDropsTheLinkAndTellsTheScreens() {
        connect();
        manager.disconnect();
        await(() -> broadcast("receiver.action.DISCONNECTED", null, null));
        assertFalse(DefaultSyncManager.isConnect());
        assertFalse(SettingModule.getInstance(app).getConnectionState());
        assertFalse(DeviceModule.mTimeSyncEnabled);
        await(() -> !Glasses.get().linked());
        assertFalse(broadcast("receiver.action.STATE_CHANGE", "extra_state", 10));
    }

    @Test
    public void unpairingTheGlassesUnbindsThem() {
        connect();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Glasses.ADDRESS);
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        await(() -> broadcast("receiver.action.DISCONNECTED", null, null));
        assertFalse(DefaultSyncManager.isConnect());
        await(() -> manager.getLockedAddress().isEmpty());
    }

    @Test
    public void losingTheGlassesIsBroadcast() {
        connect();
        Glasses.get().powerOff();
        await(() -> broadcast("receiver.action.STATE_CHANGE", "extra_state", 10));
        assertTrue(broadcast("receiver.action.DISCONNECTED", null, null));
        assertFalse(DefaultSyncManager.isConnect());
        assertEquals(Glasses.ADDRESS, manager.getLockedAddress());
    }

    private ActivityController<InputUI> inputAsked(String text) {
        Glasses.get().askInput(text);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InputUI.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InputUI.class, intent).setup();
    }

    @Test
    public void theGlassesAskForTextAndGetWhatIsTyped() {
        connect();
        ActivityController<InputUI> box = inputAsked("ab");
        EditText edit = box.get().findViewById(R.id.glass_input);
        assertEquals("ab", edit.getText().toString());
        edit.append("cd");
        edit.getText().delete(3, 4);
        await(() -> "abc".equals(glasses().inputText));
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(box.get().isFinishing());
        box.pause().stop().destroy();
        await(() -> !glasses().imeOpen);
        assertEquals("abc", glasses().inputText);
    }

    @Test
    public void theGlassesCloseTheInputBox() {
        connect();
        ActivityController<InputUI> box = inputAsked("");
        Glasses.get().finishInput();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        box.newIntent(shadowOf(app).getNextStartedActivity());
        assertTrue(box.get().isFinishing());
    }

    @Test
    public void theGlassesKeepThePhoneAwakeDuringATransfer() {
        connect();
        Glasses.get().holdPhoneAwake(true);
        await(() -> ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld());
        Glasses.get().holdPhoneAwake(false);
        await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void losingTheGlassesLetsThePhoneSleep() {
        connect();
        Glasses.get().holdPhoneAwake(true);
        await(() -> ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld());
        Glasses.get().powerOff();
        await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aTimeChangeSendsThePhoneTime() {
        connect();
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        await(() -> glasses().syncedTime != 0);
        assertTrue(glasses().syncedTime >= before);
    }
}
