/*
 * Exercises ApplicationClient's data calls as the screens make them, covering guide data, details,
 * search, tips, login and token refresh, watchlists, recordings with conflicts and PIN checks,
 * profiles and status counts. Each call returns a Task whose get blocks for the result. failure
 * turns a Task that is expected to fail into its ExecutionException, and Task.findException then
 * digs the typed backend exception out of it. Calls that need a user start with login.
 */
package de.meldalio.epg.frontend;

import static org.junit.Assert.*;

import de.meldalio.DateUtils;
import de.meldalio.android.epg.AppTestBase;
import de.meldalio.epg.backend.CodiException;
import de.meldalio.epg.backend.OAuthException;
import de.meldalio.epg.backend.model.ErrorResponsePayload;
import de.meldalio.epg.backend.model.RecordingConflict;
import de.meldalio.epg.backend.model.SearchContext;
import de.meldalio.epg.backend.model.SearchQuery;
import de.meldalio.epg.backend.model.SearchResponse;
import de.meldalio.epg.backend.model.SearchResultTv;
import de.meldalio.epg.backend.model.SearchResultVod;
import de.meldalio.epg.backend.FeatureId;
import de.meldalio.epg.common.SearchParametersTv;
import de.meldalio.epg.common.SearchParametersVod;
import de.meldalio.epg.frontend.model.abstracts.BroadcastDetailsAbstract;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstract;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecommendationItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingWatchlistStatusAbstract;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

/**
 * The data jobs through ApplicationClient, as the screens call it, against the backend
 * replacement.
 */
public class DataLayerTest extends AppTestBase
{
	/**
	 * This returns the ExecutionException wrapper itself and not its cause, so callers unwrap it
	 * with Task.findException. If the task succeeds, fail throws, so the final return is never
	 * reached. Exceptions of other kinds propagate.
	 */
	static Exception failure(Task<?> task) throws InterruptedException
	{
		try
		{
			task.get();
		}
		catch (ExecutionException ex)
		{
			return ex;
		}
		fail("The task did not fail.");
		return null;
	}

	static void login(String user, String password) throws Exception
	{
		ApplicationClient.login(user, password, false).get();
	}

	@Test
	public void timelinesOfADayForTheUsersChannels() throws Exception
	{
		List<String> channelIds = new ArrayList<String>();
		// The channel list is fetched without a login and must hold four channels.
		for (ChannelAbstract channel : ApplicationClient.getCurrentUserChannelList().get().data)
			channelIds.add(channel.getChannelId());
		assertEquals(4, channelIds.size());

		// The window runs from 20 o'clock tomorrow to one hour later. It is cloned so that adding
		// the hour to the end does not move the start.
		Calendar from = DateUtils.getCurrentDay();
		from.add(Calendar.DAY_OF_MONTH, 1);
		from.set(Calendar.HOUR_OF_DAY, 20);
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.HOUR_OF_DAY, 1);
		List<EpgDataAbstract> entries = ApplicationClient.getBroadcastTimelines(channelIds, from, to).get().data;
		List<String> channelsSeen = new ArrayList<String>();
		for (EpgDataAbstract entry : entries)
		{
			// An entry may start before the window, but none may start at or after its end.
			assertTrue(entry.getStartTime().before(to.getTime()));
			if (!channelsSeen.contains(entry.getChannelId()))
				channelsSeen.add(entry.getChannelId());
		}
		// Every one of the user's channels must contribute at least one entry to the window.
		assertEquals(channelIds.size(), channelsSeen.size());
		EpgDataAbstract primeTime = null;
		for (EpgDataAbstract entry : entries)
		{
			// If no entry matches this id, primeTime stays null and the title check throws.
			if (entry.getContentId().equals(broadcast("k1", 1, 9)))
				primeTime = entry;
		}
		assertEquals("Kommissar Brandt", primeTime.getTitle());
		assertTrue(primeTime.getFirstMetaDataLine().endsWith("20:15 - 21:45 Uhr"));
	}

	@Test
	public void broadcastDetailsWithCast() throws Exception
	{
		BroadcastDetailsAbstract details = ApplicationClient.getBroadcastDetails(broadcast("k1", 0, 9)).get().data;
		assertEquals("Kommissar Brandt", details.getTitle());
		assertEquals("Kanal Eins", details.getActionBarTitle());
		assertFalse(details.getActors().isEmpty());
		assertFalse(details.getActors().contains(details.getDirectors()));
		assertFalse(details.getDirectors().isEmpty());
	}

	@Test
	public void searchPagesThroughTvAndVodMatches() throws Exception
	{
		SearchQuery query = new SearchQuery();
		query.setQuery("kommissar");
		// The query asks for pages of five sorted by start time ascending. The total of more than
		// five guarantees a second page at offset 5.
		query.setOffset(0);
		query.setPageSize(5);
		query.setSortField(SearchContext.SearchSortFieldStart);
		query.setSortDirection(SearchContext.SortDirectionAsc);
		SearchResponse<SearchResultTv> first = ApplicationClient.searchTv(new SearchParametersTv(query, FeatureId.values()[0])).get().data;
		assertTrue(first.getTotalResults() > 5);
		assertEquals(5, first.getResults().size());
		query.setOffset(5);
		SearchResponse<SearchResultTv> second = ApplicationClient.searchTv(new SearchParametersTv(query, FeatureId.values()[0])).get().data;
		assertFalse(second.getResults().get(0).getId().equals(first.getResults().get(0).getId()));
		// Because the sort is ascending, the second page's first result must start after the first
		// page's fifth.
		assertTrue(second.getResults().get(0).getStartTime().after(first.getResults().get(4).getStartTime()));

		SearchQuery vod = new SearchQuery();
		vod.setQuery("e");
		vod.setPageSize(20);
		// The VOD query is sorted by community rating descending, so every adjacent pair must be
		// non-increasing.
		vod.setSortField(SearchContext.SearchSortFieldCommunityRating);
		vod.setSortDirection(SearchContext.SortDirectionDesc);
		List<SearchResultVod> movies = ApplicationClient.searchVod(new SearchParametersVod(vod, FeatureId.values()[0])).get().data.getResults();
		assertTrue(movies.size() > 1);
		for (int i = 1; i < movies.size(); i++)
			assertTrue(movies.get(i - 1).getCommunityRating() >= movies.get(i).getCommunityRating());
	}

	@Test
	public void tipsByScenario() throws Exception
	{
		// Children's tips must all come from Kinderkanal, and video tips must all carry the DMM
		// movie content type prefix.
		List<RecommendationItemAbstract> children = ApplicationClient.getKinderTipps(DateUtils.getCurrentDay()).get().data;
		assertFalse(children.isEmpty());
		for (RecommendationItemAbstract tip : children)
			assertEquals("Kinderkanal", tip.getChannelName());
		List<RecommendationItemAbstract> videos = ApplicationClient.getVideoTipps(DateUtils.getCurrentDay()).get().data;
		assertFalse(videos.isEmpty());
		for (RecommendationItemAbstract tip : videos)
			assertTrue(tip.getContentId().getFullId().startsWith(de.meldalio.epg.backend.model.ContentId.ContentTypeDmmMovie + ":"));
		assertFalse(ApplicationClient.getTvTipps(DateUtils.getCurrentDay()).get().data.isEmpty());
	}

	@Test
	public void loginRefusesAWrongPasswordAndTheNgtvUserType() throws Exception
	{
		// A wrong password surfaces as an OAuthException and the user clara as a
		// forbidden-usertype CodiException. Neither attempt leaves anyone logged in.
		OAuthException wrongPassword = Task.findException(failure(ApplicationClient.login("anna", "falsch", false)), OAuthException.class);
		assertTrue(wrongPassword.getMessage().contains("invalid username or password"));
		CodiException ngtv = Task.findException(failure(ApplicationClient.login("clara", "clara123", false)), CodiException.class);
		assertEquals(ErrorResponsePayload.TypeForbiddenUsertypeError, ngtv.getResponse().getType());
		assertFalse(ApplicationClient.isUserLoggedIn().get());

		login("anna", "anna123");
		assertTrue(ApplicationClient.isUserLoggedIn().get());
	}

	@Test
	public void anExpiredTokenIsRefreshedAndTheCallRepeated() throws Exception
	{
		login("anna", "anna123");
		// Tokens are expired after the login, so the profile call has to refresh first. Exactly
		// two token grants must be logged: the login's and one refresh.
		server.expireAccessTokens();
		assertTrue(ApplicationClient.getRecordingProfile().get().getHardEndPad() >= 0);
		int grants = 0;
		for (String request : server.getRequests())
			grants += request.startsWith("POST /oauth/token") ? 1 : 0;
		assertEquals(2, grants);
	}

	@Test
	public void remindersAreAddedListedAndDeleted() throws Exception
	{
		login("anna", "anna123");
		ContentId evening = broadcast("k2", 1, 8);
		// Adding a reminder returns the broadcast id, which must equal the content id's short
		// form.
		assertEquals(evening.getShortId(), ApplicationClient.addToTvWatchList(evening).get().getBroadcastId());
		assertTrue(ApplicationClient.isOnTvWatchlist(evening).get());
		// It is the only reminder, so it is entry 0 of the list.
		assertEquals(evening, ApplicationClient.getTvWatchList().get().data.get(0).getContentId());
		ApplicationClient.deleteFromTvWatchList(evening).get();
		assertFalse(ApplicationClient.isOnTvWatchlist(evening).get());
	}

	@Test
	public void vodWatchlistAddAndRemove() throws Exception
	{
		login("anna", "anna123");
		ContentId movie = new ContentId(de.meldalio.epg.backend.model.ContentId.ContentTypeDmmMovie, "m1");
		ApplicationClient.addToVodWatchList(movie).get();
		assertEquals(movie, ApplicationClient.getVodWatchList().get().data.get(0).getContentId());
		ApplicationClient.deleteFromVodWatchList(movie).get();
		assertTrue(ApplicationClient.getVodWatchList().get().data.isEmpty());
	}

	@Test
	public void aThirdOverlappingRecordingConflictsAndIsResolved() throws Exception
	{
		login("anna", "anna123");
		ApplicationClient.addSingleRecording(broadcast("k1", 1, 9)).get();
		ApplicationClient.addSingleRecording(broadcast("k2", 1, 8)).get();
		// Two recordings are already scheduled, so the third must fail with a conflict payload
		// naming both of them.
		CodiException conflict = Task.findException(failure(ApplicationClient.addSingleRecording(broadcast("k4", 1, 10))), CodiException.class);
		RecordingConflict payload = (RecordingConflict) ((ErrorResponsePayload<?>) conflict.getResponse()).getPayload();
		assertEquals(2, payload.getConflictedBroadcastIds().size());

		// keep the new one and the first, drop the second
		String solutionId = null;
		// The test looks for the solution that keeps both k4 and k1. If there is none, solutionId
		// stays null when it is passed on.
		for (de.meldalio.epg.backend.model.RecordingSolution solution : payload.getSolutions())
		{
			if (solution.getBroadcastIds().contains(broadcast("k4", 1, 10).getShortId()) && solution.getBroadcastIds().contains(broadcast("k1", 1, 9).getShortId()))
				solutionId = solution.getId();
		}
		ApplicationClient.resolveConflict(payload.getId(), solutionId).get();
		assertEquals(RecordingStateAbstract.RecordingState.scheduledSingle, ApplicationClient.getRecordingState(broadcast("k4", 1, 10)).get().data.getRecordingState());
		// After the conflict is resolved, k2 has no recording state at all.
		assertNull(ApplicationClient.getRecordingState(broadcast("k2", 1, 8)).get().data);
	}

	@Test
	public void aProtectedBroadcastNeedsThePinCheckedToken() throws Exception
	{
		login("anna", "anna123");
		ContentId late = broadcast("k4", 1, 11);
		// The protected broadcast is first refused with status 403, and the wrong PIN is then
		// rejected. The correct PIN returns a token, which is passed to the two-argument add.
		CodiException pinRequired = Task.findException(failure(ApplicationClient.addSingleRecording(late)), CodiException.class);
		assertEquals(403, pinRequired.getStatusCode());
		assertTrue(Task.findException(failure(ApplicationClient.checkUserPin("0000")), OAuthException.class).getMessage().contains("invalid pin"));
		String pinToken = ApplicationClient.checkUserPin("1234").get();
		ApplicationClient.addSingleRecording(late, pinToken).get();
		assertEquals(RecordingStateAbstract.RecordingState.scheduledSingle, ApplicationClient.getRecordingState(late).get().data.getRecordingState());
	}

	@Test
	public void profilesAreSavedAndReadBack() throws Exception
	{
		login("anna", "anna123");
		// The current calendar is reused, so only the remind time and the flags change.
		String calendar = ApplicationClient.getReminderProfile().get().getRemindCalendar();
		ApplicationClient.setReminderProfile(60, calendar, true, false).get();
		assertEquals(60, ApplicationClient.getReminderProfile().get().getRelativeRemindTime());
		ApplicationClient.setRecordingProfile("forever", 30).get();
		assertEquals(30, ApplicationClient.getRecordingProfile().get().getHardEndPad());
		assertEquals("forever", ApplicationClient.getRecordingProfile().get().getKeepUntil());
	}

	@Test
	public void statusCountsFollowTheWrites() throws Exception
	{
		login("anna", "anna123");
		RecordingWatchlistStatusAbstract before = ApplicationClient.getUserStatus().get().data;
		// Before any writes the status reports complete as 1. Each write then raises its own
		// counter by exactly one.
		assertEquals(1, before.getStatusComplete());
		ApplicationClient.addToTvWatchList(broadcast("k3", 1, 2)).get();
		ApplicationClient.addSingleRecording(broadcast("k1", 2, 7)).get();
		RecordingWatchlistStatusAbstract after = ApplicationClient.getUserStatus().get().data;
		assertEquals(before.getStatusReminders() + 1, after.getStatusReminders());
		assertEquals(before.getStatusScheduled() + 1, after.getStatusScheduled());
	}
}
