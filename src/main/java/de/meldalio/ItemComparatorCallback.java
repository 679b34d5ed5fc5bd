package de.meldalio;

/**
 * Used to convert the data type T that has to be compared internally into readable and comparable key.
 */
public interface ItemComparatorCallback<T, TKey extends Comparable<TKey>>
{
	/**
	 * Converts the data type T to be compared internally into readable and comparable key.
	 * 
	 * @param data
	 *            the data to be converted
	 * @return the converted data as TKey
	 */
	TKey convert(T data);
}
