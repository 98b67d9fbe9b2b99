/*
 * Declares configuration operations for each entity, each taking a Constants.Entity first: adding,
 * changing, removing and reading attribute definitions and categories, recording and reading
 * derived attributes, and setting and reading the attribute lists of the simple search, advanced
 * search and search results table forms.
 */
package oracle.iam.configservice.api;

import java.util.List;
import java.util.Map;

import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;

/**
 * The configuration service: the attributes of the configurable entities, their categories,
 * derived attributes and search forms.
 */
public interface ConfigManager {

    void addAttribute(Constants.Entity entityType, AttributeDefinition ad);

    void updateAttribute(Constants.Entity entityType, AttributeDefinition ad);

    void deleteAttribute(Constants.Entity entityType, String attributeName);

    AttributeDefinition getAttribute(Constants.Entity entityType, String name);

    /**
     * Returns the entity's attribute definitions keyed by string, whereas getAttribute returns a
     * single one by name.
     */
    Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType);

    List<String> getSearchableAttributes(Constants.Entity entityType);

    List<String> getAdminDefinedLOVCodes(Constants.Entity entityType, String value);

    void addCategory(Constants.Entity entityType, CategoryDefinition cd);

    void updateCategory(Constants.Entity entityType, CategoryDefinition cd);

    void deleteCategory(Constants.Entity entityType, String categoryName);

    CategoryDefinition getCategory(Constants.Entity entityType, String categoryName);

    Map<String, CategoryDefinition> getCategories(Constants.Entity entityType);

    void addDerivedAttributes(Constants.Entity entityType, Map<String, List<String>> derivedAttributesMap);

    Map<String, List<String>> getDerivedAttributes(Constants.Entity entityType);

    List<String> getDerivedAttribute(Constants.Entity entityType, String attrName);

    /**
     * Sets all three form lists in one call, though each has its own getter; the advanced search
     * list is read back as a map of string to string rather than a list.
     */
    void setSearchAttributes(Constants.Entity entityType, List<String> simpleAttrs, List<String> advancedAttrs,
            List<String> resultsTableAttrs);

    List<String> getSimpleSearchAttributes(Constants.Entity entityType);

    Map<String, String> getAdvancedSearchAttributes(Constants.Entity entityType);

    List<String> getSearchResultsTableAttributes(Constants.Entity entityType);
}
