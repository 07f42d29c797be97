/*
 * Shows the user's friends as cards in a scrolling list, keeps them in a local database, and lets
 * the user remove a friend or refresh the list. onResume either draws the cached rows or, when a
 * shared-preference flag is set, starts FriendsFetcher. FriendsFetcher downloads the list,
 * replaces every cached row and redraws. Tapping an Un-Friend button looks the friend up by the
 * button's tag and asks for confirmation; deleteFriend then calls the server and, on success,
 * deletes the row and redraws. A downward pull at the top of the scroll view also starts a fetch.
 */
package biz.syleria.seep;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import biz.syleria.seep.database.Friend;
import biz.syleria.seep.database.FriendDatabaseHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every Un-Friend button it creates and as the touch listener of
 * the scroll view.
 */
public class FriendsFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener {

	private ProgressBar friendsSpinner;
	private LinearLayout friendsContainer;
	private ScrollView friendsScrollView;
	private FriendDatabaseHandler database;
	/**
	 * Finger Y at ACTION_DOWN of the last gesture that began with the list at its top; compared
	 * with scrollEnd on release.
	 */
	private float scrollStart = 0;
	/**
	 * Finger Y at ACTION_UP; a pull counts when it is more than 80 pixels below scrollStart.
	 */
	private float scrollEnd = 0;
	/**
	 * Event time of the last pull that started a fetch; gestures whose down time is within 1000 ms
	 * after it are ignored.
	 */
	private long lastUpdateTime = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friends_fragment, container,
				false);
		friendsSpinner = (ProgressBar) view.findViewById(R.id.friendsSpinner);
		friendsContainer = (LinearLayout) view
				.findViewById(R.id.friendsContainer);
		friendsScrollView = (ScrollView) view
				.findViewById(R.id.friendsScrollView);
		// onTouch below watches this view for pull-to-refresh gestures.
		friendsScrollView.setOnTouchListener(this);

		// Created here but opened in onResume, so queries made from clicks and tasks rely on
		// onResume having run.
		database = new FriendDatabaseHandler(getActivity());

		return view;
	}

	@Override
	public void onClick(View v) {
		// The tag is the friend's id, set on each button by drawFriends; if getFriendById returns
		// null, the click does nothing.
		String id = v.getTag().toString();
		final Friend friend = database.getFriendById(id);
		if (friend != null) {
			confirmUnfriend(friend);
		}
	}

	private void confirmUnfriend(final Friend friend) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Only the positive button removes anything; the toast appears before the network
				// call starts.
				case DialogInterface.BUTTON_POSITIVE:
					// Yes button clicked
					Toast.makeText(getActivity(),
							"Removing " + friend.getName(), Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
					deleteFriend(friend);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					dialog.dismiss();
					break;
				}
			}
		};

		AlertDialog.Builder unfriendDialog = new AlertDialog.Builder(
				getActivity());
		unfriendDialog.setTitle("Delete");
		unfriendDialog.setMessage("Are you sure, you will no longer able to create new table with "
				+ friend.getName() + "?");
		unfriendDialog.setPositiveButton("Yes", dialogClickListener);
		unfriendDialog.setNegativeButton("No", dialogClickListener);
		unfriendDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The database is closed on every pause and reopened in onResume; a task that ends in
		// between reopens it and closes it again.
		database.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		database.open();
		// The "SEEP" preferences hold the fetch flag plus the user id and access token that both
		// tasks read.
		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"SEEP", Context.MODE_PRIVATE);
		Boolean fetchFriends = sharedPref.getBoolean(
				getString(R.string.info_fetch_friends), false);
		// The flag is cleared and committed before the fetch starts, so one setting causes one
		// download. Example: flag true on this resume starts a fetch; the flag is now false, so
		// the next resume draws the cached rows.
		if (fetchFriends) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(getString(R.string.info_fetch_friends), false);
			editor.commit();
			FriendsFetcher fetcher = new FriendsFetcher();
			friendsSpinner.setVisibility(View.VISIBLE);
			fetcher.execute(true);
		} else {
			List<Friend> friends = database.getAllFriends();
			drawFriends(friends);
		}

	}

	/**
	 * Rebuilds the whole list: every child is removed, then one card per friend is added in list
	 * order. An empty list gets a single card with a message instead. Each card holds the picture
	 * on the left and a column with the name, the email in parentheses and an Un-Friend button.
	 */
	private void drawFriends(List<Friend> friends) {
		friendsContainer.removeAllViews();
		friendsSpinner.setVisibility(View.VISIBLE);
		if (friends.size() == 0) {
			LinearLayout container = new LinearLayout(getActivity());
			LinearLayout.LayoutParams outerLayout = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			outerLayout.setMargins(10, 10, 10, 10);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(outerLayout);
			Drawable card = getResources().getDrawable(R.drawable.card_view);

			container.setBackground(card);

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.setMargins(0, 1, 0, 1);
			final TextView info = new TextView(getActivity());
			info.setText("No friend have been added yet!!");
			info.setTextAppearance(getActivity(),
					android.R.style.TextAppearance_DeviceDefault_Medium);

			container.addView(info, layout);
			friendsContainer.addView(container);
		} else {

			for (int i = 0; i < friends.size(); i++) {
				LinearLayout container = new LinearLayout(getActivity());

				LinearLayout.LayoutParams outerLayout = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				outerLayout.setMargins(10, 10, 10, 10);
				container.setOrientation(LinearLayout.HORIZONTAL);
				container.setLayoutParams(outerLayout);
				Drawable card = getResources()
						.getDrawable(R.drawable.card_view);
				container.setBackground(card);

				LinearLayout innerContainer = new LinearLayout(getActivity());

				LinearLayout.LayoutParams innerContlayout = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				innerContlayout.setMargins(0, 0, 0, 0);
				// The text column keeps its wrapped width and takes two parts of the leftover
				// width; the picture (zero base width, weight 1) takes one part. Example: 300
				// pixels left over gives the picture 100 and the column 200 more.
				innerContlayout.weight = 2;
				innerContainer.setOrientation(LinearLayout.VERTICAL);

				Friend friend = friends.get(i);
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layout.setMargins(0, 1, 0, 1);
				final TextView name = new TextView(getActivity());
				name.setText(friend.getName());
				name.setTextAppearance(getActivity(),
						android.R.style.TextAppearance_DeviceDefault_Medium);
				innerContainer.addView(name, layout);
				final TextView email = new TextView(getActivity());
				email.setText("(" + friend.getEmail() + ")");
				email.setTextAppearance(getActivity(),
						android.R.style.TextAppearance_DeviceDefault_Small);
				innerContainer.addView(email, layout);

				LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				btnLayout.setMargins(5, 1, 5, 1);
				final Button btnDelete = new Button(getActivity());
				btnDelete.setText("Un-Friend");
				btnDelete.setBackgroundColor(getResources().getColor(
						R.color.danger));
				// onClick reads this tag back to find the friend, so it must be the id that
				// getFriendById accepts.
				btnDelete.setTag(friend.getId());
				btnDelete
						.setTextAppearance(
								getActivity(),
								android.R.style.TextAppearance_DeviceDefault_Medium);
				btnDelete.setOnClickListener(this);
				btnDelete.setTextColor(getResources().getColor(R.color.white));
				innerContainer.addView(btnDelete, btnLayout);

				ImageView pic = new ImageView(getActivity());
				// One task is started per row on every redraw, given the friend's pic value; the
				// ImageView joins the card right away, before the task ends.
				PopulateImage friendImageTask = new PopulateImage(pic);
				friendImageTask.execute(friend.getPic());

				LinearLayout.LayoutParams picLayout = new LinearLayout.LayoutParams(
						0, 200);
				picLayout.setMargins(1, 0, 1, 0);
				picLayout.weight = 1;
				container.addView(pic, picLayout);
				container.addView(innerContainer, innerContlayout);
				friendsContainer.addView(container);
			}
		}
		friendsSpinner.setVisibility(View.GONE);
	}

	/**
	 * Asks the server to remove the friend, then mirrors the outcome locally: the local row is
	 * deleted only when the server answers with result "success".
	 */
	private void deleteFriend(final Friend friend) {
		final String apiServer = getResources().getString(R.string.server);

		AsyncTask<Void, Void, String> deleteFriendCall = new AsyncTask<Void, Void, String>() {
			// Read when the task is created, while the fragment is attached.
			SharedPreferences sharedPref = getActivity()
					.getSharedPreferences("SEEP", Context.MODE_PRIVATE);
			String userId = sharedPref.getString(
					getString(R.string.info_user_id), null);
			String accessToken = sharedPref.getString(
					getString(R.string.info_access_token), null);

			@Override
			protected String doInBackground(Void... params) {
				// The friend id, user id and access token are path segments of a GET request, in
				// that order.
				HttpGet delFriend = new HttpGet(apiServer + "/rest/friend/"
						+ friend.getId() + "/" + userId + "/" + accessToken);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(delFriend);
					HttpEntity entity = response.getEntity();
					InputStream in = entity.getContent();
					// Lines are appended without separators, which is enough for a one-object JSON
					// body.
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					return sb.toString();
				} catch (Exception e) {
					Log.e("EXCEPTION",
							"Exception in deleting friends:" + e.getMessage());
					return null;
				} finally {
					// Runs on success and on failure, releasing this request's client connections.
					httpClient.getConnectionManager().shutdown();
				}
			}

			@Override
			protected void onPostExecute(String data) {
				friendsSpinner.setVisibility(View.GONE);
				// Reopened because onPause may have closed the database while the request was
				// running; toasts and drawing only while the fragment is attached.
				database.open();
				try {
					JSONObject json = new JSONObject(data);
					if (isAdded()) Toast.makeText(getActivity(),
							" " + json.getString("message"), Toast.LENGTH_SHORT)
							.show();
					// The server's message is shown whatever the result; on any other result the
					// cached list stays as it was.
					if (json.getString("result").equals("success")) {
						database.deleteFriend(friend);
						List<Friend> friends = database.getAllFriends();
						if (isAdded()) drawFriends(friends);
					}

				} catch (Exception e) {
					if (isAdded()) Toast.makeText(getActivity(),
							"Invalid connection or data", Toast.LENGTH_SHORT)
							.show();
					Log.e("JSON",
							"Exception in deleting friends:" + e.getMessage());
				} finally {
					if (!isResumed()) database.close();
				}
			}
		};
		friendsSpinner.setVisibility(View.VISIBLE);
		deleteFriendCall.execute();
	}

	/**
	 * Downloads the full friend list and replaces the cache with it. An AsyncTask runs only once,
	 * so each refresh creates a new instance.
	 */
	class FriendsFetcher extends AsyncTask<Boolean, Void, String> {
		/**
		 * These are read when the task is created, so the fragment must be attached to an activity
		 * at that point; it may be detached by the time doInBackground runs.
		 */
		String server = getResources().getString(R.string.server);
		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"SEEP", Context.MODE_PRIVATE);
		String userId = sharedPref.getString(
				getString(R.string.info_user_id), null);
		String accessToken = sharedPref.getString(
				getString(R.string.info_access_token), null);
		boolean populateView;

		@Override
		protected String doInBackground(Boolean... params) {
			// This flag decides whether onPostExecute redraws the list (if the fragment is still
			// attached); both callers here pass true.
			populateView = params[0];

			// GET request to server/rest/friends/{userId}/{accessToken}; the body is parsed below
			// as a JSON array.
			HttpGet getFriends = new HttpGet(server + "/rest/friends/" + userId
					+ "/" + accessToken);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(getFriends);
				HttpEntity entity = response.getEntity();
				InputStream in = entity.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						in, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				return sb.toString();
			} catch (Exception e) {
				Log.e("EXCEPTION",
						"Exception in fetching friends:" + e.getMessage());
				return null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(String data) {
			database.open();
			try {
				// A failed request yields no data; treat it as invalid JSON
				JSONArray json = new JSONArray(data == null ? "" : data);
				// Old rows are removed only after the array has parsed, so a failed request keeps
				// the cached list; an empty array "[]" empties it.
				database.deleteAllFriends();
				for (int i = 0; i < json.length(); i++) {
					JSONObject friend = json.getJSONObject(i);
					String name = friend.getString("name");
					String email = friend.getString("email");
					String id = friend.getString("_id");
					String pic = friend.getString("pic");
					// Each element needs name, email, _id and pic; a missing key throws
					// JSONException into the catch.
					database.createFriend(id, name, email, pic);
				}
				if (populateView && isAdded()) {
					List<Friend> friends = database.getAllFriends();
					drawFriends(friends);
				}

			} catch (JSONException e) {
				if (isAdded()) Toast.makeText(getActivity(), "Invalid connection or data",
						Toast.LENGTH_SHORT).show();
				Log.e("JSON",
						"Exception in fetching friends:" + e.getMessage());
			} finally {
				// The spinner is hidden whether or not the fetch succeeded.
				friendsSpinner.setVisibility(View.GONE);
				if (!isResumed()) database.close();
			}
		}
	}

	/**
	 * Implements pull-to-refresh: only gestures at scroll offset 0 count, and only if they began
	 * more than 1000 ms after the last triggered refresh. Example: lastUpdateTime 5000, down at
	 * time 6200 with y 100, release with y 200; 200 > 180, so a fetch starts and lastUpdateTime
	 * becomes the release time.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float position = this.friendsScrollView.getScrollY();
		if (event.getAction() == MotionEvent.ACTION_DOWN && position == 0
				&& event.getDownTime() > (lastUpdateTime + 1000)) {
			this.scrollStart = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP && position == 0
				&& event.getDownTime() > (lastUpdateTime + 1000)) {
			this.scrollEnd = event.getY();
			if (scrollEnd > (scrollStart + 80)) {
				lastUpdateTime = event.getEventTime();
				FriendsFetcher fetcher = new FriendsFetcher();
				friendsSpinner.setVisibility(View.VISIBLE);
				fetcher.execute(true);
			}
		}
		// Returning false passes the event on to the ScrollView, so normal scrolling still works.
		return false;
	}
}
