/*
 * Combines two inputs of types V1 and V2 into one VNew result.
 */
package de.meldalio.util.concurrent;

public interface CallableValue2<VNew, V1, V2> {

	public abstract VNew call(V1 input1, V2 input2);

}
