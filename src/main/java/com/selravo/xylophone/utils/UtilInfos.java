package com.selravo.xylophone.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.xylophone.R;

/**
 * Utility class to display several popups
 *
 */
public class UtilInfos {

	/**
	 * INTENT_SHARE is used as the title of the contact chooser.
	 */
	public static final String ABOUT_KEY = "about";
	public static final String OTHERS_KEY = "others";
	public static final String RATE_KEY = "rate";
	public static final String CONTACT_KEY = "contact";
	public static final String REMOVE_ADS = "remove_ads";
	public static final String INTENT_SHARE = "Contact";

	/**
	 * Launches market context to see an application
	 *
	 * @param context    Context of the application
	 * @param appPackage Package of the application
	 */
	public static void launchMarketLink(Context context, String appPackage) {
		// A null context or package does nothing. The market: scheme is tried first. When no app
		// handles it, startActivity throws ActivityNotFoundException and the Play web page opens
		// instead.
		if (context != null && appPackage != null) {

			try {
				Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + appPackage));
				// NEW_TASK lets this start from a non-Activity context, such as the application
				// context.
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			} catch (Exception e) {
				Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("http://play.google.com/store/apps/details"
								+ "?id=" + appPackage));
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			}
		}
	}

	/**
	 * Launches samsung store intent to see an application
	 *
	 * @param context    Context of the application
	 * @param appPackage Package of the application
	 */
	@SuppressLint("InlinedApi")
	public static void launchSamsungLink(Context context, String appPackage) {
		if (context != null && appPackage != null) {

			// FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12 (HONEYCOMB_MR1), which is why
			// there is a version check and an InlinedApi suppression.
			int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				flags = flags | Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
			}

			// Falls back to the store's web page when no app handles the samsungapps: scheme.
			try {

				Intent intent = new Intent();
				intent.setData(Uri.parse("samsungapps://ProductDetail/" + appPackage));

				intent.addFlags(flags);
				context.startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent();
				intent.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as"
						+ "?appId=" + appPackage));

				intent.addFlags(flags);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Launches slideme intent to see an application
	 *
	 * @param context    Context of the application
	 * @param appPackage Package of the application
	 */
	public static void launchSlideme(Context context, String appPackage) {
		if (context != null && appPackage != null) {

			// If nothing handles the sam: scheme, the web page opens instead.
			try {
				Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("sam://details"
								+ "?bundleId=BUNDLE_ID"));
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			} catch (Exception e) {
				Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("http://slideme.org/application/balafon"));
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			}
		}
	}

	/**
	 * Launches amazon store to see an application
	 *
	 * @param context    Context of the application
	 * @param appPackage Package of the application
	 */
	public static void launchAmazon(Context context, String appPackage) {
		if (context != null && appPackage != null) {
			// Tries the amzn: scheme first, then the Amazon web page.
			try {
				Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("amzn://apps/android?p=" + appPackage));
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			} catch (Exception e) {
				Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("http://www.amazon.com/gp/mas/dl/android"
								+ "?p=" + appPackage));
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			}
		}
	}

	/**
	 * Launches market context to search all developper applications
	 *
	 * @param context Context of the application
	 */
	public static void searchMarketLink(Context context) {
		// Searches apps by publisher name. In the query string, "+" stands for a space.
		if (context != null) {
			try {
				Intent in = new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri.parse("market://search?q=Alex+Sample&c=apps"));
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			} catch (Exception e) {
				Intent in = new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/search?q=Alex+Sample&c=apps"));
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			}
		}
	}

	/**
	 * Launches samsung store intent to search all developper applications
	 *
	 * @param context Context of the application
	 */
	@SuppressLint("InlinedApi")
	public static void searchSamsungLink(Context context) {
		if (context != null) {
			// Uses the same flags as launchSamsungLink, rebuilt in each branch.
			try {

				int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					flags = flags | Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
				}

				Intent intent = new Intent();
				intent.setData(Uri.parse("samsungapps://SellerDetail/SELLER_ID"));
				intent.addFlags(flags);
				context.startActivity(intent);

			} catch (Exception e) {
				int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					flags = flags | Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
				}

				Intent intent = new Intent();
				intent.setData(Uri.parse("http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=SELLER_ID"));
				intent.addFlags(flags);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Launches slideme intent to search all developper applications
	 *
	 * @param context Context of the application
	 */
	public static void searchSlideme(Context context) {
		if (context != null) {
			// Tries the sam: search first, then the web profile page.
			try {
				Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("sam://search?q=pub:asample"));
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			} catch (Exception e) {
				Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("http://slideme.org/user/asample"));
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			}
		}
	}

	/**
	 * Launches amazon intent to search all developper applications
	 *
	 * @param context Context of the application
	 */
	public static void searchAmazon(Context context) {
		if (context != null) {
			try {
				Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("amzn://apps/android?s=Alex Sample"));
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			} catch (Exception e) {
				Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("http://www.amazon.com/gp/mas/dl/android?s=Alex Sample"));
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			}
		}
	}

	/**
	 * Opens browser to open an url
	 *
	 * @param context Context of the application
	 * @param url     url to open
	 */
	public static void launchUrl(Context context, String url) {
		// Null, empty or whitespace-only URLs are ignored.
		if (context != null && url != null && !"".equals(url.trim())) {
			Intent in = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(url));
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		}
	}

	/**
	 * Opens contact intent
	 *
	 * @param context Context of the application
	 */
	public static void contact(Context context) {
		// Plain-text send intent, prefilled with the recipient from R.string.email and the subject
		// from R.string.email_subject.
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		sendIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[]{context.getString(R.string.email)});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				context.getString(R.string.email_subject));

		// createChooser makes the user pick an app every time. NEW_TASK allows starting from a
		// non-Activity context.
		Intent launchIntent = Intent.createChooser(sendIntent, INTENT_SHARE);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(launchIntent);

	}

	/**
	 * Display a dialog for About
	 *
	 * @param activity Activity of the application
	 */
	public static void showAbout(Activity activity) {

		Drawable icon = activity.getResources().getDrawable(android.R.drawable.ic_dialog_info);

		new MaterialDialog.Builder(activity)
				.icon(icon)
				.title(R.string.about_title)
				.content(R.string.about_msg)
				.positiveText(android.R.string.ok)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// Exceptions from dismiss are ignored, so a failing dismiss does not
						// propagate out of the click.
						try {
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				})
				.show();
	}

}
