/*
 * A glossary entry pairing a word with an optional acronym and its explanation.
 */
package database.data;

public class Glossary {
	private String acronym;
	private String word;
	private String explanation;
	
	public Glossary(String word, String acronym, String explanation) {
		this.word = word;
		
		// A null acronym is stored as an empty string, here and in setAcronym, so getAcronym never
		// returns null.
		if (acronym == null)
			this.acronym = "";
		else
			this.acronym = acronym;
		
		this.explanation = explanation;
	}
	
	public String getWord() {
		return word;
	}
	
	public void setWord(String word) {
		this.word = word;
	}
	
	public String getAcronym() {
		return acronym;
	}
	
	public void setAcronym(String acronym) {
		if (acronym == null)
			this.acronym = "";
		else
			this.acronym = acronym;
	}
	
	public String getExplanation() {
		return explanation;
	}
	
	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}
}
