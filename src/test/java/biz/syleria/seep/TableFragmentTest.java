/*
 * Robolectric tests of the table screen against a fake server. They cover loading a table from the
 * list, the move options offered for tapped cards, the game, shuffle and delete requests, and the
 * log and comments pages. They also cover gating by turn, owner and log setting, team colours and
 * error answers. Tables are built as JSON by table(), cards() and group(), written with single
 * quotes and passed through json(). open() sets the table answer and shows the screen, and answers
 * set later take effect on the next load. Cards are addressed by tap codes, and offered() reads
 * the option labels shown for them.
 */
package biz.syleria.seep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import biz.syleria.seep.database.TableDatabaseHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TableFragmentTest extends AppTestCase {
	// tap codes: hand card i is i, open card i is O + i, group i is G + i
	static final int O = 10, G = 20;
	/**
	 * The entries are out of date order, yet the tests expect New, Mid, Old, so the shown order
	 * follows create_date; the 10:00Z times are what the time-zone test reads back.
	 */
	static final String LOGS = "[{'value':'Mid','create_date':'2024-05-02T10:00:00.000Z'},"
			+ "{'value':'Old','create_date':'2024-05-01T10:00:00.000Z'},{'value':'New','create_date':'2024-05-03T10:00:00.000Z'}]";
	/**
	 * Set by the first open() and kept for the test, so later opens replace the fragment inside
	 * the same activity.
	 */
	PlayActivity activity;

	/**
	 * Ids are prefix plus index, e.g. cards("h", 5, 9) gives h0 of value 5 and h1 of value 9; the
	 * game form sends these ids, as in card=h0 and cards=o0,o1.
	 */
	static String cards(String id, int... values) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < values.length; i++) list.add("{'_id':'" + id + i + "','suite':'s','value':" + values[i] + "}");
		return "[" + String.join(",", list) + "]";
	}

	/**
	 * Ends in a comma so calls can be concatenated; table() strips the last one with
	 * replaceAll(",$", "").
	 */
	static String group(int face, int owner, boolean breakable) {
		return "{'_id':'g" + face + "','face_value':" + face + ",'group_owner':" + owner + ",'breakable':" + breakable + "},";
	}

	/**
	 * One player, Ann of team 1, on table tb1 owned by u1, with one deck card and logs shown; turn
	 * sets next_turn both in the player list and in player_info.
	 */
	static String table(String name, boolean turn, String groups, int[] open, int... hand) {
		return json("{'_id':'tb1','name':'" + name + "','owner':'u1','win_by':0,'winner_team':0,'show_logs':true,'deck':" + cards("d", 1)
				+ ",'open_cards':" + cards("o", open) + ",'groups':[" + groups.replaceAll(",$", "") + "],'players':[{'user':{'name':'Ann'},'team':1,'next_turn':"
				+ turn + "}],'player_info':{'team':1,'next_turn':" + turn + ",'open_cards':" + cards("h", hand) + "},'logs':" + LOGS + "}");
	}

	/**
	 * The first call signs in, lists the single table tb1, opens the dashboard and clicks the
	 * first row once it exists and carries a tag. Later calls put a new TableFragment in the
	 * container, which loads again from the answer set here. Either way it returns once the table
	 * name is filled.
	 */
	void open(String json) {
		server.answer("/rest/table/", json);
		if (activity == null) {
			signedIn();
			server.answer("/rest/all_tables/", json("{'tables':[{'_id':'tb1','name':'T1','winner_team':0,'win_by':2}],'friends_tables':[]}"));
			activity = dashboard();
			waitUntil(() -> box(R.id.myTablesContainer).getChildCount() > 0 && box(R.id.myTablesContainer).getChildAt(0).getTag() != null);
			box(R.id.myTablesContainer).getChildAt(0).performClick();
		} else {
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new TableFragment()).commit();
		}
		waitUntil(() -> text(R.id.tableName).length() > 0);
	}

	ViewGroup box(int id) {
		return view(activity, id);
	}

	String text(int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/**
	 * Follows path down from each child, e.g. texts(R.id.commentsContainer, 0, 1, 1) reads child
	 * 0, then its child 1, of each row; a hidden container reads as "", so hidden options equal no
	 * options.
	 */
	String texts(int id, int... path) {
		List<String> out = new ArrayList<>();
		for (int i = 0; box(id).getVisibility() == View.VISIBLE && i < box(id).getChildCount(); i++) {
			View v = box(id).getChildAt(i);
			for (int p : path) v = ((ViewGroup) v).getChildAt(p);
			out.add(((TextView) v).getText().toString());
		}
		return String.join(", ", out);
	}

	void tap(int code) {
		box(code < O ? R.id.cardsContainer1 : code < G ? R.id.openCardsContainer : R.id.groupsContainer).getChildAt(code % 10).performClick();
	}

	/**
	 * Taps in the given order, then reads the options; with no taps it only reads what is offered
	 * now.
	 */
	String offered(int... taps) {
		for (int code : taps) tap(code);
		return texts(R.id.optionsContainer);
	}

	View option() {
		return box(R.id.optionsContainer).getChildAt(0);
	}

	/**
	 * Hand 5 equals open 2 + 3, so eating is offered; the next table answer, with one hand card
	 * left, is what the reload after success shows. Then a deck click deals through
	 * /rest/shuffle/. Delete, confirmed in its dialog, sends DELETE, empties the container, clears
	 * current_table and leaves no table in the local database.
	 */
	@Test
	public void tableFromListIsPlayedDealtAndDeleted() {
		open(table("T1", true, "", new int[] { 2, 3 }, 5, 9));
		assertEquals("/rest/table/tb1/u1/t1", server.last("/rest/table/").path);
		assertEquals("Eat Card(s)", offered(O + 0, O + 1, 0));
		server.answer("/rest/game", json("{'result':'success','message':'Eaten'}"));
		server.answer("/rest/table/", table("T1", true, "", new int[0], 9));
		option().performClick();
		waitForToast("Eaten");
		waitUntil(() -> box(R.id.cardsContainer1).getChildCount() == 1);
		// The eat request sends the hand card id, the eaten open card ids joined by a comma, and
		// an empty groups field.
		assertEquals("{user_id=u1, access_token=t1, table=tb1, card=h0, type=2, groupValue=0, cards=o0,o1, groups=}",
				server.last("/rest/game").form.toString());

		server.answer("/rest/shuffle/", json("{'result':'success','message':'Dealt'}"));
		server.answer("/rest/table/", table("T1", true, "", new int[0], 9, 7));
		box(R.id.deckContainer).getChildAt(0).performClick();
		waitForToast("Dealt");
		waitUntil(() -> box(R.id.cardsContainer1).getChildCount() == 2);
		assertEquals("/rest/shuffle/tb1/u1/t1", server.last("/rest/shuffle/").path);

		server.answer("/rest/table/", json("{'result':'success','message':'Deleted'}"));
		view(activity, R.id.btnDeleteTable).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("Deleted");
		waitUntil(() -> box(R.id.container).getChildCount() == 0);
		assertEquals("DELETE", server.last("/rest/table/").method);
		assertNull(prefs().getString("current_table", null));
		TableDatabaseHandler db = new TableDatabaseHandler(context);
		db.open();
		assertEquals(0, db.getMyTables().size());
		db.close();
	}

	@Test
	public void logShowsNewestFirst() {
		open(table("T1", true, "", new int[0], 5));
		view(activity, R.id.btnShowLog).performClick();
		waitUntil(() -> "New, Mid, Old".equals(texts(R.id.logsContainer, 0)));
	}

	/**
	 * After posting, the reloaded list has Héllo dated a day after Hi and expects it first; the
	 * text box is cleared.
	 */
	@Test
	public void commentsAreReadAndPosted() {
		String hi = "{'value':'Hi','comment_date':'2024-05-01T10:00:00.000Z','owner':{'name':'Ann','pic':''}}";
		open(table("T1", true, "", new int[0], 5));
		server.answer("/rest/comment", json("{'result':'success'}"));
		server.answer("/rest/comments/", json("[" + hi + "]"));
		view(activity, R.id.btnComments).performClick();
		waitUntil(() -> "Hi".equals(texts(R.id.commentsContainer, 1)));
		assertEquals("/rest/comments/tb1/u1/t1", server.last("/rest/comments/").path);
		server.answer("/rest/comments/", json("[" + hi + "," + hi.replace("Hi", utf8("Héllo")).replace("01T", "02T") + "]"));
		EditText typed = view(activity, R.id.txtComment);
		typed.setText("Héllo");
		view(activity, R.id.btnPost).performClick();
		waitUntil(() -> "Héllo, Hi".equals(texts(R.id.commentsContainer, 1)));
		assertEquals("", typed.getText().toString());
		// The form of the POST is checked in the order user_id, access_token, comment, table_id,
		// read while holding the server's lock.
		synchronized (server) {
			assertEquals("{user_id=u1, access_token=t1, comment=Héllo, table_id=tb1}",
					server.requests.stream().filter(r -> r.method.equals("POST")).findFirst().get().form.toString());
		}
	}

	/**
	 * With the default zone at GMT+02:00, the 10:00Z times must show as 12:00, so they are read as
	 * UTC and shown in local time; finally restores the zone for other tests.
	 */
	@Test
	public void logAndCommentsShowUtcTimesAndUtf8Text() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		try {
			open(table("T1", true, "", new int[0], 5).replace("New", utf8("Né")));
			view(activity, R.id.btnShowLog).performClick();
			waitUntil(() -> "Né, Mid, Old".equals(texts(R.id.logsContainer, 0)));
			assertTrue(texts(R.id.logsContainer, 1).startsWith("Fri May 03 12:00:00"));
			server.answer("/rest/comments/", json("[{'value':'Hi','comment_date':'2024-05-01T10:00:00.000Z','owner':{'name':'Ann','pic':''}}]"));
			open(table("T1", true, "", new int[0], 5));
			view(activity, R.id.btnComments).performClick();
			waitUntil(() -> "Hi".equals(texts(R.id.commentsContainer, 1)));
			// The comment's time sits two levels down in the row's first child, in parentheses.
			assertTrue(texts(R.id.commentsContainer, 0, 1, 1).startsWith("(Wed May 01 12:00:00"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * For each page, the click and the back press both run inside holdingTasks(); exactly one more
	 * /rest/ request and no toast mean the page asked once and showed nothing for the late answer.
	 */
	@Test
	public void logAndCommentsLeftBeforeTheirAnswerShowNothing() {
		open(table("T1", true, "", new int[0], 5));
		server.answer("/rest/comments/", "[]");
		for (int button : new int[] { R.id.btnShowLog, R.id.btnComments }) {
			long asked = requests("/rest/");
			ShadowToast.reset();
			holdingTasks(() -> {
				view(activity, button).performClick();
				shown(activity);
				activity.onBackPressed();
				// past the page's closing animation, after which it is detached
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			});
			assertEquals(asked + 1, requests("/rest/"));
			assertNull(ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Open cards 2, 3, 1, 4, 4, 4 and hand 5, 4, 6; each expected string is the joined option
	 * labels, and "" means nothing is offered.
	 */
	@Test
	public void handCardAndOpenCardsOfferThrowOrEat() {
		open(table("T1", true, "", new int[] { 2, 3, 1, 4, 4, 4 }, 5, 4, 6));
		assertEquals("", offered(O + 0));
		assertEquals("Open throw", offered(O + 0, 0));
		assertEquals("Eat Card(s)", offered(O + 0, O + 1));
		// 4 eats 3 + 1 and 4: twice its value
		assertEquals("Eat Card(s)", offered(O + 0, 1, O + 2, O + 3));
		// 4 + 4 + 4 is twice 6 but can't be split into sixes
		assertEquals("", offered(O + 1, O + 2, O + 4, O + 5, 2));
	}

	/**
	 * Open 2 + 3 + hand 4 makes 9, a value also held in hand, so a group of 9 can be created. With
	 * a group of 10 on the table, open 9 and hand 9 offer both eating and creating. With a second
	 * group, owned by team 2, only eating remains.
	 */
	@Test
	public void createNeedsCardsOfTheGroupValueAndRoomOnTheTable() {
		int[] open = { 2, 3, 9 };
		open(table("T1", true, "", open, 4, 9));
		assertEquals("Create Group(9)", offered(O + 0, O + 1, 0));
		assertEquals("Eat Card(s)", offered(O + 0, O + 1, O + 2, 1));
		open(table("T2", true, group(10, 1, false), open, 4, 9, 9));
		assertEquals("Eat Card(s), Create Group(9)", offered(O + 2, 1));
		open(table("T3", true, group(10, 1, false) + group(11, 2, false), open, 4, 9, 9));
		assertEquals("Eat Card(s)", offered(O + 2, 1));
	}

	/**
	 * Groups 10 (team 1), 12 (team 2) and a breakable 9 (team 2), open 6 and 8, hand 4, 12, 13;
	 * e.g. group 10 with open 6 + hand 4 = 10 offers an add.
	 */
	@Test
	public void groupsTakeAddsAndModifications() {
		int[] open = { 6, 8 };
		open(table("T1", true, group(10, 1, false) + group(12, 2, false) + group(9, 2, true), open, 4, 12, 13));
		assertEquals("Add Card(s) to Group(10)", offered(G + 0, O + 0, 0));
		assertEquals("Add Card(s) to Group(12)", offered(G + 0, O + 0, G + 1, O + 1));
		assertEquals("Modify Group (9 to 13)", offered(G + 1, O + 1, G + 2));
		assertEquals("Eat Card(s)", offered(G + 2, G + 1, 1));
		// Same groups, but 9 is not breakable and the hand 4, 5, 13 has no 12; the add and modify
		// offered before are now refused.
		open(table("T2", true, group(10, 1, false) + group(12, 2, false) + group(9, 2, false), open, 4, 5, 13));
		assertEquals("", offered(G + 1, O + 1, 0));
		assertEquals("", offered(G + 1, O + 1, G + 2));
		// 5 + 3 and 2 + 6 don't make 10
		open(table("T3", true, group(10, 1, false), new int[] { 5, 2 }, 3, 6));
		assertEquals("", offered(G + 0, O + 0, 0));
		assertEquals("", offered(O + 0, O + 1, 1));
	}

	/**
	 * Owned by u2, not our turn and logs off, so the delete and log buttons are hidden. A tap is
	 * refused with a toast, and the T2 answer is then shown by the following reload as our turn.
	 * The deck still refuses to deal and sends no shuffle.
	 */
	@Test
	public void turnDeckOwnerAndLogSettingGateTheTable() {
		// json() has already made the quotes double, hence the escaped log setting; u1 occurs only
		// in the owner field.
		open(table("T1", false, "", new int[] { 2 }, 5).replace("u1", "u2").replace("\"show_logs\":true", "\"show_logs\":false"));
		assertEquals(View.GONE, view(activity, R.id.btnDeleteTable).getVisibility());
		assertEquals(View.GONE, view(activity, R.id.btnShowLog).getVisibility());
		server.answer("/rest/table/", table("T2", true, "", new int[] { 2 }, 5));
		assertEquals("", offered(0));
		assertEquals("Wait for your turn!!", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> "T2".equals(text(R.id.tableName)));
		assertEquals("Open throw", offered(0));
		box(R.id.deckContainer).getChildAt(0).performClick();
		waitForToast("Now is not the time to use deck!!");
		assertNull(server.last("/rest/shuffle/"));
	}

	/**
	 * Adds Bob of team 2 before player_info; each player's text and bar must reach a contrast of
	 * 3, with ratio (lighter luminance + 0.05) / (darker + 0.05), e.g. black on white gives 1.05 /
	 * 0.05 = 21.
	 */
	@Test
	public void nextPlayerReadsOnBothTeamColours() {
		open(table("T1", true, "", new int[0], 5).replace("}],\"player_info\"",
				"},{\"user\":{\"name\":\"Bob\"},\"team\":2,\"next_turn\":true}],\"player_info\""));
		assertEquals("Ann, Bob", texts(R.id.playersContainer));
		for (int i = 0; i < 2; i++) {
			TextView player = (TextView) box(R.id.playersContainer).getChildAt(i);
			double text = Color.luminance(player.getCurrentTextColor()) + 0.05;
			double bar = Color.luminance(((ColorDrawable) player.getBackground()).getColor()) + 0.05;
			assertTrue(player.getText() + " contrast", Math.max(text, bar) / Math.min(text, bar) >= 3);
		}
	}

	/**
	 * With bad text and with no answer, each step (table reload, game move, deal, delete, comment
	 * post) is expected to toast "Invalid connection or data" and keep the name, hand, options and
	 * typed text.
	 */
	@Test
	public void badOrMissingAnswersKeepWhatWasShown() {
		open(table("T1", false, "", new int[0], 5, 6));
		for (String bad : new String[] { "oops", null }) {
			ShadowToast.reset();
			server.answer("/rest/table/", bad);
			tap(0);
			waitForToast("Invalid connection or data");
			assertEquals("T1", text(R.id.tableName));
			assertEquals(2, box(R.id.cardsContainer1).getChildCount());
		}
		server.answer("/rest/table/", table("T2", true, "", new int[0], 5, 6));
		tap(0);
		waitUntil(() -> "T2".equals(text(R.id.tableName)));
		assertEquals("Open throw", offered(0));
		for (String bad : new String[] { "oops", null }) {
			ShadowToast.reset();
			server.answer("/rest/game", bad);
			option().performClick();
			waitForToast("Invalid connection or data");
			// With no taps, offered() reads the options still shown after the failed move; the
			// failed request did send card h0.
			assertEquals("Open throw", offered());
			assertEquals("h0", server.last("/rest/game").form.get("card"));
		}
		ShadowToast.reset();
		server.answer("/rest/shuffle/", null);
		box(R.id.deckContainer).getChildAt(0).performClick();
		waitForToast("Invalid connection or data");
		ShadowToast.reset();
		server.answer("/rest/table/", null);
		view(activity, R.id.btnDeleteTable).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("Invalid connection or data");
		assertEquals("T2", text(R.id.tableName));
		server.answer("/rest/comment", null);
		server.answer("/rest/comments/", "[]");
		view(activity, R.id.btnComments).performClick();
		waitUntil(() -> box(R.id.commentsContainer).getChildCount() == 1);
		EditText typed = view(activity, R.id.txtComment);
		typed.setText("Hello");
		ShadowToast.reset();
		view(activity, R.id.btnPost).performClick();
		waitForToast("Invalid connection or data");
		assertEquals("Hello", typed.getText().toString());
		// An empty object for the post, then no answer for the reloaded list, also ends in the
		// error toast.
		server.answer("/rest/comment", "{}");
		server.answer("/rest/comments/", null);
		ShadowToast.reset();
		view(activity, R.id.btnPost).performClick();
		waitForToast("Invalid connection or data");
	}
}
