/*
 * Maps one input of type V to a result of type VNew.
 */
package de.meldalio.util.concurrent;

public interface CallableValue<VNew, V> {

	public abstract VNew call(V input);

}
