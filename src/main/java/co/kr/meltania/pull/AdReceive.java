/*
 * Broadcast receiver fired by the repeating alarm that AdSDK schedules. onReceive reads the user
 * id, category, blocked hours, server choice and icon id from the intent, and stops if the current
 * hour is blocked. Otherwise it builds the request URL and fetches JSON through AdJsonNetwork.
 * Unless resultCode is "99", it turns the first adList entry into an AdJsonBean and shows it
 * through AdNotification, with a tap intent that opens AdWebViewActivity.
 */
package co.kr.meltania.pull;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdReceive extends BroadcastReceiver
{
	JSONObject response = null;
	JSONObject adItem = null;
	JSONArray adList = null;
	private AdJsonNetwork network;
	private AdNotification notification;
	AdJsonBean adBean = null;
	private Calendar calendar;
	public boolean devType = false;
	/**
	 * System properties can override both server bases. buildUrl appends the query to whichever
	 * base devType selects.
	 */
	private String primaryUrl = System.getProperty("pull.primaryUrl", "http://203.0.113.1/adsp?");
	private String backupUrl = System.getProperty("pull.backupUrl", "http://203.0.113.2/adsp?");
	private String extra = "";

	private String url = "";
	private String provider = "wpush";
	private String adType = "0";
	private String category = "";
	private String adCount = "0";
	private String uuid = "";
	
	private ArrayList<Integer> invalidHours;
	/**
	 * Static, so a value set by onReceive or setUserIcon is shared by every instance, including
	 * the singleton.
	 */
	public static int userIcon;
	private int hour = 0;

	private static final AdReceive instance = new AdReceive();
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		Log.d("pull", "OnReceive action ===========" +intent.getAction());

		calendar = Calendar.getInstance();
		Log.d("pull", "OnReceive Calendar ===============" +calendar.getTime().toString());
		calendar.setTimeInMillis(System.currentTimeMillis());
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		Log.d("pull", "OnReceive Calendar Hour ===============" +hour);
		
		uuid = intent.getStringExtra("adUUID");
		category = intent.getStringExtra("adCategory");
		// The intent must carry this extra, since the next check calls contains on the list
		// directly.
		invalidHours = intent.getIntegerArrayListExtra("adInvalidHour");
		devType = intent.getBooleanExtra("devType", false);
		userIcon = intent.getIntExtra("adUserIcon", 0);
		// Hours use the 0–23 HOUR_OF_DAY scale, so putting 23 in the list suppresses alarms that
		// fire between 23:00 and 23:59 local time.
		if(invalidHours.contains(hour))
		{
			Log.d("pull", "OnReceive InvalidHour!!!!!");
			return;
		}
		
		for (int i = 0; i < invalidHours.size(); i++) 
		{
			Log.d("pull", "arrInvalidHour === " + invalidHours.get(i));
		}
		
		Log.d("pull", "OnReceive intent adUUID ======" + uuid + ": adCategory  ============" + category);
		network = new AdJsonNetwork(buildUrl());
		network.fetch();
		
		// Give the background fetch time to complete
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		  
		
		Log.d("pull", "json ==========" + network.getResponse());
		
		try
		{
			// Any JSON failure ends in the catch below, and no notification is shown. This covers
			// an unparsable body, a missing resultCode or adList, an empty adList, or a missing ad
			// field.
			response = new JSONObject(network.getResponse());
			if (!("99".equals(response.getString("resultCode"))) )
			{
				adList = new JSONArray(response.getString("adList"));
				adItem = adList.getJSONObject(0);
				adBean = new AdJsonBean();
				adBean.setTitle(adItem.getString("adTitle"));
				adBean.setDescription(adItem.getString("description"));
				adBean.setLinkUrl(adItem.getString("webLinkUrl"));
				adBean.setImageUrl(adItem.getString("bgImgUrl"));
				adBean.setIconUrl(adItem.getString("iconImgUrl"));
				Log.d("pull", "AdReceive java userIcon ====" + userIcon);
				adBean.setUserIcon(userIcon);
				notification = new AdNotification(context, adBean);
				// The current time serves as the request code, so each PendingIntent normally gets
				// its own slot and FLAG_UPDATE_CURRENT does not replace an earlier notification's
				// link.
				int requestID = (int) System.currentTimeMillis();
				Intent notificationIntent = new Intent(context.getApplicationContext(), AdWebViewActivity.class);
					
				notificationIntent.putExtra("link", adBean.getLinkUrl());
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), requestID, notificationIntent ,PendingIntent.FLAG_UPDATE_CURRENT);
				notification.show(pendingIntent);
			}
			else
			{
				Log.d("pull", "No ads");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void setUrl(String url)
  	{
  		this.url = url;
  	}
	public void setCategory(String adCategory)
	{
		this.category = adCategory;
	}
	public String getCategory()
	{
		return category;
	}
	public void setDevType(boolean devType)
	{
		this.devType = devType;
	}
	public Boolean getDevType()
	{
		return devType;
	}
	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}
	public String getUuid()
	{
		return uuid;
	}
	public void setUserIcon(int userIcon)
	{
		this.userIcon = userIcon;
	}
	/**
	 * For example, devType false, uuid "123" and category "A" give the primary base followed by
	 * "ad_provider=wpush&user_id=123&ad_type=0&ad_category=A&ad_count=0". The values are appended
	 * without any encoding.
	 */
	public String buildUrl()
  	{
		url = "";
		Log.d("pull", "devType =="+devType);
		if(devType)
  		{
  			url = backupUrl;
  		}
  		else
  		{
  			url = primaryUrl;
  		}
  		url += "ad_provider=" + provider + "&" +
  				"user_id=" + uuid + "&" + 
  				"ad_type=" + adType +"&" +
  				"ad_category=" + category + "&" +
  				"ad_count=" + adCount;
  		return url;
  	}
	/**
	 * Starts a fetch with the current settings but neither reads nor parses the response.
	 */
	public void reload()
	{
		network = new AdJsonNetwork(buildUrl());
		network.fetch();
	}
	public static AdReceive getInstance()
	{
		return instance;
	}
}
