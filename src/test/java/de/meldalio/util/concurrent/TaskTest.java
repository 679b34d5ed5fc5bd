package de.meldalio.util.concurrent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.EpgTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EpgTestRunner.class)
public class TaskTest
{
	@Test
	public void continuationsRunInChainOrderAndReceiveTheResult() throws Exception
	{
		final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
		Task<Integer> task = TaskFactory.startNew(() -> { Thread.sleep(50); steps.add("start"); return 20; })
				.continueWith((CallableTask<Integer, Integer>) t -> { steps.add("first"); return t.get() + 1; })
				.continueWith((CallableTask<Integer, Integer>) t -> { steps.add("second"); return t.get() * 2; });
		assertEquals(Integer.valueOf(42), task.get());
		assertEquals(Arrays.asList("start", "first", "second"), steps);
		// attached to a completed task, a continuation still runs, on the pool
		final Thread caller = Thread.currentThread();
		assertNotSame(caller, task.continueWith((CallableTask<Thread, Integer>) t -> Thread.currentThread()).get());
	}

	@Test
	public void faultReachesItsContinuationAndAnUnreadOneIsReported() throws Exception
	{
		final List<TaskException> unhandled = new CopyOnWriteArrayList<TaskException>();
		TaskFactory.unhandledExceptions = value -> { unhandled.add(value); return null; };
		try
		{
			Task<String> failed = TaskFactory.startNew(() -> { throw new IOException("offline"); });
			Task<String> handled = failed.continueWith((CallableTask<String, String>) t -> {
				try
				{
					return t.get();
				}
				catch (ExecutionException ex)
				{
					return "handled " + Task.findException(ex, IOException.class).getMessage();
				}
			});
			assertEquals("handled offline", handled.get());
			try
			{
				failed.get();
				fail();
			}
			catch (ExecutionException ex)
			{
				// every get rethrows
				assertTrue(ex.getCause() instanceof IOException);
			}
			assertTrue(failed.isFaulted());
			assertNull(failed.getRaw());

			// the last step rethrows and nobody reads it: it ends in unhandledExceptions
			Task<String> unread = TaskFactory.startNew(() -> { throw new IllegalStateException("unread"); })
					.continueWith((CallableTask<String, String>) t -> t.get());
			while (!unread.isDone())
				Thread.sleep(10);
			unread = null;
			for (int i = 0; i < 100 && !reported(unhandled, "unread"); i++)
			{
				System.gc();
				System.runFinalization();
				Thread.sleep(20);
			}
			assertTrue(reported(unhandled, "unread"));
			assertFalse(reported(unhandled, "offline"));
		}
		finally
		{
			TaskFactory.unhandledExceptions = null;
		}
	}

	private static boolean reported(List<TaskException> unhandled, String message)
	{
		for (TaskException ex : unhandled)
		{
			IllegalStateException cause = Task.findException(ex, IllegalStateException.class);
			IOException ioCause = Task.findException(ex, IOException.class);
			if ((cause != null && message.equals(cause.getMessage())) || (ioCause != null && message.equals(ioCause.getMessage())))
				return true;
		}
		return false;
	}

	@Test
	public void whenAllWaitsForEveryTaskAndToListFaultsOnAnyFault() throws Exception
	{
		Task<Integer> slow = TaskFactory.startNew(() -> { Thread.sleep(100); return 1; });
		Task<Integer> failed = Task.fromException(new IOException("x"));
		List<Task<Integer>> all = Task.whenAll(slow, Task.fromResult(2), failed).get();
		assertTrue(slow.isDone());
		assertSame(slow, all.get(0));
		assertEquals(Integer.valueOf(2), all.get(1).get());
		assertSame(failed, all.get(2));

		assertEquals(Arrays.asList(1, 2), Task.toList(Task.whenAll(slow, Task.fromResult(2))).get());
		assertTrue(Task.toList(Task.whenAll(slow, failed)).continueWith((CallableTask<Boolean, List<Integer>>) t -> t.isFaulted()).get());
		assertTrue(Task.whenAll(new ArrayList<Task<Integer>>()).get().isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void unwrapCompletesWithTheInnerTask() throws Exception
	{
		final Task<String> inner = TaskFactory.startNew(() -> { Thread.sleep(50); return "inner"; });
		Task<String> unwrapped = Task.fromResult(null).continueWith((CallableTask<Task<String>, Object>) t -> inner).unwrap();
		assertEquals("inner", unwrapped.get());

		Task<String> innerFault = Task.fromResult(1).continueWith((CallableTask<Task<String>, Integer>) t -> Task.fromException(new IOException("inner"))).unwrap();
		Task<String> outerFault = TaskFactory.startNew(() -> { throw new IOException("outer"); }).continueWith((CallableTask<Task<String>, Object>) t -> { t.get(); return inner; }).unwrap();
		assertEquals("inner", Task.findException(causeOf(innerFault), IOException.class).getMessage());
		assertEquals("outer", Task.findException(causeOf(outerFault), IOException.class).getMessage());
		assertNull(Task.fromResult(null).unwrap().get());
	}

	private static Exception causeOf(Task<?> task) throws InterruptedException
	{
		try
		{
			task.get();
			return null;
		}
		catch (ExecutionException ex)
		{
			return ex;
		}
	}

	@Test
	public void handlerExecutorServicePostsContinuationsToTheUiThread() throws Exception
	{
		HandlerExecutorService.setCurrentHandler();
		Task<Thread> onUi = TaskFactory.startNew(() -> { Thread.sleep(20); return 1; })
				.continueWith((CallableTask<Thread, Integer>) t -> Thread.currentThread(), new HandlerExecutorService());
		long start = System.currentTimeMillis();
		Task<Integer> delayed = Task.fromResult(7).delay(100);
		while (!onUi.isDone() && System.currentTimeMillis() - start < 5000)
			shadowOf(Looper.getMainLooper()).idle();
		assertSame(Looper.getMainLooper().getThread(), onUi.get());
		assertEquals(Integer.valueOf(7), delayed.get());
		assertTrue(System.currentTimeMillis() - start >= 100);
	}
}
