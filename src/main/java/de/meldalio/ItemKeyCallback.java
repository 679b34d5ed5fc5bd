/*
 * Maps an item to the key CollectionsUtils.group collects it under.
 */
package de.meldalio;

public interface ItemKeyCallback<T, TKey>
{
	TKey convert(T data);
}
