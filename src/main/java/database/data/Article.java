/*
 * Holds one article row: its issue, text fields, category, region, hide and favourite flags, and a
 * history value. Publication time is kept in Unix seconds and converted to a display date or a day
 * count when asked. Natural ordering puts higher IDs first.
 */
package database.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Article implements Comparable<Article> {
	private int idArticle;
	private int idIssue;
	private String title;
	private int hide;
	private long datePublished;
	private String resume;
	private String text;
	private String type;
	private String category;
	private String region;
	private long history;
	private int favourite;

	public boolean hasCategory() {
		return category != null && !category.isEmpty();
	}

	public boolean hasRegion() {
		return region != null && !region.isEmpty();
	}

	public long getDatePublished() {
		return datePublished;
	}

	public void setDatePublished(long datePublished) {
		this.datePublished = datePublished;
	}


	public String getDatePublishedString() {
		String result = "";

		// Zero or negative timestamps mean no date and yield an empty string. Otherwise seconds
		// are scaled to milliseconds and formatted with UK month names in the JVM's default time
		// zone.
		if (datePublished<=0)
			result="";
		else {
			Date date = new Date(datePublished * 1000);
			result = new SimpleDateFormat("d MMMM yyyy", Locale.UK).format(date);
		}

		return result;
	}

	// returns number of days elapsed since 1.1.1970
	public String getDatePublishedToDays() {
		return String.valueOf(TimeUnit.MILLISECONDS.toDays((datePublished * 1000)));
	}

	/**
	 * Returns the same day count as getDatePublishedToDays, as a long.
	 */
	public long getDatePublishedToDaysAsLong() {
		// Gives whole days since the epoch, truncated: datePublished 129600 becomes 129600000 ms,
		// which is 1.5 days and so returns 1.
		return TimeUnit.MILLISECONDS.toDays((datePublished * 1000));
	}

	public int getHide() {
		return hide;
	}

	public void setHide(int hide) {
		this.hide = hide;
	}

	public int getIdArticle() {
		return idArticle;
	}

	public void setIdArticle(int idArticle) {
		this.idArticle = idArticle;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public boolean isFavourite() {
		// Only the value 1 counts as favourite; any other integer reads as false.
		return (favourite == 1);
	}

	public int getFavourite() {
		return favourite;
	}

	public void setFavourite(int favourite) {
		this.favourite = favourite;
	}

	public long getHistory() {
		return history;
	}

	public void setHistory(long history) {
		this.history = history;
	}

	public String getHistoryToDays() {
		// Unlike datePublished, history is treated as milliseconds with no scaling, so 86400000
		// gives "1".
		return String.valueOf(TimeUnit.MILLISECONDS.toDays(history));
	}

	public int getIdIssue() {
		return idIssue;
	}

	public void setIdIssue(int idIssue) {
		this.idIssue = idIssue;
	}

	@Override
	public int compareTo(Article another) {
		// Reverses ID order so sorting puts higher IDs first: this 5 against another 9 returns 4,
		// which places 5 after 9.
		return another.getIdArticle() - this.idArticle;
	}
}
