package de.meldalio.epg.common;

import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A generic entity class that is used from methodes in the Backend Interface
 * that need to return parameter with attach information.
 */
public class Metainfo<V> {

	/** The time. */
	public Date time;

	/** The data. */
	public V data;

	/**
	 * Instantiates a new metainfo with the current time.
	 *
	 * @param data
	 *            the data
	 */
	public Metainfo(V data) {
		this.data = data;
		// The time stamp is the moment of construction.
		this.time = Calendar.getInstance().getTime();
	}
	
	/**
	 * Instantiates a new metainfo different overloads with the
	 * given parameters.
	 *
	 * @param data
	 *            the data
	 * @param time
	 *            the time
	 */
	public Metainfo(V data, Date time) {
		this.data = data;
		this.time = time;
	}

	
	/**
	 * Instantiates a new metainfo with the latest of the given times.
	 *
	 * @param data
	 *            the data
	 * @param times
	 *            the times
	 */
	public Metainfo(V data, Date... times){
		
		this.data = data;
		
		// Starting at the epoch means any real time replaces it; with no times given the result is
		// the epoch itself. Entries must not be null.
		this.time = new Date(0);		
		for (Date t : times){
			
			// Ties keep the earlier entry; times 10:00, 12:00 and 11:00 give 12:00.
			if (t.after(this.time)){
				this.time = t;
			}
		}
	}

	/**
	 * Creates a callable task that unwraps the data of a metainfo result.
	 *
	 * @param <VResult> the generic type
	 * @return the callable task
	 */
	public static <VResult> CallableTask<VResult, Metainfo<VResult>> removeCallback() {
		return new CallableTask<VResult, Metainfo<VResult>>() {

			@Override
			public VResult call(Task<Metainfo<VResult>> tsk) throws Exception {
				return tsk.get().data;
			}
		};
	}

	/**
	 * Insert callback into metainfo structure.
	 *
	 * @param <VResult> the generic type
	 * @return the callable task
	 */
	public static <VResult> CallableTask<Metainfo<VResult>, VResult> insertCallback() {
		return new CallableTask<Metainfo<VResult>, VResult>() {

			@Override
			public Metainfo<VResult> call(Task<VResult> tsk) throws Exception {
				return new Metainfo<VResult>(tsk.get());
			}
		};
	}

	/**
	 * Insert callback.
	 *
	 * @param <VResult> the generic type
	 * @param <VItem> the generic type
	 * @param retValue the ret value
	 * @return the callable task
	 */
	public static <VResult extends List<VItem>, VItem> CallableTask<Metainfo<VResult>, List<Metainfo<VItem>>> insertCallback(final VResult retValue) {
		return new CallableTask<Metainfo<VResult>, List<Metainfo<VItem>>>() {

			@Override
			public Metainfo<VResult> call(Task<List<Metainfo<VItem>>> tsk) throws Exception {
				// The result time is the newest item time, or the epoch for an empty list.
				Date time = new Date(0);

				for (Metainfo<VItem> item : tsk.get()) {
					if (item.time.after(time)) {
						time = item.time;
					}

					// Items are appended to the caller's retValue in task order, so reusing the
					// same list collects the results of every run.
					retValue.add(item.data);
				}

				return new Metainfo<VResult>(retValue, time);
			}
		};
	}
	
	/**
	 * Returns the string representation of the {@link #data} property of the {@link Metainfo}.
	 *
	 * @return A string representation of {@link #data}.
	 */
	public String toString(){
		// Null data gives an empty string instead of "null".
		return this.data != null ? this.data.toString() : "";
	}
}
