// Part of BackendServer, the stand-in for the app's REST backend: the static catalogue read from
// backend-data.json (channels, daily schedules, movies, the video navigation tree, users) and the
// JSON shapes the backend model classes read.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.meldalio.epg.backend.model.CastMember;
import de.meldalio.epg.backend.model.ContentId;
import de.meldalio.epg.backend.model.Rating;
import de.meldalio.epg.backend.model.VideoNavigationEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalogue
{
	record ChannelData(String id, String name, String logo, boolean recordable, List<String> tags) {}

	record Slot(String start, String title, String subtitle, String category, String description, Double rating, String seriesId,
			String fsk, boolean pinRequired, String year, List<String> actors, List<String> directors, boolean tip, boolean kids, String image, boolean openEnd) {}

	record Asset(String id, String title, String product, boolean hd, int hours, String price) {}

	record Movie(String id, String title, String serialTitle, String genre, String year, String price, String fsk, Double rating, int duration,
			String poster, boolean tip, String description, List<String> actors, List<String> directors, List<Asset> assets) {}

	record Node(String id, String name, String image, List<String> movies, List<Node> children) {}

	record Group(String id, String name, List<String> channelIds) {}

	record Box(String id, boolean master) {}

	record Seed(String channel, int dayOffset, int slot) {}

	record RemindDefaults(String calendar, int minutes, boolean client, boolean email) {}

	record RecordDefaults(int pad, boolean keepForever) {}

	record UserData(String name, String password, String pin, String type, int tuners, String email, List<String> channels,
			List<String> favourites, List<Box> boxes, RemindDefaults remind, RecordDefaults record, List<Seed> recordings) {}

	record Data(List<ChannelData> channels, List<Group> channelGroups, Map<String, List<Slot>> schedules, List<Movie> movies,
			Map<String, List<Node>> videoNavigation, List<UserData> users, String registrationUser, JsonObject updateInfo) {}

	/** One broadcast: a slot of a channel's daily schedule on one day; it ends where the next slot starts (an open end sends no end time). */
	record Broadcast(String id, ChannelData channel, Slot slot, ZonedDateTime start, ZonedDateTime end)
	{
		String fullId()
		{
			return ContentId.ContentTypeBroadcast + ":" + id;
		}

		boolean overlaps(Broadcast other)
		{
			return start.isBefore(other.end) && other.start.isBefore(end);
		}
	}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

	final Data data;
	final Map<String, ChannelData> channels = new LinkedHashMap<>();
	final Map<String, Movie> movies = new LinkedHashMap<>();
	final Map<String, Node> nodes = new LinkedHashMap<>();
	final ZoneId zone = ZoneId.systemDefault();
	private final String base;

	Catalogue(Gson gson, String resource, String base) throws IOException
	{
		this.base = base;
		try (InputStream in = Catalogue.class.getResourceAsStream(resource))
		{
			if (in == null)
				throw new IOException("missing class path resource " + resource);
			data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
		}
		for (ChannelData channel : data.channels())
		{
			List<Slot> slots = data.schedules().get(channel.id());
			if (channel.id().contains(".") || slots == null || slots.isEmpty())
				throw new IOException("channel " + channel.id() + ": id with a dot or no schedule");
			for (int i = 1; i < slots.size(); i++)
				if (!LocalTime.parse(slots.get(i - 1).start()).isBefore(LocalTime.parse(slots.get(i).start())))
					throw new IOException("channel " + channel.id() + ": slot " + i + " does not start after the one before");
			channels.put(channel.id(), channel);
		}
		for (Movie movie : data.movies())
			movies.put(movie.id(), movie);
		data.videoNavigation().values().forEach(this::indexNodes);
	}

	private void indexNodes(List<Node> list)
	{
		for (Node node : list)
		{
			nodes.put(node.id(), node);
			if (node.children() != null)
				indexNodes(node.children());
		}
	}

	String image(String name)
	{
		return name == null ? null : base + "images/" + name + ".png";
	}

	static String time(ZonedDateTime time)
	{
		return time.format(TIME);
	}

	LocalDate today()
	{
		return LocalDate.now(zone);
	}

	// Broadcasts

	Broadcast broadcast(ChannelData channel, LocalDate day, int index)
	{
		List<Slot> slots = data.schedules().get(channel.id());
		ZonedDateTime start = ZonedDateTime.of(day, LocalTime.parse(slots.get(index).start()), zone);
		ZonedDateTime end = index + 1 < slots.size() ? ZonedDateTime.of(day, LocalTime.parse(slots.get(index + 1).start()), zone)
				: ZonedDateTime.of(day.plusDays(1), LocalTime.parse(slots.get(0).start()), zone);
		return new Broadcast(channel.id() + "." + day.format(DAY) + "." + index, channel, slots.get(index), start, end);
	}

	/** Decodes a short id "channel.yyyyMMdd.slot"; null when it names no broadcast. */
	Broadcast broadcast(String id)
	{
		String[] parts = id == null ? new String[0] : id.split("\\.");
		ChannelData channel = parts.length == 3 ? channels.get(parts[0]) : null;
		if (channel == null || !parts[2].matches("\\d{1,3}") || !parts[1].matches("\\d{8}"))
			return null;
		int index = Integer.parseInt(parts[2]);
		if (index >= data.schedules().get(channel.id()).size())
			return null;
		try
		{
			return broadcast(channel, LocalDate.parse(parts[1], DAY), index);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	List<Broadcast> day(ChannelData channel, LocalDate day)
	{
		List<Broadcast> list = new ArrayList<>();
		for (int i = 0; i < data.schedules().get(channel.id()).size(); i++)
			list.add(broadcast(channel, day, i));
		return list;
	}

	/** The channel's broadcasts that overlap [from, to), in order. */
	List<Broadcast> between(ChannelData channel, Instant from, Instant to)
	{
		List<Broadcast> list = new ArrayList<>();
		for (LocalDate day = from.atZone(zone).toLocalDate().minusDays(1); !day.isAfter(to.atZone(zone).toLocalDate()); day = day.plusDays(1))
			for (Broadcast b : day(channel, day))
				if (b.end().toInstant().isAfter(from) && b.start().toInstant().isBefore(to))
					list.add(b);
		return list;
	}

	// JSON shapes, keyed as the backend model classes' @SerializedName values

	static Map<String, Object> obj(Object... keysAndValues)
	{
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			if (keysAndValues[i + 1] != null)
				map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	static Map<String, Object> contentId(String fullId)
	{
		return obj("fqContentId", fullId);
	}

	static double rating(Double rating)
	{
		return rating == null ? -1 : rating;
	}

	static String ratableId(Broadcast b)
	{
		return "rb-" + b.channel().id() + "-" + b.slot().start().replace(":", "");
	}

	static String ratableId(Movie m)
	{
		return "rm-" + m.id();
	}

	Map<String, Object> channel(ChannelData c)
	{
		List<Object> tags = new ArrayList<>();
		if (c.tags() != null)
			c.tags().forEach(t -> tags.add(obj("name", t)));
		return obj("id", c.id(), "name", c.name(), "logoDarkBG", image(c.logo()), "logoLightBG", image(c.logo() + "_hell"), "tags", tags,
				"recordable", c.recordable());
	}

	Map<String, Object> broadcast(Broadcast b, String fullId)
	{
		Slot s = b.slot();
		return obj("id", contentId(fullId), "ratableId", ratableId(b), "communityRating", rating(s.rating()), "title", s.title(),
				"channelId", b.channel().id(), "subtitle", s.subtitle(), "startTime", time(b.start()), "endTime", s.openEnd() ? null : time(b.end()),
				"category", s.category(), "description", s.description(), "imageUrl", image(s.image()),
				"years", s.year() == null ? null : List.of(s.year()), "episodeInfo", s.seriesId() == null ? null : obj("seriesId", s.seriesId()),
				"parentalControl", s.fsk() == null && !s.pinRequired() ? null : obj("name", s.fsk(), "pinRequired", s.pinRequired()));
	}

	Map<String, Object> timelineItem(Broadcast b)
	{
		return obj("id", b.id(), "title", b.slot().title(), "startTime", time(b.start()), "endTime", b.slot().openEnd() ? null : time(b.end()), "category", b.slot().category(),
				"imageUrl", image(b.slot().image()), "ratableId", ratableId(b), "communityRating", rating(b.slot().rating()));
	}

	Map<String, Object> searchResult(Broadcast b)
	{
		Map<String, Object> item = timelineItem(b);
		item.put("channelName", b.channel().name());
		item.put("channelLogo", image(b.channel().logo()));
		return item;
	}

	Map<String, Object> movie(Movie m, String fullId)
	{
		return obj("id", contentId(fullId), "ratableId", ratableId(m), "communityRating", rating(m.rating()), "title", m.title(),
				"description", m.description(), "duration", m.duration(), "genre", m.genre(), "parentalControl", m.fsk(),
				"posterUrl", image(m.poster()), "price", m.price(), "serialTitle", m.serialTitle(), "year", m.year());
	}

	Map<String, Object> searchResult(Movie m)
	{
		return obj("id", m.id(), "title", m.title(), "genre", m.genre(), "year", m.year(), "parentalControl", m.fsk(), "price", m.price(),
				"imageUrl", image(m.poster()), "ratableId", ratableId(m), "serialTitle", m.serialTitle(), "communityRating", rating(m.rating()));
	}

	/** A navigation entry shows as an image tile when it has an image, or when its children do. */
	Map<String, Object> navigationEntry(Node node)
	{
		List<Object> children = new ArrayList<>();
		boolean images = node.image() != null;
		if (node.children() != null)
			for (Node child : node.children())
			{
				children.add(navigationEntry(child));
				images |= child.image() != null;
			}
		return obj("id", node.id(), "displayName", node.name(), "displayType",
				images ? VideoNavigationEntry.DisplayTypeImage : VideoNavigationEntry.DisplayTypeText, "imageUrl", image(node.image()),
				"children", children);
	}

	/** The movie ids of a node, or of all its descendants for an inner node. */
	List<String> movieIds(Node node)
	{
		List<String> ids = new ArrayList<>(node.movies() == null ? List.of() : node.movies());
		if (node.children() != null)
			for (Node child : node.children())
				for (String id : movieIds(child))
					if (!ids.contains(id))
						ids.add(id);
		return ids;
	}

	static List<Object> cast(List<String> actors, List<String> directors)
	{
		List<Object> cast = new ArrayList<>();
		if (actors != null)
			actors.forEach(name -> cast.add(obj("role", CastMember.RoleActor, "name", name)));
		if (directors != null)
			directors.forEach(name -> cast.add(obj("role", CastMember.RoleDirector, "name", name)));
		return cast;
	}

	/** The rating of a ratable id, or null when the id names nothing. */
	Map<String, Object> contentRating(String ratableId)
	{
		Double value = null;
		String[] parts = ratableId.split("-");
		if (parts.length == 2 && parts[0].equals("rm") && movies.containsKey(parts[1]))
			value = movies.get(parts[1]).rating();
		else if (parts.length == 3 && parts[0].equals("rb") && channels.containsKey(parts[1]))
		{
			Slot slot = data.schedules().get(parts[1]).stream().filter(s -> s.start().replace(":", "").equals(parts[2])).findFirst().orElse(null);
			if (slot == null)
				return null;
			value = slot.rating();
		}
		else
			return null;
		return obj("ratableId", ratableId, "ratings", value == null ? List.of() : List.of(obj("type", Rating.RatingTypeCommunity, "value", value)));
	}
}
