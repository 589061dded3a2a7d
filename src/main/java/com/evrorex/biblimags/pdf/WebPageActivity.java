/*
 * Shows a web page in a full-screen WebView with back, forward, refresh and done controls, and
 * sends certain links away from the page. onCreate sets up the WebView, marks an optional
 * notification as read, puts the user id into the requested URL and loads it. WebPageClient then
 * decides for each link whether the WebView loads it, another activity handles it, or the activity
 * closes with a result. A success link stores its remainder in resultUrl, which is handed back to
 * the caller. A mailto link builds a feedback body from stored user details and the package info
 * read in onCreate, then opens a mail client. WebPageChromeClient drives the progress bar and
 * hands full-screen HTML5 video to a separate player activity.
 */
package com.evrorex.biblimags.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SettingsActivity;
import com.evrorex.biblimags.SharingActivity;
import com.evrorex.biblimags.SplashActivity;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.DebugLog;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This activity loads a url in a webview.
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class WebPageActivity extends Activity {

	private WebView webView;
	private ImageButton backButton, forwardButton;
	private ImageView refreshButton;
	private Button doneButton;
	private TextView titleView;
	private ProgressBar progressBar;
	private String userAgent;

	private WebPageChromeClient chromeClient;
	// Set when a video goes full screen and used later by onHideCustomView; it is null until the
	// first full-screen request.
	private WebChromeClient.CustomViewCallback customViewCallback;
	// Empty means there is no result. A success link fills it, and the done button then returns it
	// to the caller instead of just finishing.
	private String resultUrl = "";

	private UserDetails userDetails;
	// Filled by buildFeedbackBody and read by sendFeedbackEmail, so the body must be built before
	// the mail is sent.
	private String feedbackBody;
	// Set in onCreate; buildFeedbackBody reads its version name and code, so it depends on that
	// lookup having succeeded.
	private PackageInfo packageInfo = null;

	/**
	 * Opens a mail client with the feedback body addressed to the given
	 * recipient.
	 * 
	 * @param email
	 */
	private void sendFeedbackEmail(String subject, String email) {
		try {
			// Opens any app that handles the mailto URI, with a fixed subject; the prepared
			// feedbackBody and the recipient are put into the URI as they are.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
			emailIntent.setData(Uri.parse("mailto:?subject="
					+ "ReadHub Android Application" + "&body=" + feedbackBody
					+ "&to=" + email));
			startActivity(emailIntent);
		} catch (Exception e) {
			// Any failure, including having no app for the intent, is recorded and reported with a
			// toast instead of crashing.
			CrashReporter.recordException2(e);
			Toast.makeText(getApplicationContext(),
					R.string.no_email_clients_found, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * This function is enclosing the user details into the email body Including
	 * : User Name
	 */
	protected void buildFeedbackBody() {
		String formattedUserName = "";
		String usrName = "";
		// Reads the stored user through a new DAO, opening the database for writing if the read
		// connection is not open.
		MagazineDao dbprovider = new MagazineDao(this);
		if (!dbprovider.openDatabase().isOpen()) {
			dbprovider.openWritableDatabase();
		}
		userDetails = dbprovider.getUserDetails();
		String isFBUser = userDetails.getIsFBUser();
		// A missing flag or the literal text "null" counts as empty, so none of the three branches
		// below match and no User line is added.
		if (isFBUser == null || isFBUser.equalsIgnoreCase("null"))
			isFBUser = "";

		// The flag picks the display name: "0" and "1" use the e-mail address, and "2" uses the
		// first name.
		if (isFBUser.equals("0")) {
			formattedUserName = formattedUserName
					+ Html.fromHtml(
							"<b>" + "<br />&nbsp;&nbsp;&nbsp;<big>"
									+ "<pre> " + userDetails.getUsrEmail()
									+ "</pre></big>"
									+ "</br></b>").toString();
			usrName = userDetails.getUsrEmail();
		} else if (isFBUser.equals("1")) {
			formattedUserName = formattedUserName
					+ Html.fromHtml(
							"<b>" + "<br />&nbsp;&nbsp;&nbsp;<big>"
									+ "<pre> " + userDetails.getUsrEmail()
									+ "</pre></big>"
									+ "<br /></b>").toString();
			try {
				new URL("http://graph.facebook.com/"
						+ userDetails.getFb_graphid()
						+ "/picture?width=45&height=45");
			} catch (MalformedURLException e) {
				CrashReporter.recordException2(e);
				e.printStackTrace();
			}
			usrName = userDetails.getUsrEmail();
			DebugLog.logInfo("FB LOGIN",
					"@@@ grah id = " + userDetails.getFb_graphid());
		} else if (isFBUser.equals("2")) {
			formattedUserName = formattedUserName
					+ Html.fromHtml(
							"<b>" + "&nbsp;&nbsp;&nbsp;<big>" + "<br />"
									+ "<pre> " + userDetails.getUsrFName()
									+ "</pre></big>"
									+ "<br /></b>").toString();
			try {
				new URL(userDetails.getUsrImg() + "");
			} catch (MalformedURLException e) {
				CrashReporter.recordException2(e);
				e.printStackTrace();
			}
			usrName = userDetails.getUsrFName();
		}

		String syncStateMessage = "\n\nPlease do not delete the account details below \n";

		String userNameStr = "";
		// A null or empty name leaves the User line out of the body entirely.
		if (usrName != null && !usrName.isEmpty()) {
			userNameStr = "\n User : " + usrName;
		}

		String deviceNameStr = "\n Device Name: " + android.os.Build.DEVICE;

		String deviceModelStr = "\n Device Model: " + android.os.Build.MODEL;

		String osVersionStr = "\n Os Version: "
				+ android.os.Build.VERSION.RELEASE;

		// The language line is fixed text and is not read from the device locale.
		String languageStr = "\n Language: " + "English";

		String appVersionNameStr = "\n App Version Name: "
				+ packageInfo.versionName;

		String appVersionCodeStr = "\n App Version Code: "
				+ packageInfo.versionCode;

		String countryStr = "\n Country: " + userDetails.getCountry_Code();

		// Each part starts with a newline, so the body is a warning line followed by one "label:
		// value" line per item.
		feedbackBody = syncStateMessage + userNameStr + deviceNameStr
				+ deviceModelStr + osVersionStr + languageStr+ appVersionNameStr
				+ appVersionCodeStr + countryStr;
	}

	@Override
	public void onBackPressed() {
		// Steps back through the page history first; the activity closes only when it is on the
		// first page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			// When opened from a push notification (isPush "1", in any case), it starts the splash
			// screen before finishing; any other caller just sees it finish.
			if (getIntent().hasExtra("isPush")
					&& getIntent().getStringExtra("isPush")
							.equalsIgnoreCase("1")) {
				startActivity(new Intent(this, SplashActivity.class));
				finish();
			} else
				finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar for the whole window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.webview);
		// A fixed user agent string is sent with every request in place of the WebView default.
		userAgent = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36";
		webView = (WebView) this.findViewById(R.id.webview);
		doneButton = (Button) findViewById(R.id.doneButton);
		backButton = (ImageButton) findViewById(R.id.backButton);
		forwardButton = (ImageButton) findViewById(R.id.forwardButton);
		refreshButton = (ImageView) findViewById(R.id.refresh);
		titleView = (TextView) findViewById(R.id.magfly_txtview);
		progressBar = (ProgressBar) findViewById(R.id.external_web_progress);
		webView.setWebViewClient(new WebPageClient());

		chromeClient = new WebPageChromeClient();
		webView.setWebChromeClient(chromeClient);
		// JavaScript, DOM storage and the database API are turned on for the page's scripts.
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// LOAD_NO_CACHE makes each load and reload fetch from the network instead of the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAllowContentAccess(true);
		webView.setScrollbarFadingEnabled(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Wide viewport together with overview mode lays the page out at its declared width and
		// zooms out to fit the screen.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setUserAgentString(userAgent);

		MagazineDao dbprovider = new MagazineDao(this);
		if (!dbprovider.openDatabase().isOpen()) {
			dbprovider.openWritableDatabase();
		}

		// A failure is recorded and leaves packageInfo null.
		try {
			packageInfo = getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(),
							0);
		} catch (Exception e) {
			CrashReporter.recordException2(e);
			e.printStackTrace();
		}

		// A non-empty uniqId extra marks the matching stored notification as read.
		if (getIntent().hasExtra("uniqId")) {
			String uniqId = getIntent().getStringExtra("uniqId");
			if (uniqId != null && !uniqId.isEmpty())
				dbprovider.markNotificationRead(uniqId);
		}

		String userIdName;
		UserDetails userDetails = dbprovider.getUserDetails();
		// Falls back to "0" when no user is stored or the id is null, empty or the text "null".
		if (userDetails != null && userDetails.getUserID() != null
				&& !userDetails.getUserID().isEmpty()
				&& !userDetails.getUserID().equalsIgnoreCase("null")) {
			userIdName = userDetails.getUserID();
		} else
			userIdName = "0";

		// Escapes '#' and spaces, then fills in the MGZ_USR_ID placeholder; for example "a
		// b#c?u=MGZ_USR_ID" with id 42 becomes "a%20b%23c?u=42". The intent must carry a "url"
		// extra, because replace is called on it directly.
		String url = getIntent().getStringExtra("url").replace("#", "%23")
				.replaceAll(" ", "%20").replace("MGZ_USR_ID", userIdName);

		webView.loadUrl(url);
		Log.v("WebPageActivity", "Constructed URL : " + url);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					// On the first page this falls through to onBackPressed, which then takes its
					// closing path.
					onBackPressed();
				}
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg) {
				// Follows the same push rule as onBackPressed; otherwise a stored resultUrl is
				// returned with result code 2524 before finishing.
				if (getIntent().hasExtra("isPush")
						&& getIntent().getStringExtra("isPush")
								.equalsIgnoreCase("1")) {
					startActivity(new Intent(WebPageActivity.this,
							SplashActivity.class));
					finish();
				} else {
					if (!resultUrl.isEmpty()) {
						Intent intent = new Intent();
						intent.putExtra("url", resultUrl);
						setResult(2524, intent);
						finish();
					} else {
						finish();
					}
				}
			}
		});

		forwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg) {
				webView.reload();
			}
		});
	}

	// Decides for each link whether the WebView loads it, and sets the title when a page finishes.
	class WebPageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Every finished page gets the same fixed title, whatever the page's own title is.
			titleView.setText("BibliMags");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler,
				SslError error) {
			// Asks the user about a certificate error; the only button cancels the load through
			// the handler. The dialog is skipped when the activity is finishing.
			AlertDialog.Builder builder = new AlertDialog.Builder(WebPageActivity.this);
			builder.setMessage(R.string.notification_error_ssl_cert_refused);
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
			final AlertDialog dialog = builder.create();
			if(!isFinishing()) 
				dialog.show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// PDF, app-store and video links open in an outside app. After that, the activity runs
			// its back logic, which may go back one page or close.
			if (url.endsWith(".pdf") || url.startsWith("market://")
					|| url.contains("play.google.com")
					|| url.contains("youtube.com")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
					onBackPressed();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if (url.startsWith("mailto")) {
				// A mailto link is not passed on as it stands; a feedback mail to a fixed address
				// is composed instead.
				buildFeedbackBody();
				sendFeedbackEmail("mail", "help@readhub.example");
			} else if (url.startsWith("itms-apps")) {
				// Links with this scheme are swallowed and nothing opens.
				return true;
			} else if (url.contains("https://www.readhub.example/share/")
					|| url.contains("https://help.readhub.example/share/")) {
				// Share links open the sharing screen with the link as data and fromHelp set; this
				// page stays open behind it.
				Intent intent = new Intent(WebPageActivity.this,
						SharingActivity.class);
				intent.putExtra("fromHelp", true);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			} else if (url.equals("https://help.readhub.example/family_sharing")) {
				// The family sharing help link opens settings on the familyShare tab and closes
				// this page.
				Intent nextActivity = new Intent(WebPageActivity.this,
						SettingsActivity.class);
				nextActivity.putExtra("displayTab", "familyShare");
				startActivity(nextActivity);
				WebPageActivity.this.finish();
				return true;
			} else if (url.equals("https://www.readhub.example/ ")
					|| url.equals("https://www.readhub.example/gift-card")) {
				// These two site links are handed to whatever app handles them through
				// ACTION_VIEW.
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} else if (url
					.startsWith("https://library.readhub.example/libraries/signup_success")) {
				// Reaching the signup success page closes the activity without setting a result.
				finish();
				return true;
			} else if (url.contains("https://app.readhub.example/success://")) {
				Intent intent = new Intent();
				resultUrl = url.replace("https://app.readhub.example/", "");
				intent.putExtra("url", resultUrl);
				Log.e("successUrl", resultUrl);
				setResult(2524, intent);
				finish();
				return true;
			} else {
				// Any other link is left for the WebView to load itself.
				return false;
			}

			// Reached only by the outside-app and mailto branches, both of which keep the WebView
			// from loading the link.
			return true;
		}
	}

	private class WebPageChromeClient extends WebChromeClient {

		@Override
		public void onHideCustomView() {
			try {
				// Closes full-screen mode through the callback saved by onShowCustomView; a null
				// callback or any other failure is only printed.
				customViewCallback.onCustomViewHidden();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			progressBar.setProgress(newProgress);
			// At 100 the bar is set back to 0, so a finished page shows an empty bar rather than a
			// full one.
			if (newProgress == 100) {
				progressBar.setProgress(0);
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			try {
				// Uses reflection on the WebView's internal full-screen video view to get its
				// MediaPlayer and source Uri. On a WebView without these classes or fields, the
				// exception is printed and no player starts.
				Field innerClass = Class
						.forName(
								"android.webkit.HTML5VideoFullScreen$VideoSurfaceView")
						.getDeclaredField("this$0");
				innerClass.setAccessible(true);
				Field mPlayerField = innerClass.getType().getSuperclass()
						.getDeclaredField("mPlayer");
				mPlayerField.setAccessible(true);
				Field uriField = innerClass.getType().getSuperclass()
						.getDeclaredField("mUri");
				uriField.setAccessible(true);

				FrameLayout frameLayout = (FrameLayout) view;
				// The first child of the full-screen frame is treated as the video surface, and
				// its enclosing instance holds the player and the Uri.
				Object videoViewObj = innerClass.get(frameLayout.getChildAt(0));
				MediaPlayer mediaPlayer = (MediaPlayer) mPlayerField
						.get(videoViewObj);

				// Resume position: a playing video is stopped and its position kept. A paused one
				// keeps its position only if it is above zero and not at the end; for example,
				// 30000 of 60000 gives 30000, while 60000 of 60000 gives 0.
				int resumePos = 0;
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					resumePos = mediaPlayer.getCurrentPosition();
				} else {
					if (mediaPlayer.getCurrentPosition() != mediaPlayer
							.getDuration())
						if (mediaPlayer.getCurrentPosition() > 0)
							resumePos = mediaPlayer.getCurrentPosition();
				}

				Uri videoUri = (Uri) uriField.get(videoViewObj);
				customViewCallback = callback;
				Intent intent = new Intent(WebPageActivity.this,
						VideoPlayer.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				// The player gets the Uri path, the resume position in milliseconds under
				// "duration", and source 1.
				intent.putExtra("path", videoUri.getPath());
				intent.putExtra("duration", resumePos);
				intent.putExtra("source", 1);
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
