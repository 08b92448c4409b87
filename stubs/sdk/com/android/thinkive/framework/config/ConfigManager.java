/*
 * Working replacement of the thinkive framework's ConfigManager: reads the named addresses of the
 * settings file the app ships in its assets (address.xml: <address name="..." value="..."/>).
 */
package com.android.thinkive.framework.config;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static final String ADDRESS_FILE = "address.xml";

    private static ConfigManager instance;

    private final Map<String, AddressConfigBean> addresses = new HashMap<String, AddressConfigBean>();

    private ConfigManager(Context context) {
        try {
            InputStream in = context.getAssets().open(ADDRESS_FILE);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "address".equals(parser.getName())) {
                        String name = parser.getAttributeValue(null, "name");
                        addresses.put(name, new AddressConfigBean(name, parser.getAttributeValue(null, "value")));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + ADDRESS_FILE, e);
        }
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the address of that name, or null when the settings have none
     */
    public AddressConfigBean getAddressConfigBean(String name) {
        return addresses.get(name);
    }
}
