/*
 * Pairs an article ID with a reference ID, both set at construction and changeable through
 * setters.
 */
package database.data;

public class References {
	private int idArticle;
	private int idReference;
	
	public References(int idArticle, int idReference) {
		this.idArticle = idArticle;
		this.idReference = idReference;
	}
	
	public int getIdArticle() {
		return idArticle;
	}
	
	public void setIdArticle(int idArticle) {
		this.idArticle = idArticle;
	}
	
	public int getIdReference() {
		return idReference;
	}
	
	public void setIdReference(int idReference) {
		this.idReference = idReference;
	}
}
