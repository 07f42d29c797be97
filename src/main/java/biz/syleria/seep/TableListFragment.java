/*
 * Lists the user's own tables and friends' tables as cards built in code from a local table
 * database, and opens TableFragment when a card is tapped. onResume opens the database and uses an
 * expiry time kept in the "SEEP" preferences to choose between a network fetch and a redraw from
 * stored rows; onPause closes it. A fetch runs on an AsyncTask that GETs all tables for the stored
 * user id and access token, replaces the stored rows with the JSON result, and redraws. Pulling
 * down at the top of the scroll view also starts a fetch, at most once per second.
 */
package biz.syleria.seep;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import biz.syleria.seep.database.Table;
import biz.syleria.seep.database.TableDatabaseHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TableListFragment extends Fragment implements OnTouchListener{
	private LinearLayout myTablesContainer, friendsTablesContainer;
	private ProgressBar tableListSpinner;
	private ScrollView tableListScrollView;
	private TableDatabaseHandler database;
	/**
	 * Event time, in MotionEvent uptime milliseconds, of the last pull that started a fetch; the
	 * initial 0 lets the first pull through.
	 */
	private long lastUpdateTime = 0;
	/**
	 * Y coordinates of a pull gesture's up and down events, compared in onTouch.
	 */
	private float scrollEnd = 0;
	private float scrollStart = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View tableView = inflater.inflate(R.layout.table_list_fragment, container, false);
		tableListSpinner = (ProgressBar) tableView.findViewById(R.id.tableListSpinner);
		myTablesContainer = (LinearLayout) tableView.findViewById(R.id.myTablesContainer);
		friendsTablesContainer = (LinearLayout) tableView.findViewById(R.id.friendsTablesContainer);
		tableListScrollView = (ScrollView) tableView.findViewById(R.id.tableListScrollView);
		// The fragment receives the scroll view's raw touches so it can detect the pull gesture.
		tableListScrollView.setOnTouchListener(this);
		// Created here, but opened only in onResume and closed in onPause, so any database work
		// outside that window must reopen it, as onPostExecute does.
		database = new TableDatabaseHandler(getActivity());
		tableListSpinner.setVisibility(View.GONE);
		return tableView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opened before the expiry check because the redraw branch reads from it straight away.
		database.open();
		
		Date date = new Date();
		final long currentTime = date.getTime();
		SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
		// A missing key defaults to now, so the first resume with no stored expiry always fetches.
		long expireTime = sharedPref.getLong(getActivity().getString(R.string.info_table_expired), currentTime);
		
		// The new expiry is written before the fetch runs, so a failed fetch still waits out the
		// 30 minutes. For example, a resume at minute 0 stores minute 30; resumes before minute 30
		// redraw from the database, and the first resume at or after it fetches again.
		if(expireTime <= currentTime){
			Editor editor = sharedPref.edit();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.MINUTE, 30);
			editor.putLong(getActivity().getString(R.string.info_table_expired), cal.getTime().getTime());
			editor.commit();
			fetchTables();
		}else{
			drawTablesList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		database.close();
	}
	
	private void drawTablesList(){
		// Both containers are cleared first, so a redraw replaces the cards instead of appending
		// to them.
		myTablesContainer.removeAllViews();
		friendsTablesContainer.removeAllViews();
		
		List<Table> myTables = database.getMyTables();
		drawTablesList(myTables, true);
		
		List<Table> friendsTables = database.getFriendsTables();
		drawTablesList(friendsTables, false);
	}
	
	/**
	 * Adds one card per table to the own or friends container, chosen by isOwnedTables; an empty
	 * list gets a single placeholder card with a message instead.
	 */
	private void drawTablesList(List<Table> tables, boolean isOwnedTables){
		tableListSpinner.setVisibility(View.VISIBLE);
		
		if(tables.size() == 0){
			LinearLayout container = new LinearLayout(getActivity());
			LinearLayout.LayoutParams outer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			outer.setMargins(10, 10, 5, 10);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(outer);
			Drawable d = getResources().getDrawable(R.drawable.card_view);
			container.setBackground(d);
			
			LinearLayout.LayoutParams inner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			inner.setMargins(0, 1, 0, 1);
			
			TextView tableName = new TextView(getActivity());
			
			if(isOwnedTables){
				tableName.setText("You owned no table");
			}else{
				tableName.setText("No tables found");
			}
			
			tableName.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
			container.addView(tableName, inner);
			
			if(isOwnedTables)
				myTablesContainer.addView(container);
			else
				friendsTablesContainer.addView(container);
		}else{
			// Each card pins the name and a 60-pixel-wide score box to the right edge; the name's
			// 65-pixel end margin keeps it clear of the box.
			for(int i=0; i<tables.size(); i++){
				final Table table = tables.get(i);
				RelativeLayout container = new RelativeLayout(getActivity());
				Drawable d = getResources().getDrawable(R.drawable.card_view);
				container.setBackground(d);
				
				RelativeLayout.LayoutParams inner = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				inner.setMargins(10, 10, 10, 10);
				container.setLayoutParams(inner);
				
				TextView tableName = new TextView(getActivity());
				tableName.setText(table.getName());
				tableName.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
				RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				tagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				tagParams.setMarginEnd(65);
				container.addView(tableName, tagParams);
				
				TextView score = new TextView(getActivity());
				// The score box shows winBy, coloured team1 when winnerTeam is 1, team2 when it is
				// 2, and grey for any other value.
				score.setText(String.valueOf(table.getWinBy()));
				int winnerTeam = table.getWinnerTeam();
				if(winnerTeam == 1){
					score.setBackgroundColor(getResources().getColor(R.color.team1));
				}else if(winnerTeam == 2){
					score.setBackgroundColor(getResources().getColor(R.color.team2));
				}else{
					score.setBackgroundColor(getResources().getColor(R.color.grey));
				}
				
				score.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Large);
				score.setTextColor(getResources().getColor(R.color.white));
				score.setGravity(Gravity.CENTER);
				
				RelativeLayout.LayoutParams scoreParams = new RelativeLayout.LayoutParams(60, RelativeLayout.LayoutParams.WRAP_CONTENT);
				scoreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				//Set the tag
				container.setTag(table.getId());
				//on click method
				OnClickListener onClickListener = new OnClickListener() {
					public void onClick(View v) {
						// The id comes back from the card's tag, which must be a String for this
						// cast. It is saved under info_current_table before TableFragment replaces
						// the list. The transaction is added to the back stack, so Back returns to
						// the list.
						String id = (String)v.getTag();
						SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
						Editor editor = sharedPref.edit();
						editor.putString(getString(R.string.info_current_table), id);
						editor.commit();
						Fragment tableFragment = new TableFragment();
						FragmentTransaction fragmentTransaction =
								getFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.container, tableFragment);
						fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					}
				};

				//Set the onclick listener
				container.setOnClickListener(onClickListener);
				
				container.addView(score, scoreParams);
				
				if(isOwnedTables)
					myTablesContainer.addView(container, inner);
				else
					friendsTablesContainer.addView(container, inner);
			}
		}
		
		tableListSpinner.setVisibility(View.GONE);
	}
	
	private void fetchTables(){
		AsyncTask<Void, Void, String> fetchTablesCall = new AsyncTask<Void, Void, String>() {
			// The task's field initializers run when fetchTables creates it on the main thread, so
			// the server, user id and token are read from resources and preferences then, not in
			// the background.
			String server = getResources().getString(R.string.server);
			SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
			String userId = sharedPref.getString(getString(R.string.info_user_id), null);
			String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);

			protected String doInBackground(Void... urls) {
				// The id and token travel as path segments of the GET URL.
				HttpGet getTables = new HttpGet(server+"/rest/all_tables/"+ userId + "/" + accessToken);

				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(getTables);
					HttpEntity entity = response.getEntity();
					InputStream in = entity.getContent();
					BufferedReader br = new BufferedReader(new InputStreamReader(
							in, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					// readLine strips line breaks, so a multi-line body is joined into one string.
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					return sb.toString();
				} catch (Exception e) {
					// Any failure is logged and falls through to return null; the connection
					// manager is shut down in every case.
					Log.e("EXCEPTION", "Exception in fetching tables list:"+ e.getMessage());
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			protected void onPostExecute(String response) {
				// Reopened because onPause may have closed the database while the request was
				// running, and closed again below while the fragment stays paused.
				database.open();
				try{
					JSONObject jsonResponse = new JSONObject(response);
					// deleteAllTables runs only after the "tables" array is found, so a response
					// without it leaves the stored rows untouched. If parsing fails later, the
					// rows inserted so far stay.
					JSONArray tables = jsonResponse.getJSONArray("tables");
					//Delete all records
					database.deleteAllTables();

					for (int i = 0; i < tables.length(); i++) { 
						JSONObject c = tables.getJSONObject(i);
						// The third createTable argument is 0 for entries from "tables" and 1 for
						// entries from "friends_tables".
						database.createTable(c.getString("_id"), c.getString("name"), 0, c.getInt("winner_team"), c.getInt("win_by"));
					}
					
					JSONArray friendsTables = jsonResponse.getJSONArray("friends_tables");
					for (int i = 0; i < friendsTables.length(); i++) { 
						JSONObject c = friendsTables.getJSONObject(i);
						database.createTable(c.getString("_id"), c.getString("name"), 1, c.getInt("winner_team"), c.getInt("win_by"));
					}
				}catch(Exception ex){
					// The toast needs an attached activity, so it is skipped if the fragment was
					// detached while the request ran.
					if(isAdded())
						Toast.makeText(getActivity(), "Error occured!", Toast.LENGTH_SHORT).show();
					Log.e("JSON", "Exception in fetching tables list:" + ex.getMessage());
				}finally{
					// The stored tables are drawn after a failed fetch too.
					tableListSpinner.setVisibility(View.GONE);
					// drawTablesList uses getActivity and getResources, so it runs only while the
					// fragment is attached.
					if(isAdded())
						drawTablesList();
					if(!isResumed())
						database.close();
				}
			}
		};
		// Shown before execute; onPostExecute hides it again whether parsing succeeds or not.
		tableListSpinner.setVisibility(View.VISIBLE);
		fetchTablesCall.execute();
	}

	// Pull down on the list to refresh it, at most once a second
	public boolean onTouch(View v, MotionEvent event) {
		// The gesture only counts while the scroll view is at its top.
		float position = tableListScrollView.getScrollY();
		// A down event at the top records the start Y only if more than 1000 ms have passed since
		// the last refresh; otherwise scrollStart keeps its previous value.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(position == 0){
				if(event.getDownTime() > lastUpdateTime + 1000){
					scrollStart = event.getY();
				}
			}
		}
		// The up event checks the same gesture's down time, so a pull that began within a second
		// of the last refresh is ignored.
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(position == 0){
				if(event.getDownTime() > lastUpdateTime + 1000){
					scrollEnd = event.getY();
					// The finger must end more than 80 pixels below where it started: down at
					// y=100 then up at y=190 fetches, up at y=170 does not. On success, the up
					// event's time becomes lastUpdateTime.
					if(scrollEnd > scrollStart + 80){
						//Update the last Updated Time
						lastUpdateTime = event.getEventTime();
						fetchTables();
					}
				}
			}
		}
		// Returning false leaves the touch to the ScrollView, so it still scrolls normally.
		return false;
	}
}
