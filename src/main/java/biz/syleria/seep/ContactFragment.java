package biz.syleria.seep;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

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
import org.json.JSONObject;

/* this class contains method(s) and their definition(s) to let the user 
 * to communicate with the application provider in terms of feedback,
 * also can be used to visit company's site, facebook page and google+
 * page 
 */
public class ContactFragment extends Fragment implements View.OnClickListener {

	// declarations of layout UI elements
	private EditText txtComment;
	private ImageView siteVisit;
	private ImageButton fbVisit;
	private ImageButton gpVisit;
	private Button btnSubmit;

	// mandatory empty constructor
	public ContactFragment() {
	}

	// for inflating UI elements, attaching them to their values,
	// setting listeners, etc.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		View rootView = inflater.inflate(R.layout.contact_fragment, container, false);

		txtComment = (EditText) rootView.findViewById(R.id.txtComment);
		btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		siteVisit = (ImageView) rootView.findViewById(R.id.siteVisit);
		siteVisit.setOnClickListener(this);

		fbVisit = (ImageButton) rootView.findViewById(R.id.fbVisit);
		fbVisit.setOnClickListener(this);

		gpVisit = (ImageButton) rootView.findViewById(R.id.gpVisit);
		gpVisit.setOnClickListener(this);
		return rootView;
	}

	// for handling on-resume scenario
	@Override
	public void onResume() {
		super.onResume();
	}

	// for single touch events
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// site visit
		case R.id.siteVisit:
			siteVisit();
			break;

		// G+ visit
		case R.id.gpVisit:
			gpVisit();
			break;

		// Facebook visit
		case R.id.fbVisit:
			fbVisit();
			break;

		// comment submission
		case R.id.btnSubmit:
			submitComment();
			break;
		}
	}

	// this method validates typed comment and posts it to our system
	private void submitComment() {
		// Whitespace-only text counts as empty and gets a toast; anything else is posted
		// untrimmed.
		String comment = txtComment.getText().toString();

		// if valid data
		if (comment != null && !comment.trim().equals("")) {
			postComment(comment);
		}

		else {
			Toast.makeText(getActivity(), "Invalid data to post", Toast.LENGTH_SHORT).show();
		}
	}

	// for sending feedback/comment to application provider
	private void postComment(final String commentValue) {
		String apiServer = getResources().getString(R.string.server);
		AsyncTask<Void, Void, String> postCommentCall = new AsyncTask<Void, Void, String>() {
			// Read when the task is created on the UI thread, while the fragment is attached.
			SharedPreferences sharedPref = getActivity().getSharedPreferences("SEEP", Context.MODE_PRIVATE);
			// The "anonymous" defaults let feedback go out with no stored login, and the
			// server then gets that literal for both fields.
			String userId = sharedPref.getString(getString(R.string.info_user_id), "anonymous");
			String accessToken = sharedPref.getString(getString(R.string.info_access_token), "anonymous");

			protected String doInBackground(Void... urls) {
				HttpPost postFeedback = new HttpPost(apiServer + "/rest/feedback");

				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
					// add comment and user access info
					nameValuePairs.add(new BasicNameValuePair("comment", commentValue));
					nameValuePairs.add(new BasicNameValuePair("user_id", userId));
					nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
					// The three fields are sent form-encoded in the POST body.
					postFeedback.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					// place of actual POST
					HttpResponse resCall = httpClient.execute(postFeedback);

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
					// A null result makes the parse in onPostExecute fail, which shows the
					// connection toast.
					Log.e("EXCEPTION", "Exception in posting comment:" + ex.getMessage());
					return null;
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}

			@Override
			protected void onPostExecute(String data) {
				// Nothing is shown once the user has left the screen.
				if (!isAdded()) return;
				try {
					org.json.JSONObject response = new JSONObject(data);
					// A missing "result" key throws and gives the connection toast. Only an exact
					// "success" clears the box, so any other value leaves the text in place to
					// send again.
					String result = response.getString("result");

					if (result.equals("success")) {
						Toast.makeText(getActivity(), "Thank you, for your valuable feedback.", Toast.LENGTH_SHORT)
						.show();
						txtComment.setText("");
					}

					else {
						Toast.makeText(getActivity(), "Server error", Toast.LENGTH_SHORT).show();
					}

				}

				catch (Exception ex) {
					Log.e("JSON", "Exception in posting comment:" + ex.getMessage());
					Toast.makeText(getActivity(), "Invalid connection or data", Toast.LENGTH_SHORT).show();
				}
			}
		};

		postCommentCall.execute();
	}

	// method to visit FB page
	private void fbVisit() {
		String fbUrl = "https://www.facebook.com/examplecompany";
		internetVisit(fbUrl);
	}

	// method to visit G+ page
	private void gpVisit() {
		String gpUrl = "https://plus.google.com/u/0/+ExampleCompany/posts";
		internetVisit(gpUrl);
	}

	// method to visit our own site
	public void siteVisit() {
		String ourUrl = "http://www.company.example";
		internetVisit(ourUrl);
	}

	// private helper method for visiting FB, G+ or site
	private void internetVisit(String urlLink) {
		// ACTION_VIEW with the parsed URL lets the system choose a browser or app to open it.
		Intent visitIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlLink));
		startActivity(visitIntent);
	}
}
