/*
 * A single start call that takes no arguments and returns nothing.
 */
package de.meldalio.util.concurrent;

public interface ITaskStart {

	public void start();

}
