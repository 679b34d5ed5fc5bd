package de.meldalio;

import java.util.Comparator;

/**
 * Compares any type 'T' by using a given Callback of type {@link ItemComparatorCallback}.
 */
public class ItemComparator<T, TKey extends Comparable<TKey>> implements Comparator<T>
{
	private ItemComparatorCallback<T, TKey> callback;

	/**
	 * Creates a comparator instance with no {@link ItemComparatorCallback} is provided.
	 */
	public ItemComparator()
	{
	}

	/**
	 * Creates a {@link ItemComparator} instance.
	 * 
	 * @param callback
	 *            The {@link ItemComparatorCallback} that will be internally triggered to convert the data type to be compared into a readable and comparable key.
	 */
	public ItemComparator(ItemComparatorCallback<T, TKey> callback)
	{
		this.callback = callback;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(T arg0, T arg1)
	{
		// A callback must be set first, through the constructor or setCallback; otherwise getKey
		// throws NullPointerException. A null key also throws, from compareTo.
		return this.compareInternal(this.getKey(arg0), this.getKey(arg1));
	}

	/**
	 * Sets the {@link ItemComparatorCallback} that will be internally triggered to convert the data type to be compared into a readable and comparable key.
	 * 
	 * @param callback
	 *            The {@link ItemComparatorCallback} that will be internally triggered to convert the data type to be compared into a readable and comparable key.
	 */
	public void setCallback(ItemComparatorCallback<T, TKey> callback)
	{
		this.callback = callback;
	}

	private int compareInternal(TKey key1, TKey key2)
	{
		// Order follows the keys' natural ordering, so a sort with this comparator is ascending by
		// key.
		return key1.compareTo(key2);
	}

	private TKey getKey(T item)
	{
		return this.callback.convert(item);
	}
}
