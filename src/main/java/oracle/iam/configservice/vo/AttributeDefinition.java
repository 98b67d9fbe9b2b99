/*
 * Mutable, serializable bean that carries one attribute's definition between the configuration
 * service, its store and its validators. The name is fixed at construction, while every other
 * property has a setter. Booleans start false, strings and maxSize start null, and possibleValues
 * starts as an empty map. Before storing, UserConfigurationUtil fills backendName, backendType and
 * encryption when they are null, and checks the name, type, category and the
 * encryption-versus-searchable rule.
 */
package oracle.iam.configservice.vo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.configservice.api.Constants;

/**
 * The definition of one attribute of a configurable entity.
 */
public class AttributeDefinition implements Serializable {

    /**
     * No setter exists, so the name set at construction stays; a new attribute's name must match
     * [A-Za-z][A-Za-z0-9_]* or creation fails validation.
     */
    private String name;
    /**
     * Compared case-insensitively with the stored type on update, so a change from string to
     * STRING passes while a change from String to Date fails.
     */
    private String type;
    private String description;
    /**
     * Creating a required attribute with a null defaultValue is rejected.
     */
    private boolean required;
    private Object defaultValue;
    private boolean multiValued;
    private boolean mls;
    private boolean multiRepresented;
    /**
     * When null, fixValues derives it from the lowercased name: Dept becomes usr_udf_dept.
     */
    private String backendName;
    /**
     * When null and type is set, determineDataTypes uses the lowercased type, except that double
     * maps to float: Double gives float, and Date gives date.
     */
    private String backendType;
    private boolean backendRequired;
    private String ldapName;
    /**
     * For a non-custom attribute, an update may not change the encryption.
     */
    private boolean customAttribute;
    private boolean bulkUpdatable;
    /**
     * Must name an existing category of the entity when the attribute is created.
     */
    private String category;
    private String displayType;
    private String entityType;
    private String summaryAttrs;
    /**
     * Held as an enum constant name, so it compares directly with Constants.Encryption names;
     * fixValues sets CLEAR when it is null.
     */
    private String encryption;
    private boolean visible;
    private Integer maxSize;
    private boolean certifiable;
    private boolean readOnly;
    /**
     * An attribute whose encryption is ENCRYPT may not be searchable, on create or on update.
     */
    private boolean userSearchable;
    private boolean systemControlled;
    private String lookupCode;
    /**
     * Never null through the constructor or setPossibleValues, which stores a copy of the given
     * map.
     */
    private HashMap<String, String> possibleValues = new HashMap<String, String>();
    private String lookupQuery;
    private String lookupQueryDisplayColumn;
    private String lookupQuerySaveColumn;

    public AttributeDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** An attribute is shown under its name. */
    public String getDisplayName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    public boolean isMLS() {
        return mls;
    }

    public void setMLS(boolean mls) {
        this.mls = mls;
    }

    public boolean isMultiRepresented() {
        return multiRepresented;
    }

    public void setMultiRepresented(boolean multiRepresented) {
        this.multiRepresented = multiRepresented;
    }

    public String getBackendName() {
        return backendName;
    }

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public String getBackendType() {
        return backendType;
    }

    public void setBackendType(String backendType) {
        this.backendType = backendType;
    }

    public boolean isBackendRequired() {
        return backendRequired;
    }

    public void setBackendRequired(boolean backendRequired) {
        this.backendRequired = backendRequired;
    }

    public String getLdapName() {
        return ldapName;
    }

    public void setLdapName(String ldapName) {
        this.ldapName = ldapName;
    }

    public boolean isCustomAttribute() {
        return customAttribute;
    }

    public void setCustomAttribute(boolean customAttribute) {
        this.customAttribute = customAttribute;
    }

    public boolean isBulkUpdatable() {
        return bulkUpdatable;
    }

    public void setBulkUpdatable(boolean bulkUpdatable) {
        this.bulkUpdatable = bulkUpdatable;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    /** The summary attributes, given as one comma-separated text. */
    public void setSummaryAttrs(String summaryAttrs) {
        this.summaryAttrs = summaryAttrs;
    }

    public String getSummaryAttrsStr() {
        return summaryAttrs;
    }

    public List<String> getSummaryAttrs() {
        // Splits on commas without trimming: 'a,b' gives a and b, 'a, b' gives a and ' b', 'a,,b'
        // keeps an empty middle entry, and an empty text gives one empty entry. The list is
        // fixed-size, so adding to it throws UnsupportedOperationException.
        return summaryAttrs == null ? null : Arrays.asList(summaryAttrs.split(","));
    }

    /** The name of the attribute's Constants.Encryption. */
    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(Constants.Encryption encryption) {
        // Stores the constant's name; null clears the field.
        this.encryption = encryption == null ? null : encryption.name();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Integer getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(Integer maxSize) {
        this.maxSize = maxSize;
    }

    public boolean isCertifiable() {
        return certifiable;
    }

    public void setCertifiable(boolean certifiable) {
        this.certifiable = certifiable;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isUserSearchable() {
        return userSearchable;
    }

    public void setUserSearchable(boolean userSearchable) {
        this.userSearchable = userSearchable;
    }

    /** The same flag as setUserSearchable. */
    public void setSearchable(boolean searchable) {
        // Writes userSearchable, so this setter and setUserSearchable overwrite each other.
        this.userSearchable = searchable;
    }

    public boolean isSystemControlled() {
        return systemControlled;
    }

    public void setSystemControlled(boolean systemControlled) {
        this.systemControlled = systemControlled;
    }

    /** The lookup code of the possible values, or null. */
    public String getLookupCode() {
        return lookupCode;
    }

    /** Encoded value to shown value. */
    public Map<String, String> getPossibleValues() {
        // Returns the live map, so a caller's changes alter this definition; replacing it through
        // setPossibleValues leaves the old map untouched.
        return possibleValues;
    }

    public void setPossibleValues(String lookupCode, Map<String, String> possibleValues) {
        // The lookup code and the values are replaced together; a null map throws
        // NullPointerException from the HashMap copy after lookupCode has already been set.
        this.lookupCode = lookupCode;
        this.possibleValues = new HashMap<String, String>(possibleValues);
    }

    public String getLookupQuery() {
        return lookupQuery;
    }

    public void setLookupQuery(String lookupQuery) {
        this.lookupQuery = lookupQuery;
    }

    public String getLookupQueryDisplayColumn() {
        return lookupQueryDisplayColumn;
    }

    public void setLookupQueryDisplayColumn(String lookupQueryDisplayColumn) {
        this.lookupQueryDisplayColumn = lookupQueryDisplayColumn;
    }

    public String getLookupQuerySaveColumn() {
        return lookupQuerySaveColumn;
    }

    public void setLookupQuerySaveColumn(String lookupQuerySaveColumn) {
        this.lookupQuerySaveColumn = lookupQuerySaveColumn;
    }
}
