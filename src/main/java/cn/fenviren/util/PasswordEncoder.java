package cn.fenviren.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Passwords go to the API only as the hex MD5 of the password, followed by the salt when one is
 * given.
 */
public class PasswordEncoder {

	public static String encode(String password, String salt) {
		// A null salt hashes the password alone; otherwise password "abc" with salt "x" hashes
		// "abcx".
		String text = salt == null ? password : password + salt;
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				// Two lowercase hex digits per byte, so the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5.
			throw new IllegalStateException(e);
		}
	}
}
