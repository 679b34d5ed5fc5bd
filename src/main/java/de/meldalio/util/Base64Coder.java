/*
 * Thin wrapper over android.util.Base64 with NO_WRAP; encode hands the text back as a char array.
 */
package de.meldalio.util;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648) with padding and without line breaks.
 */
public class Base64Coder
{
	public static char[] encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
	}

	public static byte[] decode(String data)
	{
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
