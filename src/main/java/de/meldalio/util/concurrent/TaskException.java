/*
 * Wraps an unread task fault; the message names the task when it has a name, and toString appends
 * the cause after a colon.
 */
package de.meldalio.util.concurrent;

/**
 * A fault that no one read, with the name of its task.
 */
public class TaskException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TaskException(String taskName, Throwable cause)
	{
		super("Unhandled exception in task" + (taskName == null ? "" : " '" + taskName + "'"), cause);
	}

	@Override
	public String toString()
	{
		return super.toString() + ": " + getCause();
	}
}
