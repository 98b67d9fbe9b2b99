/*
 * A catalog value object that adds to its domain-object base the key of a catalog entity and a
 * hierarchical flag, both nullable wrappers that stay null until set.
 */
package oracle.iam.certification.vo.base;

public class BaseCatalog extends AbstractDomainObject {

    private Long catalogEntityKey;

    public Long getCatalogEntityKey() {
        return catalogEntityKey;
    }

    public void setCatalogEntityKey(Long catalogEntityKey) {
        this.catalogEntityKey = catalogEntityKey;
    }

    private Boolean hierarchical;

    public Boolean getHierarchical() {
        return hierarchical;
    }

    public void setHierarchical(Boolean hierarchical) {
        this.hierarchical = hierarchical;
    }
}
