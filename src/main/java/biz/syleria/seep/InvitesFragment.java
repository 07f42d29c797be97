/*
 * Shows the user's pending invitations as cards, sends an invitation to a friend's email, and
 * accepts or rejects each invitation against a REST server. Server data goes through fetchInvites
 * into the local InviteDatabaseHandler. drawInvites is always fed from database.getAllInvites(),
 * never from the JSON directly. onResume chooses between a network refresh and the cached rows
 * using a 30-minute expiry stored in the "SEEP" shared preferences, and a downward swipe at the
 * top of the scroll view forces a refresh. Each network call runs on its own AsyncTask, reading
 * the user id and access token from the same preferences, and each callback that uses the database
 * reopens it because onPause closes it.
 */
package biz.syleria.seep;

import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import biz.syleria.seep.database.Invite;
import biz.syleria.seep.database.InviteDatabaseHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both listeners itself, so one onClick serves the send button and every Accept/Reject
 * button built in drawInvites, and onTouch watches the scroll view for the pull-down gesture.
 */
public class InvitesFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private ProgressBar invitesSpinner;
    private LinearLayout invitesContainer;
    private EditText txtFriendsEmail;
    private Button btnSendInvite;
    /**
     * Created in onCreateView, opened in onResume and closed in onPause. The task callbacks reopen
     * it and close it again only when the fragment is not resumed.
     */
    private InviteDatabaseHandler database;
    private ScrollView invitesScrollView;

    /*Handling ScrollView Swipe Refresh*/
    private long lastUpdateTime = 0;
    /**
     * scrollStart is the Y of the press that may begin a pull, and scrollEnd the Y at release.
     * onTouch compares them, while lastUpdateTime holds the event time of the last refresh the
     * gesture triggered.
     */
    private float scrollEnd = 0;
    private float scrollStart = 0;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.invites_fragment, container, false);

        invitesSpinner = (ProgressBar) view.findViewById(R.id.invitesSpinner);
        invitesContainer = (LinearLayout) view.findViewById(R.id.invitesContainer);
        txtFriendsEmail = (EditText) view.findViewById(R.id.txtFriendsEmail);
        btnSendInvite = (Button) view.findViewById(R.id.btnSendInvite);
        btnSendInvite.setOnClickListener(this);
        // Only constructed here; it is opened in onResume, which runs after onCreateView, or in a
        // task callback.
        database = new InviteDatabaseHandler(getActivity());
        invitesScrollView = (ScrollView) view.findViewById(R.id.invitesScrollView);
        // Routes touches on the list to onTouch for pull-to-refresh; onTouch returns false, so
        // normal scrolling still happens.
        invitesScrollView.setOnTouchListener(this);
        /*Fetch Invites*/
        fetchInvites();

        // The fetch started above only queues a request, so the view returned here shows its cards
        // once the callback calls drawInvites.
        return view;
    }

    /**
     * Dispatches by view id. The send button carries R.id.btnSendInvite, while the Accept/Reject
     * buttons made in drawInvites get no id and so land in the default branch.
     */
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.btnSendInvite:
                String email = txtFriendsEmail.getText().toString();
                // Only the empty string is refused; text of just spaces passes and is sent
                // unchanged.
                if ((email != null) && !(email.equals(""))) {
                    sendInvite(email);
                } else {
                    Toast.makeText(getActivity(), "Please enter your friend's email.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:

                // The tag is the invite token set in drawInvites. If the local row with that token
                // is gone, for example after a refresh replaced the table, the click does nothing.
                Button btnRes = (Button) v;
                String token = v.getTag().toString();
                Invite invite = database.getInviteByToken(token);
                if (invite != null) {
                    // The action is chosen from the button label, so these strings must match the
                    // labels set in drawInvites. "invite" or "uninvite" becomes a path segment of
                    // the request URL in respondInvite.
                    if ((btnRes.getText().toString()).equals("Accept")) {
                        /*Invite accepted*/
                        respondInvite(invite, "invite");

                    } else if ((btnRes.getText().toString()).equals("Reject")) {
                        /*Invite Rejected*/
                        respondInvite(invite, "uninvite");
                    }
                }
                break;
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // The database is closed while paused and reopened in onResume. Task callbacks that run in
        // between reopen it and close it again.
        database.close();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reopened before the cached rows are read below or a fetch callback uses the database.
        database.open();

        /*Check for expiry time and pull data from correct source*/
        Date currentDate = new Date();
        long currentTime = currentDate.getTime();
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "SEEP", Context.MODE_PRIVATE);
        // A missing key defaults to the current time, which counts as expired, so a first run
        // fetches here as well as in onCreateView. Example: expiry 10:30 and resume at 10:20 draws
        // the cached rows; resume at 10:31 stores 11:01 and fetches.
        long expiry = sharedPref.getLong(getString(R.string.info_invites_expired), currentTime);
        if(expiry <= currentTime) {
            /*The data is expired. So fetch from server */
            /*Also have to set new expiry time for checking when the data is updated from server*/
            SharedPreferences.Editor editor = sharedPref.edit();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            cal.add(Calendar.MINUTE, 30);
            // The new expiry is written before the request runs, so a failed fetch still keeps
            // resumes on the cached rows for 30 minutes. The swipe refresh and onCreateView call
            // fetchInvites without touching this value.
            editor.putLong(getString(R.string.info_invites_expired), cal.getTime().getTime());
            // commit writes synchronously, so the expiry is stored before the fetch starts.
            editor.commit();
            fetchInvites();
        }else {
            List<Invite> invites = database.getAllInvites();
            drawInvites(invites);
        }
    }

    /**
     * Clears the container and rebuilds it: one card per invite, or a single "No invitation" card
     * for an empty list. It uses getActivity() and getResources(), so the task callbacks call it
     * only when isAdded() is true.
     */
    private void drawInvites(List<Invite> invites){

        invitesContainer.removeAllViews();

        /*Handling case where there are NO invites for me! */
        invitesSpinner.setVisibility(View.VISIBLE);

        int invitesCount = invites.size();
        // An empty list gives one vertical card holding only a message and no buttons, so
        // onClick's default branch is never reached from it.
        if(invitesCount == 0){
            /*Container for the li*/
            LinearLayout ll = new LinearLayout(getActivity());
            LinearLayout.LayoutParams llayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llayout.setMargins(10, 10, 10, 10);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setLayoutParams(llayout);
            Drawable dr = getResources().getDrawable(R.drawable.card_view);
            ll.setBackground(dr);

            // Layout for text (Info about no invites)
            LinearLayout.LayoutParams textA = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textA.setMargins(0, 1, 0, 1);

            //Name
            TextView usernameName = new TextView(getActivity());
            usernameName.setText("No invitation for you!!");
            usernameName.setTextAppearance(getActivity(),android.R.style.TextAppearance_DeviceDefault_Medium);

            //Add text to the List item
            ll.addView(usernameName, textA);

            invitesContainer.addView(ll);

        } else {
            /*There are some invites for me. So draw them*/
            for (int i = 0; i < invitesCount; i++) {

                /*Container for li*/
                LinearLayout ll = new LinearLayout(getActivity());
                LinearLayout.LayoutParams llayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llayout.setMargins(10, 10, 10, 10);
                // Each card is a horizontal row: the image column with weight 1 and the text
                // column with weight 2 share its width.
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(llayout);
                Drawable dr = getResources().getDrawable(R.drawable.card_view);
                ll.setBackground(dr);


                //Create LinearLayout for textual content
                LinearLayout textll = new LinearLayout(getActivity());
                LinearLayout.LayoutParams textlayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textlayout.setMargins(0, 0, 0, 0);
                // Weight 2 against the image's weight 1 decides how the row splits its space
                // between text and picture.
                textlayout.weight = 2;
                textll.setOrientation(LinearLayout.VERTICAL);
                Invite invite = invites.get(i);

                //LinearLayout Layout for text
                LinearLayout.LayoutParams textA = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textA.setMargins(0, 1, 0, 1);

                //Name
                TextView usernameName = new TextView(getActivity());
                usernameName.setText(invite.getName());
                usernameName.setTextAppearance(getActivity(),android.R.style.TextAppearance_DeviceDefault_Medium);
                textll.addView(usernameName, textA);

                //Email
                TextView userEmail = new TextView(getActivity());
                userEmail.setText("(" + invite.getEmail() + ")");
                userEmail.setTextAppearance(getActivity(),android.R.style.TextAppearance_DeviceDefault_Small);
                textll.addView(userEmail, textA);

                //Create LinearLayout for Button Container Layout for buttons;
                LinearLayout btnContainer = new LinearLayout(getActivity());
                LinearLayout.LayoutParams btnContainerLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                //Accept Button
                Button btnAccept = new Button(getActivity());
                btnAccept.setText("Accept");
                btnAccept.setBackgroundColor(getResources().getColor(R.color.purple_dark));
                // Both buttons carry the same token, so onClick tells them apart only by their
                // label.
                btnAccept.setTag(invite.getToken());
                btnAccept.setOnClickListener(this);
                btnAccept.setTextAppearance(getActivity(),android.R.style.TextAppearance_DeviceDefault_Medium);
                btnAccept.setTextColor(getResources().getColor(R.color.white));
                // Zero width with weight 1 on both buttons splits the button row into two equal
                // halves.
                LinearLayout.LayoutParams btnLayoutAccept = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
                btnLayoutAccept.weight = 1;
                btnLayoutAccept.setMargins(1,1,1,0);
                btnContainer.addView(btnAccept, btnLayoutAccept);

                //Add Reject Button to Container button
                Button btnReject = new Button(getActivity());
                btnReject.setText("Reject");
                btnReject.setBackgroundColor(getResources().getColor(R.color.danger));
                btnReject.setTag(invite.getToken());
                btnReject.setOnClickListener(this);
                btnReject.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
                btnReject.setTextColor(getResources().getColor(R.color.white));
                LinearLayout.LayoutParams btnLayoutReject = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                btnLayoutReject.weight = 1;
                btnLayoutReject.setMargins(1,1,1,0);
                btnContainer.addView(btnReject, btnLayoutReject);
                // The button row sits under the name and email inside the text column, not beside
                // them.
                textll.addView(btnContainer, btnContainerLayout);

                //Image view
                ImageView imageView = new ImageView(getActivity());
                // The ImageView is handed to a PopulateImage task, run with the pic value stored
                // for the invite, so the card is added before its image is set.
                PopulateImage friendImageTask = new PopulateImage(imageView);
                friendImageTask.execute(invite.getPic());

                //Layout Params for Imageview
                LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(0, 200);
                imgLayout.setMargins(1, 0, 1, 0);
                imgLayout.weight = 1;

                //Add the imageview and textView to the List View
                ll.addView(imageView, imgLayout);

                //Add text to the List item
                ll.addView(textll, textlayout);

                invitesContainer.addView(ll);

            }
        }
        // The rebuild runs entirely on the UI thread, so the spinner is hidden again before the
        // frame is drawn.
        invitesSpinner.setVisibility(View.GONE);
    }

    /**
     * POSTs the email, user_id and access_token as a UTF-8 form to apiServer + "/rest/invite" and
     * shows the server's "message". The local database and the invite list are not changed.
     */
    private void sendInvite(String email){

        // Copied into a final local so the anonymous task can read it.
        final String invitedEmail = email;
        String apiServer = getResources().getString(R.string.server);

        AsyncTask<Void, Void, String> sendInviteCall = new AsyncTask<Void, Void, String>() {
            // Read when the task is created, while the fragment is attached.
            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                    "SEEP", Context.MODE_PRIVATE);
            // getString returns null when the key is absent, and that null is then posted as the
            // field value.
            String userId = sharedPref.getString(getString(R.string.info_user_id), null);
            String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);

            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                HttpPost postInvite = new HttpPost(apiServer + "/rest/invite");
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    //Adding Data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("email", invitedEmail));
                    nameValuePairs.add(new BasicNameValuePair("user_id", userId));
                    nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
                    postInvite.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // A new DefaultHttpClient is made for each call and shut down in finally, so
                    // no connections are shared between requests.
                    HttpResponse response = httpClient.execute(postInvite);
                    HttpEntity entity = response.getEntity();
                    InputStream in = entity.getContent();
                    // The body is decoded as UTF-8 and its lines are concatenated without
                    // separators. That is harmless for JSON, whose structure ignores line breaks.
                    BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"),8);

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    in.close();
                    result = sb.toString();

                } catch (Exception e) {
                    Log.e("EXCEPTION","Exception in sending invite:"+e.getMessage());
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String data) {
                // Nothing to show once the user has left the screen.
                if (!isAdded()) return;
                try {
                    // The body must be a JSON object with a "message" field; otherwise the catch
                    // branch runs.
                    JSONObject json = new JSONObject(data);
                    Toast.makeText(getActivity(), " "+json.getString("message"), Toast.LENGTH_SHORT).show();
                    // The field is cleared only after a message was read, so after a failure the
                    // typed email stays for another try.
                    txtFriendsEmail.setText("");
                } catch (Exception e) {
                    Log.e("JSON", "Exception in sending invite:" + e.getMessage());
                    Toast.makeText(getActivity(), "Invalid connection or data", Toast.LENGTH_SHORT).show();
                }
            }
        };
        sendInviteCall.execute();
    }

    /**
     * Sends GET apiServer + "/rest/" + response + "/" + token + "/" + userId + "/" + accessToken.
     * For example, response "invite", token "abc", user "7" and access token "t" give
     * ".../rest/invite/abc/7/t". Each value is inserted unencoded as its own path segment.
     */
    private void respondInvite(Invite invite, String response){

        // Final copies so the anonymous task can capture them for the URL and for the delete in
        // onPostExecute.
        final Invite resInvite = invite;
        final String resResponse = response;
        String apiServer = getResources().getString(R.string.server);

        AsyncTask<Void, Void, String> respondInviteCall = new AsyncTask<Void, Void, String>() {
            // Read when the task is created, while the fragment is attached.
            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                    "SEEP", Context.MODE_PRIVATE);
            String userId = sharedPref.getString(getString(R.string.info_user_id), null);
            String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);
            // The preference key is resolved now, because getString needs the fragment's resources
            // and the callback may run after it is detached.
            String fetchFriends = getString(R.string.info_fetch_friends);

            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                // Both accept and reject go through this one URL pattern, differing only in the
                // segment after "/rest/".
                HttpGet inviteRes = new HttpGet(apiServer +
                        "/rest/"+resResponse+"/"+resInvite.getToken()+"/"+userId+"/"+accessToken);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpResponse response = httpClient.execute(inviteRes);
                    HttpEntity entity = response.getEntity();
                    InputStream in = entity.getContent();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"),8);

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    in.close();
                    result = sb.toString();
                }catch(Exception e){
                    Log.e("EXCEPTION","Exception in responding to invite:"+e.getMessage());
                }finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return result;
            }

            // The spinner is hidden first, so it clears whether the response succeeds, reports
            // failure or cannot be parsed.
            protected void onPostExecute(String data){
                //Set Activity
                invitesSpinner.setVisibility(View.GONE);
                // Reopened because onPause may have closed the database while the request was
                // running; toasts and drawing only while the fragment is attached.
                database.open();
                try {
                    JSONObject json = new JSONObject(data);
                    if (isAdded()) Toast.makeText(getActivity(), " "+json.getString("message"), Toast.LENGTH_SHORT).show();
                    // The local row is deleted only when "result" equals "success". Other results
                    // show the message and leave the card as it was. A missing "result" throws
                    // after the message toast and leads to the catch toast.
                    if((json.getString("result")).equals("success")){
                        /*Delete the invite of accept or reject ocurred*/
                        database.deleteInvite(resInvite);
                        /*Request permission to update friend list after accepting*/
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // The flag is set after a successful reject as well as an accept, because
                        // both responses take this branch.
                        editor.putBoolean(fetchFriends, true);
                        editor.commit();

                        // The list is redrawn from the remaining database rows instead of removing
                        // the single card.
                        List<Invite> invites = database.getAllInvites();
                        if (isAdded()) drawInvites(invites);

                    }

                } catch (Exception e) {
                    if (isAdded()) Toast.makeText(getActivity(), "Invalid connection or data", Toast.LENGTH_SHORT).show();
                    Log.e("JSON", "Exception in responding to invite:"+e.getMessage());
                } finally {
                    // Closes the database only when onResume will not follow the onPause that
                    // closed it, so a resumed fragment keeps it open.
                    if (!isResumed()) database.close();
                }

            }
        };
        //Set Activity
        invitesSpinner.setVisibility(View.VISIBLE);
        // The spinner shown before this call is hidden in onPostExecute.
        respondInviteCall.execute();
    }

    /**
     * Sends GET apiServer + "/rest/invites/" + userId + "/" + accessToken and expects a JSON array
     * of objects, each holding "invite_token" and an "owner" object with "name", "email" and
     * "pic". On success the local table is replaced with these rows and redrawn.
     */
    private void fetchInvites(){

        String apiServer = getResources().getString(R.string.server);

        AsyncTask<Void, Void, String> invitesFetchCall = new AsyncTask<Void, Void, String>() {
            // Read when the task is created, while the fragment is attached.
            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                    "SEEP", Context.MODE_PRIVATE);
            String userId = sharedPref.getString(getString(R.string.info_user_id), null);
            String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);

            protected String doInBackground(Void... params) {
                String result = null;
                HttpGet getInvites = new HttpGet(apiServer+"/rest/invites/" + userId + "/" + accessToken);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpResponse response = httpClient.execute(getInvites);
                    HttpEntity entity = response.getEntity();
                    InputStream in = entity.getContent();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"),8);

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    in.close();
                    result = sb.toString();

                } catch (Exception e) {
                    Log.e("EXCEPTION","Exception in fetching invites:"+e.getMessage());
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return result;
            }

            protected void onPostExecute(String data) {
                // Reopened because onPause may have closed the database while the request was
                // running; toasts and drawing only while the fragment is attached.
                database.open();
                try {
                    // The body is parsed before anything is deleted, so a null or malformed body
                    // leaves the cached rows and the current cards unchanged.
                    JSONArray json = new JSONArray(data);

                    /*Delete all the data before pulling fresh data from server*/
                    database.deleteAllInvites();
                    // An empty array clears the table and draws the "No invitation" card.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject invite = json.getJSONObject(i);
                        JSONObject owner = invite.getJSONObject("owner");
                        String name = owner.getString("name");
                        String email = owner.getString("email");
                        String token = invite.getString("invite_token");
                        String pic = owner.getString("pic");

                        database.createInvite(token, name, email, pic);
                    }

                    List<Invite> invites = database.getAllInvites();

                    // The redraw is skipped when detached, but the database is still updated, so
                    // the next onResume draws the fresh rows from cache.
                    if (isAdded()) drawInvites(invites);

                } catch (Exception e) {
                    if (isAdded()) Toast.makeText(getActivity(), "Invalid connection or data", Toast.LENGTH_SHORT).show();
                    Log.e("JSON", "Exception in fetching invites:"+e.getMessage());
                }finally {
                    //Set Activity
                    invitesSpinner.setVisibility(View.GONE);
                    // Same rule as in respondInvite: a database that onPause closed while the
                    // request ran is closed again here.
                    if (!isResumed()) database.close();
                }
            }
        };
        //Set Activity
        invitesSpinner.setVisibility(View.VISIBLE);
        // The spinner is shown before the request and hidden in the callback's finally block,
        // whatever the outcome.
        invitesFetchCall.execute();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Both the press and the release are checked against this scroll offset, so a pull counts
        // only when the list sits at its top.
        float scrollY = invitesScrollView.getScrollY();
        // A refresh gesture starts only when the list is scrolled to the top and the press comes
        // more than 1000 ms after the last refresh it triggered. Presses inside that window keep
        // the previous scrollStart.
        if(event.getAction() == MotionEvent.ACTION_DOWN && scrollY == 0 ){
            // getDownTime is on the same uptime clock as getEventTime, which is stored in
            // lastUpdateTime, so the two can be compared directly.
            if(event.getDownTime() > (lastUpdateTime + 1 * 1000)){
                scrollStart = event.getY();
            }
        }
        if(event.getAction() == MotionEvent.ACTION_UP && scrollY == 0 ){
            // On ACTION_UP, getDownTime is still the time of the press, so the same 1000 ms window
            // check applies to the whole gesture.
            if(event.getDownTime() > (lastUpdateTime + 1 * 1000)){
                scrollEnd = event.getY();
                // The finger must end more than 80 pixels below where it started. Example: press
                // at y=100 and release at y=200 refreshes, since 200 > 180; release at y=170 does
                // not.
                if(scrollEnd > scrollStart+80.0f) {
                    // The release time becomes the new reference, so a press must come more than
                    // one second later to start another refresh.
                    lastUpdateTime = event.getEventTime();
                    fetchInvites();
                }
            }
        }

        // Returning false leaves the event to the ScrollView, so scrolling and child clicks work
        // as usual.
        return false;
    }
}
