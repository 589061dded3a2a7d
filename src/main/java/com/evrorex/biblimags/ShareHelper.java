/*
 * Turns one piece of content (text, subject, link and an optional file) into a share action. The
 * targets are a mail chooser, a Facebook share dialog, a generic chooser, or a chooser pinned to
 * the Twitter or WhatsApp app. Both constructors store the content and derive shareType from
 * source; source and shareType then label the analytics events sent after the generic, Twitter and
 * WhatsApp shares. A file is attached as a content URI from FileProvider, with the package name
 * plus ".provider" as the authority, so that provider must be declared. When Twitter or WhatsApp
 * is absent, a snackbar on the stored view reports it.
 */
package com.evrorex.biblimags;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareLinkContent;
import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.SessionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ShareHelper
{

	/**
	 * Anchor view for the "not found" snackbars.
	 */
	private View view;
	private Context context;
	private String text,subject="",link="";
	/**
	 * Optional attachment; the constructor without a file leaves it null, and every share then
	 * sends text only.
	 */
	private File file;
	private String source = "",shareType = "";
	public ShareHelper(Context context, String text, String subject, String link, View view, File file, String source) {
		this.context = context;
		this.text = text;
		this.subject = subject;
		this.link = link;
		this.view = view;
		this.file = file;
		this.source = source;
		// source must not be null, since equals is called on it. "Article Sharing" gives shareType
		// "Article", "Magazine Sharing" gives "Magazine", and any other source is used as its own
		// type.
		if(source.equals("Article Sharing"))
			shareType = "Article";
		else if( source.equals("Magazine Sharing"))
			shareType = "Magazine";
		else
			shareType = source;

	}



	/**
	 * Same as the first constructor but with no attachment.
	 */
	public ShareHelper(Context context, String text, String subject, String link, View view, String source) {
		this.context = context;
		this.text = text;
		this.subject = subject;
		this.link = link;
		this.view = view;
		this.source = source;
		if(source.equals("Article Sharing"))
			shareType = "Article";
		else if( source.equals("Magazine Sharing"))
			shareType = "Magazine";
		else
			shareType = source;
	}


	   /**
	    * Places msgcontent in the heading, message in the first paragraph and cancelmsg in a final
	    * paragraph of a fixed HTML layout. The strings are inserted as given, so any markup in
	    * them becomes part of the page.
	    */
	   private String buildEmailBody(String msgcontent,String message, String cancelmsg)
	    {
	    	String temp = "";
	    	try{
	    	
	        temp = "\ufeff<!doctype html>\n"+
	        		"<html>\n"+
	        		"<head>\n"+
	        		"<meta charset=\"utf-8\">\n"+
	        		"\t<meta name=\"viewport\" content=\"width=device-width\" />\n"+
	        		" <!--[if mso]>\n"+
	        		" <style> body,table tr,table td,a, span,table.MsoNormalTable { font-family:Arial, Helvetica, sans-serif !important !important; }</style>\n"+
	        		" <!--<![endif]-->\n"+
	        		" <link href='https://fonts.googleapis.com/css?family=Hind:400,700' rel='stylesheet' type='text/css'>\n"+
	        		"</head>\n"+
	        		"\n"+
	        		"<body style=\"font-family: 'Hind', Arial , sans-serif;\">\n"+
	        		"<center>\n"+
	        		" <table width=\"100%\" border=\"0\" style=\"max-width:600px;border:0px solid #999999;text-align:center\" cellpadding=\"0\" cellspacing=\"0\">\n"+
	        		" \t<tr>\n"+
	        		" \t<td>\n"+
	        		" \t<p style=\"color:#f36814;font-size:16px;padding:15px;margin:0;text-align:left\">I\u2019m sharing a premium magazine article from Pagelane with you because I think you\u2019ll really like it!</p>\n"+
	        		" </td>\n"+
	        		" </tr>\n"+
	        		" <tr>\n"+
	        		" <td style=\"background:#fff;padding:0px;border-bottom: 1px solid #ececec;\" align=\"left\">\n"+
	        		" \n"+
	        		" <a href=\"#\" style=\"text-decoration:none;\"><h3 style=\"padding:10px 15px;color:#4c4b4b;font-size:23px;font-weight:400;margin:10px 0px 0px 0px;line-height:26px;\">"+msgcontent+"</h3></a>\n"+
	        		" <p style=\"color:#4C4B4B;font-size:16px;padding:0 15px;margin-top:5px;\">"+message+" &nbsp; </p>\n"+
	        		"<p>"+cancelmsg+"</p>"+
	        		" </td>\n"+
	        		" </tr>\n"+
	        		" </table>\n"+
	        		"<br><br></center>\n"+
	        		"</body>\n"+
	        		"</html>";
	    	}
	    	catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	    	
	    	
	        return temp;
	    }
	

	/**
	 * Returns true when the package manager knows the package, and false when the lookup raises
	 * NameNotFoundException.
	 */
	public boolean isPackageInstalled(String packagename) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


	public void shareByEmail(String from) {
		Intent i;
		// "article", matched without regard to case, takes the HTML body; any other value sends
		// plain text.
		if(from.equalsIgnoreCase("article")) {
			i = new Intent(Intent.ACTION_SEND);
			// The type message/rfc822 narrows the chooser to apps that handle mail.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			// The subject doubles as the heading and the body text as the paragraph, with the link
			// line appended last.
			String email_body = buildEmailBody(subject, text, "\n\n Read more on -  " + link);
			// Html.fromHtml turns the page into styled text, so mail apps receive formatting
			// rather than raw tags.
			i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(email_body));

			if(file != null){
				Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
				i.putExtra(Intent.EXTRA_STREAM, uri);
			}
		}
		else{
			i = new Intent(Intent.ACTION_SEND);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setType("message/rfc822");
			// An empty recipient list leaves the address for the user to fill in.
			String[] send_to = {""};

			i.putExtra(Intent.EXTRA_EMAIL, send_to);
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			// Markup in the text is stripped to plain characters before the link line is added.
			i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text).toString() + "\n\n Read more on -  " + link);

			if(file != null){
				Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
				i.putExtra(Intent.EXTRA_STREAM, uri);
			}
		}
		context.startActivity(Intent.createChooser(i, "Send mail using..."));
	}

	public void shareViaFacebook() {
		// context must be an Activity, since it is cast to one for the dialog.
		FacebookDialogBase shareDialog = new com.facebook.share.widget.ShareDialog((Activity) context);
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		// Only the app name, subject and link reach the dialog; the text and file are not used.
		builder.setContentTitle(context.getResources().getString(R.string.app_name));
		builder.setContentDescription(subject);
		builder.setContentUrl(Uri.parse(link));
		ShareLinkContent shareLinkContent = builder.build();
		shareDialog.show(shareLinkContent);
	}

	public void shareGeneric() {
		Intent share = new Intent(Intent.ACTION_SEND);
		// With a file, the share is typed as an image that carries it; otherwise it is plain text.
		if(file != null){
			share.setType("image/*");
			Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
			share.putExtra(Intent.EXTRA_STREAM, uri);
		}
		else
			share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The body is only the link; the stored text is not included.
		share.putExtra(Intent.EXTRA_TEXT, "Read more on: \n\n"+link);
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(share, "Share with..."));
		String flurry_session_id = SessionUtils.getFlurryKey();
		// The event is logged inside a Flurry session opened and closed around it. This happens
		// right after the chooser is launched, whatever the user then picks.
		FlurryAgent.onStartSession(context);
		EventTracker eventTracker = new EventTracker(context);
		eventTracker.logEvent(""+source,"Other");
		FlurryAgent.onEndSession(context);
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("Platform", "More");
		map.put("Type", shareType);
		map.put("OS", "Android");
		// Also reported to the app's own share tracking, with platform "More".
		AppUtils.trackShare(context,map);
	}

	public void shareViaTwitter() {
		if (isPackageInstalled("com.twitter.android")) {
			String packName = null, class_name = null;
			boolean found = false;

			Intent share = new Intent(Intent.ACTION_SEND);
			// Typed as an image even without a file, so the lookup below only finds activities
			// that accept images.
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_TEXT, link);
			if(file != null){
				Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
				share.putExtra(Intent.EXTRA_STREAM, uri);
			}
			// Lists every activity that accepts this intent; the first whose class name contains
			// "twitter" becomes the target.
			List<ResolveInfo> resInfo = context.getApplicationContext().getPackageManager().queryIntentActivities(share, 0);

			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.name.contains("twitter")) {
					packName = info.activityInfo.applicationInfo.packageName;
					class_name = info.activityInfo.name;
					found = true;
					break;
				}
			}

			// If Twitter is installed but no activity matched, nothing is launched and nothing is
			// tracked.
			if (found) {
				ComponentName comp = new ComponentName(packName, class_name);
				share.addCategory(Intent.CATEGORY_LAUNCHER);
				share.setComponent(comp);
				// Launched from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
				// set on the chooser.
				context.getApplicationContext().startActivity(
						Intent.createChooser(share, "Share with")
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
				String flurry_session_id = SessionUtils.getFlurryKey();
				FlurryAgent.onStartSession(context);
				EventTracker eventTracker = new EventTracker(context);
				eventTracker.logEvent(""+source,"twitter");
				FlurryAgent.onEndSession(context);
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("Platform", "Twitter");
				map.put("Type", shareType);
				map.put("OS", "Android");
				AppUtils.trackShare(context,map);
			}
		} else {
			showSnackbar(view, "Twitter not found in your device.");
		}
	}

	public void shareViaWhatsapp() {
		String packName = null, class_name = null;
		if (isPackageInstalled("com.whatsapp")) {
			boolean found = false;
			Intent share = new Intent(Intent.ACTION_SEND);
			if (file != null) {
				share.setType("image/*");
				Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
				share.putExtra(Intent.EXTRA_STREAM, uri);
			}
			else
				share.setType("text/plain");

			// The message joins subject, text and link with blank lines between them, and strips
			// markup from the first two.
			share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(subject).toString() + "\n\n" + Html.fromHtml(text).toString() + "\n\nRead more on -   " + link);
			List<ResolveInfo> resInfo = context.getApplicationContext().getPackageManager().queryIntentActivities(share, 0);
			// An empty result, like a result with no activity containing "com.whatsapp", launches
			// and tracks nothing.
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					if (info.activityInfo.name.contains("com.whatsapp")) {
						packName = info.activityInfo.applicationInfo.packageName;
						class_name = info.activityInfo.name;
						found = true;
						break;
					}
				}

				if (found) {
					ComponentName comp = new ComponentName(packName, class_name);
					share.addCategory(Intent.CATEGORY_LAUNCHER);
					share.setComponent(comp);
					// Setting the package as well as the component keeps the intent from resolving
					// outside WhatsApp.
					share.setPackage("com.whatsapp");
					context.getApplicationContext().startActivity(
							Intent.createChooser(share, "Share with")
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
					String flurry_session_id = SessionUtils.getFlurryKey();
					FlurryAgent.onStartSession(context);
					EventTracker eventTracker = new EventTracker(context);
					eventTracker.logEvent(""+source,"Whatsapp");
					FlurryAgent.onEndSession(context);
					HashMap<String,Object> map = new HashMap<String,Object>();
					map.put("Platform", "Whatsapp");
					map.put("Type", shareType);
					map.put("OS", "Android");
					AppUtils.trackShare(context,map);


				}
			}
		}else{
			showSnackbar(view,"WhatsApp not found in your device.");
		}
	}
	/**
	 * Shows a long snackbar with the message centred and in white; a null message appears as the
	 * text "null".
	 */
	public void showSnackbar(View parentLayout, String snackbarMsg) {

		Snackbar snackbar = Snackbar
				.make(parentLayout, ""+snackbarMsg, Snackbar.LENGTH_LONG
				);
		// snackbar_text is the message view inside the Material snackbar layout.
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		snackbar.show();
	}
}
