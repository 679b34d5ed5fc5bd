package de.meldalio.util;

import java.io.UnsupportedEncodingException;

@SuppressWarnings("deprecation")
public class EncodingUtils {

	// Base value of the per-byte XOR key used by encode and decode
	public static final int propertiesPattern = 2011;

	/**
	 * a easy to read from and written to encoding method - not for sensitive data!!!!
	 */
	public static String encode(String s) {
		byte[] byteText;
		try {
			byteText = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// Byte i is XORed with (i*i + propertiesPattern) % 256, e.g. i=3 gives 2020 % 256 = 228.
		// Each byte is independent, so the loop order does not matter.
		for (int i = byteText.length - 1; i >= 0; i--) {
			byteText[i] = (byte) (byteText[i] ^ ((i * i + propertiesPattern) % 256));
		}

		return new String(Base64Coder.encode(byteText));
	}

	/**
	 * a easy to read from and written to encoding method - not for sensitive data!!!!
	 */
	public static String decode(String s) {
		if (s == null)
			return null;
		try {
			byte[] byteText = Base64Coder.decode(s);
			// XOR is its own inverse, so repeating encode's key loop restores the original bytes.
			for (int i = byteText.length - 1; i >= 0; i--)
				byteText[i] = (byte) (byteText[i] ^ ((i * i + propertiesPattern) % 256));

			return new String(byteText, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
