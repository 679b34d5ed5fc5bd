/*
 * Maps a Task of V to a VNew result; call may throw any Exception.
 */
package de.meldalio.util.concurrent;

public interface CallableTask<VNew, V> {

	public abstract VNew call(Task<V> input) throws Exception;

}
