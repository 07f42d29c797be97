/*
 * Shows one card-game table fetched from a REST server and lets the player build a move by
 * selecting a hand card, open table cards and table groups. onResume either redraws the cached
 * table JSON or fetches a fresh copy. tableInfo stores each reply in the table field, and
 * drawTable rebuilds every container from it, tagging each clickable view with an ElementTag.
 * onClick toggles the selection held in card, cards and groups, then redraws and calls getOptions,
 * which tests the selection with the arithmetic helpers and adds a button for each move it allows.
 * Pressing a move button posts the selection through sendGamePlayRequest; a successful reply
 * clears the selection and refetches the table, and shuffling and deleting follow the same
 * request-then-refresh pattern.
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
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import biz.syleria.seep.database.TableDatabaseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for its fixed buttons and for every view it builds at
 * run time, so all input passes through onClick.
 */
public class TableFragment extends Fragment implements View.OnClickListener {

	/**
	 * Last table JSON accepted from the server; null until the first fetch succeeds, and replaced
	 * whole on each later successful fetch.
	 */
	private JSONObject table = null;
	/**
	 * Open table cards the player has selected, in the order they were clicked; that order is the
	 * order their ids are sent in and the order checkCardComposition scans their values.
	 */
	private ArrayList<JSONObject> cards = new ArrayList<JSONObject>();
	/**
	 * Table groups the player has selected; getOptions only offers moves when this holds zero, one
	 * or two entries.
	 */
	private ArrayList<JSONObject> groups = new ArrayList<JSONObject>();
	/**
	 * The selected card from the player's own hand; getOptions offers nothing while it is null.
	 */
	private JSONObject card = null;
	private LinearLayout deckContainer, groupsContainer, openCardsContainer,
			cardsContainer1, cardsContainer2, optionsContainer,
			cardsContainers, playersContainer;
	private TextView tableName, score;
	private ProgressBar tableSpinner;
	private Button btnComments, btnShowLog ,btnDeleteTable;
	/**
	 * Move codes sent to the server as the type field through setButton and sendGamePlayRequest.
	 * GROUP_LIMIT instead caps how many groups the table may already hold before Create Group is
	 * withheld.
	 */
	private final int OPEN_THROW = 1, EAT = 2, CREATE = 3, ADD = 4, MODIFY = 5,  GROUP_LIMIT = 2;
	/**
	 * Binds the layout's containers and buttons into fields that drawTable, getOptions and the
	 * request callbacks reuse; no table data is read here, so the first fetch happens in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.table_fragment, container, false);
		tableName = (TextView) v.findViewById(R.id.tableName);
		score = (TextView) v.findViewById(R.id.score);
		deckContainer = (LinearLayout) v.findViewById(R.id.deckContainer);
		groupsContainer = (LinearLayout) v.findViewById(R.id.groupsContainer);
		openCardsContainer = (LinearLayout) v.findViewById(R.id.openCardsContainer);
		cardsContainer1 = (LinearLayout) v.findViewById(R.id.cardsContainer1);
		cardsContainer2 = (LinearLayout) v.findViewById(R.id.cardsContainer2);
		optionsContainer = (LinearLayout) v.findViewById(R.id.optionsContainer);
		cardsContainers = (LinearLayout) v.findViewById(R.id.cardsContainers);
		playersContainer = (LinearLayout) v.findViewById(R.id.playersContainer);
		btnComments = (Button) v.findViewById(R.id.btnComments);
		btnComments.setOnClickListener(this);
		btnShowLog = (Button) v.findViewById(R.id.btnShowLog);
		btnShowLog.setOnClickListener(this);
		btnDeleteTable = (Button) v.findViewById(R.id.btnDeleteTable);
		btnDeleteTable.setOnClickListener(this);
		btnDeleteTable.setVisibility(View.GONE); //by default delete table button is hidden
		tableSpinner = (ProgressBar) v.findViewById(R.id.tableSpinner);
		tableSpinner.setVisibility(View.GONE);
		
		return v;
	}
	
	/**
	 * Redraws the cached table only while it still marks this player's turn; any other case,
	 * including a missing next_turn flag, fetches the table again from the server.
	 */
	public void onResume () {
		super.onResume();
		if(table != null){ //Table is in memory
			if(checkPlayerTurn()){ // check turn and refresh if n.a. table again
				drawTable();
			} else {
				tableInfo();
			}
		} else { //Table fragment requested with no data so, fetch it
			tableInfo();
		}
	}
	
	/**
	 * This boolean check turn for auth player in current table
	 * @return true if it is the auth player's turn
	 */
	private boolean checkPlayerTurn () {
		boolean turn = false;
		try {
			// A missing player_info or next_turn key is reported with a toast and counted as not
			// the player's turn, which makes the callers refetch the table.
			turn = table.getJSONObject("player_info").getBoolean("next_turn");
		} catch (JSONException ex) {
			Toast.makeText(getActivity(), "Error occured!", Toast.LENGTH_SHORT).show();
			Log.e("JSON", "Exception in parsing JSON for curent table:" + ex.getMessage());
		}
		return turn;
	}
	
	/**
	 * This function display logs screen for current table
	 * @param v
	 */
	public void showLogs(View v) {
		
	}
	
	/**
	 * This function show comments for current table
	 * @param v
	 */
	public void showComments(View v) {
		
	}

	/**
	 * The three fixed buttons work at any time. Every other clickable view carries an ElementTag
	 * and acts only on the player's turn; otherwise a toast is shown and the table is refetched.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnDeleteTable) {
			confirmDelete();
		} else if(v.getId() == R.id.btnShowLog) {
			// The log and comment screens replace this fragment in R.id.container and go on the
			// back stack, so Back returns here; the fragment instance and its cached table are
			// kept, and onResume decides again whether to redraw or fetch.
			LogFragment logFragment = new LogFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.container, logFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
		} else if(v.getId() == R.id.btnComments) {
			CommentFragment commentFragment = new CommentFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.container, commentFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
		} else {
			if(!checkPlayerTurn()){
				Toast.makeText(getActivity(), "Wait for your turn!!", Toast.LENGTH_SHORT).show();
				tableInfo(); //getting new table info
			} else { //Authentic player's turn on current table
				// The tag was set by drawTable or setButton, and its type string picks the action
				// below.
				ElementTag tag = (ElementTag) v.getTag();
				// Deck taps go straight to shuffleDeck, which itself checks whether shuffling is
				// allowed now.
				if(tag.getType().equals("deck")) {
					shuffleDeck();
				} else if(tag.getType().equals("group")) {
					// Groups and open table cards toggle: a second tap on the same entry removes
					// it from the selection.
					if(groups.contains(tag.getObject())) {
						groups.remove(tag.getObject());
					} else {
						groups.add(tag.getObject());
					}
				} else if(tag.getType().equals("open_card")) {
					if(cards.contains(tag.getObject())) {
						cards.remove(tag.getObject());
					} else {
						cards.add(tag.getObject());
					}
				} else if(tag.getType().equals("card")) {
					// Only one hand card can be selected. Tapping the selected object again clears
					// it and tapping another replaces it; the comparison is by reference against
					// the object drawTable put in the tag.
					if(card == tag.getObject()) {
						card = null;
					} else {
						card = tag.getObject();
					}
				} else if(tag.getType().equals("option")) {
					// The option's JSON carries the move code and group value that setButton
					// stored.
					sendGamePlayRequest(tag.getObject());
				}
				// drawTable must run before getOptions because it hides the options container;
				// getOptions then refills it and shows it only if some move was found. Option and
				// deck taps skip this because their requests refresh the table when they succeed.
				if(!tag.getType().equals("option") && !tag.getType().equals("deck")) { //selection changed, redraw
					drawTable();
					getOptions();
				}
			}
		}
		
	}
	
	/**
	 * this method will clear any previous options, validate selected items and 
	 * populate options of open throw, eat, create, add and modify in options container
	 */
	private void getOptions () {
		try {
			// Old buttons are cleared first so the container reflects only the current selection;
			// with no hand card selected it stays hidden.
			optionsContainer.removeAllViews();
			optionsContainer.setVisibility(View.GONE);
			if (card != null) {
				/**
				 * Following composites options basically, got then from
				 * eating open card(s) with selected hand card.
				 */

				// Open card option
				if (cards.size() == 0 && groups.size() == 0) {
					// A hand card with nothing else selected can only be thrown open, sent with
					// type 1 and group value 0.
					setButton("Open throw", OPEN_THROW, 0);
				} else {
					// composite options
					int sum = 0;
					// sum totals the selected open cards, and vals keeps their values in selection
					// order; eatable turns false if any of them is worth more than the hand card.
					// Example: hand card 9 with open cards 4 and 5 gives sum 9, vals [4, 5] and
					// eatable true.
					boolean eatable = true;
					ArrayList<Integer> vals = new ArrayList<Integer>();
					for (int i = 0; i < cards.size(); i++) {
						sum += cards.get(i).getInt("value");
						if (cards.get(i).getInt("value") > card.getInt("value")) {
							eatable = false;
						}
						vals.add(cards.get(i).getInt("value"));
					}
					// no group option on table
					if (groups.size() == 0) {
						// CASE 1.1 : eat options using open card(s)
						if (sum % card.getInt("value") == 0 && eatable) {
							// Eating needs the open cards' total to be a multiple of the hand card
							// and the cards to split into runs worth the hand card. With hand 9
							// and open 4, 5, 9: the sum 18 divides by 9, the lone 9 is dropped,
							// 4+5 makes 9, so Eat is offered.
							ArrayList<Integer> temp = (ArrayList<Integer>) vals.clone();
							if (checkCardComposition(temp,
									card.getInt("value"))) {
								setButton("Eat Card(s)", EAT, 0);
							}

						}
						// CASE 1.2:Create new group with open card(s)
						int groupValue = sumCanBeGroup(sum
								+ card.getInt("value"));
						// A new group's value is the smallest of 9 to 13 that divides the open
						// cards plus the hand card, and 0 means none does. Example: open card 4
						// with hand card 5 totals 9, giving group value 9.
						if (groupValue != 0) {// can convert into group
							ArrayList<Integer> temp = (ArrayList<Integer>) vals.clone();
							temp.add(card.getInt("value"));
							// Create also needs the cards to split into runs of that value, no
							// table group of that value already, and fewer than GROUP_LIMIT groups
							// on the table.
							if (checkCardComposition(temp, groupValue)
									&& checkGroupExistence(groupValue) == null
									&& table.getJSONArray("groups").length() < GROUP_LIMIT) {
								// numberOfCardExist counts cards of the group value in the
								// player's hand, which includes the selected card. When the group
								// value equals the selected card, a second such card is needed;
								// otherwise one is enough, so in the 4 plus 5 example the player
								// must hold a 9.
								int numberOfCardExist = checkCardExistence(groupValue);
								if (groupValue == card.getInt("value")) {
									//need to have another card of this value to create new group
									if (numberOfCardExist > 1) {// select two cards to create group
										setButton("Create Group("+groupValue+")", CREATE, groupValue);
									}
								} else { //groupValue != card.getInt("value")
									if (numberOfCardExist > 0) {// select at least 1 open card of that group
										setButton("Create Group("+groupValue+")", CREATE, groupValue);
									}
								}
							}
						}
					} else if (groups.size() == 1) {
						// CASE 2.X: One group existence on table
						JSONObject group = groups.get(0);
						// For adding, the selected open cards and the hand card together must
						// split into runs equal to the group's face value.
						ArrayList<Integer> temp = (ArrayList<Integer>) vals.clone();
						temp.add(card.getInt("value"));
	
						// Case 2.1: Add card(s) to existing group
						if (checkCardComposition(temp,group.getInt("face_value"))) {
							// 2.1.1 own group or group without owner: no other additional
												
							if (group.getInt("group_owner") == 0 || group.getInt("group_owner") == table.getJSONObject("player_info").getInt("team")) {
								// A group whose owner is 0 or the player's team accepts the cards
								// with no further check.
								setButton("Add Card(s) to Group(" + group.getInt("face_value") +")", ADD, 0);
							} else { // 2.1.2 Other group
								// A group owned by another team needs the player to keep a card of
								// its face value in hand: two if the selected card is itself of
								// that value, one otherwise.
								int numberOfCardExist = checkCardExistence(group.getInt("face_value"));
								if (group.getInt("face_value") == card.getInt("value")) {
									// need two cards
									if (numberOfCardExist > 1) {// add only suitable cards
										setButton("Add Card(s) to Group(" + group.getInt("face_value") +")", ADD, 0);
									}
								} else { //group.getInt("face_value") != card.getInt("value")
									if (numberOfCardExist > 0) {// add if at least one card of group value
										setButton("Add Card(s) to Group(" + group.getInt("face_value") +")", ADD, 0);
									}
								}
								
							}
						}
						// 2.2 eat the group (and open cards) with a card of group value
						if (group.getInt("face_value") == card.getInt("value")) {
							// Eating a group takes a hand card equal to its face value; any
							// selected open cards must also split into runs of that value.
							if (vals.size() == 0) { // one card
								setButton("Eat Card(s)", EAT, 0);
							}else{
								ArrayList<Integer> temp2 = (ArrayList<Integer>) vals.clone();
								if(checkCardComposition(temp2, group.getInt("face_value"))){
									setButton("Eat Card(s)", EAT, 0);
								}
							}
							
						} else { //group.getInt("face_value") != card.getInt("value")
							// Only breakable groups can be changed to a new value or eaten by a
							// card of a different value.
							if (group.getBoolean("breakable")) {// Case
																// 2.2.1:breakable
																// group
								ArrayList<Integer> temp2 = (ArrayList<Integer>) vals.clone();
								// Modify treats the group as one card of its face value, adds it
								// to the open cards and the hand card, and looks for a new group
								// value. Example: breakable group 9 with hand card 2 totals 11, 11
								// is the first of 9 to 13 that divides it, and 9+2 is one run of
								// 11, so Modify Group (9 to 11) is offered if the player holds an
								// 11.
								temp2.add(group.getInt("face_value"));
								temp2.add(card.getInt("value"));
								sum = getCompositionSum(temp2);
								int groupValue = sumCanBeGroup(sum);
								// A new value already used by a table group, including this
								// group's own face value, offers no Modify.
								if (groupValue != 0
										&& checkCardComposition(temp2,
												groupValue)
										&& checkGroupExistence(groupValue) == null) {
									int numberOfCardExist = checkCardExistence(groupValue);
									if (groupValue == card.getInt("value")) {
										//need to have another card of this value to create new group
										if (numberOfCardExist > 1) {// select two cards to create group
											setButton("Modify Group ("+ group.getInt("face_value")+" to "+groupValue+")", MODIFY, groupValue);
										}
									} else { //groupValue != card.getInt("value")
										if (numberOfCardExist > 0) {// select at least 1 open card of that group
											setButton("Modify Group ("+ group.getInt("face_value")+" to "+groupValue+")", MODIFY, groupValue);
										}
									}
									
								}
								// Case 2.2.2: try to eat group fully (need
								// exactly one card)
								ArrayList<Integer> temp3 = (ArrayList<Integer>) vals.clone();
								// Eating the group whole uses the open cards plus the group's face
								// value without the hand card, and needs the hand card to equal
								// the resulting group value. Example: breakable group 9 with open
								// card 3 totals 12, which gives 12, and a hand card of 12 eats
								// both.
								temp3.add(group.getInt("face_value"));
								sum = getCompositionSum(temp3);
								groupValue = sumCanBeGroup(sum);
								if (groupValue != 0 && groupValue == card.getInt("value")
										&& checkCardComposition(temp3, groupValue)
										&& checkGroupExistence(groupValue) == null) {
									setButton("Eat Card(s)", EAT, 0);
								}
							}
						}
										
					} else if (groups.size() == 2) {
						//Case 3.X: Two groups : breakable one : and other one			
						JSONObject bigGroup,smallGroup;				
						// The two selected groups are ordered by face value, and on a tie the
						// second one selected becomes bigGroup. Three or more selected groups
						// match no branch and get no options.
						if(groups.get(0).getInt("face_value") > groups.get(1).getInt("face_value")){
							bigGroup = groups.get(0);
							smallGroup = groups.get(1);
						} else {
							bigGroup = groups.get(1);
							smallGroup = groups.get(0);
						}
						
						//Case 3.1 : breakable group
						if(smallGroup.getBoolean("breakable")) {
							// With two groups selected, the only move folds a breakable smaller
							// group, the hand card and the open cards into the bigger group, with
							// the same ownership rules as a single add. Example: groups 12 and
							// breakable 9 with hand card 3 form one run 3+9 of 12.
							ArrayList<Integer> temp = (ArrayList<Integer>) vals.clone();
							temp.add(card.getInt("value"));
							temp.add(smallGroup.getInt("face_value"));
							if(checkCardComposition(temp, bigGroup.getInt("face_value"))) {
								if (bigGroup.getInt("group_owner") == 0 || bigGroup.getInt("group_owner") == table.getJSONObject("player_info").getInt("team")) {
									setButton("Add Card(s) to Group(" + bigGroup.getInt("face_value") +")", ADD, 0);
								} else { // 3.1.2 Other group
									int numberOfCardExist = checkCardExistence(bigGroup.getInt("face_value"));
									if (bigGroup.getInt("face_value") == card.getInt("value")) {
										// need two cards
										if (numberOfCardExist > 1) {// add only suitable cards
											setButton("Add Card(s) to Group(" + bigGroup.getInt("face_value") +")", ADD, 0);
										}
									} else { //group.getInt("face_value") != card.getInt("value")
										if (numberOfCardExist > 0) {// add if at least one card of group value
											setButton("Add Card(s) to Group(" + bigGroup.getInt("face_value") +")", ADD, 0);
										}
									}
								}
							}
						}
					}
				}
			}
		}catch (JSONException ex) {
			// A missing key stops the search, and buttons added before the failure stay visible.
			Toast.makeText(getActivity(), "Error occured!", Toast.LENGTH_SHORT).show();
			Log.e("JSON", "Exception in creating options:" + ex.getMessage());
		}
	}
	
	/**
	 * Counts cards of the given value in player_info.open_cards, the cards drawTable shows as the
	 * player's hand; the local array hides the cards selection field inside this method.
	 */
	private int checkCardExistence (int value) throws JSONException {
		JSONArray cards = table.getJSONObject("player_info").getJSONArray("open_cards");
		int counter=0;
		for (int i = 0; i < cards.length(); i++) {
			if(cards.getJSONObject(i).getInt("value") == value){
				counter++;
			}
		}
		return counter;
	}
	
	/**
	 * Returns the first table group whose face value matches, or null, which callers take to mean
	 * that value is free.
	 */
	private JSONObject checkGroupExistence(int groupValue) throws JSONException {
		JSONArray groups = table.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			if (groups.getJSONObject(i).getInt("face_value") == groupValue) {
				return groups.getJSONObject(i);
			}
		}
		return null;
	}
	
	/**
	 * Plain total of the list; getOptions uses it after adding a group's face value as if it were
	 * one card.
	 */
	private int getCompositionSum (ArrayList<Integer> composition) {
		int sum = 0;
		for (int i = 0; i < composition.size(); i++) {
			sum +=composition.get(i);
		}
		return sum;
	}
	
	/**
	 * Returns the smallest of 9, 10, 11, 12 and 13 that divides sum, or 0 if none does. Examples:
	 * 18 gives 9, 24 gives 12, 14 gives 0, and a sum of 0 gives 9 because 0 is divisible by 9.
	 */
	private int sumCanBeGroup(int sum) {
		int groupValue = 0;
		for (int j = 9; j < 14; j++) {
			if (sum % j == 0) {
				groupValue = j;
				break;
			}
		}
		return groupValue;
	}
	

	/**
	 * Recursively search for the composition that makes value
	 * @param vals
	 *            :Array of integer cards value to check for composition
	 * @param value
	 *            : face value of cards for final composite
	 * @return true if there exists composition that make the 'value' otherwise
	 *         false
	 */
	private boolean checkCardComposition(ArrayList<Integer> vals, int value) {
		// Entries already equal to value count as finished runs and are dropped first. The rest
		// must be used up by runs of adjacent entries, in list order, that each sum to value. The
		// list passed in is left unchanged because the work is done on this copy.
		ArrayList<Integer> temp = new ArrayList<Integer>();
		//remove that value from list(vals)
		for (int i = 0; i < vals.size(); i++) {
			if (vals.get(i) != value) { // add it to our list
				temp.add(vals.get(i));
			}
		}
		
		// one of the composite value equals in array then remove it
		for (int i = 0; i < temp.size(); i++) {
			// Runs are tried shortest first: i+1 is the run length and j its start, so every
			// adjacent run is checked before the method gives up.
			for (int j = 0; j < temp.size() - i; j++) {
				int sum = 0;
				ArrayList<Integer> comp = new ArrayList<Integer>();
				for (int k = j; k <= j + i; k++) {
					sum += temp.get(k);
					comp.add(temp.get(k));
				}
				if (sum == value) {
					for (int x = 0; x < comp.size(); x++) {
						// comp.get(x) is an Integer, so this calls remove(Object) and drops the
						// first entry equal to it, not the entry at that index.
						temp.remove(comp.get(x));
					}
					// The first matching run is committed to and the remainder checked
					// recursively; no other choice of run is tried if that fails. Example with
					// value 10 and [4, 6, 5, 5]: no single 10, 4+6 matches, [5, 5] recurses, 5+5
					// matches and empties the list, so the result is true.
					if (temp.size() > 0) {// in case of multiple valid
											// composition
						return checkCardComposition(temp, value);
					} else {
						return true;// no more valid compositions
					}
				}
			}
		}
		// No run matched, so the result is true only if nothing was left to match, as when every
		// entry equalled value or the list was empty.
		if (temp.size() > 0) { // no case is valid worst case
			return false;
		} else { // case from initial value.size() == 1
			return true;
		}
	}
	
	/**
	 * This method generate options (card throws) qiven selected card of user
	 * @param buttonText
	 * @param optionIndex
	 * @param groupValue
	 * @throws JSONException
	 */
	private void setButton (String buttonText, int optionIndex, int groupValue) throws JSONException {
		// Each option is a new Button tagged as an option whose JSON holds the move code under
		// value and the target group value under group_value; onClick hands that JSON to
		// sendGamePlayRequest.
		Button btn = new Button(getActivity());
		btn.setText(buttonText);
		JSONObject optionValue = new JSONObject();
		optionValue.put("value", optionIndex);
		optionValue.put("group_value", groupValue);
		btn.setTag(new ElementTag("option", optionValue)); //setting button type and value
		btn.setTextColor(getResources().getColor(R.color.white));
		btn.setBackgroundColor(getResources().getColor(R.color.purple_dark));
		btn.setOnClickListener(this);
		LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLayout.gravity = Gravity.CENTER_HORIZONTAL;
		btnLayout.setMargins(2, 0, 2, 0); // space between buttons
		btn.setLayoutParams(btnLayout);
		// The container is shown only once a button is added, so it stays hidden when getOptions
		// finds no move.
		optionsContainer.setVisibility(View.VISIBLE);
		optionsContainer.addView(btn);
	}
	
	/**
	 * This function get data from JSON and represent it in views for current table
	 */
	private void drawTable () {
		try {
			// Hides stale options and shows the spinner while every container is cleared and
			// rebuilt from the table JSON; getOptions must be called afterwards to bring options
			// back.
			optionsContainer.setVisibility(View.GONE);
			tableSpinner.setVisibility(View.VISIBLE);
			tableName.setText(table.getString("name"));
			score.setText(table.getString("win_by"));
			//score board color change
			int winnerTeam = table.getInt("winner_team");
			//winner_team = 0, 1 or 2
			if(winnerTeam == 1) {
				score.setBackgroundColor(getResources().getColor(R.color.team1));
				score.setTextColor(getResources().getColor(R.color.white));
			} else if(winnerTeam == 2) {
				score.setBackgroundColor(getResources().getColor(R.color.team2));
				score.setTextColor(getResources().getColor(R.color.white));
			}
			
			//Reading deck
			deckContainer.removeAllViews();
			// The deck is drawn only when the key exists and the array is non-empty, showing the
			// remaining count; its tag carries no object because shuffleDeck reads the table
			// itself.
			if(table.has("deck")){
				deckContainer.setVisibility(View.VISIBLE);
				if(table.getJSONArray("deck").length() > 0) {
					LinearLayout deck = new LinearLayout(getActivity());
					deck.setGravity(Gravity.CENTER_HORIZONTAL);
					deck.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams deckLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					deckLayout.gravity = Gravity.CENTER_HORIZONTAL;
					deckLayout.weight = 1;
					ImageView deckImage = new ImageView(getActivity());
					deckImage.setImageDrawable(getResources().getDrawable(R.drawable.deck));
					LinearLayout.LayoutParams deckImageLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					deck.addView(deckImage, deckImageLayout);
					
					TextView deckText = new TextView(getActivity());
					deckText.setText("Deck-"+table.getJSONArray("deck").length());
					deckText.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
					LinearLayout.LayoutParams deckTextLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					deckTextLayout.gravity=Gravity.CENTER_VERTICAL;
					deck.addView(deckText, deckTextLayout);
					deck.setTag(new ElementTag("deck",null));
					deck.setOnClickListener(this);
					deckContainer.addView(deck, deckLayout);
					
				} else {
					deckContainer.setVisibility(View.GONE);
				}
			} else {
				deckContainer.setVisibility(View.GONE);
			}
			
			//Reading groups
			groupsContainer.removeAllViews();
			if(table.has("groups")){
				groupsContainer.setVisibility(View.VISIBLE);
				// Each group becomes a tappable row tagged with its JSON object; rows whose object
				// is in the selection get the selected background and white text.
				JSONArray jsonArray = table.getJSONArray("groups");
				for (int i = 0; i < jsonArray.length(); i++) {
					LinearLayout group = new LinearLayout (getActivity());
					group.setOrientation(LinearLayout.HORIZONTAL);
					group.setGravity(Gravity.CENTER_HORIZONTAL);
					LinearLayout.LayoutParams groupLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					groupLayout.gravity = Gravity.CENTER_HORIZONTAL;
					groupLayout.weight = 1;
					ImageView groupImage = new ImageView(getActivity());
					groupImage.setImageDrawable(getResources().getDrawable(R.drawable.deck));
					LinearLayout.LayoutParams groupImageLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					group.addView(groupImage, groupImageLayout);
					
					
					TextView groupText = new TextView(getActivity());
					groupText.setText("Group-"+jsonArray.getJSONObject(i).getString("face_value"));
					groupText.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
					LinearLayout.LayoutParams groupTextLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					groupTextLayout.gravity=Gravity.CENTER_VERTICAL;
					group.addView(groupText, groupTextLayout);
					groupText.setTextColor(getResources().getColor(R.color.black));
					if(groups.contains(jsonArray.getJSONObject(i))) {
						group.setBackground(getResources().getDrawable(R.drawable.selected_layout));
						groupText.setTextColor(getResources().getColor(R.color.white));
					}
					group.setTag(new ElementTag("group", jsonArray.getJSONObject(i)));
					group.setOnClickListener(this);
					groupsContainer.addView(group, groupLayout);
				}
				//No groups on table
				if(jsonArray.length() == 0){
					groupsContainer.setVisibility(View.GONE);
				}
			} else {
				groupsContainer.setVisibility(View.GONE);
			}
			//Reading open cards on table
			openCardsContainer.removeAllViews();
			if(table.has("open_cards")) {
				openCardsContainer.setVisibility(View.VISIBLE);
				// Open table cards are tagged open_card with their JSON object, which onClick adds
				// to or removes from cards.
				JSONArray cardArray = table.getJSONArray("open_cards");
				for (int i = 0; i < cardArray.length(); i++) {
					ImageView openCard = new ImageView(getActivity());
					openCard.setPadding(0, 5, 0, 5);
					if(cards.contains(cardArray.getJSONObject(i))) { //check if already selected
						openCard.setBackground(getResources().getDrawable(R.drawable.selected_layout));
					} else {
						openCard.setBackground(getResources().getDrawable(R.drawable.card_layout));
					}
					openCard.setImageDrawable(getCardDrawable(cardArray.getJSONObject(i).getString("suite"), cardArray.getJSONObject(i).getInt("value")));
					LinearLayout.LayoutParams cardLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					cardLayout.gravity = Gravity.CENTER_HORIZONTAL;
					cardLayout.setMargins(3, 0, 3, 0); // space between cards
					openCard.setLayoutParams(cardLayout);
					openCard.setTag(new ElementTag("open_card", cardArray.getJSONObject(i)));
					openCard.setOnClickListener(this);
					openCardsContainer.addView(openCard);
				}
				//No open cards on table
				if(cardArray.length() == 0){
					openCardsContainer.setVisibility(View.GONE);
				}
			}  else {
				openCardsContainer.setVisibility(View.GONE);
			}
			
			//Reading auth player cards
			cardsContainer1.removeAllViews();
			cardsContainer2.removeAllViews();
			
			if(table.has("player_info")) {
				cardsContainers.setVisibility(View.VISIBLE);
				JSONObject player = table.getJSONObject("player_info");
				// The player's hand comes from player_info.open_cards and is tagged card; the
				// first six cards go in the first row and the rest in the second.
				JSONArray cardArray = player.getJSONArray("open_cards");
				
				for (int i = 0; i < cardArray.length(); i++) {
					ImageView openCard = new ImageView(getActivity());
					if(card != null && card.equals(cardArray.getJSONObject(i))) { //check if already selected
						openCard.setBackground(getResources().getDrawable(R.drawable.selected_layout));
					} else {
						openCard.setBackground(getResources().getDrawable(R.drawable.card_layout));
					}
					openCard.setImageDrawable(getCardDrawable(cardArray.getJSONObject(i).getString("suite"), cardArray.getJSONObject(i).getInt("value")));
					LinearLayout.LayoutParams cardLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					cardLayout.gravity = Gravity.CENTER_HORIZONTAL;
					cardLayout.setMargins(3, 0, 3, 0); // space between cards
					openCard.setLayoutParams(cardLayout);
					openCard.setTag(new ElementTag("card", cardArray.getJSONObject(i)));
					openCard.setOnClickListener(this);
					if(i < 6) {
						cardsContainer1.addView(openCard);
					}
					else {
						cardsContainer2.addView(openCard);
					}
				}
				//No open cards on table
				if(cardArray.length() == 0){
					cardsContainers.setVisibility(View.GONE);
				}
			} else {
				cardsContainers.setVisibility(View.GONE);
			}
			
			//Players list
			playersContainer.removeAllViews();
			if(table.has("players")) {
				JSONArray playerArray = table.getJSONArray("players");
				TextView txtPlayer;
				for (int i = 0; i < playerArray.length(); i++) {
					txtPlayer = new TextView(getActivity());
					txtPlayer.setPadding(2, 2, 2, 2);
					JSONObject player = playerArray.getJSONObject(i);
					txtPlayer.setText(player.getJSONObject("user").getString("name"));
					// Players are coloured by team 1 or 2, and the one whose next_turn is true
					// gets the danger text colour.
					if(player.getInt("team") == 1) {
						txtPlayer.setBackgroundColor(getResources().getColor(R.color.team1));
					} else if (player.getInt("team") == 2) {
						txtPlayer.setBackgroundColor(getResources().getColor(R.color.team2));
					}
					LinearLayout.LayoutParams playerLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					playerLayout.setMargins(3, 3, 3, 3); // space between players
					txtPlayer.setLayoutParams(playerLayout);
					txtPlayer.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Large);
					txtPlayer.setTextColor(getResources().getColor(R.color.white));
					if(player.getBoolean("next_turn")) {
						txtPlayer.setTextColor(getResources().getColor(R.color.danger));
					}
					playersContainer.addView(txtPlayer);
				}
			}
			//show logs button based on "show_logs" value for current table
			if(table.has("show_logs") && (!table.getBoolean("show_logs") || table.getString("show_logs") == "false")) { //admin is blocking access to logs
				// The log button is hidden only when show_logs is present and false; a missing key
				// shows it.
				btnShowLog.setVisibility(View.GONE);
			} else {
				btnShowLog.setVisibility(View.VISIBLE);
			}
			
			//delete button based on current table owner
			SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
			// The delete button is shown when the table's owner equals the stored user id; nothing
			// here hides it again, so once shown it stays visible.
			String userId = sharedPref.getString(getString(R.string.info_user_id), null);
			if(table.getString("owner").equals(userId)) {
				btnDeleteTable.setVisibility(View.VISIBLE);
			}
			tableSpinner.setVisibility(View.GONE);
		}catch (Exception ex) {
			// Any failure, including a missing key, keeps whatever was drawn so far, hides the
			// spinner and reports with a toast.
			tableSpinner.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "Error occured!", Toast.LENGTH_SHORT).show();
			Log.e("JSON", "Exception in drawing current table detail:" + ex.getMessage());
		}
	}
	/**
	 * Maps a suite letter s, c, d or h and a value from 1 to 13 to the matching card image; any
	 * other letter or value gets the generic card image.
	 */
	private Drawable getCardDrawable (String suite, int value) {
		int id = 0;
		if(suite.equals("s")) {
			switch (value) {
			case 1:
				id = R.drawable.s1;
				break;
			case 2:
				id = R.drawable.s2;
				break;
			case 3:
				id = R.drawable.s3;
				break;
			case 4:
				id = R.drawable.s4;
				break;
			case 5:
				id = R.drawable.s5;
				break;
			case 6:
				id = R.drawable.s6;
				break;
			case 7:
				id = R.drawable.s7;
				break;
			case 8:
				id = R.drawable.s8;
				break;
			case 9:
				id = R.drawable.s9;
				break;
			case 10:
				id = R.drawable.s10;
				break;
			case 11:
				id = R.drawable.s11;
				break;
			case 12:
				id = R.drawable.s12;
				break;
			case 13:
				id = R.drawable.s13;
				break;
			
			default:
				id = R.drawable.card;;
				break;
			}
		} else if(suite.equals("c")) {
			switch (value) {
			case 1:
				id = R.drawable.c1;
				break;
			case 2:
				id = R.drawable.c2;
				break;
			case 3:
				id = R.drawable.c3;
				break;
			case 4:
				id = R.drawable.c4;
				break;
			case 5:
				id = R.drawable.c5;
				break;
			case 6:
				id = R.drawable.c6;
				break;
			case 7:
				id = R.drawable.c7;
				break;
			case 8:
				id = R.drawable.c8;
				break;
			case 9:
				id = R.drawable.c9;
				break;
			case 10:
				id = R.drawable.c10;
				break;
			case 11:
				id = R.drawable.c11;
				break;
			case 12:
				id = R.drawable.c12;
				break;
			case 13:
				id = R.drawable.c13;
				break;
			
			default:
				id = R.drawable.card;;
				break;
			}
		} else if(suite.equals("d")) {
			switch(value) {
			case 1:
				id = R.drawable.d1;
				break;
			case 2:
				id = R.drawable.d2;
				break;
			case 3:
				id = R.drawable.d3;
				break;
			case 4:
				id = R.drawable.d4;
				break;
			case 5:
				id = R.drawable.d5;
				break;
			case 6:
				id = R.drawable.d6;
				break;
			case 7:
				id = R.drawable.d7;
				break;
			case 8:
				id = R.drawable.d8;
				break;
			case 9:
				id = R.drawable.d9;
				break;
			case 10:
				id = R.drawable.d10;
				break;
			case 11:
				id = R.drawable.d11;
				break;
			case 12:
				id = R.drawable.d12;
				break;
			case 13:
				id = R.drawable.d13;
				break;
			
			default:
				id = R.drawable.card;;
				break;
			}
		} else if(suite.equals("h")) {
			switch(value) {
			case 1:
				id = R.drawable.h1;
				break;
			case 2:
				id = R.drawable.h2;
				break;
			case 3:
				id = R.drawable.h3;
				break;
			case 4:
				id = R.drawable.h4;
				break;
			case 5:
				id = R.drawable.h5;
				break;
			case 6:
				id = R.drawable.h6;
				break;
			case 7:
				id = R.drawable.h7;
				break;
			case 8:
				id = R.drawable.h8;
				break;
			case 9:
				id = R.drawable.h9;
				break;
			case 10:
				id = R.drawable.h10;
				break;
			case 11:
				id = R.drawable.h11;
				break;
			case 12:
				id = R.drawable.h12;
				break;
			case 13:
				id = R.drawable.h13;
				break;
			
			default:
				id = R.drawable.card;;
				break;
			}
		} else {
			id = R.drawable.card;
		}
		return getResources().getDrawable(id);
	}
	
	/**
	 * This method send rquest to server for giving fresh copy of current table
	 */
	private void tableInfo () {
		// The server address is read on the UI thread; the task then fetches the table in the
		// background and hands the text to onPostExecute on the UI thread.
		final String server = getResources().getString(R.string.server);
		AsyncTask<Void, Void, String> tableInfoCall = new AsyncTask<Void, Void, String>() {
			// Read when the task is built on the UI thread, while the fragment is attached.
			SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
			String userId = sharedPref.getString(getString(R.string.info_user_id), null);
			String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);
			String tableId = sharedPref.getString(getString(R.string.info_current_table), null);

			@Override
			protected String doInBackground(Void... params) {
				// The table id, user id and access token are path segments, so the request is a
				// GET to server/rest/table/ followed by table, user and token.
				HttpGet getTableRequest = new HttpGet(server+ "/rest/table/" + tableId + "/"+ userId+"/"+accessToken);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(getTableRequest);
					HttpEntity entity = response.getEntity();
					InputStream in = entity.getContent();
					BufferedReader br = new BufferedReader(new InputStreamReader(
							in, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					// readLine strips line breaks, so the body is joined into one string, which
					// JSON parsing accepts.
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					return sb.toString();
				} catch (Exception ex) {
					// Any failure returns null, which onPostExecute cannot parse and reports as
					// invalid connection or data.
					Log.e("EXCEPTION", "Exception in fetching current table detail:"
							+ ex.getMessage());
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String data) {
				// Nothing is shown once the user has left the table.
				if(!isAdded()) return;
				tableSpinner.setVisibility(View.GONE);
				try {
					JSONObject temp = new JSONObject(data);
					// A reply with a result key is an error message shown as a toast, and the
					// cached table is kept. Any other object becomes the new table and is drawn;
					// the selection fields are not reset here and options are not rebuilt.
					if(temp.has("result")) {
						Toast.makeText(getActivity(), temp.getString("message"), Toast.LENGTH_SHORT).show();
					} else {
						table = temp;
						drawTable();
					}
				} catch (Exception ex) {
					Toast.makeText(getActivity(), "Invalid connection or data",
							Toast.LENGTH_SHORT).show();
					Log.e("JSON", "Exception in getting current table detail:" + ex.getMessage());
				}
			}

		};
		// The spinner is shown before execute, and onPostExecute hides it if the fragment is still
		// attached.
		tableSpinner.setVisibility(View.VISIBLE);
		tableInfoCall.execute();
	}
	/**
	 * This method send request to server for shuffling the deck of current table
	 */
	private void shuffleDeck () {
		final String server = getResources().getString(R.string.server);
		AsyncTask<Void, Void, String> shuffleCall = new AsyncTask<Void, Void, String>() {
			// Read when the task is built on the UI thread, while the fragment is attached.
			SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
			String userId = sharedPref.getString(getString(R.string.info_user_id), null);
			String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);
			String tableId = sharedPref.getString(getString(R.string.info_current_table), null);

			@Override
			protected String doInBackground(Void... params) {
				// Same request pattern as tableInfo against the shuffle path; here the reply must
				// carry both message and result, or the catch reports invalid data.
				HttpGet shuffleRequest = new HttpGet(server+ "/rest/shuffle/" + tableId + "/"+ userId+"/"+accessToken);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(shuffleRequest);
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
				} catch (Exception ex) {
					Log.e("EXCEPTION", "Exception in fetching current table detail:"
							+ ex.getMessage());
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String data) {
				if(!isAdded()) return;
				tableSpinner.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(data);
					Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
					// Only a result of success refetches the table; other results just show the
					// server's message.
					if(json.getString("result").equals("success")) {
						tableInfo(); //refresh current table
					}
				} catch (Exception ex) {
					Toast.makeText(getActivity(), "Invalid connection or data",
							Toast.LENGTH_SHORT).show();
					Log.e("JSON", "Exception in reading shuffle result:" + ex.getMessage());
				}
			}

		};
		//Checking if any open card or group exist
		try {
			// The shuffle request is sent only when the table has no open cards and no groups;
			// otherwise the player is told the deck cannot be used yet.
			if(table.getJSONArray("open_cards").length() == 0 && table.getJSONArray("groups").length() == 0 ) {
				tableSpinner.setVisibility(View.VISIBLE);
				shuffleCall.execute(); //sending request for shuffle deck
			} else {
				Toast.makeText(getActivity(), "Now is not the time to use deck!!", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException ex) {
			Toast.makeText(getActivity(), "Error occured!", Toast.LENGTH_SHORT).show();
			Log.e("JSON", "Exception in reading open_cards and groups:" + ex.getMessage());
		}
	}
	
	/**
	 * This method send request to server for deleting current table
	 */
	private void deleteTable () {
		final String server = getResources().getString(R.string.server);
		AsyncTask<Void, Void, String> deleteCall = new AsyncTask<Void, Void, String>() {
			// Read when the task is built on the UI thread, while the fragment is attached.
			SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
			String userId = sharedPref.getString(getString(R.string.info_user_id), null);
			String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);
			String tableId = sharedPref.getString(getString(R.string.info_current_table), null);

			@Override
			protected String doInBackground(Void... params) {
				// The DELETE goes to the same path tableInfo reads the table from.
				HttpDelete deleteRequest = new HttpDelete(server+ "/rest/table/" + tableId + "/"+ userId+"/"+accessToken);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(deleteRequest);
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
				} catch (Exception ex) {
					Log.e("EXCEPTION", "Exception in fetching current table detail:"
							+ ex.getMessage());
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String data) {
				if(!isAdded()) return;
				tableSpinner.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(data);
					Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
					// Local clean-up runs only after the server reports success, so a failed
					// delete leaves the table screen and stored id in place.
					if(json.getString("result").equals("success")) {
						tableDeleted(); //clean up deleted table
					}
				} catch (Exception ex) {
					Toast.makeText(getActivity(), "Invalid connection or data",
							Toast.LENGTH_SHORT).show();
					Log.e("JSON", "Exception in reading shuffle result:" + ex.getMessage());
				}
			}

		};
		// The request is sent right after the user confirms, with the spinner shown until the
		// reply arrives.
		tableSpinner.setVisibility(View.VISIBLE);
		deleteCall.execute(); //sending request for delete table
	}
	
	/**
	 * Remove current table from DB and preferences, then close table screen
	 */
	private void tableDeleted() {
		// The table id is read from preferences before it is cleared, since it names the row to
		// remove from the local database.
		SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
		TableDatabaseHandler tableDb = new TableDatabaseHandler(getActivity());
		tableDb.open();
		String tableId = sharedPref.getString(getString(R.string.info_current_table), null);
		tableDb.deleteTable(tableId);
		tableDb.close();
		SharedPreferences.Editor editor = sharedPref.edit();
		// Putting null removes the current-table entry, and commit writes it synchronously before
		// the fragment is removed.
		editor.putString(getString(R.string.info_current_table), null);
		editor.commit();
		//Close table screen
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    	// Removing the fragment closes the table screen without adding a back stack entry.
    	fragmentTransaction.remove(this);
    	fragmentTransaction.commit();
	}
	
	private void confirmDelete() {
		// Only the Yes button starts deleteTable; both buttons dismiss the dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:
	            	deleteTable();
	            	dialog.dismiss();
	                break;

	            case DialogInterface.BUTTON_NEGATIVE:
	            	dialog.dismiss();
	                break;
	            }
	        }
	    };

	    AlertDialog.Builder deleteTableDialog = new AlertDialog.Builder(getActivity());
	    deleteTableDialog.setTitle("Delete");
	    deleteTableDialog.setMessage("Are you sure, you want to delete this table?");
	    deleteTableDialog.setPositiveButton("Yes", dialogClickListener);
	    deleteTableDialog.setNegativeButton("No", dialogClickListener);
	    deleteTableDialog.show();
	}
	
	/**
	 * Send table id and user with selected card, selected open cards, selected groups and option type
	 * @param tag : value contains server identified constant, group value in case of group operation
	 */
	private void sendGamePlayRequest(final JSONObject tag) {
		AsyncTask<Void, Void, String> gamePlayCall = new AsyncTask<Void, Void, String>() {
			// The server address and the user are read when the task is built on the UI thread,
			// before doInBackground runs.
			String server = getResources().getString(R.string.server);
			SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
			String userId = sharedPref.getString(getString(R.string.info_user_id), null);
			String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);
			@Override
			protected String doInBackground(Void... params) {
				// POSTs a form to server/rest/game. The table, card, cards and groups fields are
				// read when doInBackground runs, not when the task is built.
				HttpPost gamePlayReq = new HttpPost(server+"/rest/game");
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
					nameValuePairs.add(new BasicNameValuePair("user_id", userId));
					nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
					// table and card are sent by their _id; getOptions builds option buttons only
					// while a hand card is selected.
					nameValuePairs.add(new BasicNameValuePair("table", table.getString("_id")));
					nameValuePairs.add(new BasicNameValuePair("card", card.getString("_id")));
					nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(tag.getInt("value"))));
					nameValuePairs.add(new BasicNameValuePair("groupValue", String.valueOf(tag.getInt("group_value"))));
					// Selected groups and open cards are sent as comma-separated _id lists in
					// selection order; for example ids a and b become a,b, and an empty selection
					// sends an empty string.
					String groupValues = "";
					for (int i =0;i< groups.size(); i++) {
						groupValues+=groups.get(i).getString("_id");
						if(i< (groups.size() - 1)) {
							groupValues +=",";
						}
					}
					String cardValues = "";
					for (int j =0;j< cards.size(); j++) {
						cardValues+=cards.get(j).getString("_id");
						if(j< (cards.size() - 1)) {
							cardValues +=",";
						}
					}
					nameValuePairs.add(new BasicNameValuePair("cards", cardValues));
					nameValuePairs.add(new BasicNameValuePair("groups", groupValues));
					gamePlayReq.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpClient.execute(gamePlayReq);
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
				} catch (IOException ex) {
					// Only I/O and JSON errors are caught here; either one returns null, which
					// onPostExecute reports as invalid data.
					Log.e("EXCEPTION", "Exception in game call:"
							+ ex.getMessage());
				} catch (JSONException ex) {
					Log.e("EXCEPTION", "Exception in creating game request params:"
							+ ex.getMessage());
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String data) {
				if(!isAdded()) return;
				try {
					JSONObject json = new JSONObject(data);
					Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
					// On success the whole selection is cleared before refetching, so the new
					// table starts with nothing selected.
					if(json.getString("result").equals("success")) {
						card = null;
						cards.clear();
						groups.clear();
						tableInfo(); //getting updated table info
					}
				} catch (Exception ex) {
					Toast.makeText(getActivity(), "Invalid connection or data",
							Toast.LENGTH_SHORT).show();
					Log.e("JSON", "Exception reading game call result:" + ex.getMessage());
				} finally {
					// The spinner is hidden in finally so it also goes away on failure, but not
					// after the early return when the fragment is detached.
					tableSpinner.setVisibility(View.GONE);
				}
			}

		};
		// The spinner appears as soon as the move is sent, and onPostExecute hides it.
		tableSpinner.setVisibility(View.VISIBLE);
		gamePlayCall.execute();
	}

}
