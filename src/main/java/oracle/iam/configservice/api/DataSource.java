/*
 * Declares the storage operations of the configuration service, each scoped by the
 * Constants.Entity passed first. Attribute definitions and categories are added, changed, removed
 * and read, either singly or as maps keyed by name. Three search-related attribute lists are read
 * and replaced, either one at a time or together. DAOFactory.createDAO returns a new database
 * implementation on each call.
 */
package oracle.iam.configservice.api;

import java.util.List;
import java.util.Map;

import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;

/**
 * Where the configuration service keeps the entity definitions: attributes, categories and search
 * forms. Failures are the service's unchecked exceptions.
 */
public interface DataSource {

    void addAttribute(Constants.Entity entityType, AttributeDefinition ad);

    /**
     * Same as the two-argument form, except that the caller passes the validate flag explicitly;
     * how the flag is honored is up to the implementation.
     */
    void addAttribute(Constants.Entity entityType, AttributeDefinition ad, boolean validate);

    void deleteAttribute(Constants.Entity entityType, String name);

    void updateAttribute(Constants.Entity entityType, AttributeDefinition ad);

    void updateAttribute(Constants.Entity entityType, AttributeDefinition ad, boolean validate);

    AttributeDefinition getAttribute(Constants.Entity entityType, String name);

    Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType);

    /**
     * Returns only the definitions that the implementation selects by the given property and
     * value, keyed by attribute name.
     */
    Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType, Constants.Properties property,
            Object value);

    List<String> getAdminDefinedLOVCodes(Constants.Entity entityType, String value);

    String addCategory(Constants.Entity entityType, CategoryDefinition cd);

    String deleteCategory(Constants.Entity entityType, String categoryName);

    String updateCategory(Constants.Entity entityType, CategoryDefinition cd);

    CategoryDefinition getCategory(Constants.Entity entityType, String categoryName);

    Map<String, CategoryDefinition> getCategories(Constants.Entity entityType);

    List<String> getSearchableAttributes(Constants.Entity entityType);

    /**
     * Replaces the simple, advanced and results-table lists in one call instead of through the
     * three single setters.
     */
    String setSearchAttributes(Constants.Entity entityType, List<String> simpleAttrs, List<String> advancedAttrs,
            List<String> resultsTableAttrs);

    List<String> getSimpleSearchAttributes(Constants.Entity entityType);

    String setSimpleSearchAttributes(Constants.Entity entityType, List<String> attrs);

    /**
     * Unlike the simple and results-table getters, this returns a map of strings rather than a
     * list.
     */
    Map<String, String> getAdvancedSearchAttributes(Constants.Entity entityType);

    String setAdvancedSearchAttributes(Constants.Entity entityType, List<String> attrs);

    List<String> getSearchResultsTableAttributes(Constants.Entity entityType);

    String setSearchResultsTableAttributes(Constants.Entity entityType, List<String> attrs);

    String getEntityKey(Constants.Entity entityType);
}
