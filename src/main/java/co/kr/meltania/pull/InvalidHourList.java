/*
 * Collects the hours in which ads must not be shown. getHours returns the live list, and
 * duplicates are allowed.
 */
package co.kr.meltania.pull;

import java.util.ArrayList;

public class InvalidHourList
{
	ArrayList<Integer> hours = new ArrayList<Integer>();
	
	public void addHour(int hour)
	{
		hours.add(hour);		
	}
	
	public ArrayList<Integer> getHours()
	{
		return hours;
	}
}
