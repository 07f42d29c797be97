/*
 * Builds a form that starts a game table with the current user plus one or three friends, checks
 * the choices, and posts them to the server's create_table endpoint. Friends are read from the
 * local friend database on the first resume and fill the three player spinners. The spinners'
 * selection callbacks keep the chosen friend ids in fields. A click checks the table name and
 * those ids, joins the ids into a comma-separated list, and sends it off the main thread. On a
 * success reply the table is stored locally, saved as the current table in the SEEP preferences,
 * and shown by swapping in a TableFragment.
 */
package biz.syleria.seep;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import biz.syleria.seep.database.Friend;
import biz.syleria.seep.database.FriendDatabaseHandler;
import biz.syleria.seep.database.TableDatabaseHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/* Create table UI fragment. Shown with table layout when user clicks on create table button
 */

public class CreateTableFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

	/**
	 * Friend ids picked in the matching spinners. Each is null while its spinner shows the
	 * placeholder, and the two second-player ids are also cleared when the player-count switch
	 * turns off.
	 */
	private String team1Player2Id,team2Player1Id,team2Player2Id;
	private TextView team1Player1;
	private EditText tableName;
	private Spinner team1Player2, team2Player1;	
	private Spinner team2Player2;
	/**
	 * When numberOfPlayers is checked the game has four players, so both second-player spinners
	 * are shown and required.
	 */
	private Switch numberOfPlayers, showLogs;
	private Button btnCreateTable;
	private ProgressBar createTableSpinner;
	/**
	 * Opened in onResume and closed in onPause, so it is only usable while the fragment is
	 * resumed.
	 */
	private FriendDatabaseHandler database;
	/**
	 * Filled once and then reused. Spinner position p maps to friends.get(p-1) because position 0
	 * is the placeholder.
	 */
	private List<Friend> friends;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.create_table_fragment, container, false);

		team1Player1 = (TextView)view.findViewById(R.id.team1Player1);
		// Show 'me' as team 1 player 1
		SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP",Context.MODE_PRIVATE);     
		String name = sharedPref.getString(getString(R.string.info_name), "Player");		
		// Falls back to "Player" when no name has been stored in the SEEP preferences.
		team1Player1.setText("Me ("+name+")");

		// Get table name
		tableName = (EditText)view.findViewById(R.id.tableName);

		// Set 'user' in team 1 spinner
		team1Player2 = (Spinner)view.findViewById(R.id.team1Player2);
		// All three spinners share this fragment as their listener, and onItemSelected tells them
		// apart by view id.
		team1Player2.setOnItemSelectedListener(this);
		
		team2Player1 = (Spinner)view.findViewById(R.id.team2Player1);
		team2Player1.setOnItemSelectedListener(this);

		team2Player2 = (Spinner)view.findViewById(R.id.team2Player2);
		team2Player2.setOnItemSelectedListener(this);

		// Set listener on number of players switch
		numberOfPlayers = (Switch)view.findViewById(R.id.numberOfPlayers);
		// Toggling the switch shows or hides the second player of each team.
		numberOfPlayers.setOnCheckedChangeListener(this);

		// Set listener on create table button
		btnCreateTable = (Button)view.findViewById(R.id.btnCreateTable);
		btnCreateTable.setOnClickListener(this);

		// show logs switch
		showLogs = (Switch)view.findViewById(R.id.showLogs);

		// progress spinner
		createTableSpinner = (ProgressBar)view.findViewById(R.id.createTableSpinner);
		// Stays hidden until a create request is started.
		createTableSpinner.setVisibility(View.GONE);

		// Database handler to get friends
		database = new FriendDatabaseHandler(getActivity());
		return view;
	}

	public void onResume(){
		super.onResume();
		database.open();

		// Because of the null check, the database is only read on the first resume. Later resumes
		// keep the same list, which keeps spinner positions matched to the adapters built from it.
		if(friends == null){
			friends = database.getAllFriends();
			setFriendsInDropDown();
		}
	}

	public void onPause(){
		super.onPause();
		database.close();
	}

	@Override
	public void onClick(View v) {
		createTable(v);
	}

	private void createTable(View view){
		final String tableNameString = tableName.getText().toString();
		// A table name passes when it has 1 to 20 characters. checkPlayersUnique runs first and
		// may show its own toast, and the else branch then adds a second message.
		if(checkPlayersUnique() && (tableNameString!=null && !tableNameString.equals("") && tableNameString.length()<21)){
			////////////////////////////////////// Start async call to create table
			// Get user info from preferences
			SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP",Context.MODE_PRIVATE);     
			final String userId = sharedPref.getString(getString(R.string.info_user_id), "current");
			final String accessToken = sharedPref.getString(getString(R.string.info_access_token), "current");	

			// Get players string
			StringBuilder players = new StringBuilder(userId);
			// Order is user, team 2 player 1, then team 1 player 2 and team 2 player 2. For
			// example, "u1,f2" for two players, or "u1,f2,f1,f3" for four.
			players.append(","+team2Player1Id);
			if(numberOfPlayers.isChecked()){
				players.append(","+team1Player2Id);
				players.append(","+team2Player2Id);
			}
			final String playerString = players.toString();
			final String server = getResources().getString(R.string.server);			

			// doInBackground does the network call off the UI thread. onPostExecute then runs on
			// the UI thread with the raw reply text, or null on failure.
			AsyncTask<Void, Void, String> createTableCall = new AsyncTask<Void, Void, String>(){

				@Override
				protected String doInBackground(Void... params) {
					HttpPost postCreateTable = new HttpPost(server+"/rest/create_table");					
					DefaultHttpClient httpClient =  new DefaultHttpClient();
					try {
						// The switch state is sent as the literal string "true" or "false".
						String showLogsString = "false";
						if(showLogs.isChecked()) showLogsString = "true";
						// Add parameters
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
						nameValuePairs.add(new BasicNameValuePair("user_id", userId));
						nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
						nameValuePairs.add(new BasicNameValuePair("players", playerString));	
						nameValuePairs.add(new BasicNameValuePair("table_name", tableNameString));
						nameValuePairs.add(new BasicNameValuePair("show_logs", showLogsString));
						// Parameters are sent as a UTF-8 form-encoded body.
						postCreateTable.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));					

						// Execute request
						HttpResponse response = httpClient.execute(postCreateTable);
						HttpEntity entity = response.getEntity();
						// Get response
						InputStream in = entity.getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						// Reads the whole body, joining lines without separators, because the
						// reply is parsed as one JSON object.
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						in.close();
						return sb.toString();				
					}catch(Exception e){
						// Any failure is logged and control falls through to return null.
						Log.e("EXCEPTION","Exception in sending create table request:"+e.getMessage());
					}finally{
						// Runs on both success and failure, releasing the client's connections.
						httpClient.getConnectionManager().shutdown();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String data){
					// Nothing is shown once the user has left the form.
					if(!isAdded()) return;
					TableDatabaseHandler database = new TableDatabaseHandler(getActivity());						
					try {
						// A null reply becomes an empty string, which JSONObject rejects with a
						// JSONException. So a failed request ends in the "Invalid connection or
						// data" toast.
						JSONObject json = new JSONObject(data == null ? "" : data);
						// The server message is shown whatever the result.
						Toast.makeText(getActivity(), " "+json.getString("message"), Toast.LENGTH_SHORT).show();

						// Only the result "success" goes on to store and open the table; any other
						// result just shows the message.
						if(json.getString("result").equals("success")){
							JSONObject table = json.getJSONObject("table");
							// Put created table in dB
							database.open();
							// getString and getInt throw JSONException when a field is missing,
							// which skips the UI reset and navigation below.
							database.createTable(table.getString("_id"),table.getString("name"),
									0,table.getInt("winner_team"),table.getInt("win_by"));

							//  Clear UI
							tableName.setText("");
							// Each spinner is moved back to the placeholder entry.
							team1Player2.setSelection(0);
							team2Player1.setSelection(0);
							team2Player2.setSelection(0);
							database.close();

							// Set current table to created table
							SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP",Context.MODE_PRIVATE);     
							SharedPreferences.Editor editor = sharedPref.edit();
							// Store info of current table
							editor.putString(getString(R.string.info_current_table), table.getString("_id"));
							editor.commit();
							// Display current table
							TableFragment fragment = new TableFragment();

							FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
							fragmentTransaction.replace(R.id.container, fragment);
							fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							// Adding to the back stack lets Back return to this form.
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
						}

					} catch (JSONException e) {
						Log.e("JSON","Exception in reading created table result:"+e.getMessage());
						Toast.makeText(getActivity(), "Invalid connection or data", Toast.LENGTH_SHORT).show();
					}finally{
						// Hides the progress bar whether the reply succeeded, failed or could not
						// be parsed.
						createTableSpinner.setVisibility(View.GONE);
						database.close();
					}			
				}
			};
			// Show spinner till async call is in progress
			createTableSpinner.setVisibility(View.VISIBLE);
			createTableCall.execute();
		}else{
			// Repeats the name rule only to choose which message to show.
			if(tableNameString==null || tableNameString.equals("") || tableNameString.length()>=21){
				Toast.makeText(getActivity(), "Invalid table name", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), "Invalid info to create table", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Validate players are unique and team 2 player 1 must be present
	private boolean checkPlayersUnique(){
		// Check if player 1 from team 2 is selected
		if(team2Player1Id == null){
			// Team 2 player 1 is required for both two- and four-player games.
			Toast.makeText(getActivity(), "Please select player to play with.", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			// Two players: no other player is selected, so nothing can be repeated
			if(team1Player2Id == null && team2Player2Id == null && !numberOfPlayers.isChecked()) return true;
		}
		// Four players need both extra players.
		if(team1Player2Id == null || team2Player2Id == null){
			Toast.makeText(getActivity(), "Please select player to play with.", Toast.LENGTH_SHORT).show();
			return false;
		}
		// These three comparisons cover every pair of the three friend picks.
		if(team1Player2Id.equals(team2Player2Id)
				|| team1Player2Id.equals(team2Player1Id)
				|| team2Player1Id.equals(team2Player2Id)){
			Toast.makeText(getActivity(), "Players can't be repeated.", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}

	private void setFriendsInDropDown(){
		// One extra slot holds the placeholder. For example, two friends give an array of three
		// labels.
		String[] friendNames = new String[friends.size()+1];
		// '-Select friend-' is the first item 
		friendNames[0]= "-Select friend-";
		for(int i =0; i<friends.size(); i++){
			Friend f = friends.get(i);
			// Each label reads as name followed by the email in parentheses, at index i+1 so it
			// lines up with friends.get(i).
			friendNames[i+1] = f.getName()+"("+f.getEmail()+")";
		}
		// One adapter is shared by all three spinners, so the same position means the same friend
		// in each of them.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, friendNames);
		team1Player2.setAdapter(adapter);
		team2Player1.setAdapter(adapter);
		team2Player2.setAdapter(adapter);
	}

	@Override       
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		if(isChecked){
			team1Player2.setVisibility(View.VISIBLE);
			team2Player2.setVisibility(View.VISIBLE);
		}else{
			// Clearing these ids keeps a later two-player submit to two players and lets
			// checkPlayersUnique take its early return.
			team1Player2Id = null;
			team2Player2Id=null;
			team1Player2.setVisibility(View.GONE);
			team1Player2.setSelection(0);
			team2Player2.setVisibility(View.GONE);
			team2Player2.setSelection(0);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Set id in selected Id
		if(view != null){
			// The spinner is identified by its layout id, since one listener serves all three.
			switch (parent.getId()) {
			case R.id.team1Player2:
				if(position == 0) team1Player2Id = null;
				else team1Player2Id = friends.get(position-1).getId();
				break;
			case R.id.team2Player1:
				if(position == 0) team2Player1Id = null;
				else team2Player1Id = friends.get(position-1).getId();
				break;
			case R.id.team2Player2:
				if(position == 0) team2Player2Id = null;
				else team2Player2Id = friends.get(position-1).getId();
			default:
				break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Shown when a spinner's selection disappears, for example when its adapter is emptied.
		Toast.makeText(getActivity(), "Please select player to play with", Toast.LENGTH_SHORT).show();		
	}
}
