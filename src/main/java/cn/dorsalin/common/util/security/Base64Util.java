/*
 * Converts strings to and from Base64 text with Commons Codec, using the string's bytes in a
 * chosen charset (UTF-8 by default), and returns null instead of throwing when anything fails.
 */
package cn.dorsalin.common.util.security;

/**
 * Base64工具类
 * 
 */
public class Base64Util {

    public static String encode(String message) {
        return encode(message, "UTF-8");
    }
    
    public static String decode(String message) {
        return decode(message, "UTF-8");
    }
    
    public static String encode(String message, String charset) {
        try {
            message = org.apache.commons.codec.binary.Base64.encodeBase64String(message.getBytes(charset));
        } catch (Exception e) {
            // Any failure, including a null message or an unknown charset name, yields null, so
            // callers must null-check the result.
            message = null;
        }

        return message;
    }

    public static String decode(String message, String charset) {
        try {
            message = new String(org.apache.commons.codec.binary.Base64.decodeBase64(message), charset);
        } catch (Exception e) {
            message = null;
        }

        return message;
    }
}
