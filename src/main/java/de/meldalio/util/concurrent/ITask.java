/*
 * Gives a task's result through get, which may be interrupted or fail with ExecutionException.
 */
package de.meldalio.util.concurrent;

import java.util.concurrent.ExecutionException;

public interface ITask {

	abstract Object get() throws InterruptedException, ExecutionException;
	abstract String toString();

}
