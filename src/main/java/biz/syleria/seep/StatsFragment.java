/*
 * Shows the player's table record from the "SEEP" preferences. Played and won counts are read with
 * a default of 0, losses are derived from them, and the three numbers are written to text views. A
 * two-slice pie chart of wins against losses appears only when at least one table was played;
 * otherwise its container is hidden.
 */
package biz.syleria.seep;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

public class StatsFragment extends Fragment {
	PieGraph statsChart;
	LinearLayout chartContainer;
	TextView textViewPlayed;
	TextView textViewWon;
	TextView textViewLose;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View stats_view;

		stats_view = inflater.inflate(R.layout.stats_fragment, container, false);
		statsChart=(PieGraph)stats_view.findViewById(R.id.statsChart);
		chartContainer = (LinearLayout)stats_view.findViewById(R.id.chartContainer);
		textViewPlayed = (TextView)stats_view.findViewById(R.id.textViewPlayed);
		textViewWon = (TextView)stats_view.findViewById(R.id.textViewWon);
		textViewLose = (TextView)stats_view.findViewById(R.id.textViewLose);
		
		SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
		int tablesPlayed = sharedPref.getInt(getString(R.string.info_tables_played), 0);
		int tablesWon = sharedPref.getInt(getString(R.string.info_tables_won), 0);
		// Stays 0 when nothing was played, so the lose text then reads 0.
		int tablesLose = 0;
		if(tablesPlayed > 0){
			chartContainer.setVisibility(View.VISIBLE);
			// Losses are played minus won: 10 played and 4 won give slices valued 4 and 6, and the
			// texts read 10, 4 and 6.
			tablesLose = tablesPlayed - tablesWon;
			
			//Slice 1
			PieSlice sliceWon = new PieSlice();
			// Wins use purple_dark and losses use danger, added in that order.
			sliceWon.setColor(getResources().getColor(R.color.purple_dark));
			sliceWon.setValue(tablesWon);
			statsChart.addSlice(sliceWon);
			//Slice 2
			PieSlice sliceLose = new PieSlice();
			sliceLose.setColor(getResources().getColor(R.color.danger));
			sliceLose.setValue(tablesLose);
			statsChart.addSlice(sliceLose);
		}
		else
			chartContainer.setVisibility(View.GONE);
		textViewPlayed.setText(String.valueOf(tablesPlayed));
		textViewWon.setText(String.valueOf(tablesWon));
		textViewLose.setText(String.valueOf(tablesLose));

		return stats_view;
	}
}
