/*
 * Holds an organization's id, name and parent organization's id as plain settable values. parentId
 * is only a Long and is not resolved or checked here.
 */
package oracle.iam.oimcommon.vo;

public class Organization {

    private Long id;
    private String name;
    private Long parentId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
