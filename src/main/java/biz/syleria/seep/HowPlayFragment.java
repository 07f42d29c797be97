/*
 * Shows the game's rules as an expandable list, with one group per topic and that topic's
 * paragraphs as its children. onCreateView inflates the layout and builds the data with
 * prepareListData. It then passes the header list and the header-to-paragraphs map to a
 * HowPlayViewAdapter, which it sets on the ExpandableListView. The text is fixed in code, so every
 * call rebuilds identical lists.
 */
package biz.syleria.seep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HowPlayFragment extends Fragment {

	ExpandableListView howPlayListView;
	HowPlayViewAdapter howPlayViewAdapter;
	/**
	 * Maps each header string to its paragraphs; because it is keyed by header text, two headers
	 * with the same text would share one entry.
	 */
	HashMap<String,List<String>> listDataChild;
	/**
	 * Groups appear on screen in this list's order.
	 */
	List<String> listDataHeader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.how_play_fragment, container,
				false);
		howPlayListView = (ExpandableListView) view.findViewById(R.id.howPlayExpandableListView);
		
		// Must run before the adapter is built, since the adapter receives the two collections
		// this call fills; on first creation they are still null.
		prepareListData();
		
		howPlayViewAdapter = new HowPlayViewAdapter(getActivity(), listDataHeader,listDataChild);
		
		howPlayListView.setAdapter(howPlayViewAdapter);
		return view;
	}
	/**
	 * Creates fresh collections on each call rather than appending, so re-creating the view does
	 * not duplicate groups.
	 */
	private void prepareListData(){
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String,List<String>>();
		
		// Seven headers; their positions 0 to 6 are used below to attach each paragraph list, so
		// adding, removing or reordering a header needs a matching change in the put calls.
		listDataHeader.add("Start");
		listDataHeader.add("Operations");
		listDataHeader.add("Grouping cards");
		listDataHeader.add("Earn points");
		listDataHeader.add("Modify the existing group");
		listDataHeader.add("Add cards(values) to Group");
		listDataHeader.add("Objectives");
		
		List<String> start = new ArrayList<String>();
		// A single paragraph, so this group expands to one child.
		start.add("Each player will get 12 cards initially whether it is for 2 players or 4 players and 4 cards will be placed in open table, if 2 players are playing then 24 cards will be placed in table as closed and will be distributed to the players when they have no cards left with them.");
		
		List<String> operations = new ArrayList<String>();
		// The first entry is an intro line; the numbered entries repeat the names of later
		// headers.
		operations.add("User can perform number of operations while playing:");
		operations.add("1. Grouping cards");
		operations.add("2. Earn points by eating cards or groups");
		operations.add("3. Modify the existing group");
		operations.add("4. Add cards(values) to Group");
		
		List<String> createGroups = new ArrayList<String>();
		createGroups.add("1. Groups can be of face value- 9,10,11(J),12(Q),13(K).");
		createGroups.add("2. A table can have 3 groups at a time.");
		createGroups.add("3. To create a group user must own at least one card with that value.");
		createGroups.add("4. The player creating a group is considered as owner of the group and his team member can participate in adding cards to that group.");
		createGroups.add("5. If second team has card with same face value then he can be co-owner of that group by adding card to it and so his team member can be participant of that group.");
		createGroups.add("6. Group can be created with any number of card with condition that the sum of cards should be equal to group's face value.");
		createGroups.add("7. User can use same card to create a group if he own another card with same value.");
		
		List<String> eat = new ArrayList<String>();
		eat.add("1. User can eat any card with the card of same value if card is lying alone in the table.");
		eat.add("2. User can eat any group even if he or his team mate is not the owner of the group, with the card of same value as of group.");
		eat.add("3. User can merge cards to other cards or groups or both to make them equal to the multiple of the card's value with which he want's to eat.");
		
		List<String> modify = new ArrayList<String>();
		modify.add("1. Group with single layer is considered as breakable and another user can add card to it to change its group value.");
		modify.add("2. The user who is altering the account must have the card with same value as of the new altered group value.");
		modify.add("3. The player who modifies the group will becom the owner and the previous owwner's ownership will become void.");
		
		List<String> addCard = new ArrayList<String>();
		addCard.add("1. The above modified group can be added to the group if the new value is equal to the group and user's team is the owner of the group or have the card with same value.");
		addCard.add("2. Independent cards can be combined to make them equal to the group value and added to the group if user's team is owner of the group or have the card with same value.");
		
		List<String> objective = new ArrayList<String>();
		objective.add("1. Our main objective is to obtain as much point as we can by eating the Spade cards, the points will be equal to the face value of the card user ate.");
		objective.add("2. Other than spade, each Ace will give 1 point and 10 of diamond will give 6 points.");
		objective.add("3. We can straight earn 50 points if we manage to empty the table which is called SEEP.");
		objective.add("4. Beware after two Seep continuously by one team in the one game, every odd Seep will take the 50 point instead of giving them. For example continuous third Seep will take 50 points from you then forth seep will give 50 points and so on.");
		objective.add("5. Finally the team which will attain more than 200 point at the end of any game that team wins the table.");
		
		// Each header is paired with its list by index; for example, index 3 "Earn points" gets
		// the eat list. A header without a put has no entry in the map.
		listDataChild.put(listDataHeader.get(0), start);
		listDataChild.put(listDataHeader.get(1), operations);
		listDataChild.put(listDataHeader.get(2), createGroups);
		listDataChild.put(listDataHeader.get(3), eat);
		listDataChild.put(listDataHeader.get(4), modify);
		listDataChild.put(listDataHeader.get(5), addCard);
		listDataChild.put(listDataHeader.get(6), objective);
	}
}
