package oracle.iam.identity.rolemgmt.api;

import java.util.Map;

/**
 * The mapping between the role table's column codes and the Role entity's attribute names.
 */
public interface RoleEntityAttributeMapping {

    /** Column code to attribute name. */
    Map<String, String> map_columnCode_to_entityName() throws Exception;

    /** Attribute name to column code. */
    Map<String, String> map_entityName_to_columnCode() throws Exception;
}
