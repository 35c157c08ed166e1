/*
 * Tests the ad-polling path end to end against two local AdServer stubs, with Robolectric standing
 * in for Android. Both servers start once for the class on the ports named by the pull.primaryUrl
 * and pull.backupUrl system properties, and every test shares them. forgetRequests resets their
 * request logs and delay before each test. Most tests go through fire(): set the icon, call
 * adStart, fire the first scheduled alarm, drain the main looper, then inspect the posted
 * notifications and the requests each server logged. Two tests skip the alarm and call
 * AdNotification or AdReceive directly.
 */
package co.kr.meltania.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Paths;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdReceiveTest
{
	private static AdServer primary;
	private static AdServer backup;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServers() throws Exception
	{
		// Only the port is taken from each URL, and the stub always binds 127.0.0.1. A missing
		// property makes URI.create throw, which fails the whole class. Both servers read the
		// relative path stubs/ads.txt from the working directory, so they serve the same ads.
		primary = new AdServer(URI.create(System.getProperty("pull.primaryUrl")).getPort(), Paths.get("stubs/ads.txt"));
		backup = new AdServer(URI.create(System.getProperty("pull.backupUrl")).getPort(), Paths.get("stubs/ads.txt"));
	}

	@AfterClass
	public static void stopServers()
	{
		// Frees both ports so a later run can bind them again.
		primary.stop();
		backup.stop();
	}

	@Before
	public void forgetRequests()
	{
		// The servers outlive each test, and assertions such as requests.get(0) and
		// requests.isEmpty() assume the logs start empty.
		primary.requests.clear();
		backup.requests.clear();
		// Only primary's delay is ever raised, by slowServerStillPostsItsAd, so the reset keeps
		// that 2.5 s from slowing later tests.
		primary.delayMillis = 0;
	}

	/** Starts polling as an app would, then fires the alarm as Android would. */
	private List<Notification> fire(AdSDK sdk)
	{
		// The icon is set before adStart because it travels in the alarm intent as adUserIcon (see
		// AdSDKTest). Setting it later would not reach the notification.
		sdk.setUserIcon(android.R.drawable.star_on);
		sdk.adStart();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// Assumes adStart scheduled at least one alarm; otherwise get(0) throws
		// IndexOutOfBoundsException.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		// Runs whatever the fired alarm queued on the main looper, so notifications exist before
		// they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void alarmPostsTheFirstAdWhoseTapOpensItsLandingPage() throws Exception
	{
		AdSDK sdk = new AdSDK(app);
		sdk.setAdSlotID("news");
		List<Notification> posted = fire(sdk);

		assertEquals(1, posted.size());
		// The query must begin with ad_provider and then user_id equal to the SDK's UUID.
		// reloadAsksAgainWithTheGivenSettings pins the full order.
		assertTrue(primary.requests.get(0).startsWith("/adsp?ad_provider=wpush&user_id=" + sdk.UUID + "&"));
		Notification notification = posted.get(0);
		// Must match the news line in stubs/ads.txt, which the stub returns as adTitle and
		// description.
		assertEquals("Morning headlines", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Today's top stories, in one tap", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(android.R.drawable.star_on, notification.getSmallIcon().getResId());
		// The large icon and the picture are checked only for presence, not content.
		assertNotNull(notification.getLargeIcon());
		assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));

		// Sending the content intent records the started activity, which getNextStartedActivity
		// then returns.
		notification.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(AdWebViewActivity.class.getName(), tap.getComponent().getClassName());
		// The stub builds links from the request's Host header, so the page URL carries primary's
		// actual port.
		assertEquals("http://127.0.0.1:" + primary.getPort() + "/page.html", tap.getStringExtra("link"));
	}

	@Test
	public void slowServerStillPostsItsAd()
	{
		// The assertion holds only if the ad request may wait at least 2.5 s for its answer.
		primary.delayMillis = 2500;
		AdSDK sdk = new AdSDK(app);
		sdk.setAdSlotID("news");
		assertEquals(1, fire(sdk).size());
	}

	@Test
	public void silentImageHostDoesNotHoldTheNotification() throws Exception
	{
		// Backlog 1 on an ephemeral loopback port, and accept is never called, so image requests
		// get no bytes back. The try-with-resources block closes the socket afterwards.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			AdJsonBean bean = new AdJsonBean();
			bean.setTitle("Morning headlines");
			bean.setDescription("Today's top stories, in one tap");
			bean.setUserIcon(android.R.drawable.star_on);
			bean.setImageUrl("http://127.0.0.1:" + silent.getLocalPort() + "/picture.png");
			bean.setIconUrl("http://127.0.0.1:" + silent.getLocalPort() + "/icon.png");
			// Running show on its own thread turns a hang into a failed assertion after 10 s
			// instead of a blocked test run.
			Thread show = new Thread(() -> new AdNotification(app, bean).show(null));
			show.start();
			show.join(10000);
			assertFalse(show.isAlive());
		}
	}

	@Test
	public void noAdPostsNothing()
	{
		AdSDK sdk = new AdSDK(app);
		// Expects no line for category none in stubs/ads.txt, so the stub answers resultCode 99.
		// The request is still made and carries the slot ID as ad_category.
		sdk.setAdSlotID("none");
		assertTrue(fire(sdk).isEmpty());
		assertTrue(primary.requests.get(0).contains("&ad_category=none&"));
	}

	@Test
	public void invalidHourAsksNothing()
	{
		AdSDK sdk = new AdSDK(app);
		sdk.setAdSlotID("news");
		// Marks all 24 hours invalid, so the test passes whatever the current hour is. No request
		// may reach the server.
		for (int hour = 0; hour < 24; hour++)
		{
			sdk.setInvalidHour(hour);
		}
		assertTrue(fire(sdk).isEmpty());
		assertTrue(primary.requests.isEmpty());
	}

	@Test
	public void devTypeAsksTheOtherAddress()
	{
		AdSDK sdk = new AdSDK(app);
		sdk.setAdSlotID("news");
		// With devType set, the request goes to the backup port only. Backup serves the same ads
		// file, so one notification still appears.
		sdk.setDevType(true);
		assertEquals(1, fire(sdk).size());
		assertTrue(primary.requests.isEmpty());
		assertTrue(backup.requests.get(0).startsWith("/adsp?"));
	}

	@Test
	public void reloadAsksAgainWithTheGivenSettings() throws Exception
	{
		AdReceive receive = AdReceive.getInstance();
		receive.setCategory("shop");
		receive.setUuid("u42");
		receive.reload();
		// reload returns before its request arrives, so this polls for up to 50 × 100 ms = 5 s. If
		// nothing arrives, get(0) throws.
		for (int i = 0; i < 50 && primary.requests.isEmpty(); i++)
		{
			Thread.sleep(100);
		}
		// Pins the exact query: ad_type=0 and ad_count=0, with the set uuid and category.
		assertEquals("/adsp?ad_provider=wpush&user_id=u42&ad_type=0&ad_category=shop&ad_count=0", primary.requests.get(0));
	}
}
