package biz.syleria.seep;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts each test with the fake game server, a signed package, and helpers to wait for the
 * app's background calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	FakeServer server;
	Context context;

	@Before
	public void setUpApp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = FakeServer.start(Uri.parse(context.getString(R.string.server)).getPort());
		// The host gives an installed app its signatures; MainActivity reads them.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature("00") };
	}

	SharedPreferences prefs() {
		return context.getSharedPreferences("SEEP", Context.MODE_PRIVATE);
	}

	void signedIn() {
		prefs().edit().putString("user_id", "u1").putString("access_token", "t1").commit();
	}

	/** JSON written with single quotes, for short test answers. */
	static String json(String text) {
		return text.replace('\'', '"');
	}

	/** The text's UTF-8 bytes, one char each, as the fake server writes an answer's chars. */
	static String utf8(String text) {
		return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	long requests(String prefix) {
		synchronized (server) {
			return server.requests.stream().filter(r -> r.path.startsWith(prefix)).count();
		}
	}

	/**
	 * Runs the steps while the app's background tasks wait, so they run after the steps; then waits
	 * for those tasks and runs what they post to the main thread.
	 */
	static void holdingTasks(Runnable steps) {
		CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		try {
			steps.run();
		} finally {
			gate.countDown();
		}
		finishTasks();
	}

	/** Waits for the background tasks started so far, then runs what they post to the main thread. */
	static void finishTasks() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitUntil(() -> done.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	PlayActivity dashboard() {
		PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static Fragment shown(PlayActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Picks a drawer entry and gives the screen it opened. */
	static Fragment choose(PlayActivity activity, int position) {
		ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		list.performItemClick(list.getChildAt(position), position, position);
		return shown(activity);
	}

	static <T extends View> T view(PlayActivity activity, int id) {
		return activity.findViewById(id);
	}
}
