/*
 * Turns JSON, given as text or as an org.json JSONObject, into typed objects or string maps
 * through one Jackson ObjectMapper that is configured once when the class loads. Each parse
 * catches IOException, prints the stack trace and returns null, so callers must check for null.
 */
package com.norlara.yiqikan.utils;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class JsonParseUtil {
	private static ObjectMapper mapper = new ObjectMapper();
	static{
		// With this off, JSON fields that have no matching property on the target class are
		// ignored instead of failing the whole parse.
		mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
	}

	public static <T> T parseJsonToObject(JSONObject jsonObject,Class<T> valueType){
		T t=null;
		try {
			// The JSONObject is written out as text and re-read, and getBytes uses the platform
			// default charset.
			t = mapper.readValue(jsonObject.toString().getBytes(), valueType);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t;
	}

	public static <T> T parseJsonToObject(String content,Class<T> valueType){
		T t=null;
		try {
			t = mapper.readValue(content.getBytes(), valueType);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t;
	}

	public static HashMap<String,String> parseJsonToMap(JSONObject jsonObject){
		HashMap<String,String> map = null;
		try {
			// Bound to a raw HashMap, values keep whatever type Jackson picks, so a nested object
			// or a number is not actually a String despite the declared type.
			map = mapper.readValue(jsonObject.toString(), HashMap.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static HashMap<String,String> parseJsonToMap(String content){
		HashMap<String,String> map = null;
		try {
			map = mapper.readValue(content, HashMap.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static JSONObject buildJsonFromObject(){
       return null;
	}
}
