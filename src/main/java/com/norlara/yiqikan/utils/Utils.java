package com.norlara.yiqikan.utils;

import java.util.regex.Pattern;

public class Utils {

	/**
	 * The app's rule for a mobile number, as the login and register screens check it.
	 */
	public static boolean isMobileNO(String mobiles) {
		return Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[3-46-8])|(18[0-9]))\\d{8}$")
				.matcher(mobiles).matches();
	}
}
