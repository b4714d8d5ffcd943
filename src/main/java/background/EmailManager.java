/*
 * Opens a prefilled email draft in whichever mail app the user picks, for three cases: proposing a
 * glossary term, asking for technical support and sending content feedback. Each public method
 * sets a recipient and a subject and then calls showEmail. The two feedback subjects name the
 * application from the app type held by SettingsManager. showEmail launches nothing unless the
 * network check passes.
 */
package background;

import android.content.Context;
import android.content.Intent;

import network.utilities.NetworkUtilities;

import tools.Enumerators.AppType;

public class EmailManager
{

	/**
	 ADDITIONAL GLOSSARY TERM
	 */
	public static void showAddToGlossary(Context context, String word)
	{
		String subject = "Additional glossary term";
		String email = "editor@newsdesk.example";
		// The word is wrapped in double quotes, so "tonne" gives: Please add the term "tonne" to
		// the glossary.
		String content = "Please add the term " + "\"" +  word + "\"" + " to the glossary";
		showEmail(context, email, subject, content);
	}

	/**
	 TECHNICAL SUPPORT
	 */
	public static void showTechnicalSupport(Context context)
	{
		// This stays empty for an app type that matches none of the branches, so the subject then
		// begins with a space.
		String application = "";
		if(SettingsManager.getInstance().getAppType() ==  AppType.AppTypeGMT)
			application = "Gas Matters Today";
		else if(SettingsManager.getInstance().getAppType() ==  AppType.AppTypeGM)
			application = "Gas Matters";
		else if(SettingsManager.getInstance().getAppType() ==  AppType.AppTypeLNG)
			application = "LNG Business Review";

		String platform = "Android";
		String subject = application + " " + platform + " Application - Technical Support";
		String email = "app.support@newsdesk.example";
		// Passing null content makes showEmail skip EXTRA_TEXT, so the draft opens with no body.
		showEmail(context, email, subject, null);
	}

	/**
	 CONTENT FEEDBACK
	 */
	public static void showContentFeedback(Context context)
	{
		String application = "";
		if(SettingsManager.getInstance().getAppType() ==  AppType.AppTypeGMT)
			application = "Gas Matters Today";
		else if(SettingsManager.getInstance().getAppType() ==  AppType.AppTypeGM)
			application = "Gas Matters";
		else if(SettingsManager.getInstance().getAppType() ==  AppType.AppTypeLNG)
			application = "LNG Business Review";

		String platform = "Android";
		String subject = application + " " + platform + " Application - Content Feedback";
		String email = "editor@newsdesk.example";
		showEmail(context, email, subject, null);
	}

	/**
	 SHOWING AN EMAIL THROUGH AN APP CHOSEN BY THE USER
	 */
	private static void showEmail(Context context, String emailRecipient, String subject, String content)
	{

		if(NetworkUtilities.isNetworkAvailableAlert() == true)
		{
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			// EXTRA_EMAIL takes a String array, so the single recipient is wrapped in one.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailRecipient});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			if (content != null)
				emailIntent.putExtra(Intent.EXTRA_TEXT, content);

			// The chooser appears on every call instead of opening a remembered default app.
			context.startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
		}
	}

}
