/*
 * Hosts the main screen: a navigation drawer whose selections swap new fragments into the
 * container view, plus menu handlers for sharing and for quitting. onCreate finds the drawer
 * fragment in the inflated layout and hands it the DrawerLayout. Each selection goes through
 * getSelectedFragment, which builds the fragment and also sets mTitle. restoreActionBar later
 * shows that title when the options menu is built with the drawer closed. Sharing uses the
 * Facebook share dialog with a browser fallback, or a Google+ share intent, and both point at the
 * store listing.
 */
package biz.syleria.seep;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;

public class PlayActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Used by both share handlers; the Facebook fallback appends it unencoded to the sharer query
	 * string.
	 */
	private final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=biz.syleria.seep";
	ShareDialog shareDialog;
	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);

		// Found in the layout set just above, so this must come after setContentView.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

		mTitle = getString(R.string.app_name);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
 		FragmentManager fragmentManager = getSupportFragmentManager();
	    // The transaction is not added to the back stack, so Back does not return to the previous
	    // drawer screen.
	    fragmentManager.beginTransaction()
	                   .replace(R.id.container, getSelectedFragment(position))
	                   .commit(); 
	}
	
	/**
	 * The View parameter lets this serve as a layout onClick handler; unlike drawer selections, it
	 * leaves mTitle unchanged.
	 */
	public void goToInviteFriends(View view) {
		Fragment fragment   = new InvitesFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
	    fragmentManager.beginTransaction()
	                   .replace(R.id.container, fragment)
	                   .commit();
	}
	
	public void goToCreateTable(View view) {
		Fragment fragment   = new CreateTableFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
	    fragmentManager.beginTransaction()
	                   .replace(R.id.container, fragment)
	                   .commit();
	}
	
	/**
	 * Maps a drawer position to a new fragment and sets mTitle to match, e.g. 3 gives
	 * StatsFragment titled my_statistics; 6 ends the app through exit().
	 */
	public Fragment getSelectedFragment(int position){
		Fragment fragment = null;
		if(position == 0)///Table List
		{
			fragment   = new TableListFragment();
			mTitle = getString(R.string.tables);
		}
		else if(position == 1)///Friends List
		{
			fragment   = new FriendsFragment();
			mTitle = getString(R.string.friends);
		}
		else if(position == 2)///Invite Friends
		{
			fragment   = new InvitesFragment();
			mTitle = getString(R.string.invites);
		}
		else if(position == 3)///Stats
		{
			fragment   = new StatsFragment();
			mTitle = getString(R.string.my_statistics);
		}
		else if(position == 4)///Contact Fragment
		{
			fragment = new ContactFragment();
			mTitle = getString(R.string.contact);
		}
		else if(position == 5)///How to Play Fragment
		{
			fragment = new HowPlayFragment();
			mTitle = getString(R.string.how_to_play);
		}
		else if(position == 6)///Exit
		{
			exit();
		}
		else
		{ 
			fragment = new ContactFragment();
 			mTitle = getString(R.string.app_name);
		}
		
		// Positions below 6, including negative ones that reach the ContactFragment branch, return
		// the fragment built above; 6 and above return null.
		if(position < 6)
			return fragment;
		else
			return null;
	}

	public void restoreActionBar() {
		// Uses the platform action bar, so the activity's theme must provide one for these calls.
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open, mTitle is not applied and only the default menu creation runs.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.playboard_menu, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}
 
	public void fbShareMenu(MenuItem item) {
		try{
		    // The SDK is initialized on every tap; an exception from initialization, dialog
		    // creation or show lands in the browser fallback below.
		    FacebookSdk.sdkInitialize(getApplicationContext());
  			shareDialog = new ShareDialog(this);
  			ShareLinkContent linkContent = new ShareLinkContent.Builder()
  					.setContentTitle("Seep")
  					.setContentDescription(
  							"Play Seep on Android with me")
  							.setContentUrl(Uri.parse(PLAY_STORE_URL))
  							.build();

  			shareDialog.show(linkContent);
			}catch(Exception ex){
				// Fall back to the Facebook web sharer in a browser
				String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="+PLAY_STORE_URL;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
				startActivity(intent);
			}
	}
	
	public void gpShareMenu(MenuItem item) {
		// A plain-text share of the message and store link, started with request code 0.
		Intent shareIntent = new PlusShare.Builder(this)
		.setType("text/plain")
		.setText("Play Seep on Android with me")
		.setContentUrl(Uri.parse(PLAY_STORE_URL))
		.getIntent();
		
		startActivityForResult(shareIntent, 0);
	}
	
	public void exit(MenuItem item) {
		exit();
	}
	
	private void exit(){
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		
		// The home intent is started first so the launcher comes forward; then this process is
		// killed and nothing after this line runs.
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}
}
