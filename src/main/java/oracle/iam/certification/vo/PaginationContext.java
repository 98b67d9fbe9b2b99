package oracle.iam.certification.vo;

public class PaginationContext {

    private int rowsToFetch;
    private int rowsToSkip;
    private int sortOrder;
    private String sortAttribute;

    public int getRowsToFetch() {
        return rowsToFetch;
    }

    public void setRowsToFetch(int rowsToFetch) {
        this.rowsToFetch = rowsToFetch;
    }

    public int getRowsToSkip() {
        return rowsToSkip;
    }

    public void setRowsToSkip(int rowsToSkip) {
        this.rowsToSkip = rowsToSkip;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortAttribute() {
        return sortAttribute;
    }

    public void setSortAttribute(String sortAttribute) {
        this.sortAttribute = sortAttribute;
    }
}
