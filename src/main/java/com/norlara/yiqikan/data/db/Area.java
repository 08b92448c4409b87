package com.norlara.yiqikan.data.db;

/**
 * A province or a city of the address picker. A city carries its province's code.
 */
public class Area {

	private String code;
	private String name;

	public Area(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
