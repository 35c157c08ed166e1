/*
 * Checks what adStart and adStop leave in Robolectric's AlarmManager: the alarm's type and repeat
 * interval, and the extras of the broadcast intent aimed at AdReceive. No alarm is fired, so no
 * server is needed.
 */
package co.kr.meltania.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AdSDKTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each test gets a fresh Robolectric application, so alarms from one test do not show up in
	 * the next.
	 */
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	@Test
	public void adStartSetsRepeatingAlarmThatCarriesTheSettings()
	{
		AdSDK sdk = new AdSDK(app);
		sdk.setAdSlotID("news");
		sdk.setDevType(true);
		sdk.setUniqueAppId("app");
		sdk.setUserIcon(android.R.drawable.star_on);
		sdk.setInvalidHour(3);
		sdk.setAlarmInterval(60);
		sdk.adStart();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The interval is the set 60 s plus groupID seconds, in ms. For example, groupID 5 gives
		// (60 + 5) × 1000 = 65000. The 1000L keeps the product a long.
		assertEquals((60 + sdk.groupID) * 1000L, alarm.getIntervalMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AdReceive.class.getName(), intent.getComponent().getClassName());
		assertEquals(sdk.UUID, intent.getStringExtra("adUUID"));
		assertEquals("news", intent.getStringExtra("adCategory"));
		// The invalid hours travel as an Integer ArrayList extra.
		assertEquals(Arrays.asList(3), intent.getIntegerArrayListExtra("adInvalidHour"));
		assertTrue(intent.getBooleanExtra("devType", false));
		assertEquals(android.R.drawable.star_on, intent.getIntExtra("adUserIcon", 0));
	}

	@Test
	public void adStartAgainReplacesTheAlarmAndAdStopCancelsIt()
	{
		AdSDK sdk = new AdSDK(app);
		sdk.adStart();
		// A second adStart must replace the first alarm rather than add one, and adStop must
		// remove it.
		sdk.adStart();
		assertEquals(1, alarms.getScheduledAlarms().size());
		sdk.adStop();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
