/*
 * Declares a string-in, string-out request contract keyed by integer rule id.
 */
package com.norlara.yiqikan.glass.devicemanager;

public interface IDeviceRemoteService {
    public static final String DESPRITOR = "DeviceRemoteService";
    public String request(int ruleId,String jsonString);
}
