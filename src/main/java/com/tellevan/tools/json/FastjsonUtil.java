/*
 * Static helpers over Fastjson for writing objects, typed reading, a JSON validity test and
 * reformatting.
 */
package com.tellevan.tools.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class FastjsonUtil {
	/**
	 * 对象转json字符串（重复引用的对象照常写出，不写 $ref）
	 */
	public static String to(Object obj) {
		// Without reference detection, an object reached twice is written twice in full instead of
		// as a $ref path.
		return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
	}

	/**
	 * json字符串转对象
	 */
	public static <T> T from(String json, TypeReference<T> type) {
		return JSON.parseObject(json, type);
	}

	/**
	 * 判断字符串是否是json格式
	 */
	public static boolean isJson(String json) {
		try {
			// Any exception thrown by parsing counts as not JSON.
			JSON.parse(json);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * json字符串格式化（缩进换行）
	 */
	public static String format(String json) {
		// The output comes from the parsed value, not the input text, so it shows Fastjson's
		// reading of the JSON.
		return JSON.toJSONString(JSON.parse(json), SerializerFeature.PrettyFormat);
	}
}
