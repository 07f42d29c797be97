/*
 * Shows the log entries of the current table. onCreateView inflates the layout and starts a
 * background HTTP GET. The JSON reply's "logs" array is parsed into SeepLog items, sorted, and
 * drawn as one card each in logsContainer. The request reads the user id, access token and current
 * table id from the "SEEP" preferences when the task object is built, so the fragment must be
 * attached at that moment. logsSpinner is visible while the request runs and hidden once the reply
 * arrives, and the back button swaps this fragment for TableFragment.
 */
package biz.syleria.seep;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself; btnBack is the only view wired to this listener.
 */
public class LogFragment extends Fragment implements View.OnClickListener {

	/**
	 * Cleared and refilled on every drawLogs call, one child card per log entry.
	 */
	private LinearLayout logsContainer;
	private ProgressBar logsSpinner;
	private Button btnBack = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View logView = inflater.inflate(R.layout.log_fragment, container, false);

		this.logsSpinner = (ProgressBar) logView.findViewById(R.id.logsSpinner);
		this.logsContainer = (LinearLayout) logView
				.findViewById(R.id.logsContainer);
		// Starts hidden; logFetcher shows it just before the request begins.
		this.logsSpinner.setVisibility(View.GONE);
		this.btnBack = (Button) logView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// Must run after the findViewById calls, because logFetcher uses logsSpinner and its
		// callback later draws into logsContainer.
		logFetcher();
		return logView;

	}

	/**
	 * Runs on the main thread from onPostExecute and replaces every child of logsContainer. When
	 * arrangeLogs gives null or an empty list, a single "No logs" card is added instead, so the
	 * view is never left blank.
	 */
	private void drawLogs(JSONArray logJSONArray) {
		this.logsContainer.removeAllViews();
		this.logsSpinner.setVisibility(View.VISIBLE);
		List<SeepLog> logs = this.arrangeLogs(logJSONArray);
		// A null comes from the catch blocks of arrangeLogs, so one malformed entry shows the same
		// message as an empty array.
		if (logs == null || logs.size() == 0) {
			// no logs Found
			LinearLayout logValueContainer = new LinearLayout(getActivity());
			LinearLayout.LayoutParams logValueContainerLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			logValueContainerLayoutParams.setMargins(10, 10, 10, 5);
			logValueContainer.setOrientation(LinearLayout.VERTICAL);
			logValueContainer.setLayoutParams(logValueContainerLayoutParams);

			Drawable background = getResources().getDrawable(
					R.drawable.card_view);
			logValueContainer.setBackground(background);

			LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			valueLayoutParams.setMargins(0, 1, 0, 1);

			TextView logValue = new TextView(getActivity());
			logValue.setText("No logs for the current table!!");
			logValue.setTextAppearance(getActivity(),
					android.R.style.TextAppearance_DeviceDefault_Medium);
			logValueContainer.addView(logValue, valueLayoutParams);
			this.logsContainer.addView(logValueContainer);
		} else {
			// Cards keep the order set by SeepLogComparator in arrangeLogs.
			for (int i = 0; i < logs.size(); i++) {
				LinearLayout logValueContainer = new LinearLayout(getActivity());
				LinearLayout.LayoutParams logValueContainerLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				logValueContainerLayoutParams.setMargins(10, 10, 10, 5);
				logValueContainer.setOrientation(LinearLayout.VERTICAL);
				logValueContainer.setLayoutParams(logValueContainerLayoutParams);

				Drawable background = getResources().getDrawable(
						R.drawable.card_view);
				logValueContainer.setBackground(background);

				LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				valueLayoutParams.setMargins(0, 1, 0, 1);

				SeepLog logRecord = logs.get(i);
				TextView logValue = new TextView(getActivity());
				logValue.setText(logRecord.getValue());
				logValue.setTextAppearance(getActivity(),
						android.R.style.TextAppearance_DeviceDefault_Medium);
				logValueContainer.addView(logValue, valueLayoutParams);

				TextView logTime = new TextView(getActivity());
				// getCreateTime holds epoch milliseconds parsed as UTC; Date.toString prints them
				// in the device's default time zone.
				Date logDate = new Date(logRecord.getCreateTime());
				logTime.setText(logDate.toString());
				logTime.setTextAppearance(getActivity(),
						android.R.style.TextAppearance_DeviceDefault_Small);
				logValueContainer.addView(logTime, valueLayoutParams);

				this.logsContainer.addView(logValueContainer);
			}
		}
		this.logsSpinner.setVisibility(View.GONE);

	}

	/**
	 * Builds SeepLog items from "value" and "create_date" and sorts them with SeepLogComparator. Any
	 * missing field or unparseable date discards the whole list.
	 */
	private List<SeepLog> arrangeLogs(JSONArray table_logs) {
		try {
			List<SeepLog> table_logs_list = new ArrayList<SeepLog>();
			// The quoted 'T' and 'Z' are literal characters, so the trailing Z is matched as text
			// rather than read as a zone. That is why the UTC zone is set on the next line.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			for (int i = 0; i < table_logs.length(); i++) {
				JSONObject table_logs_item = table_logs.getJSONObject(i);
				// getString throws JSONException when the key is absent, and that exception is
				// caught below.
				String createdTime = table_logs_item.getString("create_date");
				SeepLog logRecord = new SeepLog(
						table_logs_item.getString("value"), dateFormat.parse(
								createdTime).getTime());
				table_logs_list.add(logRecord);
			}
			Comparator<SeepLog> c = new SeepLogComparator();
			// Sorting only happens after every entry has parsed, so the list is never partly
			// sorted.
			Collections.sort(table_logs_list, c);

			return table_logs_list;
		} catch (JSONException e) {
			// Returns null rather than the entries built so far; drawLogs treats that as having no
			// logs.
			return null;
		} catch (ParseException e) {
			return null;
		}

	}

	private void logFetcher() {
		// The table id, user id and access token are appended to this base as path segments.
		final String server = getResources().getString(R.string.server);

		AsyncTask<Void, Void, String> fetchLogCall = new AsyncTask<Void, Void, String>() {
			// Read when the task is created, while the fragment is attached.
			SharedPreferences prefs = getActivity()
					.getSharedPreferences("SEEP", Context.MODE_PRIVATE);
			// A missing preference stays null, and concatenation then writes the text "null" into
			// the URL.
			String userId = prefs.getString(
					getString(R.string.info_user_id), null);
			String accessToken = prefs.getString(
					getString(R.string.info_access_token), null);
			String table_id = prefs.getString(
					getString(R.string.info_current_table), null);

			// Returns the whole body with its line breaks dropped, because readLine strips
			// terminators and nothing is re-added. Returns null on any exception.
			protected String doInBackground(Void... params) {
				HttpEntity httpEntity = null;
				HttpResponse httpResponse = null;
				HttpGet httpGet = new HttpGet(server + "/rest/table/"
						+ table_id + "/" + userId + "/" + accessToken);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					httpResponse = httpClient.execute(httpGet);
					httpEntity = httpResponse.getEntity();

					InputStream in = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"), 8);
					StringBuilder logResponse = new StringBuilder();
					String line;

					while ((line = reader.readLine()) != null) {
						logResponse.append(line);
					}
					in.close();
					return logResponse.toString();
				} catch (Exception exception) {

					Log.e("EXCEPTION",
							"Exception in fetching current table logs:"
									+ exception.getMessage());
					return null;
				} finally {
					// Runs on both success and failure, so the client's connections are released
					// either way.
					httpClient.getConnectionManager().shutdown();
				}

			}

			protected void onPostExecute(String jsonString) {
				// Nothing to show once the user has left the view.
				if (!isAdded()) return;
				// Hidden here as well, because the failure path never reaches drawLogs.
				logsSpinner.setVisibility(View.GONE);
				try {
					// A null body, invalid JSON or a missing "logs" key all throw here and end in
					// the same toast.
					JSONObject jsonResponse = new JSONObject(jsonString);
					JSONArray logs = jsonResponse.getJSONArray("logs");
					drawLogs(logs);
				} catch (Exception exception) {
					Toast.makeText(getActivity(), "Invalid connection or data",
							Toast.LENGTH_SHORT).show();
					Log.e("JSON", "Exception in reading current table logs:"
							+ exception.getMessage());
				}
			}
		};
		// Shown before execute so it covers the whole request; onPostExecute hides it.
		this.logsSpinner.setVisibility(View.VISIBLE);
		fetchLogCall.execute();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnBack) {
			// handle btnBack action
			TableFragment tableFragment = new TableFragment();
			FragmentTransaction tableFragmentTransaction = getFragmentManager()
					.beginTransaction();
			tableFragmentTransaction.replace(R.id.container, tableFragment);
			tableFragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// Adding the transaction to the back stack lets the system back key return to this log
			// view.
			tableFragmentTransaction.addToBackStack(null);
			tableFragmentTransaction.commit();
		}

	}

}
