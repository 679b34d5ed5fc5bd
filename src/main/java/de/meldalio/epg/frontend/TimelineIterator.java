/*
 * Walks one channel's broadcast timeline day by day as lazy iterables. getTimelineLists fetches
 * one 24-hour window in each hasNext and moves one day forward in each next. getTimelines flattens
 * those lists into single items. Because fetching happens in hasNext, hasNext must precede every
 * next, and each extra hasNext calls getBroadcastTimeline again.
 */
package de.meldalio.epg.frontend;

import de.meldalio.epg.backend.ServiceClientAuthentication;
import de.meldalio.epg.backend.ServiceClientContext;
import de.meldalio.epg.backend.model.Timeline;
import de.meldalio.epg.backend.model.TimelineItem;
import de.meldalio.epg.backend.model.TimelineList;
import de.meldalio.epg.common.GetBroadcastTimelinesParameters;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.util.concurrent.CallableValue;
import de.meldalio.util.concurrent.Task;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TimelineIterator {
	
	private static final String TAG = TimelineIterator.class.getName();

	/**
	 * Builds parameters for the single channel from dateFrom to 24 hours later, e.g. Monday 06:00
	 * to Tuesday 06:00, and returns the task from the authenticated service client.
	 */
	private static Task<Metainfo<TimelineList>> getBroadcastTimeline(String channelId, Date dateFrom) {
		Calendar startTime = Calendar.getInstance();
		startTime.setTime(dateFrom);

		Calendar endTime = Calendar.getInstance();
		endTime.setTime(dateFrom);
		endTime.add(Calendar.HOUR, 24);

		List<String> channelIds = Arrays.asList(channelId);
		GetBroadcastTimelinesParameters parameters = new GetBroadcastTimelinesParameters(channelIds, startTime, endTime);

		return ServiceClientAuthentication.getBroadcastTimelines(ServiceClientContext.instance, parameters);
	}

	public Iterable<TimelineItem> getTimelines(final String channelId, final Date startDate, final CallableValue<Integer, Task<Metainfo<TimelineList>>> callback) {
		return new Iterable<TimelineItem>() {
			@Override
			public Iterator<TimelineItem> iterator() {
				// Each iterator() call creates its own state, so separate loops over the same
				// iterable never share a position.
				final IteratorState state = new IteratorState();
				final Iterator<TimelineList> timelineListIterator = getTimelineLists(channelId, startDate, callback).iterator();
				return new Iterator<TimelineItem>() {
					@Override
					public boolean hasNext() {
						// Items left in the current day answer directly; the list iterator, and so
						// a new fetch, is consulted only once the day is used up.
						return (state.listItems != null && state.listItems.size() > state.currentPos) ? true : timelineListIterator.hasNext();
					}

					@Override
					public TimelineItem next() {
						if (state.listItems == null  ||  state.listItems.size() == state.currentPos) {
							// Only the first timeline in the list is read; a single channel id is
							// requested.
							state.listItems = timelineListIterator.next().get(0).getItems();
							state.currentPos = 0;

							// skip the first item of the next day if it repeats the last item already returned
							// and another item follows it
							try {
								if (state.lastItem != null && state.listItems.size() > 1 && state.lastItem.getStartTime().compareTo(state.listItems.get(state.currentPos).getStartTime()) == 0) {
									state.currentPos++;
								}
							} catch (ParseException e) {
								// A start time that fails to parse is printed, and the first item
								// is then kept rather than skipped.
								e.printStackTrace();
							}
						}
						return state.lastItem = state.listItems.get(state.currentPos++);
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	public Iterable<TimelineList> getTimelineLists(final String channelId, final Date startDate, final CallableValue<Integer, Task<Metainfo<TimelineList>>> callback) {
		return new Iterable<TimelineList>() {
			@Override
			public Iterator<TimelineList> iterator() {
				final IteratorState state = new IteratorState();
				state.currentPos = 0;
				state.currentTime = startDate;
				return new Iterator<TimelineList>() {
					@Override
					public boolean hasNext() {
						if (state.endState) {
							return false;
						}

						Task<Metainfo<TimelineList>> timelineTask = getBroadcastTimeline(channelId, state.currentTime);
						// A null raw result counts as a failed fetch. The callback gets the task,
						// but endState stays false, so a later hasNext tries the same day again.
						if (timelineTask.getRaw() != null) {
							state.listTimeline = timelineTask.getRaw().data;
							if (state.listTimeline != null && state.listTimeline.size() > 0 && state.listTimeline.get(0).getItems() != null && state.listTimeline.get(0).getItems().size() > 0) {
								return true;
							} else {
								// A missing or empty first timeline ends the iteration for good,
								// including all later hasNext calls.
								state.endState = true;
								return false;
							}
						} else {
							if (callback != null) {
								callback.call(timelineTask);
							}
							return false;
						}
					}

					@Override
					public TimelineList next() {
						// Does no fetch itself. It returns the list from the last hasNext and
						// moves the window start one day forward for the next fetch.
						Calendar cal = Calendar.getInstance();
						cal.setTime(state.currentTime);
						cal.add(Calendar.DAY_OF_MONTH, 1);
						state.currentTime = cal.getTime();
						return state.listTimeline;
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}

				};
			}
		};
	}

	/**
	 * Mutable holder shared by one iterator's methods. getTimelines uses the position, the item
	 * list and the last item. getTimelineLists uses the time, the end flag and the fetched list.
	 */
	private class IteratorState {
		public int currentPos;
		public Date currentTime;
		public boolean endState;
		public TimelineItem lastItem;
		public List<TimelineItem> listItems;
		public TimelineList listTimeline;
	}

}
