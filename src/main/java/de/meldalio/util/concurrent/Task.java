/*
 * Keeps one outcome per instance under the task's own monitor. complete stores the value or the
 * fault, wakes blocked readers and then runs the queued dispatchers outside the lock; onCompleted
 * either queues a dispatcher or, when the task is done, dispatches at once. Every combinator
 * builds a new Task and completes it from such a continuation, mostly on the inline executor, so
 * no pool hop is added. The observed flag, set by each reading method, decides in finalize whether
 * an unread fault goes to the hook.
 */
package de.meldalio.util.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The result of an asynchronous operation. A task completes once, with a value or with an
 * exception; continuations run after that, whatever the outcome, and call get() themselves to
 * read the value or rethrow the fault. Without an executor a continuation runs on the default
 * background pool, never inline in continueWith. A fault that nobody reads (no get(), no
 * isFaulted()) before the task is collected goes to TaskFactory.unhandledExceptions.
 */
public class Task<V> implements ITask
{
	/**
	 * Runs the command on the calling thread, so a derived task completes on whichever thread
	 * completed its source.
	 */
	private static final Executor inline = new Executor()
	{
		@Override
		public void execute(Runnable command)
		{
			command.run();
		}
	};

	/**
	 * Used only in toString and in the unhandled-fault message; derived tasks copy it.
	 */
	private final String name;
	/**
	 * Dispatchers waiting for completion; guarded by this task's monitor and emptied by complete.
	 */
	private final List<Runnable> continuations = new ArrayList<Runnable>();
	private boolean done;
	/**
	 * Set by get, getRaw, isFaulted, toNull and pass; finalize reports a fault only while it is
	 * false.
	 */
	private boolean observed;
	private V result;
	private Exception exception;

	/**
	 * Package-private: tasks come from the static factories, TaskFactory and TaskCompletionSource.
	 */
	Task(String name)
	{
		this.name = name;
	}

	public static <T> Task<T> fromResult(T value)
	{
		return fromResult(value, null);
	}

	public static <T> Task<T> fromResult(T value, String name)
	{
		Task<T> task = new Task<T>(name);
		task.complete(value, null);
		return task;
	}

	public static <T> Task<T> fromException(Exception exception)
	{
		Task<T> task = new Task<T>(null);
		task.complete(null, exception);
		return task;
	}

	public static <T> Task<T> fromSource(TaskCompletionSource<T> source)
	{
		return source.getTask();
	}

	/**
	 * Completes when all tasks have completed, with the tasks in their order. It does not fault:
	 * the caller reads each task.
	 */
	public static <T> Task<List<Task<T>>> whenAll(final List<Task<T>> tasks)
	{
		// Snapshot, so later changes to the caller's list affect neither the count nor the result.
		final List<Task<T>> copy = new ArrayList<Task<T>>(tasks);
		final Task<List<Task<T>>> all = new Task<List<Task<T>>>(null);
		if (copy.isEmpty())
		{
			// With no inputs, complete at once; otherwise no continuation would ever fire.
			all.complete(copy, null);
			return all;
		}
		// A one-element array serves as a counter the anonymous runnables can decrement, and also
		// as their lock.
		final int[] pending = { copy.size() };
		for (Task<T> task : copy)
		{
			task.onCompleted(new Runnable()
			{
				@Override
				public void run()
				{
					synchronized (pending)
					{
						// Example: three tasks start the count at 3; the first two completions
						// leave 2 and 1 and return, and only the third reaches 0 and completes
						// all.
						if (--pending[0] > 0)
							return;
					}
					all.complete(copy, null);
				}
			}, inline);
		}
		return all;
	}

	@SafeVarargs
	public static <T> Task<List<Task<T>>> whenAll(Task<T>... tasks)
	{
		List<Task<T>> list = new ArrayList<Task<T>>();
		for (Task<T> task : tasks)
			list.add(task);
		return whenAll(list);
	}

	/**
	 * The values of the tasks in order; faults when one of them faulted.
	 */
	public static <T> Task<List<T>> toList(Task<List<Task<T>>> all)
	{
		return all.continueWith(new CallableTask<List<T>, List<Task<T>>>()
		{
			@Override
			public List<T> call(Task<List<Task<T>>> input) throws Exception
			{
				List<T> values = new ArrayList<T>();
				// The first faulted input makes get throw an ExecutionException, so the list task
				// faults with that wrapper.
				for (Task<T> task : input.get())
					values.add(task.get());
				return values;
			}
		});
	}

	/**
	 * The first exception in the cause chain of ex that is a type, or null.
	 */
	public static <E extends Throwable> E findException(Throwable ex, Class<E> type)
	{
		for (Throwable current = ex; current != null; current = next(current))
		{
			// isInstance, so subclasses of the type match too.
			if (type.isInstance(current))
				return type.cast(current);
		}
		return null;
	}

	/**
	 * The first exception in the cause chain of ex that is none of the types, or null.
	 */
	public static Exception findExceptionExcept(Throwable ex, Class<? extends Throwable>... types)
	{
		for (Throwable current = ex; current != null; current = next(current))
		{
			boolean excepted = false;
			for (Class<? extends Throwable> type : types)
				excepted |= type.isInstance(current);
			// Errors and other non-Exception throwables are passed over as well, and the search
			// goes on with their cause.
			if (!excepted && current instanceof Exception)
				return (Exception) current;
		}
		return null;
	}

	private static Throwable next(Throwable current)
	{
		// Stops at a cause that is the throwable itself, as well as at null.
		return current.getCause() == current ? null : current.getCause();
	}

	public <VNew> Task<VNew> continueWith(CallableTask<VNew, ?> callable)
	{
		return continueWith(callable, TaskFactory.defaultExecutorService);
	}

	/**
	 * Runs the callable on the executor once this task has completed; its result or exception
	 * completes the returned task.
	 */
	@SuppressWarnings("unchecked")
	public <VNew> Task<VNew> continueWith(final CallableTask<VNew, ?> callable, Executor executor)
	{
		final Task<VNew> next = new Task<VNew>(name);
		onCompleted(new Runnable()
		{
			@Override
			public void run()
			{
				// The callable receives this completed task itself, so it reads the value or the
				// fault through get or isFaulted.
				next.run((CallableTask<VNew, V>) callable, Task.this);
			}
		}, executor);
		return next;
	}

	/**
	 * Continues only in the cases that the options allow; a skipped continuation's task carries
	 * this task's fault, or completes with null.
	 */
	public <VNew> Task<VNew> continueWith(final CallableTask<VNew, ?> callable, final TaskContinuationOptions options, Executor executor)
	{
		// True for the options whose skipped case must not rethrow: OnlyOnFaulted skips a
		// successful input, and OnlyOnCanceled always skips.
		final boolean onlyOnFault = options == TaskContinuationOptions.OnlyOnFaulted || options == TaskContinuationOptions.OnlyOnCanceled;
		return continueWith(new CallableTask<VNew, V>()
		{
			@SuppressWarnings("unchecked")
			@Override
			public VNew call(Task<V> input) throws Exception
			{
				// No task is ever canceled, so NotOnCanceled always runs and OnlyOnCanceled never does.
				boolean run = options == TaskContinuationOptions.None || options == TaskContinuationOptions.NotOnCanceled
						|| (options == TaskContinuationOptions.NotOnFaulted && !input.isFaulted())
						|| (options == TaskContinuationOptions.OnlyOnFaulted && input.isFaulted());
				if (run)
					return ((CallableTask<VNew, V>) callable).call(input);
				// Example: NotOnFaulted with a faulted input skips the callable; get then throws
				// an ExecutionException, and the returned task faults with it.
				if (!onlyOnFault)
					input.get();
				return null;
			}
		}, executor);
	}

	/**
	 * For a task of a task: completes with the inner task's result or fault.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Task unwrap()
	{
		final Task<Object> unwrapped = new Task<Object>(name);
		onCompleted(new Runnable()
		{
			@Override
			public void run()
			{
				// An outer fault is passed on directly, and the inner task is never looked at.
				if (exception != null)
				{
					unwrapped.pass(Task.this);
					return;
				}
				final Task<Object> inner = (Task<Object>) result;
				if (inner == null)
				{
					unwrapped.complete(null, null);
					return;
				}
				// Both hops are inline, so unwrapped completes on whichever thread completes the
				// inner task.
				inner.onCompleted(new Runnable()
				{
					@Override
					public void run()
					{
						unwrapped.pass(inner);
					}
				}, inline);
			}
		}, inline);
		return unwrapped;
	}

	public Task<Void> toVoid()
	{
		return toNull();
	}

	/**
	 * Completes with null when this task completes, keeping its fault.
	 */
	public <T> Task<T> toNull()
	{
		final Task<T> next = new Task<T>(name);
		onCompleted(new Runnable()
		{
			@Override
			public void run()
			{
				// The same exception object is copied over, not wrapped as get would wrap it.
				next.complete(null, exception);
				// Counts as read, since the fault lives on in next.
				observed = true;
			}
		}, inline);
		return next;
	}

	/**
	 * A continuation step that rethrows a fault of its input and then hands on this task.
	 */
	public <VIn> CallableTask<Task<V>, VIn> toCallableTask()
	{
		return new CallableTask<Task<V>, VIn>()
		{
			@Override
			public Task<V> call(Task<VIn> input) throws Exception
			{
				// A faulted input throws here, so the step faults instead of handing on this task.
				input.get();
				return Task.this;
			}
		};
	}

	/**
	 * Completes with this task's result or fault, millis after this task has completed.
	 */
	public Task<V> delay(final int millis)
	{
		final Task<V> delayed = new Task<V>(name);
		onCompleted(new Runnable()
		{
			@Override
			public void run()
			{
				// The timer starts only after completion, so the total wait is the run time plus
				// millis; delayed then completes on the single Delay thread.
				TaskFactory.timer.schedule(new Runnable()
				{
					@Override
					public void run()
					{
						delayed.pass(Task.this);
					}
				}, millis, TimeUnit.MILLISECONDS);
			}
		}, inline);
		return delayed;
	}

	/**
	 * Waits for the task; on a fault it throws an ExecutionException whose cause is the fault,
	 * on every call.
	 */
	@Override
	public synchronized V get() throws InterruptedException, ExecutionException
	{
		// The loop covers spurious wakeups; the notifyAll in complete ends the wait.
		while (!done)
			wait();
		// Marks the fault as read even though it is rethrown.
		observed = true;
		if (exception != null)
			throw new ExecutionException(exception);
		return result;
	}

	/**
	 * Waits for the task and returns its value, or null when it faulted.
	 */
	public synchronized V getRaw()
	{
		try
		{
			while (!done)
				wait();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return null;
		}
		observed = true;
		// A faulted task's result is null, so null stands for a null value or a fault.
		return result;
	}

	public synchronized boolean isDone()
	{
		return done;
	}

	public synchronized boolean isFaulted()
	{
		// Counts as a read even while the task is running or has no fault.
		observed = true;
		return done && exception != null;
	}

	@Override
	public synchronized String toString()
	{
		// Example: an unnamed running task prints 'Task (running)'.
		return "Task" + (name == null ? "" : " " + name) + (!done ? " (running)" : exception != null ? " (faulted: " + exception + ")" : " (done)");
	}

	/**
	 * Gives a callable's return value or thrown Exception to this task as its outcome; throwables
	 * that are not Exceptions propagate out of run without completing it.
	 */
	void run(CallableTask<V, ?> callable, Task<?> input)
	{
		try
		{
			@SuppressWarnings("unchecked")
			V value = ((CallableTask<V, Object>) callable).call((Task<Object>) input);
			complete(value, null);
		}
		catch (Exception ex)
		{
			complete(null, ex);
		}
	}

	void complete(V value, Exception ex)
	{
		List<Runnable> toRun;
		synchronized (this)
		{
			// A second completion throws, so each task must be completed exactly once.
			if (done)
				throw new IllegalStateException("The task is already completed: " + this);
			result = value;
			exception = ex;
			done = true;
			// Wakes the threads that are blocked in get or getRaw.
			notifyAll();
			// Copied and cleared under the lock, then run outside it, so continuations run without
			// this lock held and each of them only once.
			toRun = new ArrayList<Runnable>(continuations);
			continuations.clear();
		}
		// With inline executors the runnables run right here, on the completing thread, in the
		// order they were registered.
		for (Runnable continuation : toRun)
			continuation.run();
	}

	/** Completes this task as the other, completed one; the other's fault counts as read. */
	private void pass(Task<?> other)
	{
		@SuppressWarnings("unchecked")
		Task<V> source = (Task<V>) other;
		// The flag is set under the source's own lock, as its other readers do.
		synchronized (source)
		{
			source.observed = true;
		}
		// Read after the lock is released; the source is already done, so its fields no longer
		// change.
		complete(source.exception == null ? source.result : null, source.exception);
	}

	/**
	 * Dispatches runnable to the executor once this task has completed, in the order the
	 * runnables were added.
	 */
	private void onCompleted(final Runnable runnable, final Executor executor)
	{
		Runnable dispatch = new Runnable()
		{
			@Override
			public void run()
			{
				executor.execute(runnable);
			}
		};
		synchronized (this)
		{
			// Checked under the lock, so a concurrent complete either finds this dispatcher in the
			// list or this call sees done.
			if (!done)
			{
				continuations.add(dispatch);
				return;
			}
		}
		// Already done: dispatch on the calling thread, outside the lock.
		dispatch.run();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Runs on the finalizer thread; it does nothing when no hook is set, and otherwise wraps
		// the fault with the task name.
		if (done && exception != null && !observed && TaskFactory.unhandledExceptions != null)
			TaskFactory.unhandledExceptions.call(new TaskException(name, exception));
		super.finalize();
	}
}
