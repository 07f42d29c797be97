/*
 * A stand-in for the Seep game server, written for running the app here. It is not the real
 * server: it keeps its state in memory only, applies the moves the app sends without judging them,
 * and never scores a table (winner_team and win_by stay 0).
 *
 * Run, with JDK 17 and no build step:  java stubs/server/SeepServer.java [port]
 * The default port 8090 matches the app's "server" string resource (http://localhost:8090).
 *
 * Every answer is JSON with HTTP status 200; errors are {"result":"error","message":"..."}.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SeepServer {

	static final int TABLE_LIMIT = 5;
	static final int HAND_SIZE = 12;
	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	static class User {
		String id, email, name, pic, token, loginWith;
		Set<String> friends = new LinkedHashSet<String>();
	}

	static class Card {
		String id, suite;
		int value;
	}

	static class Group {
		String id;
		int faceValue, owner;
		boolean breakable = true;
		List<Card> cards = new ArrayList<Card>();
	}

	static class Player {
		User user;
		int team;
		List<Card> hand = new ArrayList<Card>();
	}

	/** A log entry or a comment. */
	static class Entry {
		String value, date;
		User owner;
	}

	static class Invite {
		String token;
		User from, to;
	}

	static class Table {
		String id, name;
		User owner;
		boolean showLogs;
		int winnerTeam, winBy, turn;
		List<Player> players = new ArrayList<Player>();
		List<Card> deck = new ArrayList<Card>();
		List<Card> open = new ArrayList<Card>();
		List<Group> groups = new ArrayList<Group>();
		List<Entry> logs = new ArrayList<Entry>();
		List<Entry> comments = new ArrayList<Entry>();
	}

	static final Map<String, User> users = new LinkedHashMap<String, User>();
	static final Map<String, User> usersByEmail = new HashMap<String, User>();
	static final Map<String, Invite> invites = new LinkedHashMap<String, Invite>();
	static final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	static int lastUser, lastInvite, lastTable, lastGroup;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", SeepServer::handle);
		server.start();
		System.out.println("Seep stand-in server listening on port " + port);
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			answer = route(exchange);
		} catch (RuntimeException e) {
			// e.g. a number that doesn't parse; the app still gets a JSON answer
			answer = error("Bad request: " + e);
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String route(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		// "/rest/call[/id]/user/token" splits into "", "rest", call, [id,] user, token
		String[] p = exchange.getRequestURI().getPath().split("/");
		if (p.length < 3 || !p[1].equals("rest")) {
			return error("Unknown path");
		}
		String call = p[2];

		if (method.equals("POST")) {
			Map<String, String> form = readForm(exchange);
			if (call.equals("signin")) {
				return signin(form);
			}
			User u = signedIn(form.get("user_id"), form.get("access_token"));
			if (u == null) {
				return error("Invalid user or access token");
			}
			switch (call) {
			case "invite": return invite(u, form.get("email"));
			case "create_table": return createTable(u, form);
			case "game": return game(u, form);
			case "comment": return comment(u, form);
			case "feedback": return feedback(u, form.get("comment"));
			default: return error("Unknown path");
			}
		}

		if (p.length != 5 && p.length != 6) {
			return error("Unknown path");
		}
		User u = signedIn(p[p.length - 2], p[p.length - 1]);
		if (u == null) {
			return error("Invalid user or access token");
		}
		String id = p[3];
		switch (method + " " + call + " " + p.length) {
		case "GET user 5": return userInfo(u);
		case "GET signout 5": return signout(u);
		case "GET friends 5": return friends(u);
		case "GET invites 5": return invitesOf(u);
		case "GET all_tables 5": return allTables(u);
		case "GET friend 6": return unfriend(u, id);
		case "GET invite 6": return answerInvite(u, id, true);
		case "GET uninvite 6": return answerInvite(u, id, false);
		case "GET table 6": return tableInfo(u, id);
		case "DELETE table 6": return deleteTable(u, id);
		case "GET shuffle 6": return shuffle(u, id);
		case "GET comments 6": return comments(u, id);
		default: return error("Unknown path");
		}
	}

	// ---- users and friends

	static String signin(Map<String, String> f) {
		String email = f.get("email");
		if (email == null || email.isEmpty()) {
			return error("An email is required");
		}
		User u = usersByEmail.get(email);
		if (u == null) {
			u = new User();
			u.id = "u" + (++lastUser);
			u.email = email;
			users.put(u.id, u);
			usersByEmail.put(email, u);
		}
		u.name = f.get("name");
		u.pic = f.get("pic");
		u.token = f.get("access_token");
		u.loginWith = f.get("login_with");
		return obj("result", q("success"), "message", q("Welcome " + u.name), "user_id", q(u.id));
	}

	static User signedIn(String userId, String token) {
		User u = users.get(userId);
		if (u == null || u.token == null || !u.token.equals(token)) {
			return null;
		}
		return u;
	}

	static String userInfo(User u) {
		int played = 0, won = 0;
		for (Table t : tables.values()) {
			Player me = player(t, u);
			if (me != null) {
				played++;
				if (t.winnerTeam == me.team) {
					won++;
				}
			}
		}
		StringBuilder info = new StringBuilder();
		info.append("{\"email\":").append(q(u.email)).append(",\"name\":").append(q(u.name));
		if ("facebook".equals(u.loginWith) || "google".equals(u.loginWith)) {
			info.append(",\"").append(u.loginWith).append("_id\":").append(q(u.id));
		}
		info.append(",\"table_limit\":").append(TABLE_LIMIT);
		info.append(",\"tables_played\":").append(played);
		info.append(",\"tables_won\":").append(won).append('}');
		return obj("result", q("success"), "info", info.toString());
	}

	static String signout(User u) {
		u.token = null;
		return ok("Signed out");
	}

	static String friends(User u) {
		List<String> list = new ArrayList<String>();
		for (String id : u.friends) {
			User f = users.get(id);
			list.add(obj("_id", q(f.id), "name", q(f.name), "email", q(f.email), "pic", q(f.pic)));
		}
		return arr(list);
	}

	static String unfriend(User u, String friendId) {
		if (!u.friends.remove(friendId)) {
			return error("Not a friend");
		}
		User f = users.get(friendId);
		f.friends.remove(u.id);
		return ok(f.name + " is no longer a friend");
	}

	static String invite(User u, String email) {
		User to = usersByEmail.get(email);
		if (to == null) {
			return error("No user with that email");
		}
		if (to == u) {
			return error("You can't invite yourself");
		}
		if (u.friends.contains(to.id)) {
			return error("You are already friends");
		}
		Invite inv = new Invite();
		inv.token = "i" + (++lastInvite);
		inv.from = u;
		inv.to = to;
		invites.put(inv.token, inv);
		return ok("Invite sent to " + to.name);
	}

	static String invitesOf(User u) {
		List<String> list = new ArrayList<String>();
		for (Invite inv : invites.values()) {
			if (inv.to == u) {
				String owner = obj("name", q(inv.from.name), "email", q(inv.from.email), "pic", q(inv.from.pic));
				list.add(obj("invite_token", q(inv.token), "owner", owner));
			}
		}
		return arr(list);
	}

	static String answerInvite(User u, String token, boolean accept) {
		Invite inv = invites.get(token);
		if (inv == null || inv.to != u) {
			return error("Unknown invite");
		}
		invites.remove(token);
		if (!accept) {
			return ok("Invite rejected");
		}
		u.friends.add(inv.from.id);
		inv.from.friends.add(u.id);
		return ok("You are now friends with " + inv.from.name);
	}

	// ---- tables

	static String createTable(User u, Map<String, String> f) {
		String[] ids = f.get("players").split(",");
		if (ids.length != 2 && ids.length != 4) {
			return error("A table needs 2 or 4 players");
		}
		if (!ids[0].equals(u.id)) {
			return error("The creator must be the first player");
		}
		int owned = 0;
		for (Table t : tables.values()) {
			if (t.owner == u) {
				owned++;
			}
		}
		if (owned >= TABLE_LIMIT) {
			return error("You can own at most " + TABLE_LIMIT + " tables");
		}
		Table t = new Table();
		for (int i = 0; i < ids.length; i++) {
			User pu = users.get(ids[i]);
			if (pu == null || player(t, pu) != null) {
				return error("Unknown or repeated player");
			}
			Player pl = new Player();
			pl.user = pu;
			pl.team = i % 2 + 1;
			t.players.add(pl);
		}
		t.id = "t" + (++lastTable);
		t.name = f.get("table_name");
		t.owner = u;
		t.showLogs = "true".equals(f.get("show_logs"));

		String[] suites = { "s", "c", "d", "h" };
		for (String suite : suites) {
			for (int value = 1; value <= 13; value++) {
				Card c = new Card();
				c.id = "c" + (t.deck.size() + 1);
				c.suite = suite;
				c.value = value;
				t.deck.add(c);
			}
		}
		Collections.shuffle(t.deck);
		for (Player pl : t.players) {
			deal(t, pl, HAND_SIZE);
		}
		for (int i = 0; i < 4; i++) {
			t.open.add(t.deck.remove(0));
		}
		t.turn = 0;
		tables.put(t.id, t);
		return obj("result", q("success"), "message", q("Table created"), "table", tableSummary(t));
	}

	static void deal(Table t, Player pl, int count) {
		for (int i = 0; i < count; i++) {
			pl.hand.add(t.deck.remove(0));
		}
	}

	static Player player(Table t, User u) {
		for (Player pl : t.players) {
			if (pl.user == u) {
				return pl;
			}
		}
		return null;
	}

	/** The table with that id, if u plays at it; null otherwise. */
	static Table tableOf(User u, String id) {
		Table t = tables.get(id);
		return t != null && player(t, u) != null ? t : null;
	}

	static String tableSummary(Table t) {
		return obj("_id", q(t.id), "name", q(t.name), "winner_team", "" + t.winnerTeam, "win_by", "" + t.winBy);
	}

	static String allTables(User u) {
		List<String> owned = new ArrayList<String>();
		List<String> others = new ArrayList<String>();
		for (Table t : tables.values()) {
			if (t.owner == u) {
				owned.add(tableSummary(t));
			} else if (player(t, u) != null) {
				others.add(tableSummary(t));
			}
		}
		return obj("tables", arr(owned), "friends_tables", arr(others));
	}

	static String tableInfo(User u, String id) {
		Table t = tableOf(u, id);
		if (t == null) {
			return error("Unknown table");
		}
		Player me = player(t, u);
		List<String> groups = new ArrayList<String>();
		for (Group g : t.groups) {
			groups.add(obj("_id", q(g.id), "face_value", "" + g.faceValue, "group_owner", "" + g.owner,
					"breakable", "" + g.breakable));
		}
		List<String> players = new ArrayList<String>();
		for (Player pl : t.players) {
			players.add(obj("user", obj("name", q(pl.user.name)), "team", "" + pl.team,
					"next_turn", "" + (t.players.get(t.turn) == pl)));
		}
		String playerInfo = obj("team", "" + me.team, "next_turn", "" + (t.players.get(t.turn) == me),
				"open_cards", cards(me.hand));
		List<String> logs = new ArrayList<String>();
		for (Entry e : t.logs) {
			logs.add(obj("value", q(e.value), "create_date", q(e.date)));
		}
		return obj("_id", q(t.id), "name", q(t.name), "owner", q(t.owner.id), "win_by", "" + t.winBy,
				"winner_team", "" + t.winnerTeam, "show_logs", "" + t.showLogs, "deck", cards(t.deck),
				"open_cards", cards(t.open), "groups", arr(groups), "players", arr(players),
				"player_info", playerInfo, "logs", arr(logs));
	}

	static String deleteTable(User u, String id) {
		Table t = tables.get(id);
		if (t == null) {
			return error("Unknown table");
		}
		if (t.owner != u) {
			return error("Only the owner can delete a table");
		}
		tables.remove(id);
		return ok("Table deleted");
	}

	static String shuffle(User u, String id) {
		Table t = tableOf(u, id);
		if (t == null) {
			return error("Unknown table");
		}
		if (!t.open.isEmpty() || !t.groups.isEmpty()) {
			return error("The deck can be used only when the table is empty");
		}
		if (t.deck.size() < HAND_SIZE * t.players.size()) {
			return error("Not enough cards left in the deck");
		}
		for (Player pl : t.players) {
			deal(t, pl, HAND_SIZE);
		}
		return ok("Dealt " + HAND_SIZE + " more cards to each player");
	}

	// ---- moves

	static String game(User u, Map<String, String> f) {
		Table t = tableOf(u, f.get("table"));
		if (t == null) {
			return error("Unknown table");
		}
		Player me = player(t, u);
		if (t.players.get(t.turn) != me) {
			return error("It is not your turn");
		}
		Card card = findCard(me.hand, f.get("card"));
		if (card == null) {
			return error("That card is not in your hand");
		}
		List<Card> cards = new ArrayList<Card>();
		for (String cardId : ids(f.get("cards"))) {
			Card c = findCard(t.open, cardId);
			if (c == null) {
				return error("That card is not open on the table");
			}
			cards.add(c);
		}
		List<Group> groups = new ArrayList<Group>();
		for (String groupId : ids(f.get("groups"))) {
			Group g = null;
			for (Group candidate : t.groups) {
				if (candidate.id.equals(groupId)) {
					g = candidate;
				}
			}
			if (g == null) {
				return error("That group is not on the table");
			}
			groups.add(g);
		}

		int type = Integer.parseInt(f.get("type"));
		String done;
		switch (type) {
		case 1: // open throw
			t.open.add(card);
			done = "threw " + cardName(card) + " open";
			break;
		case 2: // eat
			t.open.removeAll(cards);
			t.groups.removeAll(groups);
			done = "ate with " + cardName(card);
			break;
		case 3: // create
		case 5: // modify
			Group g = new Group();
			g.id = "g" + (++lastGroup);
			g.faceValue = Integer.parseInt(f.get("groupValue"));
			g.owner = me.team;
			g.cards.add(card);
			g.cards.addAll(cards);
			for (Group old : groups) {
				g.cards.addAll(old.cards);
			}
			t.open.removeAll(cards);
			t.groups.removeAll(groups);
			t.groups.add(g);
			done = (type == 3 ? "made a group of " : "modified a group into a group of ") + g.faceValue
					+ " with " + cardName(card);
			break;
		case 4: // add; with two groups chosen, the smaller joins the bigger one with the cards
			if (groups.isEmpty()) {
				return error("Choose a group to add to");
			}
			Group target = groups.get(0);
			for (Group other : groups) {
				if (other.faceValue > target.faceValue) {
					target = other;
				}
			}
			target.cards.add(card);
			target.cards.addAll(cards);
			for (Group other : groups) {
				if (other != target) {
					target.cards.addAll(other.cards);
					t.groups.remove(other);
				}
			}
			target.breakable = false;
			t.open.removeAll(cards);
			done = "added " + cardName(card) + " to the group of " + target.faceValue;
			break;
		default:
			return error("Unknown move");
		}
		me.hand.remove(card);
		t.turn = (t.turn + 1) % t.players.size();
		t.logs.add(entry(u, u.name + " " + done));
		return ok("Move played");
	}

	static List<String> ids(String commaSeparated) {
		List<String> list = new ArrayList<String>();
		if (commaSeparated != null) {
			for (String id : commaSeparated.split(",")) {
				if (!id.isEmpty()) {
					list.add(id);
				}
			}
		}
		return list;
	}

	static Card findCard(List<Card> cards, String id) {
		for (Card c : cards) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	static String cardName(Card c) {
		String[] values = { "", "Ace", "2", "3", "4", "5", "6", "7", "8", "9", "10", "Jack", "Queen", "King" };
		String suite = c.suite.equals("s") ? "spades" : c.suite.equals("c") ? "clubs"
				: c.suite.equals("d") ? "diamonds" : "hearts";
		return values[c.value] + " of " + suite;
	}

	static String cards(List<Card> cards) {
		List<String> list = new ArrayList<String>();
		for (Card c : cards) {
			list.add(obj("_id", q(c.id), "suite", q(c.suite), "value", "" + c.value));
		}
		return arr(list);
	}

	// ---- comments and feedback

	static String comments(User u, String id) {
		Table t = tableOf(u, id);
		if (t == null) {
			return error("Unknown table");
		}
		List<String> list = new ArrayList<String>();
		for (Entry e : t.comments) {
			list.add(obj("value", q(e.value), "comment_date", q(e.date),
					"owner", obj("name", q(e.owner.name), "pic", q(e.owner.pic))));
		}
		return arr(list);
	}

	static String comment(User u, Map<String, String> f) {
		Table t = tableOf(u, f.get("table_id"));
		if (t == null) {
			return error("Unknown table");
		}
		t.comments.add(entry(u, f.get("comment")));
		return ok("Comment posted");
	}

	static String feedback(User u, String comment) {
		System.out.println("Feedback from " + u.name + " <" + u.email + ">: " + comment);
		return ok("Thank you for your feedback");
	}

	static Entry entry(User owner, String value) {
		Entry e = new Entry();
		e.owner = owner;
		e.value = value;
		e.date = DATE_FORMAT.format(new Date());
		return e;
	}

	// ---- form input and JSON output

	static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		// The body's charset is the one its Content-Type names, else UTF-8.
		Charset charset = StandardCharsets.UTF_8;
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().contains("charset=")) {
			charset = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).trim());
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
		}
		return form;
	}

	static String ok(String message) {
		return obj("result", q("success"), "message", q(message));
	}

	static String error(String message) {
		return obj("result", q("error"), "message", q(message));
	}

	/** A JSON object from names and values that are already JSON text. */
	static String obj(String... namesAndValues) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(q(namesAndValues[i])).append(':').append(namesAndValues[i + 1]);
		}
		return sb.append('}').toString();
	}

	static String arr(List<String> values) {
		return "[" + String.join(",", values) + "]";
	}

	/**
	 * A JSON string; null becomes "". Everything outside printable ASCII is escaped, so the
	 * answer is plain ASCII.
	 */
	static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		if (s != null) {
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20 || c > 0x7e) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}
}
