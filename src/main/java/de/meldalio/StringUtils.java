/*
 * Static string helpers: a null-or-empty test, joining with a separator and prefix, and removing
 * diacritics.
 */
package de.meldalio;

import java.text.Normalizer;
import java.util.Collection;

public class StringUtils
{
	public static boolean IsNullOrEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * Joins the items' toString values, e.g. join([a, b], ", ") gives "a, b".
	 */
	public static String join(Collection<?> items, String separator)
	{
		return join(items, separator, "");
	}

	/**
	 * Joins the items with the prefix before each one, e.g. join([a, b], "&", "content=") gives
	 * "content=a&content=b". An empty collection gives "".
	 */
	public static String join(Collection<?> items, String separator, String prefix)
	{
		StringBuilder builder = new StringBuilder();
		for (Object item : items)
		{
			// The builder is empty only before the first item, so the separator goes between items
			// and never in front.
			if (builder.length() > 0)
				builder.append(separator);
			builder.append(prefix).append(item);
		}
		return builder.toString();
	}

	/**
	 * Removes diacritics, so that "Ä" gives "A" and "É" gives "E".
	 */
	public static String normalizeString(String value)
	{
		if (value == null)
			return null;
		// NFD splits "É" into "E" and a combining accent, and \p{M} removes such marks; letters
		// without a decomposition, such as "ß", stay as they are.
		return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}
}
