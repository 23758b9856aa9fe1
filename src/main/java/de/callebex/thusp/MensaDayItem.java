/*
 * Turns a Unix timestamp in seconds into the weekday and date strings shown for a menu day; the
 * constructor and setTimestamp both recompute every derived field, so they stay consistent with
 * timestamp.
 */
package de.callebex.thusp;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MensaDayItem {
	public int dayOfWeek;
	public String dayShort;
	public String dateFormated;
	public String dateShortFormated;
	public long timestamp;
	
	public MensaDayItem(long timestamp) {
		// initialize variables
		this.dayShort = "";
		this.dateFormated = "";
		this.dateShortFormated = "";

		// extract days and date informations and parse it
		setTimestamp(timestamp);
	}
	
	public void setTimestamp(long timestamp){
		this.timestamp = timestamp;
		GregorianCalendar aDate = new GregorianCalendar();
		// Seconds are scaled to milliseconds; the calendar uses the device's default time zone.
		aDate.setTimeInMillis(1000*timestamp);
		// Calendar counts Sunday as 1, so this gives 0 for Sunday up to 6 for Saturday.
		this.dayOfWeek = aDate.get(Calendar.DAY_OF_WEEK)-1;
				
		String date = Integer.toString(aDate.get(Calendar.DATE));
		// Pads to two digits, e.g. day 7 becomes "07"; the month gets the same padding after
		// adding 1 to the zero-based Calendar.MONTH.
		if (Integer.parseInt(date) < 10)
			date = "0" + date;
		
		String month = Integer.toString((aDate.get(Calendar.MONTH) + 1));				
		if (Integer.parseInt(month) < 10)
			month = "0" + month;
			
		String year = Integer.toString(aDate.get(Calendar.YEAR));
		
		switch (aDate.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			this.dayShort = "So";
			break;
		case Calendar.MONDAY:
			this.dayShort = "Mo";
			break;
		case Calendar.TUESDAY:
			this.dayShort = "Di";
			break;
		case Calendar.WEDNESDAY:
			this.dayShort = "Mi";
			break;
		case Calendar.THURSDAY:
			this.dayShort = "Do";
			break;
		case Calendar.FRIDAY:
			this.dayShort = "Fr";
			break;
		case Calendar.SATURDAY:
			this.dayShort = "Sa";
			break;
		default:
			break;
		}
		this.dateFormated = date + "." + 
								month + "." + 
								year;														
			this.dateShortFormated = date + "." + month + ".";
	}
			
		public String toString(){
			return this.dateFormated;
		}
}
