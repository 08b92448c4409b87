package glasses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the smart glasses (a device): what the glasses know about themselves. Glasses
 * answers the phone from it and changes it as the phone asks; the start command and the tests may
 * set it. A factory reset (op 20) puts a fresh one in place.
 */
public class GlassesState {
    public String bluetoothName = "norlara_glass";
    public String model = "NG-1";
    public String androidVersion = "4.4.2";
    public String version = "V0.1.0.4";
    public int versionCode = 4;
    /** An update the glasses can download (op 21), or null. */
    public String newVersion = null;
    public int updateSize = 4096;
    public String sn = "NG1A00000001";
    public int battery = 80;
    public boolean charging = false;
    /** Storage in GB, reported as "used:free". */
    public String capacity = "3.2:12.8";

    public boolean wifiOn = false;
    /** The network joined, or null. */
    public String wifiSsid = null;
    /** The glasses' address on any Wi-Fi they join. */
    public String wifiIp = "192.168.1.57";
    /** Networks in range (SSID, capabilities); the joined one is always seen too. */
    public final Map<String, String> visible = new LinkedHashMap<String, String>();
    /** Saved networks, SSID to password; the netId is the position. */
    public final Map<String, String> saved = new LinkedHashMap<String, String>();
    public boolean fileServer = false;

    public int videoLength = 300;
    public String[] videoLengths = {"60", "180", "300", "600"};
    public String photoResolution = "1920*1080";
    public String[] photoResolutions = {"2592*1944", "1920*1080", "1280*720"};
    public String videoResolution = "720p";
    public String[] videoResolutions = {"480p", "720p", "1080p"};
    public boolean voiceWake = false;
    public boolean videoTone = true;
    public boolean videoLoop = false;
    public boolean camera = false;
    public boolean gps = false;
    /** The phone time last sent (op 29), 0 before. */
    public long syncedTime = 0;

    public final List<String> photos = new ArrayList<String>();
    public final List<String> videos = new ArrayList<String>();
    public String[] contacts = {};
    public boolean contactsSync = false;

    /** The input box: open after op 1 until op 4, holding what the phone typed. */
    public boolean imeOpen = false;
    public String inputText = "";

    public GlassesState() {
        visible.put("HomeWifi", "[WPA2-PSK-CCMP][ESS]");
        visible.put("Office", "[WPA2-PSK-CCMP][ESS]");
        visible.put("Cafe", "[ESS]");
        photos.addAll(Arrays.asList("IMG_20160101_100000.jpg", "IMG_20160101_100500.jpg"));
        videos.addAll(Arrays.asList("VID_20160101_101000.mp4"));
    }

    /** "true" when on but not joined, "false" when off, else the SSID (as op 30 reports it). */
    String wifiWord() {
        return !wifiOn ? "false" : wifiSsid == null ? "true" : wifiSsid;
    }

    String ip() {
        return wifiOn && wifiSsid != null ? wifiIp : "0.0.0.0";
    }

    void join(String ssid, String password) {
        saved.put(ssid, password == null ? "" : password);
        wifiOn = true;
        wifiSsid = ssid;
    }

    String savedSsid(int netId) {
        return netId >= 0 && netId < saved.size() ? new ArrayList<String>(saved.keySet()).get(netId) : null;
    }
}
