/*
 * Records a pending favourite change for one article as add and remove flags; the no-argument form
 * uses idArticle -1 with both flags false.
 */
package database.data;

public class FavouriteOfflineInformation {
	
	public int idArticle;
	public boolean addArticle;
	public boolean removeArticle;
		
	public FavouriteOfflineInformation() {
		this.idArticle = -1;
		this.addArticle = false;
		this.removeArticle = false;
	}
	
	public FavouriteOfflineInformation(int idArticle, boolean addArticle, boolean removeArticle) {
		this.idArticle = idArticle;
		this.addArticle = addArticle;
		this.removeArticle = removeArticle;
	}
}
