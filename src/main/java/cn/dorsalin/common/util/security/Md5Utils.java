package cn.dorsalin.common.util.security;

import java.security.MessageDigest;

/**
 * MD5工具类
 * 
 */
public class Md5Utils {

	/**
	 * 计算字符串（UTF-8）的MD5摘要
	 * 
	 * @param message
	 * @return 32位小写十六进制字符串
	 */
	public static String getMd5(String message) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(message.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException("计算MD5出错", e);
		}
	}
}
