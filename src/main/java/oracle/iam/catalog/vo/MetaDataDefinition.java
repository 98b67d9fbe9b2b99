/*
 * Plain holder of one attribute definition, filled through setters; its four flags are primitives,
 * so a new instance has them all false until set.
 */
package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * The definition of a catalog attribute (a CATALOG_METADATA_DEFINITION row): its CATALOG column, display name,
 * data type, and whether it is user-defined, shown in certifications, searchable and sortable.
 */
public class MetaDataDefinition implements Serializable {

    private Long id;
    /**
     * Name of the column that holds this attribute's value for each item, kept as text with no
     * check that the column exists.
     */
    private String dbColumnName;
    private String displayName;
    /**
     * Type name as text; no method here limits it to a set of values.
     */
    private String dataType;
    /**
     * Each flag is independent; no method here ties one to another, so an attribute can, for
     * example, be sortable without being searchable.
     */
    private boolean udf;
    private boolean certifiable;
    private boolean searchable;
    private boolean sortable;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDbColumnName() {
        return dbColumnName;
    }

    public void setDbColumnName(String dbColumnName) {
        this.dbColumnName = dbColumnName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean isUdf() {
        return udf;
    }

    public void setUdf(boolean udf) {
        this.udf = udf;
    }

    public boolean isCertifiable() {
        return certifiable;
    }

    public void setCertifiable(boolean certifiable) {
        this.certifiable = certifiable;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }


}
