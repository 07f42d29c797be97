package biz.syleria.seep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

	@Test
	public void launcherShowsSignInControlsAndHidesPlayWithoutUser() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.signInButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.letsPlay).getVisibility());
	}
}
