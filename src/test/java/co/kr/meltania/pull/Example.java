/*
 * Runs the SDK as an embedding app would, against whatever server the pull system properties name,
 * and prints results instead of asserting. It configures an AdSDK, starts it, fires the first
 * scheduled alarm and drains the main looper. It then prints the first posted notification's
 * title, text and image sizes, sends its tap, and builds the landing-page activity from the
 * started intent to print the URL it loads. It stops early with a message when no notification was
 * posted.
 */
package co.kr.meltania.pull;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * README's example: an app that embeds the SDK, with Robolectric as Android. Not part of the tests:
 * mvn -q test -Dtest=Example -Dpull.primaryUrl=http://127.0.0.1:8089/adsp? -Dpull.slot=news
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void embedTheSdk() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		AdSDK sdk = new AdSDK(app);
		// Falls back to the news slot when pull.slot is unset.
		sdk.setAdSlotID(System.getProperty("pull.slot", "news"));
		// Boolean.getBoolean is true only when the pull.devType system property equals "true",
		// ignoring case.
		sdk.setDevType(Boolean.getBoolean("pull.devType"));
		sdk.setUserIcon(android.R.drawable.star_on);
		sdk.adStart();

		// Android fires the alarm
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// Assumes adStart scheduled an alarm; otherwise get(0) throws.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		if (posted.isEmpty())
		{
			System.out.println("No ad: no notification was posted");
			return;
		}
		Notification notification = posted.get(0);
		// Assumes a posted ad has both images. A missing picture would fail with a
		// NullPointerException at getWidth below.
		Bitmap icon = notification.getLargeIcon().getBitmap();
		Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
		System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
				+ " / " + notification.extras.getString(Notification.EXTRA_TEXT));
		System.out.println("  large icon " + icon.getWidth() + "x" + icon.getHeight()
				+ ", picture " + picture.getWidth() + "x" + picture.getHeight());

		// the user taps it
		notification.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		// Feeds the tap's intent to buildActivity, as Android would start the page, then prints
		// what its WebView recorded.
		AdWebViewActivity page = Robolectric.buildActivity(AdWebViewActivity.class, tap).setup().get();
		System.out.println("Tapped: the landing page loads " + shadowOf(page.webView).getLastLoadedUrl());
	}
}
