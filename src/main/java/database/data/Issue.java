/*
 * Describes one issue: its ID, title, cover URL, article count and publication time in Unix
 * seconds. Helpers turn that time into a Date, a year or a day count.
 */
package database.data;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Issue {
	private int idIssue;
	private String title;
	private long datePublished; // note this is unix time in seconds
	private String coverURL;
	private int nbArticles;
	
	public int getIdIssue() {
		return idIssue;
	}
	
	public void setIdIssue(int idIssue) {
		this.idIssue = idIssue;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public long getDatePublished() {
		return datePublished;
	}
	
	public void setDatePublished(long datePublished) {
		this.datePublished = datePublished;
	}

	public Date getDatePublishedDate() {
		Date date = new Date(datePublished * 1000);

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		
		return cal.getTime();
	}
	
	public int getPublishedYear() {
		Date date = new Date(datePublished * 1000);

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Setting the zone after the instant keeps the moment and recomputes the calendar fields,
		// so YEAR is the year in London time rather than in the device's zone.
		cal.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		
		return cal.get(Calendar.YEAR);
	}
	
	// Convert milliseconds to days.
	public String getDatePublishedToDays() {
		// Seconds are scaled by 1000 before truncating to whole days, so 172800 gives "2".
		return String.valueOf(TimeUnit.MILLISECONDS.toDays((datePublished * 1000)));
	}
	
	public String getCoverURL() {
		return coverURL;
	}

	public void setCoverURL(String coverURL) {
		this.coverURL = coverURL;
	}

	public int getNbArticles() {
		return nbArticles;
	}

	public void setNbArticles(int nbArticles) {
		this.nbArticles = nbArticles;
	}
}
