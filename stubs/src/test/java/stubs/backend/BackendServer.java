// Stands in for the app's REST backend and its OAuth token service, neither of which can be had.
// It serves the endpoints the client calls (shared/census/rest-api.md) on 127.0.0.1, computing
// every answer from the catalogue in backend-data.json (see Catalogue) and from per-user state
// kept in memory. Plain stand-ins, not imitations of the real services: the images (a solid-colour
// PNG whose colour comes from the file name), the device registration (an opaque id token bound
// to the data file's registration user, no network identity), the tokens (random strings that
// expire only through expireAccessTokens/revokeTokens; client id and scope are not checked), the
// recommendations (the data's tip and children's flags), and the download queue (entries stay
// "queued").
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.meldalio.epg.backend.SamServiceClient;
import de.meldalio.epg.backend.model.ContentId;
import de.meldalio.epg.backend.model.ErrorResponsePayload;
import de.meldalio.epg.backend.model.Recording;
import de.meldalio.epg.backend.model.RecordingProfile;
import de.meldalio.epg.backend.model.ReminderProfile;
import de.meldalio.epg.backend.model.SearchContext;
import de.meldalio.epg.backend.model.SzenarioId;
import de.meldalio.epg.common.GetAutoCompletionSuggestionsParams;
import de.meldalio.epg.common.SearchParameters;
import de.meldalio.epg.common.UserType;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Collator;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.backend.Catalogue.Broadcast;
import stubs.backend.Catalogue.ChannelData;
import stubs.backend.Catalogue.Movie;

import static stubs.backend.Catalogue.contentId;
import static stubs.backend.Catalogue.obj;

public final class BackendServer
{
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String GRANT_JWT = "urn:ietf:params:oauth:grant-type:jwt-bearer";
	/** The PIN grant type as SamServiceClient sends it (its own private constant, no literal copied). */
	private static final String GRANT_PIN = clientGrantType("GrantTypePin");
	private static final Pattern TOKEN = Pattern.compile("tauth_token=\"([^\"]*)\"");
	private static final Set<String> USER_PATHS = Set.of("userProfile", "recordings", "seriesRecordings", "recordingStates", "recordingConflicts",
			"setTopBoxes", "downloadAndPlay");
	private static String clientGrantType(String name)
	{
		try
		{
			java.lang.reflect.Field field = SamServiceClient.class.getDeclaredField(name);
			field.setAccessible(true);
			return (String) field.get(null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The data file names user types neutrally (iptv, sat, ...); the answer is the client's own
	 * UserType constant whose field name ends with that word.
	 */
	private static String userType(String neutral)
	{
		for (java.lang.reflect.Field field : UserType.class.getFields())
		{
			if (field.getType() == String.class && field.getName().toLowerCase().endsWith(neutral))
			{
				try
				{
					return (String) field.get(null);
				}
				catch (IllegalAccessException e)
				{
					throw new IllegalStateException(e);
				}
			}
		}
		return neutral;
	}

	private static final String SCHEDULED = Recording.RecordingStateScheduled;
	private static final String CONFLICTED = Recording.RecordingStateConflicted;
	private static final String COMPLETED = Recording.RecordingStateCompleted;

	private final HttpServer http;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Catalogue catalogue;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private volatile boolean updateInfoPublished;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Session> accessTokens = new HashMap<>();
	private final Map<String, User> refreshTokens = new HashMap<>();
	private final Map<String, User> idTokens = new HashMap<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final Collator collator = Collator.getInstance(Locale.GERMAN);
	private int lastId;

	private BackendServer() throws IOException
	{
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		catalogue = new Catalogue(GSON, "/backend-data.json", getBaseUrl());
		for (Catalogue.UserData data : catalogue.data.users())
			users.put(data.name(), new User(data));
		http.createContext("/", this::handle);
		http.setExecutor(executor);
	}

	public static BackendServer start() throws IOException
	{
		BackendServer server = new BackendServer();
		server.http.start();
		return server;
	}

	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public String getTokenUrl()
	{
		return getBaseUrl() + "oauth/token";
	}

	public void stop()
	{
		http.stop(0);
		executor.shutdownNow();
	}

	/** Serves the data's update notice from now on; until then updateinfo.json is empty. */
	public void publishUpdateInfo()
	{
		updateInfoPublished = true;
	}

	/** Every access token issued so far becomes invalid; refresh tokens stay valid. */
	public synchronized void expireAccessTokens()
	{
		accessTokens.clear();
	}

	/** Every access and refresh token becomes invalid. */
	public synchronized void revokeTokens()
	{
		accessTokens.clear();
		refreshTokens.clear();
	}

	/** "METHOD /path?query" of every request received, in order. */
	public List<String> getRequests()
	{
		synchronized (requests)
		{
			return new ArrayList<>(requests);
		}
	}

	// Per-user state

	private record Session(User user, boolean pinChecked) {}

	private static final class Rec
	{
		final String id;
		final Broadcast broadcast;
		final Map<String, Object> profile;
		String state = SCHEDULED;
		String seriesId;
		String conflictId;

		Rec(String id, Broadcast broadcast, String seriesId, Map<String, Object> profile)
		{
			this.id = id;
			this.broadcast = broadcast;
			this.seriesId = seriesId;
			this.profile = profile;
		}
	}

	private record Series(String id, String seriesId, Broadcast broadcast, Map<String, Object> profile) {}

	private record Conflict(String id, String broadcastId, List<String> conflicted, List<Map<String, Object>> solutions)
	{
		Map<String, Object> json()
		{
			return obj("id", id, "broadcastId", broadcastId, "conflictedBroadcastIds", conflicted, "solutions", solutions);
		}
	}

	private final class User
	{
		final Catalogue.UserData data;
		final Map<String, Object> reminderProfile;
		final Map<String, Object> recordingProfile;
		final Map<String, Map<String, Object>> reminders = new LinkedHashMap<>();
		final Map<String, String> watchlist = new LinkedHashMap<>();
		final List<Rec> recordings = new ArrayList<>();
		final Map<String, Series> series = new LinkedHashMap<>();
		final Map<String, Conflict> conflicts = new HashMap<>();
		final Map<String, Map<String, Object>> downloads = new LinkedHashMap<>();

		User(Catalogue.UserData data)
		{
			this.data = data;
			String calendar = "ics".equals(data.remind().calendar()) ? ReminderProfile.RemindCalendarIcs : ReminderProfile.RemindCalendarOff;
			reminderProfile = obj("remindCalendar", calendar, "relativeRemindTime", data.remind().minutes(), "remindClient", data.remind().client(),
					"remindEmail", data.remind().email(), "email", data.email());
			recordingProfile = obj("pad", data.record().pad(), "keepUntil",
					data.record().keepForever() ? RecordingProfile.KeepUntilForever : RecordingProfile.KeepUntilSpaceNeeded);
			for (Catalogue.Seed seed : data.recordings())
				recordings.add(new Rec(nextId("r"),
						catalogue.broadcast(catalogue.channels.get(seed.channel()), catalogue.today().plusDays(seed.dayOffset()), seed.slot()), null,
						new LinkedHashMap<>(recordingProfile)));
		}

		Rec recording(String broadcastId)
		{
			return recordings.stream().filter(rec -> rec.broadcast.id().equals(broadcastId)).findFirst().orElse(null);
		}
	}

	// HTTP

	private record Req(String method, List<String> path, Map<String, List<String>> query, Map<String, List<String>> form, String body, String token)
	{
		boolean is(String verb, String... pattern)
		{
			if (!method.equals(verb) || path.size() != pattern.length)
				return false;
			for (int i = 0; i < pattern.length; i++)
				if (!pattern[i].equals("*") && !pattern[i].equals(path.get(i)))
					return false;
			return true;
		}

		String at(int i)
		{
			return path.get(i);
		}

		List<String> params(String name)
		{
			List<String> values = new ArrayList<>(form.getOrDefault(name, List.of()));
			values.addAll(query.getOrDefault(name, List.of()));
			values.removeIf(v -> v.isEmpty() || v.equals("null"));
			return values;
		}

		String param(String name)
		{
			List<String> values = params(name);
			return values.isEmpty() ? null : values.get(0);
		}
	}

	/** An answer other than 200, thrown from anywhere below route(). */
	private static final class Answer extends RuntimeException
	{
		final int status;
		final Object body;

		Answer(int status, Object body)
		{
			super(null, null, false, false);
			this.status = status;
			this.body = body;
		}
	}

	private static Answer error(int status, String type, String message)
	{
		return new Answer(status, obj("type", type, "message", message));
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			URI uri = exchange.getRequestURI();
			requests.add(exchange.getRequestMethod() + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			String body = new String(exchange.getRequestBody().readAllBytes(), charset(contentType));
			List<String> path = new ArrayList<>();
			for (String segment : uri.getRawPath().split("/"))
				if (!segment.isEmpty())
					path.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
			boolean json = contentType != null && contentType.toLowerCase(Locale.ROOT).contains("json");
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			Matcher token = TOKEN.matcher(authorization == null ? "" : authorization);
			Req req = new Req(exchange.getRequestMethod(), path, parseForm(uri.getRawQuery(), StandardCharsets.UTF_8),
					json ? Map.of() : parseForm(body, charset(contentType)), body, token.find() ? token.group(1) : null);
			int status = 200;
			Object result;
			try
			{
				synchronized (this)
				{
					result = route(req);
				}
			}
			catch (Answer answer)
			{
				status = answer.status;
				result = answer.body;
			}
			catch (RuntimeException e)
			{
				status = 500;
				result = obj("type", ErrorResponsePayload.TypeError, "message", String.valueOf(e));
			}
			if (result == null)
			{
				exchange.sendResponseHeaders(204, -1);
				return;
			}
			byte[] out = result instanceof byte[] png ? png : GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", result instanceof byte[] ? "image/png" : "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream stream = exchange.getResponseBody())
			{
				stream.write(out);
			}
		}
		finally
		{
			exchange.close();
		}
	}

	private static Charset charset(String contentType)
	{
		Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType == null ? "" : contentType);
		try
		{
			return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
		}
		catch (RuntimeException e)
		{
			return StandardCharsets.UTF_8;
		}
	}

	private static Map<String, List<String>> parseForm(String text, Charset charset)
	{
		Map<String, List<String>> map = new LinkedHashMap<>();
		if (text != null)
			for (String pair : text.split("&"))
				if (!pair.isEmpty())
				{
					int eq = pair.indexOf('=');
					String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
					map.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
				}
		return map;
	}

	private Object route(Req r)
	{
		if (r.is("POST", "oauth", "token"))
			return token(r);
		if (r.is("GET", "registration"))
		{
			String idToken = newToken();
			idTokens.put(idToken, users.get(catalogue.data.registrationUser()));
			return obj("idToken", idToken, "id_token", idToken);
		}
		if (r.is("GET", "updateinfo.json"))
			return updateInfoPublished ? List.of(catalogue.data.updateInfo()) : List.of();
		if (r.is("GET", "images", "*"))
			return image(r.at(1));
		if (r.is("GET", "epg", "channels"))
			return catalogue.data.channels().stream().map(catalogue::channel).toList();
		if (r.is("GET", "epg", "channelGroups"))
			return catalogue.data.channelGroups().stream().map(g -> obj("id", g.id(), "name", g.name(), "channelIds", g.channelIds())).toList();
		if (r.is("GET", "epg", "channelInfos"))
			return channelInfos(session(r, false));
		if (r.is("POST", "epg", "timelines"))
			return timelines(r);
		if (r.is("POST", "content") || r.is("GET", "content"))
			return content(r.params("content"));
		if (r.is("GET", "contents", "*", "cast"))
		{
			Object item = resolve(r.at(1));
			return item instanceof Broadcast b ? Catalogue.cast(b.slot().actors(), b.slot().directors())
					: item instanceof Movie m ? Catalogue.cast(m.actors(), m.directors()) : List.of();
		}
		if (r.is("POST", "ratings") || r.is("GET", "ratings"))
			return new LinkedHashSet<>(r.params("content")).stream().map(catalogue::contentRating).filter(x -> x != null).toList();
		if (r.is("GET", "recommendations", "*", "*"))
			return recommendations(r);
		if (r.is("POST", "search", "*"))
			return search(r);
		if (r.is("GET", "autocompletion", "*"))
			return autocompletion(r);
		if (r.is("GET", "videoNavigation", "*"))
			return obj("entries", tree(r.at(1)).stream().map(catalogue::navigationEntry).toList());
		if (r.is("GET", "videoNavigation", "*", "*"))
			return navigationItems(r.at(1), r.at(2));
		if (!r.path().isEmpty() && USER_PATHS.contains(r.at(0)))
		{
			Session session = session(r, true);
			Object result = userRoute(r, session, session.user());
			if (result != r)
				return result;
		}
		throw error(404, ErrorResponsePayload.TypeError, "no such endpoint: " + r.method() + " /" + String.join("/", r.path()));
	}

	/** Answers the endpoints that need a logged-in user; returns r itself when none matches. */
	private Object userRoute(Req r, Session session, User u)
	{
		if (r.is("GET", "userProfile", "userType"))
			return userType(u.data.type());
		if (r.is("GET", "userProfile", "status"))
			return obj("scheduledRecordings", count(u, SCHEDULED), "completedRecordings", count(u, COMPLETED), "seriesRecordings", u.series.size(),
					"reminders", u.reminders.size(), "watchlistEntries", u.watchlist.size());
		if (r.is("GET", "userProfile", "reminders"))
			return u.reminders.entrySet().stream().map(e -> obj("broadcastId", e.getKey(), "reminderProfile", e.getValue())).toList();
		if (r.is("POST", "userProfile", "reminders", "*"))
		{
			Broadcast b = broadcast(r.at(2));
			Map<String, Object> profile = new LinkedHashMap<>(u.reminderProfile);
			setProfile(profile, r, "relativeRemindTime", "remindCalendar", "remindEmail", "remindClient");
			u.reminders.put(b.id(), profile);
			return obj("broadcastId", b.id(), "reminderProfile", profile);
		}
		if (r.is("DELETE", "userProfile", "reminders", "*"))
		{
			u.reminders.remove(r.at(2));
			return null;
		}
		if (r.is("GET", "userProfile", "watchlist"))
			return u.watchlist.entrySet().stream().map(e -> obj("added", e.getValue(), "contentId", contentId(e.getKey()))).toList();
		if (r.is("POST", "userProfile", "watchlist"))
		{
			String id = r.param("content");
			if (!(resolve(id) instanceof Movie))
				throw error(404, ErrorResponsePayload.TypeError, "no such movie: " + id);
			u.watchlist.putIfAbsent(id, Catalogue.time(now()));
			return obj("added", u.watchlist.get(id), "contentId", contentId(id));
		}
		if (r.is("DELETE", "userProfile", "watchlist", "*"))
		{
			u.watchlist.remove(r.at(2));
			return null;
		}
		if (r.is("GET", "userProfile", "reminderProfile"))
			return u.reminderProfile;
		if (r.is("POST", "userProfile", "reminderProfile"))
			return setProfile(u.reminderProfile, r, "relativeRemindTime", "remindCalendar", "remindEmail", "remindClient");
		if (r.is("GET", "userProfile", "recordingProfile"))
			return u.recordingProfile;
		if (r.is("POST", "userProfile", "recordingProfile"))
			return setProfile(u.recordingProfile, r, "keepUntil", "pad");
		if (r.is("GET", "recordings"))
			return recordings(u, r.param("state"));
		if (r.is("POST", "recordings"))
		{
			Rec rec = addRecording(u, recordable(session, r), null, recordingProfile(u, r));
			if (rec.state.equals(CONFLICTED))
				throw new Answer(409, obj("type", ErrorResponsePayload.TypeRecordingConflictError, "message", "recording conflict", "payload",
						u.conflicts.get(rec.conflictId).json()));
			return obj("recordingId", rec.id);
		}
		if (r.is("DELETE", "recordings", "*") || r.is("POST", "recordings", "*", "cancel"))
		{
			// Cancelling a scheduled recording needs the PIN where recording its broadcast does.
			if (r.is("POST", "recordings", "*", "cancel") && !session.pinChecked()
					&& u.recordings.stream().anyMatch(rec -> rec.id.equals(r.at(1)) && rec.broadcast.slot().pinRequired()))
				throw error(403, ErrorResponsePayload.TypePinAuthRequired, "pin required to cancel " + r.at(1));
			u.recordings.removeIf(rec -> rec.id.equals(r.at(1)));
			return null;
		}
		if (r.is("GET", "seriesRecordings"))
			return u.series.values().stream().map(s -> recordingJson(s.id(), s.broadcast(), s.profile())).toList();
		if (r.is("POST", "seriesRecordings"))
			return addSeries(u, recordable(session, r), recordingProfile(u, r));
		if (r.is("DELETE", "seriesRecordings", "*"))
		{
			u.series.remove(r.at(1));
			u.recordings.removeIf(rec -> r.at(1).equals(rec.seriesId) && !COMPLETED.equals(state(rec)));
			return null;
		}
		if (r.is("GET", "recordingStates"))
			return u.recordings.stream().filter(this::active).<Object>map(rec -> obj("broadcastId", rec.broadcast.id(), "recordingId", rec.id,
					"seriesRecordingId", rec.seriesId, "recordingState", rec.state)).toList();
		if (r.is("POST", "recordingConflicts", "*"))
			return resolveConflict(u, r.at(1), r.param("solutionId"));
		if (r.is("GET", "setTopBoxes"))
			return u.data.boxes().stream().map(box -> obj("id", box.id(), "master", box.master())).toList();
		if (r.is("GET", "downloadAndPlay", "*", "assets"))
			return movie(r.at(1)).assets().stream().map(a -> obj("assetId", a.id(), "title", a.title(), "productType", a.product(), "hd", a.hd(),
					"rentalPeriod", a.hours(), "price", a.price())).toList();
		if (r.is("POST", "downloadAndPlay"))
		{
			Movie m = movie(r.param("movieId"));
			String assetId = r.param("assetId");
			if (m.assets().stream().noneMatch(a -> a.id().equals(assetId)))
				throw error(404, ErrorResponsePayload.TypeError, "no such asset: " + assetId);
			u.downloads.put(m.id(), obj("assetId", assetId, "movieId", m.id(), "status", "queued"));
			return null;
		}
		if (r.is("GET", "downloadAndPlay"))
			return new ArrayList<>(u.downloads.values());
		return r;
	}

	// Tokens

	private String newToken()
	{
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private Session session(Req r, boolean required)
	{
		if (r.token() == null && !required)
			return null;
		Session session = r.token() == null ? null : accessTokens.get(r.token());
		if (session == null)
			throw error(401, ErrorResponsePayload.TypeInvalidToken, r.token() == null ? "token required" : "invalid or expired token");
		return session;
	}

	private static Answer oauthError(String description)
	{
		return new Answer(400, obj("error", "invalid_grant", "error_description", description));
	}

	/** T1: password, refresh token, jwt-bearer and PIN grants. The PIN grant is told by its grant type or its pin field. */
	private Object token(Req r)
	{
		String grant = r.param("grant_type");
		User user;
		boolean pinChecked = false;
		if (GRANT_PIN.equals(grant) || r.param("pin") != null)
		{
			Session session = accessTokens.get(r.param("access_token"));
			if (session == null)
				throw oauthError("invalid access token");
			if (!session.user().data.pin().equals(r.param("pin")))
				throw oauthError("invalid pin");
			user = session.user();
			pinChecked = true;
		}
		else if ("password".equals(grant))
		{
			user = users.get(r.param("username"));
			if (user == null || !user.data.password().equals(r.param("password")))
				throw oauthError("invalid username or password");
		}
		else if ("refresh_token".equals(grant))
		{
			user = refreshTokens.get(r.param("refresh_token"));
			if (user == null)
				throw oauthError("invalid refresh token");
		}
		else if (GRANT_JWT.equals(grant))
		{
			user = idTokens.get(r.param("assertion"));
			if (user == null)
				throw oauthError("invalid assertion");
		}
		else
			throw new Answer(400, obj("error", "unsupported_grant_type", "error_description", "unsupported grant type: " + grant));
		String access = newToken();
		String refresh = newToken();
		accessTokens.put(access, new Session(user, pinChecked));
		refreshTokens.put(refresh, user);
		return obj("access_token", access, "token_type", "bearer", "refresh_token", refresh, "expires_in", 3600);
	}

	// Catalogue answers

	private static ZonedDateTime now()
	{
		return ZonedDateTime.now();
	}

	private static Instant instant(String text)
	{
		try
		{
			return text.endsWith("Z") ? Instant.parse(text) : OffsetDateTime.parse(text, Catalogue.TIME).toInstant();
		}
		catch (RuntimeException e)
		{
			throw error(400, ErrorResponsePayload.TypeParameterError, "not a time: " + text);
		}
	}

	private static int integer(String text)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (RuntimeException e)
		{
			throw error(400, ErrorResponsePayload.TypeParameterError, "not a number: " + text);
		}
	}

	private Object resolve(String fullId)
	{
		int colon = fullId == null ? -1 : fullId.indexOf(':');
		if (colon < 0)
			return null;
		String type = fullId.substring(0, colon);
		String id = fullId.substring(colon + 1);
		if (type.equalsIgnoreCase(ContentId.ContentTypeBroadcast))
			return catalogue.broadcast(id);
		return type.equalsIgnoreCase(ContentId.ContentTypeDmmMovie) ? catalogue.movies.get(id) : null;
	}

	private Broadcast broadcast(String shortId)
	{
		Broadcast b = catalogue.broadcast(shortId);
		if (b == null)
			throw error(404, ErrorResponsePayload.TypeError, "no such broadcast: " + shortId);
		return b;
	}

	private Movie movie(String shortId)
	{
		Movie m = shortId == null ? null : catalogue.movies.get(shortId);
		if (m == null)
			throw error(404, ErrorResponsePayload.TypeError, "no such movie: " + shortId);
		return m;
	}

	private List<Object> channelInfos(Session session)
	{
		Catalogue.UserData user = session == null ? null : session.user().data;
		List<String> order = new ArrayList<>(user == null ? List.of() : user.channels());
		order.retainAll(catalogue.channels.keySet());
		for (String id : catalogue.channels.keySet())
			if (!order.contains(id))
				order.add(id);
		List<Object> infos = new ArrayList<>();
		for (String id : order)
		{
			boolean favourite = user != null && user.favourites().contains(id);
			infos.add(obj("id", id, "booked", user != null && user.channels().contains(id), "favorite", favourite ? List.of(obj("master", true)) : List.of(),
					"hidden", List.of(), "channelNumber", infos.size() + 1));
		}
		return infos;
	}

	private List<Object> timelines(Req r)
	{
		String fromText = r.param("from");
		String toText = r.param("to");
		if (fromText == null || toText == null)
			throw error(400, ErrorResponsePayload.TypeParameterError, "from and to are required");
		Instant from = instant(fromText);
		Instant to = instant(toText);
		if (!from.isBefore(to) || Duration.between(from, to).toDays() > 31)
			throw error(400, ErrorResponsePayload.TypeParameterError, "from must lie before to, at most 31 days apart");
		List<Object> timelines = new ArrayList<>();
		for (String id : new LinkedHashSet<>(r.params("channel")))
		{
			ChannelData channel = catalogue.channels.get(id);
			List<Object> items = channel == null ? List.of() : catalogue.between(channel, from, to).stream().<Object>map(catalogue::timelineItem).toList();
			timelines.add(obj("channelId", id, "timelineItems", items));
		}
		return timelines;
	}

	private Object content(List<String> ids)
	{
		List<Object> broadcasts = new ArrayList<>();
		List<Object> movies = new ArrayList<>();
		for (String id : new LinkedHashSet<>(ids))
		{
			Object item = resolve(id);
			if (item instanceof Broadcast b)
				broadcasts.add(catalogue.broadcast(b, id));
			else if (item instanceof Movie m)
				movies.add(catalogue.movie(m, id));
		}
		return obj("broadcasts", broadcasts, "movies", movies);
	}

	private List<Object> recommendations(Req r)
	{
		SzenarioId scenario;
		try
		{
			scenario = SzenarioId.valueOf(r.at(1));
		}
		catch (IllegalArgumentException e)
		{
			throw error(404, ErrorResponsePayload.TypeError, "no such scenario: " + r.at(1));
		}
		Instant from = r.param("beginFrom") == null ? catalogue.today().atStartOfDay(catalogue.zone).toInstant() : instant(r.param("beginFrom"));
		Instant to = r.param("beginTo") == null ? from.plus(Duration.ofDays(1)) : instant(r.param("beginTo"));
		if (Duration.between(from, to).toDays() > 14)
			throw error(400, ErrorResponsePayload.TypeParameterError, "window longer than 14 days");
		List<Object> list = new ArrayList<>();
		if (scenario == SzenarioId.videotipps)
		{
			for (Movie m : catalogue.movies.values())
				if (m.tip())
					list.add(obj("contentId", contentId(ContentId.ContentTypeDmmMovie + ":" + m.id()), "reason", "Videotipp", "reasonContext", List.of()));
			return list;
		}
		if (scenario != SzenarioId.tvtipps && scenario != SzenarioId.kindertipps)
			return list;
		List<Broadcast> found = new ArrayList<>();
		for (ChannelData channel : catalogue.channels.values())
			for (Broadcast b : catalogue.between(channel, from, to.plusSeconds(1)))
				if (!b.start().toInstant().isBefore(from) && (scenario == SzenarioId.tvtipps ? b.slot().tip() : b.slot().kids()))
					found.add(b);
		found.sort(Comparator.comparing(Broadcast::start).thenComparing(b -> b.channel().id()));
		for (Broadcast b : found)
			list.add(obj("contentId", contentId(b.fullId()), "reason", scenario == SzenarioId.tvtipps ? "Tipp der Redaktion" : "Kindertipp",
					"reasonContext", List.of()));
		return list;
	}

	private static int score(String needle, String title, String subtitle, String description)
	{
		return (contains(title, needle) ? 4 : 0) + (contains(subtitle, needle) ? 2 : 0) + (contains(description, needle) ? 1 : 0);
	}

	private static boolean contains(String text, String needle)
	{
		return text != null && text.toLowerCase(Locale.GERMAN).contains(needle);
	}

	private static double price(String price)
	{
		try
		{
			return price == null ? 0 : Double.parseDouble(price.replaceAll("[^0-9,]", "").replace(',', '.'));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** E32: TV search over today ... +6 days, or VOD search over the movies; sorted, then paged. */
	private Object search(Req r)
	{
		JsonObject query = r.body().isBlank() ? new JsonObject() : JsonParser.parseString(r.body()).getAsJsonObject();
		Function<String, JsonElement> get = key -> query.has(key) && !query.get(key).isJsonNull() ? query.get(key) : null;
		String text = get.apply("query") == null ? "" : get.apply("query").getAsString();
		String field = get.apply("sortField") == null ? SearchContext.SearchSortFieldScore : get.apply("sortField").getAsString();
		String direction = get.apply("sortDirection") == null ? null : get.apply("sortDirection").getAsString();
		int offset = Math.max(0, get.apply("offset") == null ? 0 : get.apply("offset").getAsInt());
		int pageSize = get.apply("pageSize") == null || get.apply("pageSize").getAsInt() <= 0 ? 20 : Math.min(100, get.apply("pageSize").getAsInt());
		String needle = text.trim().toLowerCase(Locale.GERMAN);
		boolean byScore = !List.of(SearchContext.SearchSortFieldChannel, SearchContext.SearchSortFieldTitle, SearchContext.SearchSortFieldStart,
				SearchContext.SearchSortFieldCommunityRating, SearchContext.SearchSortFieldYear, SearchContext.SearchSortFieldVodPrice).stream()
				.anyMatch(field::equalsIgnoreCase);
		boolean descending = direction == null ? byScore : direction.equalsIgnoreCase(SearchContext.SortDirectionDesc);
		List<Object> results = new ArrayList<>();
		int total;
		if (r.at(1).equals(SearchParameters.searchProfileId_Tv))
		{
			Map<Broadcast, Integer> hits = new HashMap<>();
			for (int day = 0; day < 7 && !needle.isEmpty(); day++)
				for (ChannelData channel : catalogue.channels.values())
					for (Broadcast b : catalogue.day(channel, catalogue.today().plusDays(day)))
					{
						int score = score(needle, b.slot().title(), b.slot().subtitle(), b.slot().description());
						if (score > 0)
							hits.put(b, score);
					}
			Comparator<Broadcast> byStart = Comparator.comparing(Broadcast::start);
			Comparator<Broadcast> order = field.equalsIgnoreCase(SearchContext.SearchSortFieldChannel)
					? Comparator.comparing((Broadcast b) -> b.channel().name(), collator).thenComparing(byStart)
					: field.equalsIgnoreCase(SearchContext.SearchSortFieldTitle)
							? Comparator.comparing((Broadcast b) -> b.slot().title(), collator).thenComparing(byStart)
							: field.equalsIgnoreCase(SearchContext.SearchSortFieldStart)
									? byStart.thenComparing(b -> b.channel().name(), collator)
									: Comparator.comparing((Broadcast b) -> hits.get(b)).thenComparing(byStart.reversed());
			total = hits.size();
			hits.keySet().stream().sorted(descending ? order.reversed() : order).skip(offset).limit(pageSize).forEach(b -> results.add(catalogue.searchResult(b)));
		}
		else if (r.at(1).equals(SearchParameters.searchProfileId_VoD))
		{
			Map<Movie, Integer> hits = new HashMap<>();
			for (Movie m : catalogue.movies.values())
			{
				int score = needle.isEmpty() ? 0 : score(needle, m.title(), m.serialTitle(), m.description());
				if (score > 0)
					hits.put(m, score);
			}
			Comparator<Movie> byTitle = Comparator.comparing(Movie::title, collator);
			Comparator<Movie> order = field.equalsIgnoreCase(SearchContext.SearchSortFieldCommunityRating)
					? Comparator.comparingDouble((Movie m) -> Catalogue.rating(m.rating())).thenComparing(byTitle.reversed())
					: field.equalsIgnoreCase(SearchContext.SearchSortFieldYear) ? Comparator.comparing(Movie::year, Comparator.nullsFirst(Comparator.<String>naturalOrder())).thenComparing(byTitle.reversed())
							: field.equalsIgnoreCase(SearchContext.SearchSortFieldTitle) ? byTitle
									: field.equalsIgnoreCase(SearchContext.SearchSortFieldVodPrice)
											? Comparator.comparingDouble((Movie m) -> price(m.price())).thenComparing(byTitle)
											: Comparator.comparing((Movie m) -> hits.get(m)).thenComparing(byTitle.reversed());
			total = hits.size();
			hits.keySet().stream().sorted(descending ? order.reversed() : order).skip(offset).limit(pageSize).forEach(m -> results.add(catalogue.searchResult(m)));
		}
		else
			throw error(404, ErrorResponsePayload.TypeError, "no such search profile: " + r.at(1));
		return obj("query", text, "offset", offset, "pageSize", pageSize, "sortField", field, "sortDirection",
				descending ? SearchContext.SortDirectionDesc : SearchContext.SortDirectionAsc, "totalResults", total, "navigators", List.of(),
				"results", results);
	}

	private List<String> autocompletion(Req r)
	{
		String q = r.param("q") == null ? "" : r.param("q");
		if (q.contains("%") || q.contains("+"))
			try
			{
				q = URLDecoder.decode(q, StandardCharsets.UTF_8);
			}
			catch (IllegalArgumentException e)
			{
				// keep it as decoded once
			}
		String prefix = q.trim().toLowerCase(Locale.GERMAN);
		Set<String> titles = new TreeSet<>(collator);
		if (GetAutoCompletionSuggestionsParams.AutocompletionPredictionType_Vod.equalsIgnoreCase(r.param("t")))
			catalogue.movies.values().forEach(m -> titles.add(m.title()));
		else
			catalogue.data.schedules().values().forEach(slots -> slots.forEach(s -> titles.add(s.title())));
		return titles.stream().filter(t -> !prefix.isEmpty() && t.toLowerCase(Locale.GERMAN).startsWith(prefix)).limit(10).toList();
	}

	private List<Catalogue.Node> tree(String treeId)
	{
		List<Catalogue.Node> tree = catalogue.data.videoNavigation().get(treeId);
		if (tree == null)
			throw error(404, ErrorResponsePayload.TypeError, "no such navigation tree: " + treeId);
		return tree;
	}

	private Object navigationItems(String treeId, String nodeId)
	{
		tree(treeId);
		Catalogue.Node node = catalogue.nodes.get(nodeId);
		if (node == null)
			throw error(404, ErrorResponsePayload.TypeError, "no such navigation node: " + nodeId);
		List<Object> entries = new ArrayList<>();
		for (String id : catalogue.movieIds(node))
		{
			Map<String, Object> item = catalogue.searchResult(movie(id));
			item.put("type", ContentId.ContentTypeDmmMovie);
			entries.add(item);
		}
		return obj("entries", entries);
	}

	/** I1: a small solid-colour PNG, its colour taken from the file name. */
	private byte[] image(String file)
	{
		if (!file.endsWith(".png"))
			throw error(404, ErrorResponsePayload.TypeError, "no such image: " + file);
		return images.computeIfAbsent(file, name -> {
			BufferedImage image = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
			for (int y = 0; y < image.getHeight(); y++)
				for (int x = 0; x < image.getWidth(); x++)
					image.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try
			{
				ImageIO.write(image, "png", out);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}

	// User answers

	private String nextId(String prefix)
	{
		return prefix + (++lastId);
	}

	private Map<String, Object> setProfile(Map<String, Object> profile, Req r, String... names)
	{
		for (String name : names)
		{
			String value = r.param(name);
			if (value != null)
				profile.put(name, profile.get(name) instanceof Integer ? integer(value)
						: profile.get(name) instanceof Boolean ? (Object) Boolean.parseBoolean(value) : value);
		}
		return profile;
	}

	private Map<String, Object> recordingProfile(User u, Req r)
	{
		return setProfile(new LinkedHashMap<>(u.recordingProfile), r, "keepUntil", "pad");
	}

	/** The state from the clock: a scheduled recording whose broadcast has ended is completed; a conflicted one is gone. */
	private String state(Rec rec)
	{
		if (rec.broadcast.end().isAfter(now()))
			return rec.state;
		return rec.state.equals(SCHEDULED) ? COMPLETED : null;
	}

	private boolean active(Rec rec)
	{
		String state = state(rec);
		return SCHEDULED.equals(state) || CONFLICTED.equals(state);
	}

	private long count(User u, String state)
	{
		return u.recordings.stream().filter(rec -> state.equals(state(rec))).count();
	}

	private Map<String, Object> recordingJson(String id, Broadcast b, Map<String, Object> profile)
	{
		return obj("id", id, "broadcastId", b.id(), "channelId", b.channel().id(), "title", b.slot().title(), "category", b.slot().category(),
				"genre", b.slot().category(), "profile", profile, "recordingProfile", profile);
	}

	private List<Object> recordings(User u, String filter)
	{
		List<Object> list = new ArrayList<>();
		u.recordings.stream().sorted(Comparator.comparing(rec -> rec.broadcast.start())).forEach(rec -> {
			String state = state(rec);
			if (state != null && (filter == null || filter.equalsIgnoreCase(state)))
			{
				Map<String, Object> json = recordingJson(rec.id, rec.broadcast, rec.profile);
				json.putAll(obj("eventId", rec.broadcast.id(), "startTime", Catalogue.time(rec.broadcast.start()), "endTime",
						Catalogue.time(rec.broadcast.end()), "priority", "normal", "series", rec.seriesId != null, "seriesRecordingId", rec.seriesId,
						"shortDescription", rec.broadcast.slot().subtitle(), "manual", false, "state", state));
				list.add(json);
			}
		});
		return list;
	}

	/** The broadcast of a recording request, checked: recordable, booked, a master box, and the PIN where the broadcast needs one. */
	private Broadcast recordable(Session session, Req r)
	{
		Broadcast b = broadcast(r.param("broadcastId"));
		Catalogue.UserData user = session.user().data;
		if (!b.channel().recordable())
			throw error(400, ErrorResponsePayload.TypeError, "channel " + b.channel().id() + " cannot be recorded");
		if (!user.channels().contains(b.channel().id()))
			throw error(400, ErrorResponsePayload.TypeError, "channel " + b.channel().id() + " is not booked");
		if (user.boxes().stream().noneMatch(Catalogue.Box::master))
			throw error(400, ErrorResponsePayload.TypeError, ErrorResponsePayload.MessageNoXdsDevices);
		if (b.slot().pinRequired() && !session.pinChecked())
			throw error(403, ErrorResponsePayload.TypePinAuthRequired, "pin required for " + b.id());
		if (!b.end().isAfter(now()))
			throw error(400, ErrorResponsePayload.TypeError, "broadcast " + b.id() + " has ended");
		return b;
	}

	/**
	 * Records one broadcast, idempotent per broadcast. When it overlaps as many active recordings as
	 * the user has tuners it is kept as conflicted, with a conflict whose solutions are the subsets
	 * of tuner size of the new and the overlapping broadcasts.
	 */
	private Rec addRecording(User u, Broadcast b, String seriesId, Map<String, Object> profile)
	{
		Rec rec = u.recording(b.id());
		if (rec != null && state(rec) != null)
		{
			if (rec.seriesId == null)
				rec.seriesId = seriesId;
			return rec;
		}
		u.recordings.remove(rec);
		rec = new Rec(nextId("r"), b, seriesId, profile);
		List<String> overlapping = u.recordings.stream().filter(o -> active(o) && o.broadcast.overlaps(b)).map(o -> o.broadcast.id()).toList();
		int tuners = Math.max(1, u.data.tuners());
		if (overlapping.size() >= tuners)
		{
			String conflictId = nextId("c");
			List<String> all = new ArrayList<>(List.of(b.id()));
			all.addAll(overlapping);
			List<Map<String, Object>> solutions = new ArrayList<>();
			for (List<String> subset : subsets(all, tuners))
				if (solutions.size() < 20)
					solutions.add(obj("id", conflictId + "-" + (solutions.size() + 1), "broadcastIds", subset));
			u.conflicts.put(conflictId, new Conflict(conflictId, b.id(), overlapping, solutions));
			rec.state = CONFLICTED;
			rec.conflictId = conflictId;
		}
		u.recordings.add(rec);
		return rec;
	}

	private static List<List<String>> subsets(List<String> ids, int size)
	{
		List<List<String>> out = new ArrayList<>();
		if (size == 0)
			out.add(new ArrayList<>());
		for (int i = 0; size > 0 && i + size <= ids.size(); i++)
			for (List<String> rest : subsets(ids.subList(i + 1, ids.size()), size - 1))
			{
				rest.add(0, ids.get(i));
				out.add(rest);
			}
		return out;
	}

	/** E19: the series of the broadcast on its channel; every present or future episode of the next 7 days is recorded. */
	private Object addSeries(User u, Broadcast b, Map<String, Object> profile)
	{
		String seriesId = b.slot().seriesId();
		if (seriesId == null)
			throw error(400, ErrorResponsePayload.TypeError, "broadcast " + b.id() + " belongs to no series");
		Series series = u.series.values().stream().filter(s -> s.seriesId().equals(seriesId) && s.broadcast().channel() == b.channel()).findFirst()
				.orElse(null);
		if (series == null)
		{
			series = new Series(nextId("s"), seriesId, b, profile);
			u.series.put(series.id(), series);
		}
		List<Object> results = new ArrayList<>();
		LocalDate last = catalogue.today().plusDays(6);
		if (b.start().toLocalDate().isAfter(last))
			last = b.start().toLocalDate();
		for (LocalDate day = catalogue.today(); !day.isAfter(last); day = day.plusDays(1))
			for (Broadcast episode : catalogue.day(b.channel(), day))
				if (seriesId.equals(episode.slot().seriesId()) && episode.end().isAfter(now()))
				{
					Rec rec = addRecording(u, episode, series.id(), new LinkedHashMap<>(profile));
					results.add(obj("recordingId", rec.id, "recordingConflict", rec.state.equals(CONFLICTED) ? u.conflicts.get(rec.conflictId).json() : null));
				}
		return obj("recordingId", series.id(), "recordingResults", results);
	}

	/** E22: the solution's broadcasts are recorded (scheduled), the conflict's other broadcasts are no longer. */
	private Object resolveConflict(User u, String conflictId, String solutionId)
	{
		Conflict conflict = u.conflicts.get(conflictId);
		if (conflict == null)
			throw error(404, ErrorResponsePayload.TypeError, "no such conflict: " + conflictId);
		Map<String, Object> solution = conflict.solutions().stream().filter(s -> s.get("id").equals(solutionId)).findFirst()
				.orElseThrow(() -> error(400, ErrorResponsePayload.TypeParameterError, "no such solution: " + solutionId));
		u.conflicts.remove(conflictId);
		@SuppressWarnings("unchecked")
		List<String> keep = (List<String>) solution.get("broadcastIds");
		List<String> all = new ArrayList<>(List.of(conflict.broadcastId()));
		all.addAll(conflict.conflicted());
		String result = null;
		for (String id : all)
		{
			Rec rec = u.recording(id);
			if (keep.contains(id))
			{
				if (rec == null)
					u.recordings.add(rec = new Rec(nextId("r"), broadcast(id), null, new LinkedHashMap<>(u.recordingProfile)));
				rec.state = SCHEDULED;
				rec.conflictId = null;
				if (result == null || id.equals(conflict.broadcastId()))
					result = rec.id;
			}
			else if (rec != null)
				u.recordings.remove(rec);
		}
		return obj("recordingId", result);
	}
}
