/*
 * Downloads the body of one URL with an HTTP GET on a background thread and returns it as text.
 * fetch starts the thread, which appends each line to a shared builder. getResponse joins that
 * thread before reading, so fetch must be called first and getResponse blocks until the download
 * ends or fails.
 */
package co.kr.meltania.pull;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdJsonNetwork
{
	final String logTag = "AdJsonNetwork.java";
	
	private String url = null;
	/**
	 * Written by the worker thread and read only after the join in getResponse. Each line gets a
	 * trailing newline, so lines "a" and "b" become "a\nb\n".
	 */
	StringBuilder response = new StringBuilder();
	private Thread thread;
	public AdJsonNetwork(String url)
	{
		this.url = url;
	}
	
	public void fetch() 
	{
		thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Log.d("pull", "fetchXML Start = " + url);
			        URL requestUrl = new URL(url);
		
			        HttpURLConnection conn = (HttpURLConnection)requestUrl.openConnection();
			        conn.setReadTimeout(3000);
			        conn.setConnectTimeout(15000);
			   
			        conn.setRequestMethod("GET");
			        conn.setDoInput(true);
		
			        conn.connect();
			        InputStream is = conn.getInputStream();

    				InputStreamReader streamReader = null;
		
			        try 
			        {
			        	streamReader = new InputStreamReader(is, "utf-8");
			        	BufferedReader reader = new BufferedReader(streamReader, 8);
			            
			            String line = null;
			            while ((line = reader.readLine()) != null) 
			            {
			            	response.append(line + "\n");
			            }
			            
			        } 
			        catch (Exception e) 
			        {
			            Log.e("pull", "Error converting result " + e.toString()); 
			        }
			        is.close();
			        conn.disconnect();
				} 
				catch (Exception e)
				{				
					e.printStackTrace();
				}
			}    	
		});
		thread.start();		
	}
	public String getResponse()
	{		
		try {
			// Without a prior fetch the thread is null, so the join is skipped and the empty
			// builder's text is returned.
			if (thread != null) thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return this.response.toString();
	}	
}
