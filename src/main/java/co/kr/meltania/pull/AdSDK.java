/*
 * Schedules the ad polling alarm. Construction captures the current time and derives a group
 * offset from a random UUID. Setters gather the slot id, blocked hours, server choice, icon id and
 * app id. adStart cancels any earlier alarm and registers a repeating RTC_WAKEUP broadcast to
 * AdReceive that carries those values as extras; adStop cancels it. The setters must run before
 * adStart, because adStart reads their values when it builds the intent.
 */
package co.kr.meltania.pull;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class AdSDK extends Activity
{
	private Context context = null;
	private AlarmManager alarmManager = null; // 알람 매니저
	private Calendar calendar;
	private PendingIntent alarmIntent = null; // 알람 인텐트
	int groupID = 0;
	/**
	 * Measured in seconds; adStart multiplies it by 1000.
	 */
	private int alarmInterval = 3600;
	private String uniqueAppId = "";
	String UUID = "";
	String slotID = "";
	InvalidHourList adInvalidHour;
	private int userIcon= 0;
	public boolean devType = false;

	public AdSDK(Context context) 
	{
		this.context = context;
		setTime();
		groupID = getUserGroup();
		adInvalidHour = new InvalidHourList();
	}
	public void setTime()
	{
		calendar  = Calendar.getInstance();
		Log.d("pull", "Calendar ===============" +calendar.getTime().toString());
		calendar.setTimeInMillis(System.currentTimeMillis());
	}
	public void setAlarmInterval(int interval)
	{
		this.alarmInterval = interval;
	}
	public int getAlarmInterval()
	{
		return alarmInterval;
	}
	/**
	 * Keeps only the digits of a random UUID and takes that number modulo 3600, which gives 0 to
	 * 3599 extra seconds per alarm period. For example, digits ending the number at 7205 give 7205
	 * mod 3600 = 5. The digit string also stays in UUID and is sent as adUUID.
	 */
	public int getUserGroup()
	{
		int group = 0;
		UUID = java.util.UUID.randomUUID().toString().replace("-", "").replaceAll("[^0-9]", "");	
		
		BigDecimal uuidNumber = new BigDecimal(UUID);
		BigDecimal groupCount = new BigDecimal("3600");
		BigDecimal modGroupID = uuidNumber.remainder(groupCount);
		Log.d("pull", "숫자 UUID =============" + uuidNumber);
		
		Log.d("pull", "모드 값 ============" + modGroupID);
		
		group = modGroupID.intValue();
		
		return group;
	}
	public void setAdSlotID(String slotID)
	{
		this.slotID = slotID;
	}
	public void setDevType(boolean devType)
	{
		this.devType = devType;
	}
	public void setUniqueAppId(String appName)
	{
		this.uniqueAppId = appName;
	}
	public void setUserIcon(int userIcon)
	{
		Log.d("pull", "AdSDK java userIcon ====" + userIcon);
		this.userIcon = userIcon;
	}
	public void setInvalidHour(int hour)
	{
		adInvalidHour.addHour(hour);
	}
	public ArrayList<Integer> getInvalidHour()
	{
		return adInvalidHour.getHours();
	}
	public void adStart()
	{
		Log.d("pull", "Enum ============" + alarmInterval + ", " + uniqueAppId + " of hash code ===" + uniqueAppId.hashCode());
		//서비스 멈춤
		adStop();
					
		if( this.alarmManager == null )
		{
			this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		}
					
		//인텐트 생성
		Intent intent = new Intent(context, AdReceive.class);
		intent.putExtra("adUUID", UUID);
		intent.putExtra("adCategory", slotID);
		intent.putExtra("adInvalidHour", getInvalidHour());
		intent.putExtra("devType", devType);
		intent.putExtra("adUserIcon", userIcon);
		
		// The app id's hash is the request code, so each app id has one alarm slot. The repeat
		// period is alarmInterval plus the group offset, in milliseconds: 3600 s with group 5
		// repeats every 3,605,000 ms. The first alarm fires at the time setTime captured.
		alarmIntent = PendingIntent.getBroadcast(context, uniqueAppId.hashCode(), intent, 0);
		// 알람 시작
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmInterval * 1000 + (groupID * 1000) , alarmIntent);
		
		Log.d("pull", "ADSDK adStart()" );
	}
	public void adStop() 
	{
		Log.d("pull", "alarmIntent is ==============" + alarmIntent + " : alarmManager is =========" + alarmManager );
		// Cancel the alarm while the intent is still set
		if( this.alarmManager != null )
		{
			if( this.alarmIntent != null )
			{
				this.alarmManager.cancel(alarmIntent);
			}
			this.alarmManager = null;
		}		

		if( this.alarmIntent != null )
		{
			this.alarmIntent.cancel();
			this.alarmIntent = null;
		}
	}	
}
