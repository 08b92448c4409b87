package glasses;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.services.SyncData;

import com.galrafen.glass.model.WifiData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the smart glasses (a device): the Bluetooth peer of the sync link. Under
 * Robolectric the shadow Glasses.Radio (@Config(shadows = {Glasses.Radio.class, Glasses.Scan.class}))
 * hands it the RFCOMM socket the phone opens to ADDRESS and pairs the phone with it, and
 * Glasses.Scan lets the phone's discovery find it; it reads the phone's frames (module name, SyncData),
 * answers the IME and contactslite messages from its GlassesState, and sends its
 * own: askInput (IME op 1), finishInput (op 3), holdPhoneAwake (GlassSyncModule). Their Wi-Fi
 * file server is GlassesFiles and their TCP 3456 peer GlassesTcp, both opened by op 33.
 */
public class Glasses {
    public static final String ADDRESS = "22:22:5A:1B:3C:4D";
    private static Glasses sGlasses = new Glasses();

    private volatile GlassesState state = new GlassesState();
    private boolean poweredOn = true;
    private Link link;

    public static synchronized Glasses get() {
        return sGlasses;
    }

    /** Fresh glasses (new state, powered on); the old link drops. */
    public static synchronized void reset() {
        sGlasses.powerOff();
        sGlasses = new Glasses();
    }

    public GlassesState state() {
        return state;
    }

    /** Drops the link and refuses new ones until powerOn. */
    public synchronized void powerOff() {
        poweredOn = false;
        if (link != null) {
            link.close();
            link = null;
        }
    }

    public synchronized void powerOn() {
        poweredOn = true;
    }

    public synchronized boolean linked() {
        return link != null;
    }

    /** The glasses ask the phone for text (IME op 1), showing what they have. */
    public synchronized void askInput(String text) {
        state.imeOpen = true;
        state.inputText = text;
        SyncData d = ime(1);
        d.putInt("inputType", 1);
        d.putString("textString", text);
        send("IME", d);
    }

    /** The glasses finish the input themselves (IME op 3). */
    public synchronized void finishInput() {
        state.imeOpen = false;
        send("IME", ime(3));
    }

    /** During a Wi-Fi transfer the glasses keep the phone awake (GlassSyncModule op 1). */
    public synchronized void holdPhoneAwake(boolean hold) {
        SyncData d = new SyncData();
        d.putInt("op", 1);
        d.putInt("wakeLockstate", hold ? 0 : 1);
        send("GlassSyncModule", d);
    }

    /**
     * Shadow of BluetoothDevice: an RFCOMM socket to the glasses reaches them while the phone's
     * Bluetooth is on; any other fails to connect.
     */
    @Implements(BluetoothDevice.class)
    public static class Radio extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            if (!get().accept(device.getAddress(), uuid, Shadow.<ShadowBluetoothSocket>extract(socket))) {
                socket.close();
            }
            return socket;
        }

        /** The glasses accept a pairing while they are on: BONDING, then BONDED, each broadcast. */
        @Implementation
        protected boolean createBond() {
            if (!ADDRESS.equals(device.getAddress()) || !get().poweredOn || getBondState() == BluetoothDevice.BOND_BONDED) {
                return false;
            }
            bond(BluetoothDevice.BOND_BONDING);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bond(BluetoothDevice.BOND_BONDED);
                }
            });
            return true;
        }

        private void bond(int state) {
            setBondState(state);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
        }
    }

    /**
     * Shadow of BluetoothAdapter: a discovery finds the glasses while they are on (ACTION_FOUND,
     * under their Bluetooth name) and ends after 12 s or when cancelled (ACTION_DISCOVERY_FINISHED).
     */
    @Implements(BluetoothAdapter.class)
    public static class Scan extends ShadowBluetoothAdapter {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Runnable end = new Runnable() {
            @Override
            public void run() {
                cancelDiscovery();
            }
        };

        @Implementation
        protected boolean startDiscovery() {
            super.startDiscovery();
            main.removeCallbacks(end);
            main.postDelayed(end, 12000);
            Glasses g = get();
            synchronized (g) {
                if (g.poweredOn) {
                    BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
                    Shadow.<ShadowBluetoothDevice>extract(d).setName(g.state.bluetoothName);
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, d).putExtra(BluetoothDevice.EXTRA_NAME, d.getName()));
                }
            }
            return true;
        }

        @Implementation
        protected boolean cancelDiscovery() {
            if (super.isDiscovering()) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
            main.removeCallbacks(end);
            return super.cancelDiscovery();
        }
    }

    synchronized boolean accept(String address, UUID uuid, ShadowBluetoothSocket socket) {
        if (!poweredOn || !BluetoothAdapter.getDefaultAdapter().isEnabled() || !ADDRESS.equals(address)
                || !DefaultSyncManager.SYNC_UUID.equals(uuid)) {
            return false;
        }
        if (link != null) {
            link.close();
        }
        link = new Link(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        return true;
    }

    private synchronized void send(String module, SyncData data) {
        if (link != null) {
            link.send(module, data);
        }
    }

    private synchronized void linkClosed(Link closed) {
        if (link == closed) {
            link = null;
        }
    }

    private static SyncData ime(int op) {
        SyncData d = new SyncData();
        d.putInt("op", op);
        return d;
    }

    private synchronized void received(String module, SyncData d) {
        GlassesState s = state;
        if ("IME".equals(module)) {
            imeOp(s, d.getInt("op"), d);
        } else if ("contactslite".equals(module)) {
            if (d.getInt("type") == 1) {
                s.contacts = d.getStringArray("names");
            } else if (d.getInt("type") == 2) {
                s.contactsSync = d.getBoolean("enable", false);
            }
        }
    }

    private void imeOp(GlassesState s, int op, SyncData d) {
        SyncData r = ime(op);
        String saved = s.savedSsid(d.getInt("netId", -1));
        switch (op) {
            case 2:
                s.inputText += d.getString("input", "");
                return;
            case 4:
                s.imeOpen = false;
                return;
            case 5:
                s.inputText = s.inputText.isEmpty() ? "" : s.inputText.substring(0, s.inputText.length() - 1);
                return;
            case 10:
            case 11:
                s.wifiOn = op == 10;
                if (!s.wifiOn) {
                    s.wifiSsid = null;
                }
                // fall through: answer the Wi-Fi state
            case 9:
                r.putBoolean("wifiState", s.wifiOn);
                break;
            case 12:
                r.putBoolean("wifiState", s.wifiOn);
                r.putByteArray("wifilist", scan(s));
                r.putString("ssId", s.wifiSsid == null ? "" : s.wifiSsid);
                r.putInt("netId", new ArrayList<String>(s.saved.keySet()).indexOf(s.wifiSsid));
                r.putInt("wifiIp", ipInt(s.ip()));
                break;
            case 13:
                if (saved != null) {
                    s.join(saved, s.saved.get(saved));
                }
                break;
            case 14:
                s.wifiSsid = null;
                break;
            case 15:
                s.join(d.getString("ssId"), d.getString("passwd"));
                break;
            case 22:
                s.saved.remove(saved);
                if (saved != null && saved.equals(s.wifiSsid)) {
                    s.wifiSsid = null;
                }
                break;
            case 16:
            case 17:
                s.voiceWake = op == 16;
                // fall through
            case 23:
                r.putBoolean("voiceState", s.voiceWake);
                break;
            case 20:
                state = new GlassesState();
                break;
            case 21:
                update(s, d.getInt("dataType"));
                return;
            case 26:
                s.camera = d.getBoolean("openCamera", false);
                r.putBoolean("cameraState", s.camera);
                break;
            case 27:
                s.gps = d.getBoolean("openGps", false);
                return;
            case 28:
                s.videoLength = d.getInt("videolength", s.videoLength);
                r.putInt("videolength", s.videoLength);
                break;
            case 29:
                s.syncedTime = d.getLong("systemtime");
                r.putString("systemtime", now());
                break;
            case 30:
                glassInfo(s, r);
                break;
            case 31:
                if (!"0".equals(d.getString("Resolution", "0"))) {
                    s.photoResolution = d.getString("Resolution");
                }
                r.putString("currentPhotoResolution", s.photoResolution);
                r.putStringArray("Photo_Resolution_List", s.photoResolutions);
                break;
            case 32:
                if (!"0".equals(d.getString("Resolution", "0"))) {
                    s.videoResolution = d.getString("Resolution") + "p";
                }
                r.putString("currentvideoResolution", s.videoResolution);
                r.putStringArray("Video_Resolution_List", s.videoResolutions);
                break;
            case 33:
                if (!d.getString("ssId", "").isEmpty()) {   // none: the network already joined
                    s.join(d.getString("ssId"), d.getString("passwd"));
                }
                s.fileServer = true;
                r = ime(34);
                r.putString("ipaddress", s.ip());
                later(r, 1000);   // joining the network and opening the server take the glasses a moment
                return;
            case 35:
                (("Video".equals(d.getString("filetype"))) ? s.videos : s.photos)
                        .removeAll(Arrays.asList(d.getStringArray("deletefileArray")));
                return;
            case 36:
                s.fileServer = false;
                return;
            case 37:
                s.bluetoothName = d.getString("bluetoothName");
                r.putBoolean("isSuccess", true);
                r.putString("glassbtName", s.bluetoothName);
                break;
            case 38:
                r.putInt("chargeNumber", s.battery);
                r.putBoolean("isCharging", s.charging);
                break;
            case 39:
                s.videoTone = toggle(d, r, "isvideotone", s.videoTone);
                break;
            case 40:
                s.videoLoop = toggle(d, r, "isvideoloop", s.videoLoop);
                break;
            default:
                return;
        }
        send("IME", r);
        if (s.wifiOn && (op == 9 || op == 13 || op == 14 || op == 15 || op == 22)) {
            imeOp(s, 12, d);   // while on, they report their scan when asked their state or it changes
        }
    }

    /** ops 39, 40: state 1 sets the switch under key, state 0 asks; the answer carries both. */
    private static boolean toggle(SyncData d, SyncData r, String key, boolean on) {
        if (d.getInt("state") == 1) {
            on = d.getBoolean(key, on);
        }
        r.putInt("state", d.getInt("state"));
        r.putBoolean(key, on);
        return on;
    }

    private void later(final SyncData r, final long ms) {
        GlassesTcp.daemon("glasses-later", new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ms);
                    send("IME", r);
                } catch (InterruptedException e) {
                    // nothing interrupts it
                }
            }
        });
    }

    private void glassInfo(GlassesState s, SyncData r) {
        r.putString("model", s.model);
        r.putString("androidversion", s.androidVersion);
        r.putString("galssversion", s.version);
        r.putString("sn", s.sn);
        r.putString("bluetoothname", s.bluetoothName);
        r.putInt("versioncode", s.versionCode);
        r.putInt("electricity", s.battery);
        r.putString("capacity", s.capacity);
        r.putBoolean("wifiState", s.wifiOn);
        r.putString("wifiSsid", s.wifiWord());
        r.putString("ipaddress", s.ip());
        r.putInt("videolength", s.videoLength);
        r.putStringArray("videolengthArray", s.videoLengths);
        r.putString("systemtime", now());
        r.putBoolean("cameraState", s.camera);
        r.putString("currentPhotoResolution", s.photoResolution);
        r.putStringArray("Photo_Resolution_List", s.photoResolutions);
        r.putString("currentVideoResolution", s.videoResolution);
        r.putStringArray("Video_Resolution_List", s.videoResolutions);
    }

    /** op 21: dataType 1 asks for an update, 2 installs it (progress at half and at the end). */
    private void update(GlassesState s, int dataType) {
        if (dataType == 1) {
            SyncData r = ime(21);
            r.putInt("dataType", 1);
            r.putString("verion", s.version);
            r.putString("versionInfo", s.newVersion == null ? s.version : s.newVersion);
            r.putBoolean("ota_upgrade", s.newVersion != null);
            r.putInt("size", s.updateSize);
            send("IME", r);
        } else if (dataType == 2 && s.newVersion != null) {
            for (int done : new int[]{s.updateSize / 2, s.updateSize}) {
                SyncData r = ime(21);
                r.putInt("dataType", 2);
                r.putInt("dataSize", done);
                r.putInt("size", s.updateSize);
                send("IME", r);
            }
            s.version = s.newVersion;
            s.versionCode++;
            s.newVersion = null;
        }
    }

    /** The scan as the glasses serialize it: java.util.ArrayList of WifiData. */
    private static byte[] scan(GlassesState s) {
        ArrayList<WifiData> list = new ArrayList<WifiData>();
        if (s.wifiOn) {
            ArrayList<String> savedIds = new ArrayList<String>(s.saved.keySet());
            ArrayList<String> seen = new ArrayList<String>(s.visible.keySet());
            if (s.wifiSsid != null && !seen.contains(s.wifiSsid)) {
                seen.add(0, s.wifiSsid);
            }
            for (int i = 0; i < seen.size(); i++) {
                String ssid = seen.get(i);
                String caps = s.visible.containsKey(ssid) ? s.visible.get(ssid) : "[WPA2-PSK-CCMP][ESS]";
                WifiData w = new WifiData(ssid, String.format("02:00:00:00:00:%02x", i), caps, -40 - 7 * i, 2412, 0L);
                w.setNetId(savedIds.indexOf(ssid));
                w.setStatus(ssid.equals(s.wifiSsid));
                w.setIpAddress(w.isStatus() ? ipInt(s.ip()) : 0);
                list.add(w);
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(list);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** a.b.c.d as Android's WifiInfo gives it: a in the low byte. */
    private static int ipInt(String ip) {
        String[] p = ip.split("\\.");
        int v = 0;
        for (int i = 3; i >= 0; i--) {
            v = (v << 8) | Integer.parseInt(p[i]);
        }
        return v;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** One link: a reader thread answering each frame, and one writer thread. */
    private class Link {
        private final DataInputStream in;
        private final DataOutputStream out;
        private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "glasses-writer");
                t.setDaemon(true);
                return t;
            }
        });

        Link(InputStream fromPhone, OutputStream toPhone) {
            in = new DataInputStream(fromPhone);
            out = new DataOutputStream(new BufferedOutputStream(toPhone));
            GlassesTcp.daemon("glasses-reader", new Runnable() {
                @Override
                public void run() {
                    read();
                }
            });
        }

        private void read() {
            try {
                while (true) {
                    String module = in.readUTF();
                    received(module, SyncData.read(in));
                }
            } catch (IOException e) {
                // the phone closed the link
            }
            close();
            linkClosed(this);
        }

        synchronized void send(final String module, final SyncData data) {
            if (writer.isShutdown()) {
                return;
            }
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        out.writeUTF(module);
                        data.write(out);
                        out.flush();
                    } catch (IOException e) {
                        // the phone closed the link
                    }
                }
            });
        }

        synchronized void close() {
            if (writer.isShutdown()) {
                return;
            }
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            });
            writer.shutdown();
        }
    }
}
