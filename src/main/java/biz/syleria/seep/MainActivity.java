/*
 * Runs the entry screen of the Seep app. It signs a player in with Facebook or Google, registers
 * that sign-in with the game server, and then either opens the play screen or signs out. Both
 * sign-in paths end in createAccountWithSocial, which posts the provider token, email, name and
 * picture to the server. On success it stores user_id, the access token and the provider in the
 * "SEEP" shared preferences, and checkUserLoggedIn, fetchUserDetail and logout all read those
 * values. Network calls run in AsyncTasks whose results are handled on the UI thread. The Google
 * client connects in onStart and disconnects in onStop, and two flags decide whether a failed
 * connection opens a resolution screen.
 */
package biz.syleria.seep;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the Google client's connection and failure listener, and as the click listener of the
 * Google sign-in button only.
 */
public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
	// Facebook settings
	CallbackManager callbackManager;
	/**
	 * Created anew on each call to fbShareMain.
	 */
	ShareDialog shareDialog;
	private LoginButton loginButton;
	private AccessTokenTracker accessTokenTracker;

	/**
	 * Request code of the Google resolution activity; onActivityResult uses it to tell that result
	 * apart from those routed to the Facebook callback manager.
	 */
	private static final int RC_SIGN_IN = 86;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * True while a resolution activity started from onConnectionFailed is open, so a second
	 * failure does not start another one; cleared when its result arrives.
	 */
	private boolean mIsResolving = false;
	/**
	 * Set only by a sign-in click, and lets onConnectionFailed open a resolution; cleared once a
	 * profile is read, on a cancelled resolution or on sign-out.
	 */
	private boolean mShouldResolve = false;
	private SignInButton signInButton;
	private ProgressBar homeSpinner;
	private final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
	/**
	 * Requested both as a client scope and inside the token scope string built in onConnected.
	 */
	private final String READ_EMAIL_URL = "https://www.googleapis.com/auth/plus.profile.emails.read";
	private Button playBtn = null;

	/**
	 * Link shared by both fbShareMain and gpShareMain.
	 */
	private final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=biz.syleria.seep";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView inflates the Facebook login button from the layout.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_main);

		playBtn = (Button)findViewById(R.id.letsPlay);

		this.homeSpinner = (ProgressBar)findViewById(R.id.homeSpinner);

		this.signInButton = (SignInButton)findViewById(R.id.signInButton);
		this.signInButton.setOnClickListener(this);

		// Receives every activity result that is not RC_SIGN_IN, which completes the login button
		// flow registered below.
		this.callbackManager = CallbackManager.Factory.create();
		this.loginButton = (LoginButton) findViewById(R.id.loginButton);
		// onSuccess refuses the login if any of these read permissions was denied.
		this.loginButton.setReadPermissions(Arrays.asList("user_about_me", "email"));
		this.loginButton.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				final Set<String> deniedPermissions = loginResult.getRecentlyDeniedPermissions();
				// Any recently denied permission, for example email, ends here with a prompt to
				// log in again, so the server sign-in never receives partial data.
				if(deniedPermissions.size() > 0) {
					Toast.makeText(MainActivity.this, "User information and user email is required, please login again & provide those infomation.", Toast.LENGTH_LONG).show();
				} else {
					GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse response) {
							// Sign-in goes ahead only when both id and email are present;
							// otherwise the callback ends with no message. A missing name or
							// picture throws inside the try and shows the toast.
							if(object != null && object.has("id") && object.has("email")) {
								try {
									createAccountWithSocial(loginResult.getAccessToken().getToken(), object.getString("email"), object.getString("name"), object.getJSONObject("picture").getJSONObject("data").getString("url"), "facebook");
								} catch(Exception objectException) {
									Toast.makeText(MainActivity.this, "Invalid information from facebook", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					Bundle parameters = new Bundle();
					// Asks the Graph request for just these four fields; the picture URL is read
					// from picture.data.url above.
					parameters.putString("fields", "id,name,email,picture");
					request.setParameters(parameters);
					request.executeAsync();
				}
			}

			@Override
			public void onCancel() {
				Toast.makeText(MainActivity.this, "Facebook login cancelled", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookException exception) {
				Toast.makeText(MainActivity.this, "Facebook: "+exception.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

		// A null current token means the Facebook login was removed, so the server session is
		// ended as well.
		this.accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				if(currentAccessToken == null) {
					// Sign out from server
					logout();
				}
			}
		};

		try {
			PackageInfo info = getPackageManager().getPackageInfo("biz.syleria.seep", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Connected in onStart and on sign-in clicks; its callbacks come back to this activity.
		this.mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API)
				.addScope(new Scope(Scopes.PROFILE))
				.addScope(new Scope(this.READ_EMAIL_URL))
				.build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tracker so token changes no longer reach this destroyed activity.
		this.accessTokenTracker.stopTracking();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.signInButton) {
			this.onSignInClicked();
		}
	}

	private void onSignInClicked() {
		// Set before connecting so that a failure opens the resolution screen instead of taking
		// the server logout branch.
		mShouldResolve = true;
		if(!this.mGoogleApiClient.isConnected()) {
			this.mGoogleApiClient.connect();
		} else {
			// When already connected the button acts as sign-out: it clears the default account,
			// revokes access, disconnects, resets the label and ends the server session.
			Plus.AccountApi.clearDefaultAccount(this.mGoogleApiClient);
			Plus.AccountApi.revokeAccessAndDisconnect(this.mGoogleApiClient);
			// Signout
			this.mGoogleApiClient.disconnect();

			this.setGooglePlusButtonText("Sign In");
			this.mShouldResolve = false;

			// Logout from our server by APP
			this.logout();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Resolve only when the user pressed sign-in and no resolution is already showing. Any
		// other failure, such as the automatic connect in onStart, ends the server session
		// instead, unless the user signed in with Facebook.
		if(!this.mIsResolving && this.mShouldResolve) {
			if(connectionResult.hasResolution()) {
				try {
					// Starts the activity that resolves the failure; its result returns to
					// onActivityResult under RC_SIGN_IN.
					connectionResult.startResolutionForResult(this, RC_SIGN_IN);
					this.mIsResolving = true;
				} catch(IntentSender.SendIntentException e) {
					Log.e("EXCEPTION", "Could not resolve ConnectionResult.", e);
					this.mIsResolving = false;
					// If the resolution could not start, connect again; mShouldResolve is still
					// true, so the next failure tries to resolve once more.
					this.mGoogleApiClient.connect();
				}
			} else {
				Toast.makeText(this, "Not able to login to Google Account", Toast.LENGTH_SHORT).show();
			}
		} else if(!"facebook".equals(getSharedPreferences("SEEP", Context.MODE_PRIVATE).getString(getString(R.string.info_login_with), null))) {
			this.logout(); // Logout from our server
		}
	}

	private void setGooglePlusButtonText(String buttonText) {
		// Find our button itself, as it not directly accessible
		for (int i = 0; i < this.signInButton.getChildCount(); i++) {
			View v = this.signInButton.getChildAt(i);
			if(v instanceof TextView) {
				TextView textView = (TextView) v;
				textView.setText(buttonText);
				return;
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// The label changes on every connection, even when no profile is available below.
		this.setGooglePlusButtonText("Sign out");
		if (Plus.PeopleApi.getCurrentPerson(this.mGoogleApiClient) == null) {
			// Without a profile, server sign-in is skipped and mShouldResolve keeps its value.
			return;
		}

		this.mShouldResolve = false;
		Person currentPerson = Plus.PeopleApi.getCurrentPerson(this.mGoogleApiClient);
		final String personName = currentPerson.getDisplayName();
		final Person.Image personPhoto = currentPerson.getImage();
		String imageUrl = personPhoto.getUrl();
		final String email = Plus.AccountApi.getAccountName(this.mGoogleApiClient);
		final Account account = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);

		AsyncTask<Void, Void, String> fetchTokenTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String token = null;
				try {
					String scope = "oauth2:profile " + READ_EMAIL_URL;

					// getToken blocks on the network, so it runs in doInBackground; any failure
					// leaves null, which onPostExecute reports.
					token = GoogleAuthUtil.getToken(MainActivity.this, account, scope);
				} catch(Exception e) {
					Log.e("EXCEPTION", "Exception in making Google connection call:"+e.getMessage());
				}
				return token;
			}
			protected void onPostExecute(String accessToken) {
				if(accessToken != null) {
					// The Google token enters the same server sign-in as Facebook's, tagged
					// "google".
					createAccountWithSocial(accessToken, email, personName, imageUrl, "google");
				} else {
					Toast.makeText(MainActivity.this, "Error occured!", Toast.LENGTH_SHORT).show();
				}
			}
		};
		fetchTokenTask.execute((Void)null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RC_SIGN_IN) {
			if(resultCode != RESULT_OK) {
				// A cancelled resolution clears the flag, so a failure of the reconnect below is
				// handled as a non-interactive failure instead of reopening the screen.
				this.mShouldResolve = false;
			}
			this.mIsResolving = false;
			// Reconnects whatever the result; success leads to onConnected.
			this.mGoogleApiClient.connect();
		} else {
			// All other request codes, including 0 from gpShareMain, go to the Facebook callback
			// manager.
			this.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void letPlayClicked(View view) {
		// Base server URL from string resources; fetchUserDetail opens the dashboard only when the
		// server answers success.
		String server = getResources().getString(R.string.server);
		this.fetchUserDetail(server);
	}

	public void goToDashboard() {
		Intent dashboardIntent = new Intent(MainActivity.this, PlayActivity.class);
		startActivity(dashboardIntent);
	}

	public void postLoggedIn(boolean loggedIn) {
		if(loggedIn) {
			// GONE also frees the button's layout space, unlike INVISIBLE.
			this.playBtn.setVisibility(Button.VISIBLE);
		} else {
			this.playBtn.setVisibility(Button.GONE);
		}
	}

	private boolean checkUserLoggedIn() {
		SharedPreferences sharedPref = getSharedPreferences( "SEEP", Context.MODE_PRIVATE);
		String userId = sharedPref.getString(getString(R.string.info_user_id), null);
		String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);
		// Both a user id and a token must be stored; logout nulls the token, so this returns false
		// after a server sign-out even though user_id stays.
		if(userId != null && accessToken != null) {
			return true;
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// With mShouldResolve false here, a failed automatic connect does not open a resolution
		// screen.
		mGoogleApiClient.connect();
		// Play button visibility follows stored credentials, not the Google connection state.
		if(this.checkUserLoggedIn()) {
			this.postLoggedIn(true);
		} else {
			this.postLoggedIn(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the connect in onStart.
		this.mGoogleApiClient.disconnect();
	}

	private void createAccountWithSocial(final String accessToken, final String email, final String personName, final String imageUrl, final String loginWith) {
		AsyncTask<Void, Void, String> createAccountWithSocialCall = new AsyncTask<Void, Void, String>() {
			// Read when the task is created on the UI thread, before doInBackground runs.
			String server = getResources().getString(R.string.server);
			protected String doInBackground(Void... params) {
				// Form POST to <server>/rest/signin carrying email, name, token, picture URL and
				// provider.
				HttpPost createAccount = new HttpPost(server+"/rest/signin");
				HttpClient httpClient = new DefaultHttpClient();
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
					nameValuePairs.add(new BasicNameValuePair("email", email));
					nameValuePairs.add(new BasicNameValuePair("name", personName));
					nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
					nameValuePairs.add(new BasicNameValuePair("pic", imageUrl));
					nameValuePairs.add(new BasicNameValuePair("login_with", loginWith));

					// Encodes the form as UTF-8 so non-ASCII names are sent intact.
					createAccount.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					// Execute HTTP Post Request
					HttpResponse response = httpClient.execute(createAccount);
					HttpEntity entity = response.getEntity();

					InputStream in = entity.getContent();
					// The body is read as UTF-8, and lines are joined without separators,
					// which leaves JSON intact.
					BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					return sb.toString();
				} catch(Exception e) {
					Log.e("EXCEPTION", "Exception in making signin call:"+e.getMessage());
				} finally {
					// The connection manager is shut down on every path, including after the
					// return inside the try.
					httpClient.getConnectionManager().shutdown();
				}
				// Null tells onPostExecute that the request failed.
				return null;
			}
			protected void onPostExecute(String data) {
				try {
					// A null body from a failed request or a body that is not JSON throws here,
					// and the catch hides the play button.
					JSONObject json = new JSONObject(data);
					if(json.getString("result").equals("success")) {
						SharedPreferences sharedPref = getSharedPreferences("SEEP", Context.MODE_PRIVATE);
						SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
						sharedPrefEditor.putString(getString(R.string.info_user_id), json.getString("user_id"));
						// Stores the provider's token, which fetchUserDetail and logout later
						// place in their request paths.
						sharedPrefEditor.putString(getString(R.string.info_access_token), accessToken);
						// onConnectionFailed reads this value to skip the server logout for
						// Facebook users.
						sharedPrefEditor.putString(getString(R.string.info_login_with), loginWith);
						sharedPrefEditor.commit();

						// Set button visibiliy
						postLoggedIn(true);

						Toast.makeText(MainActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MainActivity.this, "Authentication Error", Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e) {
					Toast.makeText(MainActivity.this, "Invalid connection or data", Toast.LENGTH_SHORT).show();
					Log.e("JSON", "Exception in making signin call:"+e.getMessage());
					postLoggedIn(false);
				} finally {
					// Hides the spinner on every outcome.
					homeSpinner.setVisibility(ProgressBar.GONE);
				}
			}
		};
		// Shown before the task starts; onPostExecute's finally block hides it.
		this.homeSpinner.setVisibility(ProgressBar.VISIBLE);
		createAccountWithSocialCall.execute((Void)null);
	}

	private void fetchUserDetail(final String apiServer) {
		AsyncTask<Void, Void, String> fetchUserDetailCall = new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				// Reads the values stored by createAccountWithSocial.
				SharedPreferences sharedPref = getSharedPreferences("SEEP", Context.MODE_PRIVATE);
				String userId = sharedPref.getString(getString(R.string.info_user_id), null);
				String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);
				// GET <server>/rest/user/<userId>/<accessToken>.
				HttpGet getCurrentUser = new HttpGet(apiServer+"/rest/user/"+userId+"/"+accessToken);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(getCurrentUser);
					HttpEntity entity = response.getEntity();

					InputStream in = entity.getContent();
					BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					return sb.toString();
				} catch(Exception e) {
					Log.e("EXCEPTION", "Exception in fetching current user data:"+e.getMessage());
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}
			protected void onPostExecute(String data) {
				try {
					JSONObject json = new JSONObject(data);
					// A non-success result shows no message; only the spinner is hidden.
					if(json.getString("result").equals("success")) {
						// Update preferences with the user data and start dashboard activity
						JSONObject info = json.getJSONObject("info");
						SharedPreferences sharedPref = getSharedPreferences("SEEP", Context.MODE_PRIVATE);
						SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
						sharedPrefEditor.putString(getString(R.string.info_email), info.getString("email"));
						// When both ids are present, only facebook_id is stored.
						if(info.has("facebook_id")) {
							sharedPrefEditor.putString(getString(R.string.info_facebook_id), info.getString("facebook_id"));
						} else if(info.has("google_id")) {
							sharedPrefEditor.putString(getString(R.string.info_google_id), info.getString("google_id"));
						}
						sharedPrefEditor.putString(getString(R.string.info_name), info.getString("name"));
						// getInt throws on a missing or non-numeric field, skipping commit, so
						// nothing from this response is saved and the toast appears.
						sharedPrefEditor.putInt(getString(R.string.info_table_limit), info.getInt("table_limit"));
						sharedPrefEditor.putInt(getString(R.string.info_tables_played), info.getInt("tables_played"));
						sharedPrefEditor.putInt(getString(R.string.info_tables_won), info.getInt("tables_won"));
						// Marks the friends list for reloading.
						sharedPrefEditor.putBoolean(getString(R.string.info_fetch_friends), true); // need to refresh friends list
						sharedPrefEditor. commit();

						// Called only after commit, so the values are written before PlayActivity
						// starts.
						goToDashboard();
					}
				} catch(Exception e) {
					Toast.makeText(MainActivity.this, "Invalid connection or data", Toast.LENGTH_SHORT).show();
					Log.e("JSON", "Exception in fetching current user data:"+e.getMessage());
				} finally {
					homeSpinner.setVisibility(ProgressBar.GONE);
				}
			}
		};
		this.homeSpinner.setVisibility(ProgressBar.VISIBLE);
		fetchUserDetailCall.execute((Void)null);
	}

	private void logout() {
		// Called on sign-out clicks, on Facebook token removal and from onConnectionFailed; it
		// shows no spinner.
		AsyncTask<Void, Void, String> logoutCall = new AsyncTask<Void, Void, String>() {
			String server = getResources().getString(R.string.server);
			protected String doInBackground(Void... params) {
				SharedPreferences sharedPref = getSharedPreferences("SEEP", Context.MODE_PRIVATE);
				String userId = sharedPref.getString(getString(R.string.info_user_id), null);
				String accessToken = sharedPref.getString(getString(R.string.info_access_token), null);
				// GET <server>/rest/signout/<userId>/<accessToken> with the stored credentials.
				HttpGet logoutRequest = new HttpGet(server+"/rest/signout/"+userId+"/"+accessToken);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(logoutRequest);
					HttpEntity entity = response.getEntity();

					InputStream in = entity.getContent();
					BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					return sb.toString();
				} catch(Exception e) {
					Log.e("EXCEPTION", "Exception in fetching tables list:"+e.getMessage());
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			protected void onPostExecute(String data) {
				try {
					JSONObject json = new JSONObject(data);
					// Only a success reply clears local state; otherwise the user stays signed in
					// on the device.
					if(json.getString("result").equals("success")) {
						SharedPreferences sharedPref = getSharedPreferences("SEEP", Context.MODE_PRIVATE);
						SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
						// user_id and login_with are kept, but the null token is enough for
						// checkUserLoggedIn to return false.
						sharedPrefEditor.putString(getString(R.string.info_email), null);
						sharedPrefEditor.putString(getString(R.string.info_access_token), null);
						sharedPrefEditor.putString(getString(R.string.info_fetch_friends), null);
						sharedPrefEditor.putString(getString(R.string.info_table_expired), null);
						sharedPrefEditor.putString(getString(R.string.info_invites_expired), null);

						sharedPrefEditor.putString(getString(R.string.info_facebook_id), null);
						sharedPrefEditor.putString(getString(R.string.info_google_id), null);
						sharedPrefEditor. commit();

						// Hides the play button after local state is cleared.
						postLoggedIn(false);
					} else {
						Toast.makeText(MainActivity.this, "Server error", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MainActivity.this, "Error occured!", Toast.LENGTH_SHORT).show();
					Log.e("JSON", "Exception in logging out from server:"+e.getMessage());
				}
			}
		};
		logoutCall.execute((Void)null);
	}

	public void fbShareMain(View view) {
		try {
			FacebookSdk.sdkInitialize(getApplicationContext());
			shareDialog = new ShareDialog(this);
			// The link post points at the Play Store page.
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentTitle("Seep")
					.setContentDescription("Play Seep on Android with me")
					.setContentUrl(Uri.parse(PLAY_STORE_URL))
					.build();
			shareDialog.show(content);
		} catch(Exception e) {
			// Any exception from the dialog falls back to the web sharer, opened with ACTION_VIEW,
			// with the store URL appended as the u parameter.
			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="+PLAY_STORE_URL;

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
			startActivity(intent);
		}
	}

	public void gpShareMain(View view) {
		// Builds a plain-text Google+ post carrying the store link.
		Intent shareIntent = new PlusShare.Builder(MainActivity.this).setType("text/plain").setText("Play Seep on Android with me").setContentUrl(Uri.parse(PLAY_STORE_URL)).getIntent();
		// Request code 0 makes onActivityResult pass this result to the Facebook callback manager.
		startActivityForResult(shareIntent, 0);
	}
}
