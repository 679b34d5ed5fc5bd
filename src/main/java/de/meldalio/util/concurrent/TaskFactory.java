/*
 * Holds the shared executors, the delay timer and the hook for unread faults that Task reads.
 * startNew completes a new task by handing the executor a runnable that runs the callable through
 * Task.run. The fields are public and mutable: continueWith reads the default executor at call
 * time, so a replacement affects only later calls. Every pool makes daemon threads, so none of
 * them keeps the JVM alive.
 */
package de.meldalio.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskFactory
{
	/** Runs startNew and continuations that name no executor; its threads may block in get(). */
	public static Executor defaultExecutorService = Executors.newCachedThreadPool(daemonThreads("Task"));

	/** A separate pool for image downloads. */
	public static Executor imageExecutorService = Executors.newFixedThreadPool(4, daemonThreads("Image"));

	/** Receives the faults that no one read; may be null. */
	public static CallableValue<Void, TaskException> unhandledExceptions = null;

	/**
	 * Package-private and used by Task.delay; its one thread completes every delayed task in turn.
	 */
	static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemonThreads("Delay"));

	public static <T> Task<T> startNew(Callable<T> callable)
	{
		return startNew(callable, defaultExecutorService, null);
	}

	public static <T> Task<T> startNew(Callable<T> callable, String name)
	{
		return startNew(callable, defaultExecutorService, name);
	}

	public static <T> Task<T> startNew(Callable<T> callable, Executor executor)
	{
		return startNew(callable, executor, null);
	}

	/**
	 * Runs the callable on the executor; its result or exception completes the task.
	 */
	public static <T> Task<T> startNew(final Callable<T> callable, Executor executor, String name)
	{
		final Task<T> task = new Task<T>(name);
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// The callable is wrapped as a CallableTask whose null input it never reads; run
				// turns its value or exception into the task's outcome.
				task.run(new CallableTask<T, Void>()
				{
					@Override
					public T call(Task<Void> input) throws Exception
					{
						return callable.call();
					}
				}, null);
			}
		});
		return task;
	}

	private static ThreadFactory daemonThreads(final String name)
	{
		// Each factory has its own counter, so threads are named 'Task-1', 'Task-2', and so on.
		final AtomicInteger count = new AtomicInteger();
		return new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable runnable)
			{
				Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
				// Daemon threads never keep the JVM alive.
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
