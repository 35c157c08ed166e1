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
		LargeImageThread lit = new LargeImageThread(bean.getImageUrl());
    	lit.start();
    	LargeIconThread lct = new LargeIconThread(bean.getIconUrl());
    	lct.start();
    	
        try {
        	lit.join();
        	lct.join();
        } catch (InterruptedException e) {
                e.printStackTrace();
        }
   
        Bitmap bit = lit.getBitmap();
        Bitmap bct = lct.getBitmap();
        
        Log.d("pull", "AdNotification java userIcon ====" + bean.getUserIcon());
        Notification.Builder nf = new Notification.Builder(context.getApplicationContext())
        .setTicker(bean.getTitle())
		.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
		.setContentTitle(bean.getTitle())
		.setContentText(bean.getDescription())
		.setSmallIcon(bean.getUserIcon())
		.setLargeIcon(bct)
		.setWhen(System.currentTimeMillis())
		.setTicker(bean.getTitle())
		.setAutoCancel(true)
		.setStyle(new Notification.BigPictureStyle().bigPicture(bit).setSummaryText(bean.getDescription()))
		.setContentIntent(pendingIntent);
        int title = bean.getTitle().hashCode();
        Log.d("pull", "title hascode ===========" + title);
		notificationManager.notify(title, nf.build());

	}
	
	public class LargeImageThread extends Thread
	{
        String url;
        HttpURLConnection conn;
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
	public class LargeIconThread extends Thread
	{
        String url;
        HttpURLConnection conn;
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
