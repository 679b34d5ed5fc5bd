/*
 * A Map kept in an insertion-ordered LinkedHashMap, where each value is stored with the epoch
 * second it was written and entries are evicted by age and by count. Most reads and writes first
 * call cleanupCache, which drops entries older than cacheTime seconds but only scans once its
 * computed deadline has passed. After every insertion the LinkedHashMap hook asks the size
 * callback whether the eldest entry must go. Because put reinserts a key, order follows the last
 * put; in MRU mode get also moves the entry it finds to the end. containsValue, entrySet and
 * values throw UnsupportedOperationException.
 */
package de.meldalio;

import de.meldalio.util.Log.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheHashMap<K, V> implements Map<K, V>
{
	private static final String TAG = CacheHashMap.class.getName();

	/**
	 * Predefined cache algorithms.
	 */
	public enum CacheAlgorithm
	{
		/**
		 * First in, first out
		 */
		FIFO,
		/**
		 * Most recently used
		 */
		MRU
	}

	/**
	 * Pairs a value with the second it was stored; cleanupCache compares that timestamp against
	 * cacheTime.
	 */
	private class ValueData<V>
	{
		public final V value;
		public final Long seconds;

		public ValueData(V value, long seconds)
		{
			this.value = value;
			this.seconds = seconds;
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("[time: ");
			sb.append(getDate(this.seconds));
			sb.append(", value: ");
			sb.append(this.value == null ? "<null>" : this.value.toString());
			sb.append("]");
			return sb.toString();
		}
	}

	private interface RemoveEldestCallback<K, V>
	{
		boolean call(Map.Entry<K, V> eldest);
	}

	/**
	 * LinkedHashMap whose eviction decision is delegated to a callback; with no callback it never
	 * evicts.
	 */
	private class InternalHashMap<K, V> extends LinkedHashMap<K, V>
	{
		private RemoveEldestCallback<K, V> callback;

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
		{
			if (this.callback != null)
			{
				return this.callback.call(eldest);
			}
			else
			{
				return false;
			}
		}

		public void setRemoveCallback(RemoveEldestCallback<K, V> callback)
		{
			this.callback = callback;
		}
	}

	private final CacheAlgorithm algorithm;

	private final int cacheSize;

	private CacheHashMap<K, V>.InternalHashMap<K, CacheHashMap<K, V>.ValueData<V>> internalMapData;

	private final int cacheTime;

	/**
	 * Epoch second of the earliest pending expiry; 0 makes the next access scan, since any current
	 * time is greater.
	 */
	private long cacheNextCleanup = 0;

	/**
	 * Creates a cache without memory limitation.
	 */
	public CacheHashMap()
	{
		this.internalMapData = new InternalHashMap<K, CacheHashMap<K, V>.ValueData<V>>();

		this.algorithm = CacheAlgorithm.FIFO;
		this.cacheSize = Integer.MAX_VALUE;
		// With cacheTime at Integer.MAX_VALUE seconds, an entry stamped from the current clock
		// stays valid for decades, so nothing expires by age.
		this.cacheTime = Integer.MAX_VALUE;

		this.setCallback();
	}

	/**
	 * Creates a cache without memory limitation using the given cache algorithm.
	 * 
	 * @param algorithm
	 *            The cache algorithm to be used.
	 */
	public CacheHashMap(CacheAlgorithm algorithm)
	{
		this.internalMapData = new InternalHashMap<K, CacheHashMap<K, V>.ValueData<V>>();

		this.algorithm = algorithm;
		this.cacheSize = Integer.MAX_VALUE;
		this.cacheTime = Integer.MAX_VALUE;

		this.setCallback();
	}

	/**
	 * Creates a cache using the given cache algorithm and the size of the cache.
	 * 
	 * @param algorithm
	 *            The cache algorithm to be used.
	 * @param cacheSize
	 *            The max size of the cache.
	 */
	public CacheHashMap(CacheAlgorithm algorithm, int cacheSize)
	{
		this.internalMapData = new InternalHashMap<K, CacheHashMap<K, V>.ValueData<V>>();

		this.algorithm = algorithm;
		this.cacheSize = cacheSize;
		this.cacheTime = Integer.MAX_VALUE;

		this.setCallback();
	}

	/**
	 * Creates a cache using the given cache algorithm, the size of the cache and the item expiration in seconds.
	 * 
	 * @param algorithm
	 *            The cache algorithm to be used.
	 * @param cacheSize
	 *            The max size of the cache.
	 * @param cacheTime
	 *            Expiration of cache in seconds
	 */
	public CacheHashMap(CacheAlgorithm algorithm, int cacheSize, int cacheTime)
	{
		this.internalMapData = new InternalHashMap<K, CacheHashMap<K, V>.ValueData<V>>();

		this.algorithm = algorithm;
		this.cacheSize = cacheSize;
		this.cacheTime = cacheTime;

		this.setCallback();
	}

	private void setCallback()
	{
		this.internalMapData.setRemoveCallback(new RemoveEldestCallback<K, CacheHashMap<K, V>.ValueData<V>>() {
			@Override
			public boolean call(Map.Entry<K, CacheHashMap<K, V>.ValueData<V>> eldest)
			{
				// LinkedHashMap calls this after the new entry is in, so with cacheSize 3 a fourth
				// distinct key gives size 4 > 3 and the first entry in iteration order is dropped,
				// leaving 3.
				final boolean result = CacheHashMap.this.internalMapData.size() > CacheHashMap.this.cacheSize;

				if (result)
				{
					Logger.instance.d(TAG, "Remove entry from cache (eldest): " + eldest.getKey().toString());
				}

				return result;
			}
		});
	}

	private long getCurrentSeconds()
	{
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis() / 1000;
	}

	private boolean isValidTime(long seconds)
	{
		// With cacheTime 60, an entry stored at second 1000 is valid through second 1060 and
		// expired from 1061.
		return getCurrentSeconds() - seconds <= this.cacheTime;
	}

	private String getDate(long seconds)
	{
		String result = "";

		try
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(seconds * 1000);
			result = DateUtils.dateTimeToString(cal, "yyyy-MM-dd'T'HH:mm:ss");
		}
		catch (ParseException exception)
		{
		}

		return result;
	}

	private void cleanupCache()
	{
		// Skips the scan while the current second has not passed the deadline, so with deadline
		// 1060 the calls at seconds 1000 to 1060 do no work.
		if (this.cacheNextCleanup < this.getCurrentSeconds())
		{
			if (this.internalMapData.size() > 0)
			{
				long nextCleanup = Long.MAX_VALUE;

				List<K> list = new ArrayList<K>();

				// Expired keys are collected first and removed after the loop, because removing
				// from the map while iterating its entrySet would throw
				// ConcurrentModificationException.
				for (Map.Entry<K, CacheHashMap<K, V>.ValueData<V>> entry : this.internalMapData.entrySet())
				{
					if (!this.isValidTime(entry.getValue().seconds))
					{
						list.add(entry.getKey());
					}
					else
					{
						// Among the live entries, the earliest second at which one expires becomes
						// the next deadline.
						if (entry.getValue().seconds + this.cacheTime < nextCleanup)
						{
							nextCleanup = entry.getValue().seconds + this.cacheTime;
						}
					}
				}

				if (nextCleanup < Long.MAX_VALUE)
				{
					this.cacheNextCleanup = nextCleanup;
				}
				else
				{
					// If every entry expired, the deadline returns to 0 so the next call checks
					// again.
					this.cacheNextCleanup = 0;
				}

				if (list.size() > 0)
				{
					Logger.instance.d(TAG, "Found items to remove. Count: " + list.size());

					for (K key : list)
					{
						this.internalMapData.remove(key);
						Logger.instance.d(TAG, "Remove entry from cache (time): " + key.toString());
					}

					Logger.instance.d(TAG, "Cache size: " + this.internalMapData.size());
				}

				Logger.instance.d(TAG, "Cache next cleanup: " + getDate(this.cacheNextCleanup));
			}
		}
	}

	/**
	 * Get the cache size.
	 * 
	 * @return The cache size.
	 */
	public int getCacheSize()
	{
		return this.cacheSize;
	}

	public long getCacheTime()
	{
		return this.cacheTime;
	}

	@Override
	public void clear()
	{
		this.internalMapData.clear();
	}

	@Override
	public boolean containsKey(Object key)
	{
		this.cleanupCache();
		return this.internalMapData.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value)
	{
		throw new UnsupportedOperationException("The operation containsValue is not supported.");
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet()
	{
		throw new UnsupportedOperationException("The operation entrySet is not supported.");
	}

	@Override
	public V get(Object key)
	{
		this.cleanupCache();
		CacheHashMap<K, V>.ValueData<V> data = null;

		if (this.algorithm == CacheAlgorithm.MRU)
		{
			// Update the cache - the MRU will be at the end of the list.
			if (this.internalMapData.containsKey(key))
			{
				// Remove-then-put moves the entry to the end of the insertion order and keeps its
				// original timestamp, so a read moves it away from eviction but does not extend
				// its lifetime.
				data = this.internalMapData.remove(key);
				this.internalMapData.put((K) key, data);
			}
		}
		else
		{
			// A FIFO read leaves the order untouched.
			data = this.internalMapData.get(key);
		}

		// Return the value.
		return data != null ? data.value : null;
	}

	@Override
	public boolean isEmpty()
	{
		this.cleanupCache();
		return this.internalMapData.isEmpty();
	}

	@Override
	public Set<K> keySet()
	{
		this.cleanupCache();
		// Returns the backing map's live key view, so removals through it change the cache.
		return this.internalMapData.keySet();
	}

	@Override
	public V put(K key, V value)
	{
		this.cleanupCache();
		CacheHashMap<K, V>.ValueData<V> data = null;

		// Save the old value.
		if (this.internalMapData.containsKey(key))
		{
			// Removing first moves an updated key to the end of the order; a plain put on an
			// existing key would keep its old position. The new entry also gets a fresh timestamp.
			data = this.internalMapData.remove(key);
		}

		this.internalMapData.put(key, new ValueData<V>(value, this.getCurrentSeconds()));

		// Return the old value.
		return data != null ? data.value : null;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map)
	{
		for (Entry<? extends K, ? extends V> entry : map.entrySet())
		{
			// Each entry goes through put, so it is timestamped and may trigger size eviction in
			// the given map's iteration order.
			this.put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public V remove(Object key)
	{
		this.cleanupCache();
		CacheHashMap<K, V>.ValueData<V> data = this.internalMapData.remove(key);
		return data != null ? data.value : null;
	}

	@Override
	public int size()
	{
		this.cleanupCache();
		return this.internalMapData.size();
	}

	@Override
	public Collection<V> values()
	{
		throw new UnsupportedOperationException("The operation values is not supported.");
	}

	@Override
	public String toString()
	{
		// Prints the ValueData wrappers, so each value appears with its stored time.
		return this.internalMapData.toString();
	}
}
