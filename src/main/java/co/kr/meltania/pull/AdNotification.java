/*
 * Posts a big-picture system notification for one ad. show downloads the background image and the
 * large icon in parallel on two worker threads and waits for both. It then builds the notification
 * from the bean's text, icon id and the two bitmaps, and uses the caller's PendingIntent as the
 * tap action. A failed download leaves that bitmap null, and the notification is still posted.
 */
package co.kr.meltania.pull;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdNotification
{
	Context context;
	AdJsonBean bean;
	private NotificationManager notificationManager;
	private Notification notification;
	
	public AdNotification(Context context, AdJsonBean bean)
	{
		this.context = context;
		this.bean = bean;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	public void show(PendingIntent pendingIntent)
	{
		LargeImageThread imageThread = new LargeImageThread(bean.getImageUrl());
    	imageThread.start();
    	LargeIconThread iconThread = new LargeIconThread(bean.getIconUrl());
    	iconThread.start();
    	
        try {
        	// Joining both threads before calling getBitmap makes sure each bmp field has been
        	// fully written. The calling thread waits until both downloads finish or fail.
        	imageThread.join();
        	iconThread.join();
        } catch (InterruptedException e) {
                e.printStackTrace();
        }
   
        Bitmap picture = imageThread.getBitmap();
        Bitmap largeIcon = iconThread.getBitmap();
        
        Log.d("pull", "AdNotification java userIcon ====" + bean.getUserIcon());
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
        .setTicker(bean.getTitle())
		.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
		.setContentTitle(bean.getTitle())
		.setContentText(bean.getDescription())
		.setSmallIcon(bean.getUserIcon())
		.setLargeIcon(largeIcon)
		.setWhen(System.currentTimeMillis())
		.setTicker(bean.getTitle())
		.setAutoCancel(true)
		.setStyle(new Notification.BigPictureStyle().bigPicture(picture).setSummaryText(bean.getDescription()))
		.setContentIntent(pendingIntent);
        // The id comes from the title's hash, so a later ad with the same title replaces the
        // earlier notification instead of adding a second one.
        int notificationId = bean.getTitle().hashCode();
        Log.d("pull", "title hascode ===========" + notificationId);
		notificationManager.notify(notificationId, builder.build());

	}
	
	/**
	 * Fetches and decodes one image URL. bmp stays null if the URL is malformed, the connection
	 * fails or the data cannot be decoded.
	 */
	public class LargeImageThread extends Thread
	{
        String url;
        Bitmap bmp; 
        
        public LargeImageThread(String url)
        {
                this.url = url;
        }

        @Override
        public void run()
        {
        	try
	 		{
	 			URL imgUrl = new URL(url);
	 			HttpURLConnection conn = (HttpURLConnection)imgUrl.openConnection();
	 			// The 3-second read timeout and 15-second connect timeout bound how long show can
	 			// block on each download.
	 			conn.setReadTimeout(3000);
	 			conn.setConnectTimeout(15000);
	 			conn.setDoInput(true);
	 			conn.connect();
	 			InputStream is = conn.getInputStream();
	 			bmp = BitmapFactory.decodeStream(is);
	 			is.close();
	 			conn.disconnect();
	 		}
	 		catch (Exception e) 
	 		{
	 			Log.d("pull", " LargeImageThread error ============ " + e.getMessage());
	 		}
        }
        public Bitmap getBitmap()
        {
        	return bmp;
        }
	}
	/**
	 * Does the same download and decode steps as LargeImageThread; its bitmap becomes the
	 * notification's large icon.
	 */
	public class LargeIconThread extends Thread
	{
        String url;
        Bitmap bmp; 
        
        public LargeIconThread(String url)
        {
                this.url = url;
        }

        @Override
        public void run()
        {
        	try
	 		{
	 			URL imgUrl = new URL(url);
	 			HttpURLConnection conn = (HttpURLConnection)imgUrl.openConnection();
	 			conn.setReadTimeout(3000);
	 			conn.setConnectTimeout(15000);
	 			conn.setDoInput(true);
	 			conn.connect();
	 			InputStream is = conn.getInputStream();
	 			bmp = BitmapFactory.decodeStream(is);
	 			is.close();
	 			conn.disconnect();
	 		}
	 		catch (Exception e) 
	 		{
	 			Log.d("pull", " LargeIconThread error ============ " + e.getMessage());
	 		}
        }
        public Bitmap getBitmap()
        {
        	return bmp;
        }
	}
}
