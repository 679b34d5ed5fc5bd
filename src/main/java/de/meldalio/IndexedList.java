/*
 * Backs an ArrayList with a lazily built map from key to value. getItem asks getIndex, which
 * rebuilds the map from extractKeyValue whenever modCount has moved since the last build or set
 * has cleared it.
 */
package de.meldalio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list whose elements can also be looked up by key. Each subclass says how an element gives
 * its key and value. Null elements are kept but not indexed; null keys are allowed. The index is
 * built again after the list changes, so sorting or removing through an iterator keeps it valid.
 */
public abstract class IndexedList<K, T, V> extends ArrayList<T>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized list starts with null and rebuilds the index on its first
	 * lookup.
	 */
	private transient HashMap<K, V> index;
	private transient int indexModCount;

	protected abstract Tuple<K, V> extractKeyValue(T element);

	/**
	 * The value for the key, or defaultValue when no element has that key.
	 */
	public V getItem(K key, V defaultValue)
	{
		HashMap<K, V> map = getIndex();
		// containsKey separates a key mapped to null from a missing key, which gets defaultValue.
		return map.containsKey(key) ? map.get(key) : defaultValue;
	}

	/**
	 * The keys in element order.
	 */
	public List<K> getAllKeys()
	{
		List<K> keys = new ArrayList<K>();
		for (T element : this)
		{
			if (element != null)
				keys.add(extractKeyValue(element).left);
		}
		return keys;
	}

	@Override
	public T set(int position, T element)
	{
		// ArrayList.set leaves modCount unchanged, so the index is dropped here instead.
		index = null;
		return super.set(position, element);
	}

	private synchronized HashMap<K, V> getIndex()
	{
		// modCount changes with every add, remove, clear and sort.
		if (index == null || indexModCount != modCount)
		{
			HashMap<K, V> map = new HashMap<K, V>();
			for (T element : this)
			{
				if (element == null)
					continue;
				Tuple<K, V> keyValue = extractKeyValue(element);
				// The first element with a key wins: (a,1) followed by (a,2) makes getItem(a)
				// return 1.
				if (!map.containsKey(keyValue.left))
					map.put(keyValue.left, keyValue.right);
			}
			indexModCount = modCount;
			index = map;
		}
		return index;
	}
}
