/*
 * Holds the drawer's seven entries and the chosen position, and reports each choice to the hosting
 * activity, which must implement NavigationDrawerCallbacks or the cast in onAttach throws. The
 * first choice is made in onCreate, before the list view exists and before setUp has run, so
 * selectItem checks the list, the drawer and the callback for null and does only what is ready.
 * onCreateView then marks the stored position. setUp must be given the drawer container's id and
 * the DrawerLayout before closing the drawer or isDrawerOpen can act on it.
 */
package biz.syleria.seep;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer that lists the screens of PlayActivity. Positions follow
 * PlayActivity.getSelectedFragment: 0 tables to 5 how to play, 6 exit.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the activity that hosts this drawer.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Set in onAttach and cleared in onDetach, so a choice made while detached is stored but not
	 * reported.
	 */
	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	/**
	 * Kept between selectItem and onCreateView so the list, built later, can mark the entry
	 * already chosen.
	 */
	private int mCurrentSelectedPosition = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCallbacks = (NavigationDrawerCallbacks) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new dashboard opens on the tables list; a restored one keeps its screen.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_activated_1, new String[] {
						getString(R.string.tables), getString(R.string.friends),
						getString(R.string.invites), getString(R.string.my_statistics),
						getString(R.string.contact), getString(R.string.how_to_play),
						getString(R.string.exit) }));
		// Marks the choice made in onCreate, which happened when the list didn't exist yet.
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		return mDrawerListView;
	}

	/**
	 * Menu and title are rebuilt whenever the drawer settles, so PlayActivity can show the title
	 * of the chosen screen.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				getActivity().invalidateOptionsMenu();
			}
		});
	}

	public boolean isDrawerOpen() {
		// Gives false until setUp has supplied a DrawerLayout.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	private void selectItem(int position) {
		// Stored first, so the position is kept even when none of the steps below can run yet.
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}
}
