/*
 * Owns an unnamed task that only set completes; a second set throws IllegalStateException from
 * complete.
 */
package de.meldalio.util.concurrent;

/**
 * Completes its task from outside: Task.fromSource gives the task, set completes it.
 */
public class TaskCompletionSource<V>
{
	private final Task<V> task = new Task<V>(null);

	public void set(V value)
	{
		task.complete(value, null);
	}

	Task<V> getTask()
	{
		return task;
	}
}
