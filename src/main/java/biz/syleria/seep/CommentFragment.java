package biz.syleria.seep;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/* this class contains method(s) and their definition(s) to let the user 
 * view / add comments from the table
 * 
 */
public class CommentFragment extends Fragment implements View.OnClickListener {

	// layout UI elements
	private ProgressBar commentsSpinner;
	private LinearLayout commentsContainer;
	private Button btnBack;
	private Button btnPost;
	private EditText txtComment;

	public CommentFragment() {
	}

	// to attach UI elements to their corresponding values, and so forth
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself;
		// attaching it here would give it a parent too early.
		View rootView = inflater.inflate(R.layout.comment_fragment, container, false);

		// comments UI elements
		commentsSpinner = (ProgressBar) rootView.findViewById(R.id.commentsSpinner);
		commentsContainer = ((LinearLayout) rootView.findViewById(R.id.commentsContainer));

		btnBack = (Button) rootView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnPost = (Button) rootView.findViewById(R.id.btnPost);
		btnPost.setOnClickListener(this);

		txtComment = (EditText) rootView.findViewById(R.id.txtComment);

		// hide progress bar; the fetcher shows it while loading comments
		commentsSpinner.setVisibility(View.GONE);
		// The fetch runs on every view creation, so coming back to this page through the back
		// stack loads the comments again.
		commentsFetcher();

		return rootView;
	}

	@Override
	// short press
	public void onClick(View view) {

		// back button
		if (view.getId() == R.id.btnBack) {

			// A new table page is made each time, and nothing is handed to it.
			TableFragment dFragment = new TableFragment();

			// substituting with table page
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.container, dFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// Kept on the back stack so the system back key returns here, which then fetches
			// again.
			ft.addToBackStack(null);
			ft.commit();
		}

		// post button
		else if (view.getId() == R.id.btnPost) {
			String commentStr = txtComment.getText().toString();

			// Whitespace-only input sends nothing and shows no message; other text is sent
			// untrimmed.
			if (commentStr != null && !commentStr.trim().equals("")) {
				postComment(commentStr);
			}
		}
	}

	// to show comments
	@SuppressLint("NewApi")
	private void drawComments(org.json.JSONArray response) {

		// remove already loaded comments in view-port, if any.
		commentsContainer.removeAllViews();

		// start loading comment spinner
		commentsSpinner.setVisibility(View.VISIBLE);

		// Null means parsing failed. It takes the same path as an empty array, so one malformed
		// entry shows the "no comments" card rather than an error.
		List<SeepComment> comments = arrangeComments(response);

		// nothing to load
		if (comments == null || comments.size() == 0) {

			LinearLayout outerContainer = new LinearLayout(getActivity());
			LinearLayout.LayoutParams outerLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			        LayoutParams.WRAP_CONTENT);

			// outer container
			outerLayout.setMargins(5, 10, 5, 0);
			outerContainer.setOrientation(LinearLayout.VERTICAL);
			outerContainer.setLayoutParams(outerLayout);

			Drawable bgCardView = getResources().getDrawable(R.drawable.card_view);
			// setBackground exists only from API level 16, which is why this method suppresses the
			// NewApi lint check.
			outerContainer.setBackground(bgCardView);

			LinearLayout.LayoutParams commentLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			        LayoutParams.WRAP_CONTENT);
			commentLayout.setMargins(0, 1, 0, 1);

			TextView commentText = new TextView(getActivity());
			commentText.setText("No one have commented yet!!");
			commentText.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
			outerContainer.addView(commentText, commentLayout);

			commentsContainer.addView(outerContainer);
		}

		// comment(s) exists
		else {
			// Cards are added in list order, so what the user sees follows the comparator used in
			// arrangeComments.
			for (int index = 0; index < comments.size(); ++index) {

				// outer container
				LinearLayout outerContainer = new LinearLayout(getActivity());
				LinearLayout.LayoutParams outerContlayout = new LinearLayout.LayoutParams(
				        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				// outer container
				outerContlayout.setMargins(5, 10, 5, 0);
				outerContainer.setOrientation(LinearLayout.VERTICAL);
				outerContainer.setLayoutParams(outerContlayout);

				// outer container, settings settings card view curve
				Drawable bgCardView = getResources().getDrawable(R.drawable.card_view);
				outerContainer.setBackground(bgCardView);

				// inner container for comment owner contents
				LinearLayout ownerContainer = new LinearLayout(getActivity());
				LinearLayout.LayoutParams ownerContlayout = new LinearLayout.LayoutParams(
				        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				// inner container for comment owner
				ownerContlayout.setMargins(0, 0, 0, 0);
				ownerContainer.setOrientation(LinearLayout.HORIZONTAL);
				ownerContainer.setLayoutParams(ownerContlayout);

				// inner container for comment owner text contents
				LinearLayout ownerTextContainer = new LinearLayout(getActivity());
				LinearLayout.LayoutParams ownerTextContlayout = new LinearLayout.LayoutParams(
				        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				// inner container for comment owner text
				ownerTextContlayout.setMargins(0, 0, 0, 0);
				// Sizes, margins and weights here are raw pixels and shares of space, not
				// density-independent units.
				ownerTextContlayout.weight = 2.0f;
				ownerTextContainer.setOrientation(LinearLayout.VERTICAL);

				// retrieve comment
				SeepComment comment = comments.get(index);

				// common layout for elements within comment container
				LinearLayout.LayoutParams commentLayout = new LinearLayout.LayoutParams(
				        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				commentLayout.setMargins(0, 1, 0, 1);

				// comment owners name
				TextView commentOwnerName = new TextView(getActivity());
				commentOwnerName.setText(comment.getOwnerName());
				commentOwnerName.setTextAppearance(getActivity(),
				        android.R.style.TextAppearance_DeviceDefault_Medium);
				ownerTextContainer.addView(commentOwnerName, commentLayout);

				// comment time
				TextView commentDateTime = new TextView(getActivity());
				// The stored date is epoch milliseconds from arrangeComments; Date.toString prints
				// it in the device's default time zone.
				Date commentTime = new Date(comment.getCommentDate());
				commentDateTime.setText("(" + commentTime.toString() + ")");
				commentDateTime.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
				ownerTextContainer.addView(commentDateTime, commentLayout);

				// comment owner pictures
				ImageView commentPic = new ImageView(getActivity());
				PopulateImage friendImageTask = new PopulateImage(commentPic);
				friendImageTask.execute(comment.getOwnerPic());

				// common layout for elements within comment container
				LinearLayout.LayoutParams picLayout = new LinearLayout.LayoutParams(0, 100);
				picLayout.setMargins(1, 0, 1, 0);
				// The picture has width 0 and weight 1 against the text's weight 2, so it gets one
				// third of the row space left after the text's own width. For example, 300 px left
				// gives the picture 100 px and the text 200 px more.
				picLayout.weight = 1.0f;

				ownerContainer.addView(commentPic, picLayout);
				ownerContainer.addView(ownerTextContainer, ownerTextContlayout);
				outerContainer.addView(ownerContainer);

				// content
				TextView commentTxt = new TextView(getActivity());
				commentTxt.setText(comment.getValue());
				commentTxt.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
				outerContainer.addView(commentTxt, commentLayout);

				commentsContainer.addView(outerContainer);
			}
		}

		commentsSpinner.setVisibility(View.GONE);

		return;
	}

	// this helper method will parse the comments and sort them with SeepCommentComparator
	private List<SeepComment> arrangeComments(org.json.JSONArray response) {
		List<SeepComment> commentsList = null;

		try {
			commentsList = new ArrayList<SeepComment>();
			// The T and Z are literals, so each date must match this layout exactly, milliseconds
			// included. The server writes UTC, so the text is read in UTC.
			java.text.SimpleDateFormat timestampRead = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			timestampRead.setTimeZone(TimeZone.getTimeZone("UTC"));

			// encapsulate each post within SeepComment object
			for (int index = 0; index < response.length(); ++index) {
				org.json.JSONObject comment = response.getJSONObject(index);

				// extracting attributes from JSON response
				String commentDateStr = comment.getString("comment_date");
				// Each entry needs "value", "comment_date" and an "owner" object with "name" and
				// "pic". A missing key throws, and the whole list is dropped rather than returned
				// in part.
				SeepComment seepComment = new SeepComment(comment.getString("value"),
				        timestampRead.parse(commentDateStr).getTime(), comment.getJSONObject("owner").getString("name"), comment
				                .getJSONObject("owner").getString("pic"));
				commentsList.add(seepComment);
			}

			// install comparator to sort comments
			Comparator<SeepComment> comparator = new SeepCommentComparator();
			Collections.sort(commentsList, comparator);

		}

		catch (ParseException | JSONException pex) {
			// Null, not an empty list, so callers must check for both, as drawComments does.
			return null;
		}

		return commentsList;
	}

	// this will fetch comments from server
	private void commentsFetcher() {
		String server = getResources().getString(R.string.server);
		AsyncTask<Void, Void, String> fetchCommentsCall = new AsyncTask<Void, Void, String>() {
			// Read when the task is created, while the fragment is attached.
			SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
			String userId = sharedPref.getString(getString(R.string.info_user_id), null);
			String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);
			String tableId = sharedPref.getString(getString(R.string.info_current_table), null);

			protected String doInBackground(Void... urls) {
				HttpGet request;
				HttpResponse resCall;

				// build URI
				// Path segments go in the order table, user, token, without URL encoding. A
				// missing preference becomes the text "null" in the path.
				request = new HttpGet(server + "/rest/comments/" + tableId + "/" + userId + "/"
				        + accessToken);

				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					resCall = httpClient.execute(request);

					// read data
					HttpEntity entity = resCall.getEntity();
					InputStream resData = entity.getContent();
					// The body is read as UTF-8. readLine drops line breaks, so a multi-line
					// body is joined without separators, which the JSON parse tolerates.
					BufferedReader reader = new BufferedReader(new InputStreamReader(resData, "UTF-8"), 8);

					// for collecting response data
					StringBuilder stringBuilder = new StringBuilder();
					String readLineStr = null;

					while ((readLineStr = reader.readLine()) != null) {
						stringBuilder.append(readLineStr);
					}
					resData.close();
					return stringBuilder.toString();
				}

				// something wrong, we could be in offline
				catch (Exception ex) {
					Log.e("EXCEPTION", "Exception in fetching current table comments:" + ex.getMessage());
					// A null result makes the parse in onPostExecute fail, so the user gets the
					// toast.
					return null;
				}

				finally {
					httpClient.getConnectionManager().shutdown();
				}
			}

			@Override
			protected void onPostExecute(String data) {
				// Nothing to show once the user has left the page.
				if (!isAdded()) return;
				// Hidden on success and failure alike; drawComments shows and hides it again on
				// its own.
				commentsSpinner.setVisibility(View.GONE);

				try {

					// get JSONArray object
					org.json.JSONArray response = new org.json.JSONArray(data);
					drawComments(response);
				}

				catch (Exception ex) {
					Toast.makeText(getActivity(), "Invalid connection or data", Toast.LENGTH_SHORT).show();
					Log.e("JSON", "Exception in reading current table comments:" + ex.getMessage());
				}
			}
		};

		// start loading comment spinner
		commentsSpinner.setVisibility(View.VISIBLE);
		fetchCommentsCall.execute();
	}

	// this will post comments to server
	private void postComment(final String comment) {
		String server = getResources().getString(R.string.server);
		AsyncTask<Void, Void, String> postCommentCall = new AsyncTask<Void, Void, String>() {
			// retrieve user access info when the task is created, while the fragment is attached
			SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
			String userId = sharedPref.getString(getString(R.string.info_user_id), null);
			String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);
			String tableId = sharedPref.getString(getString(R.string.info_current_table), null);

			protected String doInBackground(Void... urls) {
				HttpPost request;
				HttpResponse resCall;

				// Unlike the fetch, the user, token, comment and table go in a form-encoded body,
				// not the URL.
				request = new HttpPost(server + "/rest/comment");

				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {

					// adding attributes
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
					nameValuePairs.add(new BasicNameValuePair("user_id", userId));
					nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
					nameValuePairs.add(new BasicNameValuePair("comment", comment));
					nameValuePairs.add(new BasicNameValuePair("table_id", tableId));
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					resCall = httpClient.execute(request);

					// read data
					HttpEntity entity = resCall.getEntity();
					InputStream resData = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(resData, "UTF-8"), 8);

					// for collecting response data
					StringBuilder stringBuilder = new StringBuilder();
					String readLineStr = null;

					while ((readLineStr = reader.readLine()) != null) {
						stringBuilder.append(readLineStr);
					}
					resData.close();
					return stringBuilder.toString();
				}

				// something wrong, we could be in offline
				catch (Exception ex) {
					Log.e("EXCEPTION", "Exception in posting comment:" + ex.getMessage());
					return null;
				}

				finally {
					httpClient.getConnectionManager().shutdown();
				}
			}

			@Override
			protected void onPostExecute(String data) {
				// Nothing to show once the user has left the page.
				if (!isAdded()) return;
				commentsSpinner.setVisibility(View.GONE);

				// Any JSON object counts as success, and its fields are not read. The box is
				// cleared and the list reloaded only after this parse succeeds, so a failed post
				// keeps the typed text.
				try {

					// check that the response is a JSON object
					org.json.JSONObject response = new org.json.JSONObject(data);

					// empty the previous content
					txtComment.setText("");

					// refresh comment wall
					commentsFetcher();
				}

				catch (Exception ex) {
					Toast.makeText(getActivity(), "Invalid connection or data", Toast.LENGTH_SHORT).show();
					Log.e("JSON", "Exception in reading posted comment result:" + ex.getMessage());
				}
			}
		};

		commentsSpinner.setVisibility(View.VISIBLE);
		postCommentCall.execute();
	}
}
