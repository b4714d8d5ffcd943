/*
 * Describes a navigation target by page type, name, page number and article ID, with -1 meaning no
 * number or no article. Pages are built by the constructors or parsed by pageFromJSON, which fills
 * only the type and name. clone returns a shallow field copy.
 */
package database.data;

import java.util.Locale;

import org.json.JSONObject;

import tools.Enumerators.PageType;

public class Page implements Cloneable {
	private PageType pageType;
	private String pageName;
	private int pageNumber;
	private int idArticle;
	
	public Page() {
		this.setPageType(PageType.PageTypeNone);
		this.setPageName("");
		this.setPageNumber(-1);
		this.setIdArticle(-1);
	}
	
	public Page(PageType pageType, String pageName) {
		this.setPageType(pageType);
		this.setPageName(pageName);
		this.setPageNumber(-1);
		this.setIdArticle(-1);
	}
	
	public Page(PageType pageType, String pageName, int pageNumber) {
		this.setPageType(pageType);
		this.setPageName(pageName);
		this.setPageNumber(pageNumber);
		this.setIdArticle(-1);
	}
	
	public Page(PageType pageType, String pageName, int pageNumber, int idArticle) {
		this.setPageType(pageType);
		this.setPageName(pageName);
		this.setPageNumber(pageNumber);
		this.setIdArticle(idArticle);
	}
	
	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public PageType getPageType() {
		return pageType;
	}

	public void setPageType(PageType pageType) {
		this.pageType = pageType;
	}
	
	public int getIdArticle() {
		return idArticle;
	}
	
	public void setIdArticle(int idArticle) {
		this.idArticle = idArticle;
	}
	
	@Override
	public Page clone() throws CloneNotSupportedException {
		// Object.clone copies the fields shallowly, so the copy shares the name String and the
		// PageType constant; both are immutable.
		return (Page)super.clone();
	}

	public static Page pageFromJSON(JSONObject jsonObject) {
		Page page = new Page();
		String type = jsonObject.optString("type", null);
		
		// Both "type" and "name" are required; if either is absent the method returns null rather
		// than a partly filled page.
		if (type == null)
			return null;
		else {
			// Matching ignores case, so "Region" or "REGION" gives a region page; any other type
			// text, including empty, becomes a category page.
			if (type.toLowerCase(Locale.UK).equals("region"))
				page.pageType = PageType.PageTypeRegion;
			else 
				page.pageType = PageType.PageTypeCategory;
		}
		
		String pageName = jsonObject.optString("name", null);
		
		if (pageName==null)
			return null;
		else
			page.pageName = pageName;
		
		return page;
	}
}
