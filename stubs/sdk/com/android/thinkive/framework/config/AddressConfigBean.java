/*
 * Working replacement of the thinkive framework's AddressConfigBean: one named address from the
 * app's address settings (assets/address.xml), read by ConfigManager.
 */
package com.android.thinkive.framework.config;

public class AddressConfigBean {

    private final String name;
    private final String value;

    public AddressConfigBean(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getPriorityValue() {
        return value;
    }
}
