/*
 * Carries one application instance's id, names, IT resource type, resource type, catalog item and
 * a map of extra attributes. Each is a private field with a plain getter and setter that return
 * and store the value as given. Fields are null until set, and the map and Catalog are shared with
 * the caller, not copied.
 */
package oracle.iam.oimcommon.vo;

import java.util.Map;
import oracle.iam.catalog.vo.Catalog;

/** An application instance (APP_INSTANCE) with its catalog item. */
public class ApplicationInstance {

	private Long id;
	private String name;
	private String displayName;
	/**
	 * itResourceTypeId and itResourceTypeName are set separately and never checked against each
	 * other. Account keeps its own fields with these names, and they are not linked to these.
	 */
	private Long itResourceTypeId;
	private String itResourceTypeName;
	private Catalog catalog;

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

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Long getItResourceTypeId() {
		return itResourceTypeId;
	}

	public void setItResourceTypeId(Long itResourceTypeId) {
		this.itResourceTypeId = itResourceTypeId;
	}

	public String getItResourceTypeName() {
		return itResourceTypeName;
	}

	public void setItResourceTypeName(String itResourceTypeName) {
		this.itResourceTypeName = itResourceTypeName;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

    private String resourceType;
    private Map<String, Object> udfAttributeMap;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public Map<String, Object> getUdfAttributeMap() {
        return udfAttributeMap;
    }

    public void setUdfAttributeMap(Map<String, Object> udfAttributeMap) {
        this.udfAttributeMap = udfAttributeMap;
    }
}
