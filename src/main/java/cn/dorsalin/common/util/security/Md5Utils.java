package cn.dorsalin.common.util.security;

import org.apache.commons.codec.digest.DigestUtils;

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
		return DigestUtils.md5Hex(message);
	}
}
