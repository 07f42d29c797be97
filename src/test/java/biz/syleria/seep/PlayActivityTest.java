/*
 * Robolectric tests of the dashboard: the drawer's six screens, the options menu, statistics,
 * feedback and links, and the how-to-play list. Each test opens the dashboard with dashboard(),
 * switches screens by drawer position with choose(), and reads fragment views with view().
 * Statistics come from the tables_played and tables_won preferences, and feedback goes to
 * /rest/feedback on the fake server.
 */
package biz.syleria.seep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlayActivityTest extends AppTestCase {

	/** The options menu as the activity builds it; the title is set on the way. */
	static Menu menu(PlayActivity activity) {
		// A PopupMenu anchored to the container only supplies an empty Menu for
		// onCreateOptionsMenu to fill; it is never shown.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.container)).getMenu();
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * Positions 0 to 5 map in order to the six fragments; the loop runs from last to first so it
	 * ends on position 0, which is why the title read after building the menu is "Tables".
	 */
	@Test
	public void drawerOpensEachScreen() {
		signedIn();
		PlayActivity activity = dashboard();
		assertTrue(shown(activity) instanceof TableListFragment);
		Class<?>[] screens = { TableListFragment.class, FriendsFragment.class, InvitesFragment.class,
				StatsFragment.class, ContactFragment.class, HowPlayFragment.class };
		for (int position = screens.length - 1; position >= 0; position--) {
			assertEquals(screens[position], choose(activity, position).getClass());
		}
		menu(activity);
		assertEquals("Tables", activity.getActionBar().getTitle());
	}

	/**
	 * Each item is run by its id; exit is expected to start an intent in the HOME category.
	 */
	@Test
	public void menuSharesAndExits() {
		PlayActivity activity = dashboard();
		Menu menu = menu(activity);
		menu.performIdentifierAction(R.id.menuFbShare, 0);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=biz.syleria.seep"));
		menu.performIdentifierAction(R.id.menuGpShare, 0);
		assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
		menu.performIdentifierAction(R.id.menuExit, 0);
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/**
	 * Lost is shown as played less won, 10 − 7 = 3, and the chart is visible.
	 */
	@Test
	public void statisticsShowLostAsPlayedLessWonWithChart() {
		prefs().edit().putInt("tables_played", 10).putInt("tables_won", 7).commit();
		PlayActivity activity = dashboard();
		choose(activity, 3);
		assertEquals("10", ((TextView) view(activity, R.id.textViewPlayed)).getText());
		assertEquals("7", ((TextView) view(activity, R.id.textViewWon)).getText());
		assertEquals("3", ((TextView) view(activity, R.id.textViewLose)).getText());
		assertEquals(View.VISIBLE, view(activity, R.id.chartContainer).getVisibility());
	}

	/**
	 * With no stored counts both read 0, lost is 0 − 0 = 0, and the chart container is hidden.
	 */
	@Test
	public void statisticsHideChartWhenNothingPlayed() {
		PlayActivity activity = dashboard();
		choose(activity, 3);
		assertEquals("0", ((TextView) view(activity, R.id.textViewLose)).getText());
		assertEquals(View.GONE, view(activity, R.id.chartContainer).getVisibility());
	}

	/**
	 * Posted feedback carries the comment with the stored user id u1 and token t1, and a success
	 * clears the text box.
	 */
	@Test
	public void contactSendsFeedbackAndOpensPages() {
		signedIn();
		server.answer("/rest/feedback", "{\"result\":\"success\",\"message\":\"ok\"}");
		PlayActivity activity = dashboard();
		choose(activity, 4);
		EditText comment = view(activity, R.id.txtComment);
		comment.setText("Nice game");
		view(activity, R.id.btnSubmit).performClick();
		waitForToast("Thank you, for your valuable feedback.");
		assertEquals("", comment.getText().toString());
		FakeServer.Request feedback = server.last("/rest/feedback");
		assertEquals("Nice game", feedback.form.get("comment"));
		assertEquals("u1", feedback.form.get("user_id"));
		assertEquals("t1", feedback.form.get("access_token"));
		// The three visit links each start a VIEW intent whose URI has a host.
		for (int id : new int[] { R.id.siteVisit, R.id.fbVisit, R.id.gpVisit }) {
			view(activity, id).performClick();
			Intent visit = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, visit.getAction());
			assertTrue(visit.getData().getHost() != null);
		}
	}

	/**
	 * Whitespace-only text is refused at once with a toast and no request, so no wait is needed;
	 * unsigned, the post goes out as user anonymous, and with no feedback answer set the test
	 * expects "Server error" with the typed text kept.
	 */
	@Test
	public void feedbackNeedsTextAndKeepsItOnServerError() {
		PlayActivity activity = dashboard();
		choose(activity, 4);
		EditText comment = view(activity, R.id.txtComment);
		comment.setText("   ");
		view(activity, R.id.btnSubmit).performClick();
		assertEquals("Invalid data to post", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/rest/feedback"));
		comment.setText("Hello");
		view(activity, R.id.btnSubmit).performClick();
		waitForToast("Server error");
		assertEquals("anonymous", server.last("/rest/feedback").form.get("user_id"));
		assertEquals("Hello", comment.getText().toString());
	}

	/**
	 * The adapter has 7 rule groups; after group 0 is expanded and populated, row 0 is its header
	 * "Start" and row 1 its first rule.
	 */
	@Test
	public void howToPlayListsTheRules() {
		PlayActivity activity = dashboard();
		choose(activity, 5);
		ExpandableListView rules = view(activity, R.id.howPlayExpandableListView);
		assertEquals(7, rules.getExpandableListAdapter().getGroupCount());
		rules.expandGroup(0);
		shadowOf(rules).populateItems();
		assertEquals("Start", ((TextView) rules.getChildAt(0)).getText());
		assertTrue(((TextView) rules.getChildAt(1)).getText().toString().startsWith("Each player will get 12 cards"));
	}
}
