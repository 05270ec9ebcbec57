/*
 * Calls the static UtilInfos helpers with the test Application as context and reads back the
 * intents they start, checking each intent's action, type, data string and extras. Each helper
 * call here is expected to start at most one activity, and started() takes the next started intent
 * off the shadow application, so checks must follow the order of the calls. The fallback test
 * makes starting an intent that nothing resolves fail, as it would on a device, so the helper's
 * fallback path can be observed.
 */
package com.selravo.xylophone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.selravo.xylophone.utils.UtilInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilInfosTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private String started() {
		// Removes and returns the oldest intent not yet read, so each call consumes one start.
		return shadowOf(app).getNextStartedActivity().getDataString();
	}

	@Test
	public void contactStartsAChooserOverAPlainTextEmail() {
		UtilInfos.contact(app);

		// The email intent is wrapped in a chooser, so the user picks the mail app and the inner
		// ACTION_SEND comes from the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// Address and subject come from string resources, and the address is passed as a
		// one-element array, as EXTRA_EMAIL expects.
		assertArrayEquals(new String[]{app.getString(R.string.email)}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(app.getString(R.string.email_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void otherStoreLinksAndUrlsStartTheirIntents() {
		UtilInfos.launchSamsungLink(app, "p");
		assertEquals("samsungapps://ProductDetail/p", started());
		UtilInfos.searchSamsungLink(app);
		assertEquals("samsungapps://SellerDetail/SELLER_ID", started());
		UtilInfos.launchSlideme(app, "p");
		assertEquals("sam://details?bundleId=BUNDLE_ID", started());
		UtilInfos.searchSlideme(app);
		assertEquals("sam://search?q=pub:asample", started());
		UtilInfos.launchAmazon(app, "p");
		assertEquals("amzn://apps/android?p=p", started());
		UtilInfos.searchAmazon(app);
		assertEquals("amzn://apps/android?s=Alex Sample", started());
		// The blank URL starts nothing: the next intent read is the one from the second URL, and
		// after it the queue is empty.
		UtilInfos.launchUrl(app, " ");
		UtilInfos.launchUrl(app, "http://example.com");
		assertEquals("http://example.com", started());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void marketLinkFallsBackToTheWebPage() {
		String page = "http://play.google.com/store/apps/details?id=com.selravo.xylophone";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the web page intent resolves, to a fake browser entry; the market scheme is left
		// without any handler.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		// With activity checking on, starting an intent that nothing resolves fails instead of
		// being recorded, which sends launchMarketLink down its web page path.
		shadowOf(app).checkActivities(true);

		UtilInfos.launchMarketLink(app, "com.selravo.xylophone");
		assertEquals(page, started());
	}
}
