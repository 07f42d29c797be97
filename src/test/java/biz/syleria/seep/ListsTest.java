/*
 * Drives the dashboard's tables, friends and invites screens and the create-table form against
 * FakeServer, through the drawer and real view clicks. Each test sets preferences and stored rows
 * to decide whether a screen reads its local database or fetches. It then waits for rows to be
 * drawn and checks the request paths and form fields the server recorded. Helpers find views by
 * exact text, take a row as the parent of that text, and fake pull-to-refresh by feeding touch
 * events to a scroll view's listener. holdingTasks is used where requests must finish after the
 * user has left the screen that sent them.
 */
package biz.syleria.seep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import biz.syleria.seep.database.Friend;
import biz.syleria.seep.database.FriendDatabaseHandler;
import biz.syleria.seep.database.InviteDatabaseHandler;
import biz.syleria.seep.database.TableDatabaseHandler;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTestCase {
	/**
	 * Picture bytes decoded from base64 and kept one char per byte in ISO-8859-1, so FakeServer,
	 * which writes answers in that charset, serves them unchanged.
	 */
	static final String PNG = new String(Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg=="),
			StandardCharsets.ISO_8859_1);

	static String table(String id, String name) {
		// Every table has winner team 1 and win_by 12, so a row's "12" can be checked.
		return "{'_id':'" + id + "','name':'" + name + "','winner_team':1,'win_by':12}";
	}

	static String tables(String mine, String friends) {
		// Each argument is already a comma-joined run of table() objects; an empty string gives an
		// empty array, as for a screen with no tables.
		return json("{'tables':[" + mine + "],'friends_tables':[" + friends + "]}");
	}

	static String invite(String token, String name) {
		// The email is built from the token, so k1 gives k1@x; the picture is empty.
		return "{'invite_token':'" + token + "','owner':{'name':'" + name + "','email':'" + token + "@x','pic':''}}";
	}

	/**
	 * Searches depth-first for a TextView whose whole text equals the given text; the first match
	 * in child order wins and null means there is none.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Takes the text view's parent as the row; if the name is missing, find returns null and this
	 * throws.
	 */
	static View row(View list, String name) {
		return (View) find(list, name).getParent();
	}

	/**
	 * Fakes pull-to-refresh by giving the view's own touch listener a press at y 100 and a release
	 * at y 200 fifty ms later, a 100 pixel downward drag.
	 */
	static void pull(View scrollView, long downTime) {
		View.OnTouchListener listener = shadowOf(scrollView).getOnTouchListener();
		listener.onTouch(scrollView, MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 0, 100, 0));
		listener.onTouch(scrollView, MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, 0, 200, 0));
	}

	static void select(PlayActivity activity, int spinner, int position) {
		((Spinner) view(activity, spinner)).setSelection(position);
		// Idling the main looper lets the new selection reach the spinner's listener before the
		// next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String click(View button) {
		// Cleared first so a toast from an earlier click isn't taken for this one; null means the
		// click showed no toast.
		ShadowToast.reset();
		button.performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	void storeFriends(String... names) {
		FriendDatabaseHandler db = new FriendDatabaseHandler(context);
		db.open();
		// Ids follow the order of the arguments from f1, so Ann, Bob and Cy become f1, f2 and f3.
		for (int i = 0; i < names.length; i++) db.createFriend("f" + (i + 1), names[i], names[i] + "@x", "");
		db.close();
	}

	PlayActivity createTableForm() {
		signedIn();
		storeFriends("Ann", "Bob", "Cy");
		PlayActivity activity = dashboard();
		view(activity, R.id.btnGoToCreateTable).performClick();
		assertTrue(shown(activity) instanceof CreateTableFragment);
		return activity;
	}

	@Test
	public void tablesListFetchesRefreshesAndOpensATable() {
		signedIn();
		server.answer("/rest/all_tables/", tables(table("t1", "Alpha"), table("t2", "Beta")));
		PlayActivity activity = dashboard();
		View mine = view(activity, R.id.myTablesContainer), friends = view(activity, R.id.friendsTablesContainer);
		// The fetch path carries the stored user id and access token, u1 and t1.
		waitUntil(() -> find(friends, "Beta") != null);
		assertEquals("/rest/all_tables/u1/t1", server.last("/rest/all_tables/").path);
		assertNotNull(find(row(mine, "Alpha"), "12"));
		// The refresh holds one own table and no friends' tables, so Alpha is replaced and the
		// friends list shows its empty text.
		server.answer("/rest/all_tables/", tables(table("t3", "Gamma"), ""));
		pull(view(activity, R.id.tableListScrollView), 2000);
		waitUntil(() -> find(mine, "Gamma") != null);
		assertNull(find(mine, "Alpha"));
		assertNotNull(find(friends, "No tables found"));
		// Opening a row stores its id as current_table and fetches that table with the same id and
		// token.
		row(mine, "Gamma").performClick();
		assertTrue(shown(activity) instanceof TableFragment);
		assertEquals("t3", prefs().getString("current_table", null));
		waitUntil(() -> server.last("/rest/table/") != null);
		assertEquals("/rest/table/t3/u1/t1", server.last("/rest/table/").path);
	}

	@Test
	public void failedTablesFetchDrawsStoredTables() {
		signedIn();
		TableDatabaseHandler tables = new TableDatabaseHandler(context);
		tables.open();
		tables.createTable("t1", "Kept table", 0, 1, 3);
		tables.close();
		// Not JSON, so the fetch fails and the table stored above, type 0 for an own table, is
		// drawn instead, with the loading spinner hidden.
		server.answer("/rest/all_tables/", "oops");
		PlayActivity activity = dashboard();
		waitForToast("Error occured!");
		assertNotNull(find(view(activity, R.id.myTablesContainer), "Kept table"));
		assertEquals(View.GONE, view(activity, R.id.tableListSpinner).getVisibility());
	}

	@Test
	public void requestsThatOutliveTheirScreenStillRun() {
		PlayActivity activity = createTableForm();
		((EditText) view(activity, R.id.tableName)).setText("Friday game");
		// Position 2 picks f2, the second stored friend, as the players field u1,f2 in the next
		// test shows.
		select(activity, R.id.team2Player1, 2);
		server.answer("/rest/create_table", json("{'result':'success','message':'Created','table':" + table("t5", "Friday game") + "}"));
		server.answer("/rest/all_tables/", tables(table("t6", "Fetched"), ""));
		// The create request and the tables fetch are held until the user has gone to tables and
		// then on to statistics, so both finish with no screen of theirs showing.
		holdingTasks(() -> {
			view(activity, R.id.btnCreateTable).performClick();
			// With no expiry time stored, the tables screen fetches when it is chosen.
			prefs().edit().remove("table_expired").commit();
			choose(activity, 0);
			choose(activity, 3);
		});
		// The create request still went out, and the fetched table was written to storage.
		assertNotNull(server.last("/rest/create_table"));
		TableDatabaseHandler tables = new TableDatabaseHandler(context);
		tables.open();
		assertEquals("Fetched", tables.getMyTables().get(0).getName());
		tables.close();
	}

	@Test
	public void createTableWithOneFriendPostsItAndOpensIt() {
		PlayActivity activity = createTableForm();
		((EditText) view(activity, R.id.tableName)).setText("Friday game");
		select(activity, R.id.team2Player1, 2);
		((Switch) view(activity, R.id.showLogs)).setChecked(true);
		server.answer("/rest/create_table", json("{'result':'success','message':'Created','table':" + table("t5", "Friday game") + "}"));
		view(activity, R.id.btnCreateTable).performClick();
		// Success opens the new table, storing t5 and fetching it as in the tables test.
		waitUntil(() -> shown(activity) instanceof TableFragment);
		// The form map keeps posted order, so field order is checked too; players joins the user
		// with the one chosen friend.
		assertEquals("{user_id=u1, access_token=t1, players=u1,f2, table_name=Friday game, show_logs=true}",
				server.last("/rest/create_table").form.toString());
		assertEquals("t5", prefs().getString("current_table", null));
		waitUntil(() -> server.last("/rest/table/") != null);
		assertEquals("/rest/table/t5/u1/t1", server.last("/rest/table/").path);
	}

	@Test
	public void createTableChecksNameAndPlayers() {
		PlayActivity activity = createTableForm();
		EditText name = view(activity, R.id.tableName);
		View create = view(activity, R.id.btnCreateTable);
		// With no second player picked, the form asks for one.
		name.setText("Friday");
		click(create);
		assertTrue(ShadowToast.showedToast("Please select player to play with."));
		select(activity, R.id.team2Player1, 1);
		// An empty name and a 21 char name are both refused; the 20 char name below gets past this
		// check.
		name.setText("");
		assertEquals("Invalid table name", click(create));
		name.setText("abcdefghijklmnopqrstu");
		assertEquals("Invalid table name", click(create));
		((Switch) view(activity, R.id.numberOfPlayers)).setChecked(true);
		// Idling lets the switch change reach the form, which then expects four players.
		shadowOf(Looper.getMainLooper()).idle();
		name.setText("abcdefghijklmnopqrst");
		// four players need both extra players: none, then only team 2's
		assertEquals("Invalid info to create table", click(create));
		select(activity, R.id.team2Player2, 2);
		assertEquals("Invalid info to create table", click(create));
		// team2Player1 already holds f1, so f1 again for team1Player2 is refused, and no request
		// is sent for any form refused so far.
		select(activity, R.id.team1Player2, 1);
		click(create);
		assertTrue(ShadowToast.showedToast("Players can't be repeated."));
		assertNull(server.last("/rest/create_table"));
		// With f3 the four players are valid; the server answers with an error, so the form stays
		// open.
		select(activity, R.id.team1Player2, 3);
		server.answer("/rest/create_table", json("{'result':'error','message':'Table limit reached'}"));
		click(create);
		// The server's message is shown after a leading space.
		waitForToast(" Table limit reached");
		// The order is the user, team 2's first, team 1's second, then team 2's second player: f1,
		// f3, f2.
		assertEquals("u1,f1,f3,f2", server.last("/rest/create_table").form.get("players"));
		assertEquals("false", server.last("/rest/create_table").form.get("show_logs"));
		((Switch) view(activity, R.id.numberOfPlayers)).setChecked(false);
		// Back at two players, only the user and team 2's first player are posted.
		click(create);
		waitForToast(" Table limit reached");
		assertEquals("u1,f1", server.last("/rest/create_table").form.get("players"));
		assertTrue(shown(activity) instanceof CreateTableFragment);
	}

	@Test
	public void friendsFetchWhenFlaggedShowPicturesAndUnfriend() {
		signedIn();
		prefs().edit().putBoolean("fetch_friends", true).commit();
		// The picture URL points back at the fake server, which answers /pic with PNG.
		String pic = context.getString(R.string.server) + "/pic";
		server.answer("/pic", PNG).answer("/rest/friends/", json("[{'_id':'f1','name':'Ann','email':'ann@x','pic':'" + pic
				+ "'},{'_id':'f2','name':'Bob','email':'bob@x','pic':'" + pic + "'}]"));
		PlayActivity activity = dashboard();
		choose(activity, 1);
		View list = view(activity, R.id.friendsContainer);
		waitUntil(() -> find(list, "Bob") != null);
		assertEquals("/rest/friends/u1/t1", server.last("/rest/friends/").path);
		// The fetch clears the flag, so the next visit reads the stored friends.
		assertFalse(prefs().getBoolean("fetch_friends", true));
		assertNotNull(find(row(list, "Ann"), "(ann@x)"));
		// The picture is the first child of the row's parent; it fills once its download ends.
		ImageView picture = (ImageView) ((ViewGroup) row(list, "Ann").getParent()).getChildAt(0);
		waitUntil(() -> picture.getDrawable() != null);
		// Error goes first, so Ann is still listed for the second try; only success removes the
		// row.
		for (String result : new String[] { "error", "success" }) {
			server.answer("/rest/friend/", json("{'result':'" + result + "','message':'" + result + "'}"));
			find(row(list, "Ann"), "Un-Friend").performClick();
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitForToast(" " + result);
			assertEquals(result.equals("error"), find(list, "Ann") != null);
		}
		assertEquals("/rest/friend/f1/u1/t1", server.last("/rest/friend/").path);
		assertNotNull(find(list, "Bob"));
	}

	@Test
	public void invitesListSendAcceptAndReject() {
		signedIn();
		// "/rest/invite" is also a prefix of "/rest/invites/", but the list answer is put last and
		// the later match wins, so the fetch gets the list.
		server.answer("/rest/invite", json("{'result':'success','message':'Done'}")).answer("/rest/uninvite/", json("{'result':'success','message':'Done'}"))
				.answer("/rest/invites/", json("[" + invite("k1", "Cy") + "," + invite("k2", "Di") + "]"));
		PlayActivity activity = dashboard();
		choose(activity, 1);
		view(activity, R.id.btnGoToInviteFriends).performClick();
		assertTrue(shown(activity) instanceof InvitesFragment);
		View list = view(activity, R.id.invitesContainer);
		waitUntil(() -> find(list, "Di") != null);
		assertEquals("/rest/invites/u1/t1", server.last("/rest/invites/").path);
		EditText email = view(activity, R.id.txtFriendsEmail);
		email.setText("eve@x");
		view(activity, R.id.btnSendInvite).performClick();
		waitForToast(" Done");
		// Sending posts the email with the user's id and token as form fields, then empties the
		// field.
		assertEquals("POST {email=eve@x, user_id=u1, access_token=t1}", server.last("/rest/invite").method + " " + server.last("/rest/invite").form);
		assertEquals("", email.getText().toString());
		// Accept puts the invite's token in the path, drops the row and sets fetch_friends so the
		// friends list fetches next time.
		find(row(list, "Cy"), "Accept").performClick();
		waitUntil(() -> find(list, "Cy") == null);
		assertEquals("/rest/invite/k1/u1/t1", server.last("/rest/invite/").path);
		assertTrue(prefs().getBoolean("fetch_friends", false));
		find(row(list, "Di"), "Reject").performClick();
		waitUntil(() -> find(list, "Di") == null);
		assertEquals("/rest/uninvite/k2/u1/t1", server.last("/rest/uninvite/").path);
	}

	@Test
	public void listsRefetchOnlyWhenExpiredOrFlagged() {
		signedIn();
		long now = System.currentTimeMillis();
		// Tables expired a second ago; invites stay valid for ten more minutes (600000 ms).
		prefs().edit().putLong("table_expired", now - 1000).putLong("invites_expired", now + 600000).commit();
		TableDatabaseHandler tables = new TableDatabaseHandler(context);
		tables.open();
		tables.createTable("t9", "Old table", 0, 1, 3);
		tables.close();
		InviteDatabaseHandler invites = new InviteDatabaseHandler(context);
		invites.open();
		invites.createInvite("k9", "Old invite", "old@x", "");
		invites.close();
		storeFriends("Stored friend");
		server.answer("/rest/all_tables/", tables(table("t1", "New table"), ""));
		PlayActivity activity = dashboard();
		waitUntil(() -> find(view(activity, R.id.myTablesContainer), "New table") != null);
		assertNull(find(view(activity, R.id.myTablesContainer), "Old table"));
		assertTrue(prefs().getLong("table_expired", 0) > now);
		// Without fetch_friends the stored friend is shown and no friends request is made.
		choose(activity, 1);
		assertNotNull(find(view(activity, R.id.friendsContainer), "Stored friend"));
		choose(activity, 2);
		assertNotNull(find(view(activity, R.id.invitesContainer), "Old invite"));
		// Invites weren't due, so the stored one shows and its expiry is left as it was.
		assertEquals(now + 600000, prefs().getLong("invites_expired", 0));
		// Back on tables, the new expiry keeps the fetched rows with no second request, as the
		// count of one below shows.
		choose(activity, 0);
		assertNotNull(find(view(activity, R.id.myTablesContainer), "New table"));
		// Expiring invites makes the next visit fetch and replace the stored invite.
		prefs().edit().putLong("invites_expired", now - 1000).commit();
		server.answer("/rest/invites/", json("[" + invite("k1", "New invite") + "]"));
		choose(activity, 2);
		waitUntil(() -> find(view(activity, R.id.invitesContainer), "New invite") != null);
		assertNull(find(view(activity, R.id.invitesContainer), "Old invite"));
		assertTrue(prefs().getLong("invites_expired", 0) > now);
		assertEquals(1, requests("/rest/all_tables/"));
		assertEquals(0, requests("/rest/friends/"));
	}

	@Test
	public void listsKeepWhatArrivesAfterTheUserLeft() {
		signedIn();
		long later = System.currentTimeMillis() + 600000;
		// Tables and invites aren't due, so only the accept and the flagged friends fetch go out.
		prefs().edit().putLong("table_expired", later).putLong("invites_expired", later).putBoolean("fetch_friends", true).commit();
		InviteDatabaseHandler invites = new InviteDatabaseHandler(context);
		invites.open();
		invites.createInvite("k1", "Cy", "k1@x", "");
		server.answer("/rest/invite/", json("{'result':'success','message':'Done'}"))
				.answer("/rest/friends/", json("[{'_id':'f1','name':'Ann','email':'ann@x','pic':''}]"));
		PlayActivity activity = dashboard();
		choose(activity, 2);
		// Accept is clicked, then friends and how to play are opened, before either request runs.
		holdingTasks(() -> {
			find(view(activity, R.id.invitesContainer), "Accept").performClick();
			choose(activity, 1);
			choose(activity, 5);
		});
		// Both results still land: the invite is deleted, the friends flag is set and the fetched
		// friend is stored.
		assertTrue(invites.getAllInvites().isEmpty());
		invites.close();
		assertTrue(prefs().getBoolean("fetch_friends", false));
		FriendDatabaseHandler friends = new FriendDatabaseHandler(context);
		friends.open();
		assertEquals("Ann", friends.getAllFriends().get(0).getName());
		friends.close();
	}

	@Test
	public void pullRefetchesOnlyAtTheTop() {
		signedIn();
		storeFriends("A", "B", "C", "D", "E", "F", "G", "H");
		PlayActivity activity = dashboard();
		choose(activity, 1);
		ScrollView list = view(activity, R.id.friendsScrollView);
		list.scrollTo(0, 300);
		// This pull happens 300 pixels down and must not fetch; the single request counted below
		// comes from the pull at the top.
		pull(list, 2000);
		list.scrollTo(0, 0);
		server.answer("/rest/friends/", json("[{'_id':'f9','name':'Zed','email':'z@x','pic':''}]"));
		pull(list, 4000);
		waitUntil(() -> find(list, "Zed") != null);
		assertEquals(1, requests("/rest/friends/"));
	}

	@Test
	public void friendDatabaseHandlerStoresFindsAndDeletes() {
		FriendDatabaseHandler db = new FriendDatabaseHandler(context);
		db.open();
		db.createFriend("f1", "Ann", "ann@x", "p1");
		db.createFriend("f2", "Bob", "bob@x", "p2");
		assertEquals(2, db.getAllFriends().size());
		Friend bob = db.getFriendById("f2");
		assertEquals("f2 Bob bob@x p2", bob.getId() + " " + bob.getName() + " " + bob.getEmail() + " " + bob.getPic());
		// An unknown id gives null rather than throwing.
		assertNull(db.getFriendById("f3"));
		db.deleteFriend(db.getFriendById("f1"));
		assertNull(db.getFriendById("f1"));
		assertEquals("f2", db.getAllFriends().get(0).getId());
		db.deleteAllFriends();
		assertTrue(db.getAllFriends().isEmpty());
		db.close();
	}

	@Test
	public void listFetchErrorsShowMessageAndKeepStoredData() {
		signedIn();
		long later = System.currentTimeMillis() + 600000;
		// Neither list is due, so opening the screens fetches nothing and only the pulls send
		// requests.
		prefs().edit().putLong("table_expired", later).putLong("invites_expired", later).commit();
		TableDatabaseHandler tables = new TableDatabaseHandler(context);
		tables.open();
		tables.createTable("t1", "Kept table", 0, 1, 3);
		InviteDatabaseHandler invites = new InviteDatabaseHandler(context);
		invites.open();
		invites.createInvite("k1", "Kept invite", "k1@x", "");
		storeFriends("Kept friend");
		server.answer("/rest/invites/", json("[" + invite("k1", "Kept invite") + "]"));
		// A snapshot that shows the failed fetches change no preference, neither an expiry time
		// nor a flag.
		Map<String, ?> stored = prefs().getAll();
		PlayActivity activity = dashboard();
		// Each row holds the drawer position, the scroll view to pull, the request prefix, the
		// expected toast, the list container and the stored row that must stay.
		Object[][] lists = { { 0, R.id.tableListScrollView, "/rest/all_tables/", "Error occured!", R.id.myTablesContainer, "Kept table" },
				{ 1, R.id.friendsScrollView, "/rest/friends/", "Invalid connection or data", R.id.friendsContainer, "Kept friend" },
				{ 2, R.id.invitesScrollView, "/rest/invites/", "Invalid connection or data", R.id.invitesContainer, "Kept invite" } };
		long time = 0;
		for (Object[] list : lists) {
			choose(activity, (Integer) list[0]);
			// A body that isn't JSON and a connection closed with no answer both count as
			// failures.
			for (String answer : new String[] { "oops", null }) {
				ShadowToast.reset();
				server.answer((String) list[2], answer);
				// Each pull gets a downTime 2000 ms later than the previous one.
				pull(view(activity, (Integer) list[1]), time += 2000);
				waitForToast((String) list[3]);
			}
			assertNotNull(find(view(activity, (Integer) list[4]), (String) list[5]));
		}
		assertEquals(stored, prefs().getAll());
		assertEquals("Kept table", tables.getMyTables().get(0).getName());
		assertEquals("Kept invite", invites.getAllInvites().get(0).getName());
		tables.close();
		invites.close();
		FriendDatabaseHandler friends = new FriendDatabaseHandler(context);
		friends.open();
		assertEquals("Kept friend", friends.getAllFriends().get(0).getName());
		friends.close();
	}
}
