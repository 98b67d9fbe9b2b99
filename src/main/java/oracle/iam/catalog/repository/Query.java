/*
 * Plain holder for twelve string properties, each with a getter and a setter and no validation or
 * defaults, so each stays null until set. The properties come in open and closed catalog variants
 * of a main, right-panel and category entry, plus find forms of the main and right-panel entries.
 * Two further entries stand alone: the open check and the bulk-details entry.
 */
package oracle.iam.catalog.repository;

public class Query {
	
	private String openCatalog;
	private String closedCatalog;
	private String openCatalogRightPanel;
	/**
	 * Although named like a flag, this is a String, and its getter is getIsCatalogOpen rather than
	 * a boolean is-style accessor.
	 */
	private String isCatalogOpen;
	private String closedCatalogRightPanel;
	private String closedCatalogCategory;
	private String openCatalogCategory;
	/**
	 * The spelling cataloGetDetailsInBulk carries into getCataloGetDetailsInBulk and
	 * setCataloGetDetailsInBulk, so any lookup by property name must use exactly that form.
	 */
	private String cataloGetDetailsInBulk;
	/**
	 * The find entries mirror the open and closed main and right-panel entries but have no
	 * category counterpart.
	 */
	private String findOpenCatalog;
	private String findClosedCatalog;
	private String findOpenCatalogRightPanel;
	private String findClosedCatalogRightPanel;


	public String getClosedCatalogCategory() {
		return closedCatalogCategory;
	}

	public void setClosedCatalogCategory(String closedCatalogCategory) {
		this.closedCatalogCategory = closedCatalogCategory;
	}

	public String getOpenCatalogCategory() {
		return openCatalogCategory;
	}

	public void setOpenCatalogCategory(String openCatalogCategory) {
		this.openCatalogCategory = openCatalogCategory;
	}

	public String getClosedCatalogRightPanel() {
		return closedCatalogRightPanel;
	}

	public void setClosedCatalogRightPanel(String closedCatalogRightPanel) {
		this.closedCatalogRightPanel = closedCatalogRightPanel;
	}

	public String getOpenCatalog() {
		return openCatalog;
	}

	public void setOpenCatalog(String openCatalog) {
		this.openCatalog = openCatalog;
	}

	public String getClosedCatalog() {
		return closedCatalog;
	}

	public void setClosedCatalog(String closedCatalog) {
		this.closedCatalog = closedCatalog;
	}

	public String getOpenCatalogRightPanel() {
		return openCatalogRightPanel;
	}

	public void setOpenCatalogRightPanel(String openCatalogRightPanel) {
		this.openCatalogRightPanel = openCatalogRightPanel;
	}

	public String getIsCatalogOpen() {
		return isCatalogOpen;
	}

	public void setIsCatalogOpen(String isCatalogOpen) {
		this.isCatalogOpen = isCatalogOpen;
	}

	public String getCataloGetDetailsInBulk() {
		return cataloGetDetailsInBulk;
	}

	public void setCataloGetDetailsInBulk(String cataloGetDetailsInBulk) {
		this.cataloGetDetailsInBulk = cataloGetDetailsInBulk;
	}

	public String getFindOpenCatalog() {
		return findOpenCatalog;
	}

	public void setFindOpenCatalog(String findOpenCatalog) {
		this.findOpenCatalog = findOpenCatalog;
	}

	public String getFindClosedCatalog() {
		return findClosedCatalog;
	}

	public void setFindClosedCatalog(String findClosedCatalog) {
		this.findClosedCatalog = findClosedCatalog;
	}

	public String getFindOpenCatalogRightPanel() {
		return findOpenCatalogRightPanel;
	}

	public void setFindOpenCatalogRightPanel(String findOpenCatalogRightPanel) {
		this.findOpenCatalogRightPanel = findOpenCatalogRightPanel;
	}

	public String getFindClosedCatalogRightPanel() {
		return findClosedCatalogRightPanel;
	}

	public void setFindClosedCatalogRightPanel(String findClosedCatalogRightPanel) {
		this.findClosedCatalogRightPanel = findClosedCatalogRightPanel;
	}
}
