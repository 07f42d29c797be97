package biz.syleria.seep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

public class PlayActivityTest extends AppTestCase {

	@Test
	public void drawerOpensEachScreen() {
		signedIn();
		PlayActivity activity = dashboard();
		assertTrue(shown(activity) instanceof TableListFragment);
		Class<?>[] screens = { TableListFragment.class, FriendsFragment.class, InvitesFragment.class,
				StatsFragment.class, ContactFragment.class, HowPlayFragment.class };
		for (int position = screens.length - 1; position >= 0; position--) {
			ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
			list.performItemClick(list.getChildAt(position), position, position);
			assertEquals(screens[position], shown(activity).getClass());
		}
		activity.invalidateOptionsMenu();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Tables", activity.getActionBar().getTitle());
	}
}
