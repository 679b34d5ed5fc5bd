/*
 * Measures the time from start to stop with System.nanoTime; getElapsedMilliseconds truncates, so
 * 1999999 ns gives 1.
 */
package de.meldalio;

public class Stopwatch
{
	private long startTime;
	private long elapsed;

	public void start()
	{
		startTime = System.nanoTime();
	}

	public void stop()
	{
		elapsed = System.nanoTime() - startTime;
	}

	public long getElapsedMilliseconds()
	{
		return elapsed / 1000000;
	}
}
