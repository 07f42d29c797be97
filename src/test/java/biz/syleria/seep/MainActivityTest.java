/*
 * Robolectric tests of the start screen, run against a fake server whose answers are set per path
 * before the activity is launched. Google sign-in happens on launch when a Google device account
 * exists, Facebook sign-in happens on a click, and both sign out through the same buttons. Tests
 * read the outcome from stored preferences (user_id, access_token, login_with, profile fields),
 * from the play button's visibility and from toasts. Accounts, preferences and answers must be in
 * place before launch(), because the Google test makes no click and only waits for the result.
 */
package biz.syleria.seep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {
	/**
	 * Sign-in answer; the user_id u7 it carries is what the tests expect to find stored under
	 * user_id afterwards.
	 */
	static final String SIGNED_IN = "{\"result\":\"success\",\"message\":\"Welcome\",\"user_id\":\"u7\"}";
	/**
	 * Plain success answer with no user id, used for sign-out.
	 */
	static final String SUCCESS = "{\"result\":\"success\",\"message\":\"Bye\"}";

	/**
	 * setup() takes the activity through create, start and resume before returning the instance.
	 */
	MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Registers a device account through Robolectric's AccountManager shadow and stores the
	 * user-data name Ann, which the sign-in form is expected to send as name; the type picks the
	 * provider: "com.google" for Google, "com.facebook.auth.login" for Facebook.
	 */
	void addAccount(String type) {
		Account account = new Account("ann@example.com", type);
		shadowOf(AccountManager.get(context)).addAccount(account);
		AccountManager.get(context).setUserData(account, "name", "Ann");
	}

	/**
	 * Starts through the package's launcher intent, so this also checks that the launcher entry
	 * resolves to MainActivity; with no stored user both sign-in buttons show and play stays
	 * hidden.
	 */
	@Test
	public void launcherShowsSignInControlsAndHidesPlayWithoutUser() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.signInButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.letsPlay).getVisibility());
	}

	/**
	 * No click signs in: with a Google account present, launching is enough, and the test only
	 * waits for play to appear.
	 */
	@Test
	public void googleSignsInAndOutWithTheSameButton() {
		addAccount("com.google");
		server.answer("/rest/signin", SIGNED_IN).answer("/rest/signout/", SUCCESS);
		MainActivity activity = launch();
		View play = activity.findViewById(R.id.letsPlay);
		waitUntil(() -> play.getVisibility() == View.VISIBLE);
		FakeServer.Request signin = server.last("/rest/signin");
		assertEquals("ann@example.com", signin.form.get("email"));
		assertEquals("Ann", signin.form.get("name"));
		assertEquals("google", signin.form.get("login_with"));
		assertEquals("u7", prefs().getString("user_id", null));
		// The answer carries no token, so the stored token can only be compared with the one the
		// app sent in the sign-in form.
		assertEquals(signin.form.get("access_token"), prefs().getString("access_token", null));
		View button = activity.findViewById(R.id.signInButton);
		button.performClick();
		waitUntil(() -> play.getVisibility() == View.GONE);
		// Sign-out puts user id and token in the path: /rest/signout/u7/ followed by the token
		// from the sign-in form.
		assertEquals("/rest/signout/u7/" + signin.form.get("access_token"), server.last("/rest/signout/").path);
		assertNull(prefs().getString("access_token", null));
		// The button is a ViewGroup whose first child is its label, back to "Sign In" after
		// signing out.
		assertEquals("Sign In", ((TextView) ((android.view.ViewGroup) button).getChildAt(0)).getText());
	}

	/**
	 * Facebook sign-in, unlike Google's, needs a click on loginButton; login_with records which
	 * provider holds the session.
	 */
	@Test
	public void facebookLogsInAndOut() {
		addAccount("com.facebook.auth.login");
		server.answer("/rest/signin", SIGNED_IN);
		MainActivity activity = launch();
		View play = activity.findViewById(R.id.letsPlay);
		activity.findViewById(R.id.loginButton).performClick();
		waitUntil(() -> play.getVisibility() == View.VISIBLE);
		FakeServer.Request signin = server.last("/rest/signin");
		assertEquals("facebook", signin.form.get("login_with"));
		assertEquals("ann@example.com", signin.form.get("email"));
		assertEquals("facebook", prefs().getString("login_with", null));
		server.answer("/rest/signout/", SUCCESS);
		// a new start, whose Google connect fails, keeps the Facebook session
		launch();
		// Lets the second launch's pending work finish, so the token check sees its result.
		finishTasks();
		assertNotNull(prefs().getString("access_token", null));
		// The click goes to the first activity, which still holds the Facebook session, and logs
		// out.
		activity.findViewById(R.id.loginButton).performClick();
		waitUntil(() -> play.getVisibility() == View.GONE);
		assertNull(prefs().getString("access_token", null));
	}

	/**
	 * The answered path carries the u1 and t1 that signedIn() stores; the test waits for name to
	 * be stored before checking the started activity, and tables_won comes back as the int 3.
	 */
	@Test
	public void letsPlayLoadsProfileAndOpensDashboard() {
		signedIn();
		server.answer("/rest/user/u1/t1", "{\"result\":\"success\",\"info\":{\"email\":\"ann@example.com\",\"name\":\"Ann\","
				+ "\"google_id\":\"g1\",\"table_limit\":5,\"tables_played\":4,\"tables_won\":3}}");
		MainActivity activity = launch();
		activity.findViewById(R.id.letsPlay).performClick();
		waitUntil(() -> prefs().contains("name"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Ann", prefs().getString("name", null));
		assertEquals(3, prefs().getInt("tables_won", 0));
		assertTrue(prefs().getBoolean("fetch_friends", false));
	}

	/**
	 * Share text must contain the app's store id, id=biz.syleria.seep.
	 */
	@Test
	public void shareButtonsStartShareIntents() {
		MainActivity activity = launch();
		activity.findViewById(R.id.fbShareMain).performClick();
		Intent facebook = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, facebook.getAction());
		assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).contains("id=biz.syleria.seep"));
		activity.findViewById(R.id.gpShareMain).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/**
	 * A user id without a token counts as signed out, so play stays hidden.
	 */
	@Test
	public void playButtonNeedsBothUserIdAndToken() {
		prefs().edit().putString("user_id", "u1").commit();
		assertEquals(View.GONE, launch().findViewById(R.id.letsPlay).getVisibility());
	}

	/**
	 * Sign-out is answered first with an error result, toasting "Server error", then with nothing,
	 * toasting "Error occured!"; both times the token t1 and the play button stay.
	 */
	@Test
	public void failedSignOutKeepsTheStoredUser() {
		signedIn();
		server.answer("/rest/signout/", "{\"result\":\"error\",\"message\":\"no\"}");
		launch();
		waitForToast("Server error");
		server.answer("/rest/signout/", null);
		MainActivity activity = launch();
		waitForToast("Error occured!");
		assertEquals("t1", prefs().getString("access_token", null));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.letsPlay).getVisibility());
	}

	/**
	 * An HTML body where JSON is expected, and a missing sign-in answer, both toast "Invalid
	 * connection or data" without opening the dashboard or replacing the stored u1 and t1.
	 */
	@Test
	public void badOrMissingAnswersShowErrorAndKeepStoredUser() {
		signedIn();
		server.answer("/rest/user/", "<html>busy</html>");
		MainActivity activity = launch();
		activity.findViewById(R.id.letsPlay).performClick();
		waitForToast("Invalid connection or data");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(prefs().contains("name"));
		// Clears toasts so the next wait can't be met by the first one.
		ShadowToast.reset();
		addAccount("com.google");
		server.answer("/rest/signin", null);
		launch();
		waitForToast("Invalid connection or data");
		assertEquals("u1", prefs().getString("user_id", null));
		assertEquals("t1", prefs().getString("access_token", null));
	}
}
