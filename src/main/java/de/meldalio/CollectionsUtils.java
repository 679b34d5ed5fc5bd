/*
 * Groups items into key/list tuples using keys from the callback; groups keep the order in which
 * each key first appears, and items keep input order. The HashMap only finds an existing tuple, so
 * keys need consistent equals and hashCode.
 */
package de.meldalio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionsUtils
{
	public static <TKey, T> List<Tuple<TKey, List<T>>> group(List<T> items, ItemKeyCallback<T, TKey> callback)
	{
		List<Tuple<TKey, List<T>>> result = new ArrayList<Tuple<TKey, List<T>>>();

		HashMap<TKey, Tuple<TKey, List<T>>> hashMap = new HashMap<TKey, Tuple<TKey, List<T>>>();

		for (T item : items)
		{
			TKey currentKey = callback.convert(item);

			if (!hashMap.containsKey(currentKey))
			{
				Tuple<TKey, List<T>> tuple = new Tuple<TKey, List<T>>(currentKey, new ArrayList<T>());
				result.add(tuple);
				hashMap.put(currentKey, tuple);
			}

			hashMap.get(currentKey).right.add(item);
		}

		return result;
	}
}
