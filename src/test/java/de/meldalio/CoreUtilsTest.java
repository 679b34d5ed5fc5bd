/*
 * Unit tests of the core helpers: IndexedList lookups staying in step with every list change,
 * grouping by tuple keys, DateUtils day and time-zone conversions, and the query encoding of
 * URLBuilder.
 */
package de.meldalio;

import static org.junit.Assert.*;

import de.meldalio.net.URLBuilder;

import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class CoreUtilsTest
{
	/** Keyed by the text before the colon, as the model lists key their elements. */
	static class KeyedList extends IndexedList<String, String, String>
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected Tuple<String, String> extractKeyValue(String element)
		{
			// Example: 'b:2' gives the key 'b', and ':nokey' gives a null key.
			return new Tuple<String, String>(element.startsWith(":") ? null : element.split(":")[0], element);
		}
	}

	@Test
	public void indexedListFindsByKeyAfterEveryChange()
	{
		KeyedList list = new KeyedList();
		// The null element gets no key, as getAllKeys shows four keys for five elements, and it
		// never reaches extractKeyValue, which would throw on it.
		list.addAll(Arrays.asList("b:2", null, "a:1", ":nokey", "c:3"));
		assertEquals("a:1", list.getItem("a", null));
		// getItem(key, fallback) returns the fallback for an absent key; null works as a key.
		assertEquals(":nokey", list.getItem(null, "none"));
		assertEquals("none", list.getItem("x", "none"));
		assertEquals(Arrays.asList("b", "a", null, "c"), list.getAllKeys());

		// Removing through the list iterator must drop 'a' from the index as well.
		for (Iterator<String> it = list.listIterator(); it.hasNext();)
		{
			if ("a:1".equals(it.next()))
				it.remove();
		}
		assertNull(list.getItem("a", null));
		// Replacing slot 0, 'b:2', re-keys it: 'b' is gone and 'd' is found.
		list.set(0, "d:4");
		assertNull(list.getItem("b", null));
		assertEquals("d:4", list.getItem("d", null));
		list.removeAll(Collections.singleton(null));
		// After sorting, the keys follow the new order; ':' sorts before letters, so the null key
		// of ':nokey' comes first.
		Collections.sort(list);
		assertEquals(Arrays.asList(null, "c", "d"), list.getAllKeys());
		assertEquals("c:3", list.getItem("c", null));
	}

	@Test
	public void groupingByTupleKeysComparesTheirValues()
	{
		// Each call makes a new Tuple, so getting two groups proves keys are compared by value;
		// the odd items keep their order.
		List<Tuple<Tuple<String, Integer>, List<Integer>>> groups = CollectionsUtils.group(Arrays.asList(1, 2, 3, 4),
				item -> new Tuple<String, Integer>(item % 2 == 0 ? "even" : "odd", null));
		assertEquals(2, groups.size());
		assertEquals(Arrays.asList(1, 3), groups.get(0).right);
	}

	@Test
	public void dateUtilsDaysAndFormats() throws Exception
	{
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try
		{
			Calendar today = DateUtils.getCurrentDay();
			// A sum of zero means all four fields are zero, which is local midnight.
			assertEquals(0, today.get(Calendar.HOUR_OF_DAY) + today.get(Calendar.MINUTE) + today.get(Calendar.SECOND) + today.get(Calendar.MILLISECOND));
			// Each call gives a new Calendar that is equal by value.
			assertNotSame(today, DateUtils.getCurrentDay());
			assertEquals(today, DateUtils.getCurrentDay());
			assertTrue(DateUtils.isToday(new java.util.Date()));
			Calendar tomorrow = DateUtils.getCurrentDay();
			tomorrow.add(Calendar.DAY_OF_MONTH, 1);
			assertFalse(DateUtils.isToday(tomorrow.getTime()));

			Calendar midnight = DateUtils.stringToDateTime("2026-03-29T00:00:00+0100", "yyyy-MM-dd'T'HH:mm:ssZ");
			// With offset +0100, the UTC form is one hour earlier, on the day before, while the
			// local form shows midnight.
			assertEquals("2026-03-28T23:00:00Z", DateUtils.dateTimeToUTCString(midnight, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
			assertEquals("29.03.2026 00:00", DateUtils.dateTimeToString(midnight, "dd.MM.yyyy HH:mm"));
			// a day later across the switch to summer time is 23 hours later
			midnight.add(Calendar.DAY_OF_MONTH, 1);
			// After the day is added the offset is +0200, so local midnight is 22:00 UTC; the
			// pattern-less form has milliseconds.
			assertEquals("2026-03-29T22:00:00.000Z", DateUtils.dateTimeToUTCString(midnight));

			Calendar stored = DateUtils.stringUTCToDateTime("2026-12-15T08:30:00.000Z", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			assertEquals("2026-12-15T08:30:00.000Z", DateUtils.dateTimeToUTCString(stored));
			// The literal 'Z' is read as UTC: 08:30 UTC is 09:30 in Berlin's winter time, hence
			// hour 9.
			assertEquals(9, stored.get(Calendar.HOUR_OF_DAY));
		}
		finally
		{
			// Restores the default zone so that other tests run unaffected.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void urlBuilderAppendsEncodedQueryParts() throws Exception
	{
		List<NameValuePair> parts = Arrays.<NameValuePair>asList(new BasicNameValuePair("channel", "ard"),
				new BasicNameValuePair("channel", "zdf"), new BasicNameValuePair("q", "Tatort & Co ä"), new BasicNameValuePair("solutionId", null));
		// Repeated names stay separate, a space becomes '+', '&' becomes %26, non-ASCII letters
		// become percent-encoded UTF-8 bytes, and the null value ends in '='.
		assertEquals("channel=ard&channel=zdf&q=Tatort+%26+Co+%C3%A4&solutionId=", URLBuilder.getQuery(parts));
		assertEquals("", URLBuilder.getQuery(Collections.<NameValuePair>emptyList()));

		URLBuilder plain = new URLBuilder(new URL("http://127.0.0.1/epg/timelines"));
		plain.addQueryParts(null);
		assertEquals("http://127.0.0.1/epg/timelines", plain.getURL().toString());
		plain.addQueryParts(parts.subList(0, 1));
		// The base has no query, so the first part is joined with '?'.
		assertEquals("http://127.0.0.1/epg/timelines?channel=ard", plain.getURL().toString());
		URLBuilder withQuery = new URLBuilder(new URL("http://127.0.0.1/recordings/?state=completed"));
		withQuery.addQueryParts(parts.subList(0, 2));
		// The existing query is kept, and the new parts follow after '&'.
		assertEquals("http://127.0.0.1/recordings/?state=completed&channel=ard&channel=zdf", withQuery.getURL().toString());
	}
}
