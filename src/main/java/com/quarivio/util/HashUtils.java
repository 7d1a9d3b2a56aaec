/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hexadecimal.
 */
package com.quarivio.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具（登录密码与 @Param(encrypt=MD5) 参数共用，服务端按同一算法校验）
 */
public final class HashUtils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 字符串 UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			// Two hex characters per digest byte, so 16 bytes give 32 characters.
			char[] hex = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// >> on a negative byte sign-extends, so & 0x0f keeps only the high nibble.
				// Example: byte 0xA5 gives 'a', then '5' from the line below.
				hex[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				hex[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(hex);
		} catch (NoSuchAlgorithmException e) {
			// 每个 Java 平台都必须提供 MD5
			throw new IllegalStateException(e);
		}
	}
}
