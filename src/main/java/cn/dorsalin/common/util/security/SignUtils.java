/*
 * Builds MD5 signatures by joining parameter values in sorted key order, appending a secret key
 * and hashing the result through Md5Utils; signCheck recomputes the JSON signature and throws when
 * the supplied one differs.
 */
package cn.dorsalin.common.util.security;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * MD5签名工具类
 * 
 */
public class SignUtils {

	public static String sign(String sign, String key) {
		return Md5Utils.getMd5(sign + key);
	}

	/**
	 * 签名
	 * 
	 * @param mapObject
	 * @param key
	 * @return
	 */
	public static String sign(Map<String, String> mapObject, String key) {
		List<String> keys = new ArrayList<String>(mapObject.keySet());
		// Keys sort in natural String order and only the values enter the string, e.g. {b=2, a=1,
		// sign=x} with key K hashes "12K".
		Collections.sort(keys);
		String prestr = "";
		for (String k : keys) {
			String temp = mapObject.get(k);
			// Null or empty values and the token and sign entries are skipped, so a signature
			// field carried in the same map is never part of what it signs.
			if (temp == null || temp.isEmpty() || "token".equals(k) || "sign".equals(k)) {
				continue;
			}
			prestr = prestr + temp;
		}
		return Md5Utils.getMd5(prestr + key);
	}

	/**
	 * 签名
	 * 
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	public static String sign(JSONObject jsonObject, String key) {
		List<String> keys = new ArrayList<String>(jsonObject.keySet());
		Collections.sort(keys);
		String prestr = "";
		for (String k : keys) {
			String temp = jsonObject.getString(k);
			if (temp == null || temp.isEmpty() || "token".equals(k) || "sign".equals(k)) {
				continue;
			}
			prestr = prestr + temp;
		}
		return Md5Utils.getMd5(prestr + key);
	}

	/**
	 * 检查签名
	 * 
	 * @param jsonObject
	 * @param key
	 * @param sign
	 */
	public static void signCheck(JSONObject jsonObject, String key, String sign) {
		String cs = sign(jsonObject, key);
		Charset utf8 = Charset.forName("UTF-8");
		// A null signature or any mismatch raises a RuntimeException with message 990004; the
		// comparison runs MessageDigest.isEqual over the UTF-8 bytes of both strings.
		if (sign == null || cs == null || !MessageDigest.isEqual(sign.getBytes(utf8), cs.getBytes(utf8))) {
			throw new RuntimeException("990004");
		}
	}
}
