/*
 * Resolves a list of keys into one asynchronous task holding their values, reusing per-key tasks
 * held in a cache and fetching only the keys that have none. Missing keys are requested in one
 * batch call; if that task faults, each key is requested alone and the first result of each
 * successful request is merged. Every missing key then gets its own task that picks its value out
 * of the batch list through itemCallback, and that task is cached at once. Values are appended to
 * retValue with cached keys first, in ids order, followed by the newly fetched keys in ids order.
 */
package de.meldalio;

import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.CallableValue;
import de.meldalio.util.concurrent.CallableValue2;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.List;

public class CacheSplitJoin
{
	private static final String TAG = CacheSplitJoin.class.getName();

	/**
	 * Decides what happens when a single-key fetch faulted or returned an empty list: true skips
	 * it, false calls get on that task instead of skipping it.
	 */
	public static boolean ignoreFaultedTasks = true;

	public static <K, V> Task<List<V>> get(final List<K> ids, final CacheHashMap<K, Task<V>> cache, final CallableValue<Task<List<V>>, List<K>> dataCallback, final CallableValue2<V, List<V>, K> itemCallback)
	{
		return get(ids, cache, dataCallback, itemCallback, new ArrayList<V>());
	}

	@SuppressWarnings("unchecked")
	public static <K, V, R extends List<V>> Task<R> get(final List<K> ids, final CacheHashMap<K, Task<V>> cache, final CallableValue<Task<List<V>>, List<K>> dataCallback, final CallableValue2<V, List<V>, K> itemCallback, final R retValue)
	{
		List<Task<V>> taskList = new ArrayList<Task<V>>();

		// Lookup and cache.put happen under one lock on the cache, so a second caller asking for
		// the same missing key finds the pending task instead of fetching again.
		synchronized (cache)
		{
			final List<K> idsNotFound = new ArrayList<K>();

			for (final K id : ids)
			{
				Task<V> task = cache.get(id);

				if (task != null)
				{
					taskList.add(task);
				}
				else
				{
					idsNotFound.add(id);
				}
			}

			if (idsNotFound.size() > 0)
			{
				Logger.instance.d(TAG, "Found unavailable keys: " + idsNotFound.size());

				Task<List<V>> dataCall = dataCallback.call(idsNotFound).continueWith(new CallableTask<Task<List<V>>, List<V>>() {
					@Override
					public Task<List<V>> call(Task<List<V>> task) throws Exception
					{
						if (task.isFaulted())
						{
							Logger.instance.d(TAG, "Combined task faulted. Starting single tasks.");

							List<Task<List<V>>> lstTasks = new ArrayList<Task<List<V>>>();

							for (K id : idsNotFound)
							{
								List<K> lstId = new ArrayList<K>();
								lstId.add(id);

								lstTasks.add(dataCallback.call(lstId));
							}

							// The merged fallback list holds at most one value per key, the first
							// element of each successful single result, and itemCallback later
							// searches that list by id.
							task = Task.whenAll(lstTasks).continueWith(new CallableTask<List<V>, List<Task<List<V>>>>() {
								@Override
								public List<V> call(Task<List<Task<List<V>>>> task) throws Exception
								{
									List<V> result = new ArrayList<V>();

									for (Task<List<V>> singleTask : task.get())
									{
										if (!singleTask.isFaulted() && singleTask.get().size() > 0)
										{
											result.add(singleTask.get().get(0));
										}
										else
										{
											if (ignoreFaultedTasks)
											{
												Logger.instance.d(TAG, "Single task faulted. Ignore this task.");
											}
											else
											{
												Logger.instance.d(TAG, "Single task faulted. Throw exception for this task.");
												singleTask.get();
											}
										}
									}

									return result;
								}
							});
						}
						return task;
					}
				}).unwrap();

				for (final K id : idsNotFound)
				{
					Task<V> task = dataCall.continueWith(new CallableTask<V, List<V>>() {
						@Override
						public V call(Task<List<V>> task) throws Exception
						{
							return itemCallback.call(task.get(), id);
						}
					});
					taskList.add(task);
					// The task is cached before it completes, so later callers share the pending
					// fetch.
					cache.put(id, task);
				}
			}
		}

		Task<R> taskResult = Task.whenAll(taskList).continueWith(new CallableTask<R, List<Task<V>>>() {
			@Override
			public R call(Task<List<Task<V>>> task) throws Exception
			{
				// The caller's retValue is filled in place and returned rather than copied.
				R list = retValue;
				for (Task<V> innerTask : task.get())
				{
					list.add(innerTask.get());
				}
				return list;
			}
		});

		return taskResult;
	}
}
