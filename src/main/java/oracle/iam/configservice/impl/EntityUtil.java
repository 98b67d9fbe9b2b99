/*
 * Reads and edits the configuration metadata of platform entities: attributes, categories, search
 * form lists, derived attributes and lookup codes. It translates between the config-service
 * AttributeDefinition and CategoryDefinition value objects and the platform EntityMetadata. Write
 * methods fetch an entity's metadata from EntityManager and change its attributes, fields and
 * attached metadata maps in place. Some of them return the generated XML Document for the caller
 * to persist. Others call save(), which sends a MODIFY orchestration for the entity's config path,
 * and then flush the shared cache category. Read methods look first in the shared Cache under keys
 * built by getCacheKeyPrefix, rebuild from the entity definition on a miss, and store the result.
 * Ordered lists are kept as maps keyed "1", "2", … and are read back by counting from 1 up to the
 * map's size, so write methods keep those keys dense.
 */
package oracle.iam.configservice.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcDuplicateLookupCodeException;
import Thor.API.Exceptions.tcInvalidLookupException;
import Thor.API.Exceptions.tcInvalidValueException;
import Thor.API.Operations.tcLookupOperationsIntf;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AttributeCreateException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.DeleteCategoryException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchCategoryException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.utils.UserConfigurationUtil;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.MDSOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.cache.Cache;
import oracle.mds.core.MDSInstance;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;

import org.w3c.dom.Document;

/**
 * Holds no fields. Every method gets its state from Platform services, the shared Cache, the
 * database or the metadata passed in, so an instance carries nothing from one call to the next.
 */
public class EntityUtil {
	public enum ChangeType {
		ADD, UPDATE, DELETE;

		private static final long serialVersionUID = 1L;
	}

	/* Convert attributeDefinition to EntityAttribute */
	private void toEntityAttribute(AttributeDefinition ad,
			EntityMetadata entityMetadata) throws NoSuchEntityException {
		// Runs UserConfigurationUtil.fixValues on ad before any getter is read, so every value
		// copied below comes from the adjusted definition.
		UserConfigurationUtil.fixValues(ad);
		final String name = ad.getName();
		// getType() must not be null here. The type is stored in lower case, so "String" is kept
		// as "string".
		final String type = ad.getType().toLowerCase();
		final String desc = ad.getDescription();
		final boolean required = ad.isRequired();
		final boolean searchable = ad.isUserSearchable();
		final Object defaultValue = ad.getDefaultValue();
		final boolean systemControlled = ad.isSystemControlled();
		final boolean isCustom = ad.isCustomAttribute();
		final boolean isMultiValued = ad.isMultiValued();
		final boolean isMls = ad.isMLS();
		final boolean isMultiRep = ad.isMultiRepresented();
		final boolean isCertificable = ad.isCertifiable();
		// Every attribute built by this method goes into the attribute group "Extended", whatever
		// ad holds.
		final String attrGroupName = "Extended";
		// The single "properties" map is attached even when it stays empty, which happens for the
		// LDAP entities skipped below.
		Map<String, Map<String, String>> metaAttachments = new HashMap<String, Map<String, String>>();
		Map<String, String> propMap = new HashMap<String, String>();
		metaAttachments.put("properties", propMap);
		// LDAP user and LDAP role entities get no properties at all. Every other entity gets the
		// full set, each stored as a string: booleans become "true" or "false", and getAttribute
		// later parses them back with Boolean.valueOf.
		if (!(Constants.Entity.LDAP_USER.getValue().equals(entityMetadata
				.getEntityType()) || Constants.Entity.LDAP_ROLE.getValue()
				.equals(entityMetadata.getEntityType()))) {
			propMap.put(Constants.Properties.BULK_UPDATABLE.getValue(),
					String.valueOf(ad.isBulkUpdatable()));
			propMap.put(Constants.Properties.CATEGORY.getValue(),
					ad.getCategory());
			propMap.put(Constants.Properties.DISPLAY_TYPE.getValue(), ad.getDisplayType());
			propMap.put(Constants.Properties.ENTITY_TYPE.getValue(), ad.getEntityType());
			propMap.put(Constants.Properties.SUMMARY_ATTRS.getValue(), ad.getSummaryAttrsStr());
			propMap.put(Constants.Properties.ENCRYPTION.getValue(),
					ad.getEncryption());
			propMap.put(Constants.Properties.VISIBLE.getValue(),
					String.valueOf(ad.isVisible()));
			// A null max size stays a real null rather than the text "null". A max size of 256 is
			// stored as "256" and parsed back with Integer.parseInt in getAttribute.
			propMap.put(Constants.Properties.MAX_SIZE.getValue(),
					ad.getMaxSize() == null ? null : String.valueOf(ad
							.getMaxSize()));
			propMap.put(Constants.Properties.CERTIFIABLE.getValue(),
					String.valueOf(ad.isCertifiable()));
			// String.valueOf turns a null lookup code into the text "null". This is why
			// getAttribute and getAttributeForSourceSystem treat the literal "null" the same as a
			// missing code.
			propMap.put(Constants.Properties.POSSIBLE_VALUES_CODE.getValue(),
					String.valueOf(ad.getLookupCode()));
			propMap.put(Constants.Properties.READ_ONLY.getValue(),
					String.valueOf(ad.isReadOnly()));
			propMap.put(Constants.Properties.USER_SEARCHABLE.getValue(),
					String.valueOf(searchable));
			propMap.put(Constants.Properties.SYSTEM_CONTROLLED.getValue(),
					String.valueOf(systemControlled));
			propMap.put(Constants.Properties.CUSTOM.getValue(),
					String.valueOf(isCustom));
			// The three lookup-query properties are written only when a query is set. The display
			// and save columns still go through String.valueOf, so a missing column is stored as
			// "null".
			if(ad.getLookupQuery()!=null)
			{
				propMap.put(Constants.Properties.LOOKUP_QUERY.getValue(),
						String.valueOf(ad.getLookupQuery()));
				propMap.put(Constants.Properties.LOOKUP_QUERY_DISPLAY_COLUMN.getValue(),
						String.valueOf(ad.getLookupQueryDisplayColumn()));
				propMap.put(Constants.Properties.LOOKUP_QUERY_SAVE_COLUMN.getValue(),
						String.valueOf(ad.getLookupQuerySaveColumn()));
			}
			
		}
		// The new platform attribute is put into the attributes map by name, so an attribute of
		// the same name is replaced rather than duplicated.
		oracle.iam.platform.entitymgr.vo.AttributeDefinition attrDefn = new oracle.iam.platform.entitymgr.vo.AttributeDefinition(
				name, type, desc, required, true, isMultiValued, isMls,
				defaultValue, attrGroupName, metaAttachments, isMultiRep);
		entityMetadata.getAttributes().put(name, attrDefn);

		// The backend column name is always lower case. Without an explicit backend name it is
		// derived from the attribute name, so "EmployeeCode" becomes "usr_udf_employeecode".
		String backendName = null;
		if (ad.getBackendName() != null)
			backendName = ad.getBackendName().toLowerCase();
		else
			backendName = "usr_udf_" + ad.getName().toLowerCase();
		String backendType = ad.getBackendType();
		boolean backendRequired = ad.isBackendRequired();
		// Besides the field, the attribute map links the attribute name to its backend column.
		// updateAttribute and deleteAttribute use that link to find the field to drop, and
		// getAttribute uses it to find the field to read.
		FieldDefinition fieldDef = new FieldDefinition(backendName, backendType,
				backendRequired);
		entityMetadata.addField(fieldDef);
		Map<String, String> attrMap = entityMetadata.getAttributeMap();
		attrMap.put(name, backendName);

	}

	/**
	 * Adds one custom attribute to the entity's in-memory metadata and returns the generated XML.
	 * Nothing here saves the metadata or flushes the cache.
	 */
	public Document addAttribute(Constants.Entity entityType,
			AttributeDefinition ad) throws NoSuchEntityException,
			ConfigManagerException {
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);
		EntityMetadata entityMetadata;
		try {
			// A platform NoSuchEntityException is rethrown as this module's NoSuchEntityException,
			// with a localized message and the entity value as error data. The other methods
			// repeat the same translation.
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		// The custom flag is forced on before toEntityAttribute runs, so the stored CUSTOM
		// property is always "true" for attributes added here.
		ad.setCustomAttribute(true);
		// Change for the order that the new attribute is added in category
		Map<String, String> catAttrs = entityMetadata
				.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName()
						+ "." + ad.getCategory());
		// getCategory reads the cache or the saved entity definition, not the metadata being
		// edited, so only categories that are already saved are seen. When it returns null, no
		// order entry is written.
		CategoryDefinition cd = getCategory(entityType, ad.getCategory());
		if (cd != null) {
			// If the saved category already lists the attribute, its 1-based position is reused.
			// Otherwise the attribute is appended after the current entries. Example: with a
			// category listing [a, b, c], adding b gives order 2; adding d gives order 4.
			int order = 1;
			if (cd.getAttributes().indexOf(ad.getName()) >= 0)
				order = cd.getAttributes().indexOf(ad.getName()) + 1;
			else
				order = catAttrs == null ? 1 : catAttrs.keySet().size() + 1;
			// Order entries live under the key "<categories name>.<category>" and map the position
			// to the attribute name.
			entityMetadata.addMetadataAttachment(Constants.Categories.CATEGORIES
					.getCategoryName() + "." + ad.getCategory(), String
					.valueOf(order), ad.getName());
		}
		// The lookup code is created before the attribute is added to the metadata. A failure
		// there throws AttributeCreateException and the metadata is left unchanged.
		addLookUpCode(ad);
		toEntityAttribute(ad, entityMetadata);
		try {
			// Any failure while generating the XML is wrapped in ConfigManagerException with the
			// original message.
			return entityMetadata.generateXml();
		} catch (Exception e) {
			throw new ConfigManagerException(e.getMessage(), e);
		}
	}

	/**
	 * Replaces one attribute in the in-memory metadata and returns the generated XML without
	 * saving. It moves the attribute between category order lists if its category changed, drops
	 * the old attribute, mapping and field, then rebuilds them from ad.
	 */
	public Document updateAttribute(Constants.Entity entityType,
			AttributeDefinition ad) throws NoSuchEntityException,
			ConfigManagerException {
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);
		EntityMetadata entityMetadata;
		try {
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		String name = ad.getName();
		// The attribute must already exist in the metadata. Its stored properties give the
		// category it currently belongs to.
		Map<String, String> metadata = entityMetadata.getAttribute(name)
				.getAttachedMetadata(Constants.Categories.PROPERTIES.getCategoryName());
		String oldCategory = null;
		// The category lists change only when the stored properties name a category that differs
		// from the new one. A missing or empty properties map skips the move.
		if (metadata != null && !metadata.isEmpty()) {
			oldCategory = metadata.get(Constants.Properties.CATEGORY.getValue());
			if (!oldCategory.equals(ad.getCategory())) {
				Map<String, String> oldCatOrder = entityMetadata
						.getAttachedMetadata(Constants.Categories.CATEGORIES
								.getCategoryName() + "." + oldCategory);
				if (oldCatOrder != null) {
					// The attribute is found by value, because order maps are keyed by position.
					// Only the first match is removed.
					Iterator<Map.Entry<String, String>> it = oldCatOrder
							.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry pair = (Map.Entry) it.next();
						if (pair.getValue().equals(name)) {
							it.remove();
							break;
						}
					}
					// Closes the gap left by the removal by walking positions 1 to size and
					// pulling the next key down into an empty slot. Example: {1:a, 2:b, 3:c} minus
					// b leaves {1:a, 3:c} of size 2; slot 2 is empty, so c moves there, giving
					// {1:a, 2:c}.
					for (int i = 1; i <= oldCatOrder.keySet().size(); i++) {
						if (oldCatOrder.get(String.valueOf(i)) == null) {
							String value = oldCatOrder.get(String
									.valueOf(i + 1));
							oldCatOrder.put(String.valueOf(i), value);
							oldCatOrder.remove(String.valueOf(i + 1));
						}
					}
					Map<String, String> newCatOrder = entityMetadata
							.getAttachedMetadata(Constants.Categories.CATEGORIES
									.getCategoryName() + "." + ad.getCategory());
					// A category with no order map yet counts as empty, so the moved attribute
					// lands at position 1.
					if (newCatOrder == null)
						newCatOrder = new HashMap<String, String>();
					// The moved attribute is appended at size + 1 of the new category's list.
					// Example: a new category with two entries gives it position 3.
					entityMetadata.addMetadataAttachment(Constants.Categories.CATEGORIES
							.getCategoryName() + "." + ad.getCategory(),
							String.valueOf(newCatOrder.keySet().size() + 1),
							ad.getName());
				}
			}
		}
		// The old attribute, its name-to-column mapping and its field are all removed before the
		// rebuild. This keeps a changed backend name from leaving the old field behind.
		entityMetadata.getAttributes().remove(name);
		String oldBackendName = (String) entityMetadata.getAttributeMap().remove(name);
		entityMetadata.getFields().remove(oldBackendName);
		// Rebuilds the attribute, field and mapping from ad under the same name.
		toEntityAttribute(ad, entityMetadata);
		try {
			return entityMetadata.generateXml();
		} catch (Exception e) {
			throw new ConfigManagerException(e.getMessage(), e);
		}
	}

	/**
	 * Removes an attribute from the in-memory metadata and returns the generated XML without
	 * saving. It takes the attribute out of its category order list, the search results list and
	 * the simple and advanced search forms, then drops the attribute, its mapping and its field.
	 */
	public Document deleteAttribute(Constants.Entity entityType, String name)
			throws NoSuchEntityException, ConfigManagerException {
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);
		EntityMetadata entityMetadata;
		try {
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		oracle.iam.platform.entitymgr.vo.AttributeDefinition ad = entityMetadata
				.getAttribute(name);
		// A name that is not in the metadata skips the category cleanup, but the search-list
		// cleanup and the removals below still run.
		if (ad != null) {
			Map<String, String> metadata = entityMetadata.getAttribute(name)
					.getAttachedMetadata(Constants.Categories.PROPERTIES.getCategoryName());
			String categoryName = null;
			if (metadata != null && !metadata.isEmpty()) {
				categoryName = metadata.get(Constants.Properties.CATEGORY.getValue());
				Map<String, String> categoryOrder = entityMetadata
						.getAttachedMetadata(Constants.Categories.CATEGORIES
								.getCategoryName() + "." + categoryName);
				if (categoryOrder != null) {
					Iterator<Map.Entry<String, String>> it = categoryOrder
							.entrySet().iterator();
					// i records the removed position. It stays -1 when the attribute is not
					// listed, so the compaction loop below does not run.
					int i = -1;
					while (it.hasNext()) {
						Map.Entry pair = (Map.Entry) it.next();
						if (pair.getValue().equals(name)) {
							it.remove();
							i = Integer.parseInt(((String) pair.getKey()));
							break;
						}
					}
					// Compacts from the removed position onward. Example: {1:a, 2:b, 3:c} minus a
					// gives i = 1 and size 2; slot 1 takes b from 2, slot 2 then takes c from 3,
					// and i = 3 ends the loop with {1:b, 2:c}.
					while (i > 0 && i <= categoryOrder.keySet().size()) {
						if (categoryOrder.get(String.valueOf(i)) == null) {
							String value = categoryOrder.get(String
									.valueOf(i + 1));
							categoryOrder.put(String.valueOf(i), value);
							categoryOrder.remove(String.valueOf(i + 1));
						}
						i++;
					}
				}
			}
		}

		// change for removing from search results form
		Map<String, Map<String, String>> globalMetadata = entityMetadata
				.getAttachedMetadata();
		if (globalMetadata != null && !globalMetadata.isEmpty()) {
			// A missing results list is replaced by an empty map, so the search below finds
			// nothing and nothing changes.
			Map<String, String> resultsAttrs = (Map) globalMetadata.get(Constants.Operation.ADVANCED_SEARCH
					.getKeyForResultFormAttribues());
			if (resultsAttrs == null)
				resultsAttrs = new HashMap<String, String>();
			Iterator<Map.Entry<String, String>> it = resultsAttrs.entrySet()
					.iterator();
			// The same remove-by-value and compaction as above, applied to the position-keyed
			// search results columns.
			int i = -1;
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				if (pair.getValue().equals(name)) {
					it.remove();
					i = Integer.parseInt(((String) pair.getKey()));
					break;
				}
			}
			while (i > 0 && i <= resultsAttrs.keySet().size()) {
				if (resultsAttrs.get(String.valueOf(i)) == null) {
					String value = resultsAttrs.get(String.valueOf(i + 1));
					resultsAttrs.put(String.valueOf(i), value);
					resultsAttrs.remove(String.valueOf(i + 1));
				}
				i++;
			}

			// change for removing from search simple and advanced forms
			Map<String, String> simpleAttrs = (Map) globalMetadata
					.get(Constants.Operation.SIMPLE_SEARCH
							.getKeyForFormAttributes());
			if (simpleAttrs != null)
				simpleAttrs.remove(name);
			Map<String, String> advancedAttrs = (Map) globalMetadata
					.get(Constants.Operation.ADVANCED_SEARCH
							.getKeyForFormAttributes());
			if (advancedAttrs != null)
				advancedAttrs.remove(name);
		}
		// These removals come after the cleanups above, because the category lookup needs the
		// attribute's properties to still be present.
		entityMetadata.getAttributes().remove(name);
		String backendName = (String) entityMetadata.getAttributeMap().remove(
				name);
		entityMetadata.getFields().remove(backendName);
		try {
			return entityMetadata.generateXml();
		} catch (Exception e) {
			throw new ConfigManagerException(e.getMessage(), e);
		}
	}

	/**
	 * Every cache key starts with "<data provider mode>.<entity value>". With mode m and entity
	 * value e, an attribute entry is stored under "m.e.<ATTRIBUTES value>.<name>".
	 */
	private String getCacheKeyPrefix(Constants.Entity entityType) {
		StringBuffer cachePrefix = new StringBuffer(OIMEnv.getDataProviderMode());
		return cachePrefix.append(".").append(entityType.getValue()).toString();
	}

	/**
	 * Builds a config-service AttributeDefinition for one attribute and caches it. The entity
	 * definition supplies the attribute and its properties. The entity metadata supplies the
	 * backend column and field. An optional LDAP-sync entity supplies the LDAP name. The database
	 * supplies the lookup values.
	 */
	public AttributeDefinition getAttribute(Constants.Entity entityType,
			String name) throws ConfigManagerException, NoSuchEntityException,
			NoSuchAttributeException, InvalidLookupException {
		AttributeDefinition ad = null;
		Cache cache = Cache.getInstance();
		ad = (AttributeDefinition) cache.getFromCache(getCacheKeyPrefix(entityType)
				+ "." + Constants.Cache.ATTRIBUTES.getValue()
				+ "." + name);
		// Only a cache miss reaches EntityManager. A hit returns the cached definition without
		// checking it against the current metadata, so writes depend on flushCategory to
		// invalidate it.
		if (ad == null) {
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			EntityDefinition entityDefinition;
			EntityMetadata entityMetadata;
			try {
				entityDefinition = entityMgr.getEntityDefinition(entityType
						.getValue());
				entityMetadata = entityMgr.getEntityMetadata(entityType
						.getValue());
			} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
				String message = LRB.DEFAULT.getString("IAM-3020000",
						new Object[] { entityType.getValue() });
				NoSuchEntityException nsee = new NoSuchEntityException(message,
						e);
				nsee.setErrorCode("IAM-3020000");
				nsee.setErrorData(new Serializable[] { entityType.getValue() });
				throw nsee;
			}
			ad = new AttributeDefinition(name);
			oracle.iam.platform.entitymgr.vo.AttributeDefinition entityAd = entityDefinition
					.getAttributeDefinition(name);
			// An attribute missing from the definition raises NoSuchAttributeException.
			// getAttributes catches that and leaves the name out of its result.
			if (entityAd == null) {
				String message = LRB.DEFAULT.getString("IAM-3020003",
						new Object[] { name });
				NoSuchAttributeException nsee = new NoSuchAttributeException(
						message);
				nsee.setErrorCode("IAM-3020003");
				nsee.setErrorData(new Serializable[] { name });
				throw nsee;
			}

			String backendName = (String) entityMetadata.getAttributeMap().get(
					name);
			
			String ldapBackendName =null;
			// The LDAP name is looked up only while isLDAPSyncEnabled reports true, which runs an
			// MDS query on each cache miss. An entity with no LDAP-sync counterpart leaves the
			// LDAP name null.
			if(isLDAPSyncEnabled())
			{
				Constants.Entity ldapEntity = entityType.getLDAPSyncEntity();
				try {
					if(null!=ldapEntity)
					{
						EntityMetadata ldapMetadata = entityMgr.getEntityMetadata(ldapEntity
								.getValue());
						ldapBackendName = ldapMetadata.getAttributeMap().get(
								name);
					}
				} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
					// A missing LDAP entity is reported with the original entity's value, not the
					// LDAP entity's value.
					String message = LRB.DEFAULT.getString("IAM-3020000",
							new Object[] { entityType.getValue() });
					NoSuchEntityException nsee = new NoSuchEntityException(
							message, e);
					nsee.setErrorCode("IAM-3020000");
					nsee.setErrorData(new Serializable[] { entityType
							.getValue() });
					throw nsee;
				}
			}
			Map<String, Map<String, String>> metadata = entityAd
					.getAttachedMetadata();
			Map<String, String> properties = metadata.get(Constants.Categories.PROPERTIES
					.getCategoryName());
			// When no field exists for the backend column, the backend name, type and required
			// flag are not set on ad.
			FieldDefinition fd = entityMetadata.getField(backendName);
			ad.setDefaultValue((Object) entityAd.getDefaultValue());
			ad.setDescription(entityAd.getDescription());
			ad.setType(entityAd.getType());
			ad.setRequired(entityAd.isRequired());
			ad.setMultiValued(entityAd.isMultiValued());
			ad.setMLS(entityAd.isMLS());
			ad.setMultiRepresented(entityAd.isMultiRepresented());
			if (fd != null) {
				ad.setBackendName(backendName);
				ad.setBackendType(fd.getType());
				ad.setBackendRequired(fd.isRequired());
			}
			ad.setLdapName(ldapBackendName);
			// Without a properties map, every property-derived value below is skipped, including
			// possible values.
			if (properties != null) {
				String custom = properties.get(Constants.Properties.CUSTOM.getValue());
				// Boolean properties share one rule: null or "" gives false, and anything else
				// goes through Boolean.valueOf, so only a case-insensitive "true" gives true.
				ad.setCustomAttribute(custom != null && !custom.equals("") ? Boolean
						.valueOf(custom).booleanValue() : false);
				String bulkUpdatable = properties.get(Constants.Properties.BULK_UPDATABLE.getValue());
				ad.setBulkUpdatable(bulkUpdatable != null && !bulkUpdatable.equals("") ? Boolean.valueOf(bulkUpdatable).booleanValue() : false);
				ad.setCategory(properties.get(Constants.Properties.CATEGORY.getValue()));
				ad.setDisplayType(properties.get(Constants.Properties.DISPLAY_TYPE.getValue()));
				ad.setEntityType(properties.get(Constants.Properties.ENTITY_TYPE.getValue()));
				ad.setSummaryAttrs(properties.get(Constants.Properties.SUMMARY_ATTRS.getValue()));
				ad.setLookupQuery(properties.get(Constants.Properties.LOOKUP_QUERY.getValue()));
				ad.setLookupQueryDisplayColumn(properties.get(Constants.Properties.LOOKUP_QUERY_DISPLAY_COLUMN.getValue()));
				ad.setLookupQuerySaveColumn(properties.get(Constants.Properties.LOOKUP_QUERY_SAVE_COLUMN.getValue()));
				
				// USER_SEARCHABLE is read twice and feeds both setSearchable and
				// setUserSearchable, so the two flags always agree.
				String searchable = properties
						.get(Constants.Properties.USER_SEARCHABLE.getValue());
				ad.setSearchable(searchable != null && !searchable.equals("") ? Boolean
						.valueOf(searchable).booleanValue() : false);
				String encryption = properties
						.get(Constants.Properties.ENCRYPTION.getValue());
				// An empty encryption falls back to CLEAR. Any other value is upper-cased and must
				// name an Encryption constant, so a stored "clear" becomes CLEAR, while an unknown
				// name makes valueOf throw IllegalArgumentException.
				if (encryption == null || encryption.equals(""))
					encryption = Constants.Encryption.CLEAR.name();
				ad.setEncryption(Constants.Encryption
						.valueOf(encryption.toUpperCase()));
				String maxSize = properties.get(Constants.Properties.MAX_SIZE.getValue());
				// A non-empty max size must be numeric: "256" becomes 256. A non-numeric value
				// throws NumberFormatException, which is not caught here.
				ad.setMaxSize((maxSize != null && !maxSize.equals("")) ? Integer
						.valueOf(Integer.parseInt(maxSize)) : null);
				String userSearchable = properties
						.get(Constants.Properties.USER_SEARCHABLE.getValue());
				ad.setUserSearchable(userSearchable != null
						&& !userSearchable.equals("") ? Boolean
						.valueOf(userSearchable).booleanValue() : false);
				String visible = properties.get(Constants.Properties.VISIBLE.getValue());
				ad.setVisible(visible != null && !visible.equals("") ? Boolean
						.valueOf(visible).booleanValue() : false);
				String certifiable = properties.get(Constants.Properties.CERTIFIABLE.getValue());
				ad.setCertifiable(certifiable != null && !certifiable.equals("") ? Boolean
						.valueOf(certifiable).booleanValue() : false);
				String readOnly = properties.get(Constants.Properties.READ_ONLY.getValue());
				ad.setReadOnly(readOnly != null && !readOnly.equals("") ? Boolean
						.valueOf(readOnly).booleanValue() : false);
				String systemControlled = properties
						.get(Constants.Properties.SYSTEM_CONTROLLED.getValue());
				ad.setSystemControlled(systemControlled != null
						&& !systemControlled.equals("") ? Boolean.valueOf(
						systemControlled).booleanValue() : false);
				String possibleValuesCode = properties
						.get(Constants.Properties.POSSIBLE_VALUES_CODE.getValue());
				// The literal "null" is excluded because toEntityAttribute writes a null lookup
				// code that way. Blank codes are excluded too and get an empty possible-values
				// map.
				if (possibleValuesCode != null
						&& !possibleValuesCode.equals("null")
						&& !possibleValuesCode.trim().equals("")) {
					InputStream queriesIS = null;
					try {
						// get sql queries to fetch possible values
						final String CONFIG_SERVICE_QUERIES = "META-INF/ConfigServiceQueries.sql";
						queriesIS = EntityUtil.class.getClassLoader()
								.getResourceAsStream(CONFIG_SERVICE_QUERIES);
						Properties queries = new Properties();
						queries.load(queriesIS);
						// get lookup code key for given possible values code
						PreparedStatementUtil pstmt = new PreparedStatementUtil();
						// The first query turns the lookup code into its numeric key. An unknown
						// code returns no rows.
						pstmt.setStatement(XLDatabase.getInstance(), queries
								.getProperty(Constants.SqlScripts.GET_LKU_KEY
										.toString()));
						pstmt.setString(1, possibleValuesCode);
						pstmt.execute();
						tcDataSet lkuDS = pstmt.getDataSet();
						// This InvalidLookupException is thrown inside the try, so the catch below
						// rewraps it as IAM-3020006 with this message as its error data.
						if (lkuDS.getRowCount() == 0) {
							String message = LRB.DEFAULT.getString(
									"IAM-3020010", new Object[] { possibleValuesCode });
							InvalidLookupException nsee = new InvalidLookupException(
									message);
							nsee.setErrorCode("IAM-3020010");
							nsee.setErrorData(new Serializable[] { possibleValuesCode });
							throw nsee;
						}
						// The key is read from the data set's current row, which is the first row
						// returned.
						Long lkuKey = lkuDS.getLong(Constants.TableColumns.LKU_KEY.toString());
						pstmt = new PreparedStatementUtil();
						pstmt.setStatement(XLDatabase.getInstance(), queries
								.getProperty(Constants.SqlScripts.GET_LKV_VALUES
										.toString()));
						pstmt.setLong(1, lkuKey);
						pstmt.execute();
						tcDataSet lkvDS = pstmt.getDataSet();
						Map<String, String> lookupValues = new HashMap<String, String>();
						if (lkvDS.getRowCount() > 0) {
							int rowCount = lkvDS.getRowCount();
							// Each lookup value row adds encoded to decoded. If an encoded value
							// repeats, the last row read wins.
							for (int i = 0; i < rowCount; i++) {
								lkvDS.goToRow(i);
								String encoded = lkvDS.getString(Constants.TableColumns.LKV_ENCODED
										.toString());
								String decoded = lkvDS.getString(Constants.TableColumns.LKV_DECODED
										.toString());
								lookupValues.put(encoded, decoded);
							}
						}
						ad.setPossibleValues(possibleValuesCode, lookupValues);
					} catch (Exception e) {
						String message = LRB.DEFAULT.getString("IAM-3020006",
								new Object[] { e.getMessage() });
						InvalidLookupException nsee = new InvalidLookupException(
								message, e);
						nsee.setErrorCode("IAM-3020006");
						nsee.setErrorData(new Serializable[] { e.getMessage() });
						throw nsee;
					} finally {
						try {
							if (queriesIS != null)
								queriesIS.close();
						} catch (Exception e) {
						}

					}
				} else
					ad.setPossibleValues(null, new HashMap<String, String>());
			}
			// The definition is cached under the same key read above, in CACHE_CATEGORY, which the
			// write methods in this class flush as a whole.
			cache.putInCache(getCacheKeyPrefix(entityType) + "."
					+ Constants.Cache.ATTRIBUTES.getValue()
					+ "." + name, ad, Constants.Cache.CACHE_CATEGORY.getValue());
		}
		return ad;
	}

	/**
	 * Returns every attribute of the entity by name. It builds each one through getAttribute,
	 * which uses its own per-attribute cache entry, and stores the whole map under a separate key.
	 */
	public Map<String, AttributeDefinition> getAttributes(
			Constants.Entity entityType) throws NoSuchEntityException,
			InvalidLookupException, ConfigManagerException {
		HashMap<String, AttributeDefinition> attrs = null;
		Cache cache = Cache.getInstance();
		attrs = (HashMap<String, AttributeDefinition>) cache
				.getFromCache(getCacheKeyPrefix(entityType) + "."
						+ Constants.Cache.ATTRIBUTES.getValue());
		// An empty cached map counts as a miss, so an entity with no attributes is rebuilt on
		// every call. The cached value must be a HashMap for the cast to hold.
		if (attrs == null || attrs.size() == 0) {
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			EntityDefinition entityDefinition;
			try {
				entityDefinition = entityMgr.getEntityDefinition(entityType
						.getValue());
			} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
				String message = LRB.DEFAULT.getString("IAM-3020000",
						new Object[] { entityType.getValue() });
				NoSuchEntityException nsee = new NoSuchEntityException(message,
						e);
				nsee.setErrorCode("IAM-3020000");
				nsee.setErrorData(new Serializable[] { entityType.getValue() });
				throw nsee;
			}
			attrs = new HashMap<String, AttributeDefinition>();
			Map<String, oracle.iam.platform.entitymgr.vo.AttributeDefinition> entityAttrs = entityDefinition
					.getAttributeDefinitions();
			for (String name : entityAttrs.keySet()) {
				try {
					LogHolder.LOGGER.logp(Level.FINE,
							"oracle.iam.configservice.impl.EntityUtil",
							"getAttributes", "Fetching attribue " + name);
					AttributeDefinition ad = getAttribute(entityType, name);
					// Names that getAttribute reports as missing are skipped silently. Lookup or
					// entity errors still propagate and stop the whole build.
					attrs.put(name, ad);
				} catch (NoSuchAttributeException e) {
				}
			}
			cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.ATTRIBUTES.getValue(),
					attrs, Constants.Cache.CACHE_CATEGORY.getValue()); 
		}
		return attrs;
	}

	/**
	 * Keeps the attributes whose property value equals value, tested with equals on the result of
	 * getAttributeProperty.
	 */
	public Map<String, AttributeDefinition> getAttributes(
			Constants.Entity entityType, Constants.Properties property, Object value)
			throws NoSuchEntityException, InvalidLookupException,
			ConfigManagerException {
		Map<String, AttributeDefinition> allAttrs = getAttributes(entityType);
		Map<String, AttributeDefinition> attrs = new HashMap<String, AttributeDefinition>();
		for (String name : allAttrs.keySet()) {
			try {
				LogHolder.LOGGER.logp(Level.FINE,
						"oracle.iam.configservice.impl.EntityUtil",
						"getAttributes", "Fetching attribue " + name);
				AttributeDefinition ad = getAttribute(entityType, name);
				Object val = getAttributeProperty(ad, property);
				// A null value matches attributes whose property is null. Otherwise the types must
				// agree: Boolean.TRUE matches boolean properties, but the string "true" never
				// does.
				if (val == null && value == null) {
					attrs.put(name, ad);
					continue;
				}
				if (val != null && val.equals(value))
					attrs.put(name, ad);
			} catch (NoSuchAttributeException e) {
			}
		}
		return attrs;
	}

	/**
	 * Returns the keys of the entity's LOV form-attributes map, or an empty list when the entity
	 * has none.
	 */
	public List<String> getAdminDefinedLOVCodes(Constants.Entity entityType)
			throws NoSuchEntityException, ConfigManagerException {
		List<String> lovCodes = null;
		Cache cache = Cache.getInstance();
		lovCodes = (List<String>) cache
				.getFromCache(getCacheKeyPrefix(entityType) + "."
						+ Constants.Cache.LOV_CODES.getValue());
		if (lovCodes == null || lovCodes.size() == 0) {
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			EntityDefinition entityDefinition;
			try {
				entityDefinition = entityMgr.getEntityDefinition(entityType
						.getValue());
			} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
				String message = LRB.DEFAULT.getString("IAM-3020000",
						new Object[] { entityType.getValue() });
				NoSuchEntityException nsee = new NoSuchEntityException(message,
						e);
				nsee.setErrorCode("IAM-3020000");
				nsee.setErrorData(new Serializable[] { entityType.getValue() });
				throw nsee;
			}
			Map<String, String> lovCodeMap = entityDefinition
					.getAttachedMetadata(Constants.Operation.LOV.getKeyForFormAttributes());
			lovCodes = new ArrayList<String>();
			// The list is cached only when the LOV map exists, and an empty cached list counts as
			// a miss, so entities without LOV codes query the definition each time.
			if (lovCodeMap != null) {
				lovCodes.addAll(lovCodeMap.keySet());
				cache.putInCache(getCacheKeyPrefix(entityType) + "."
						+ Constants.Cache.LOV_CODES.getValue(), lovCodes, Constants.Cache.CACHE_CATEGORY.getValue());
			}
		}
		return lovCodes;
	}

	/* Functions to support categories */

	public String addCategory(Constants.Entity entityType, CategoryDefinition cd)
			throws NoSuchEntityException, ConfigManagerException {
		// Registers a new category: it appends the name to the category order, records its display
		// name, writes its ordered attribute list, and sets the CATEGORY property of each listed
		// attribute. Then it saves and flushes the cache. The categories map, the order map and
		// every listed attribute must already exist.
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);
		String entityXML = null;
		EntityMetadata entityMetadata;
		try {
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		Map<String, String> categories = entityMetadata
				.getAttachedMetadata(Constants.Categories.CATEGORIES
						.getCategoryName());
		Map<String, String> orderedCategories = entityMetadata
				.getAttachedMetadata(Constants.Categories.CATEGORIES_ORDER
						.getCategoryName());
		// The new category takes the next position. Example: an order map with 3 entries gives it
		// "4".
		orderedCategories.put(String.valueOf(orderedCategories.keySet().size() + 1), cd.getName());
		categories.put(cd.getName(), cd.getDisplayName());
		List<String> attrs = cd.getAttributes();
		// Attributes are numbered from 1 in the order given by cd. put replaces any list already
		// stored for this category name.
		Map<String, String> catAttrsMap = new HashMap<String, String>();
		int i = 1;
		for (String attrName : attrs) {
			Map<String, String> propMap = entityMetadata.getAttribute(attrName)
					.getAttachedMetadata(Constants.Categories.PROPERTIES.getCategoryName());
			propMap
					.put(Constants.Properties.CATEGORY.getValue(), cd.getName());
			catAttrsMap.put(String.valueOf(i++), attrName);
		}
		Map<String, Map<String, String>> metadataMap = entityMetadata
				.getAttachedMetadata();
		metadataMap.put(Constants.Categories.CATEGORIES.getCategoryName() + "."
				+ cd.getName(), (Map) catAttrsMap);
		// Saving comes before flushing, so a failed save throws and leaves the cached entries in
		// place.
		entityXML = save(entityType, entityMetadata);
		Cache cache = Cache.getInstance();
		cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
		return entityXML;
	}

	/**
	 * Allows deletion only of a category that exists and lists no attributes. The error data for a
	 * non-empty category carries the attribute names.
	 */
	private void validateDeleteCategory(Constants.Entity entityType,
			String categoryName) throws NoSuchEntityException,
			NoSuchCategoryException, DeleteCategoryException {
		CategoryDefinition cd = getCategory(entityType, categoryName);
		if (cd == null) {
			String message = LRB.DEFAULT.getString("IAM-3020022",
					new Object[] { categoryName });
			NoSuchCategoryException nsee = new NoSuchCategoryException(message);
			nsee.setErrorCode("IAM-3020022");
			nsee.setErrorData(new Serializable[] { categoryName });
			throw nsee;
		}
		List<String> attrs = cd.getAttributes();
		if (attrs.size() > 0) {
			String message = LRB.DEFAULT.getString("IAM-3020021",
					new Object[] { attrs });
			DeleteCategoryException nsee = new DeleteCategoryException(message);
			nsee.setErrorCode("IAM-3020021");
			nsee.setErrorData(new Serializable[] { attrs.toArray() });
			throw nsee;
		}
	}

	/**
	 * Deletes an empty category: it removes its display-name entry and rebuilds the order map
	 * without it, then saves and flushes the cache.
	 */
	public String deleteCategory(Constants.Entity entityType,
			String categoryName) throws NoSuchEntityException,
			DeleteCategoryException, ConfigManagerException {
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);
		String entityXML = null;
		EntityMetadata entityMetadata;
		try {
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		// Validation reads the cache or the saved definition through getCategory, not the metadata
		// fetched above.
		validateDeleteCategory(entityType, categoryName);
		Map<String, String> categories = entityMetadata
				.getAttachedMetadata(Constants.Categories.CATEGORIES
						.getCategoryName());
		categories.remove(categoryName);
		Map<String, String> orderedCategories = entityMetadata
				.getAttachedMetadata(Constants.Categories.CATEGORIES_ORDER
						.getCategoryName());
		List<String> categoriesList = new ArrayList<String>();
		// Reads the order into a list by position. Example: {1:A, 2:B, 3:C} becomes [A, B, C].
		for (int count = 1; count <= orderedCategories.keySet().size(); count++) {
			String catName = (String) orderedCategories.get(String
					.valueOf(count));
			categoriesList.add(catName);
		}
		// List.remove(Object) drops the first entry equal to the name, so [A, B, C] without B
		// becomes [A, C].
		categoriesList.remove(categoryName);
		// The map object is cleared and refilled rather than replaced, so the metadata keeps the
		// same attached map. Refilling gives dense keys, so [A, C] becomes {1:A, 2:C}.
		orderedCategories.clear();
		for (int count = 1; count <= categoriesList.size(); count++) {
			orderedCategories.put(String.valueOf(count), (String) categoriesList
					.get(count - 1));
		}
		entityXML = save(entityType, entityMetadata);
		Cache cache = Cache.getInstance();
		cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
		return entityXML;
	}

	public String updateCategory(Constants.Entity entityType, CategoryDefinition cd)
			throws NoSuchEntityException, NoSuchCategoryException,
			ConfigManagerException {
		// Updates an existing category: its display name, the CATEGORY property of each listed
		// attribute, and its full ordered attribute list. Then it saves and flushes the cache.
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);
		String entityXML = null;
		EntityMetadata entityMetadata;
		try {
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		// Existence is checked through getCategory, which may answer from the cache. An unknown
		// category raises NoSuchCategoryException.
		if (getCategory(entityType, cd.getName()) == null) {
			String message = LRB.DEFAULT.getString("IAM-3020022",
					new Object[] { cd.getName() });
			NoSuchCategoryException nsee = new NoSuchCategoryException(message);
			nsee.setErrorCode("IAM-3020022");
			nsee.setErrorData(new Serializable[] { cd.getName() });
			throw nsee;
		}
		Map<String, String> categories = entityMetadata
				.getAttachedMetadata(Constants.Categories.CATEGORIES
						.getCategoryName());
		categories.put(cd.getName(), cd.getDisplayName());
		List<String> attrs = cd.getAttributes();
		for (String attrName : attrs) {
			Map<String, String> propMap = entityMetadata.getAttribute(attrName)
					.getAttachedMetadata(Constants.Categories.PROPERTIES.getCategoryName());
			propMap
					.put(Constants.Properties.CATEGORY.getValue(), cd.getName());
		}
		Map<String, String> catAttrs = entityMetadata
				.getAttachedMetadata(Constants.Categories.CATEGORIES
						.getCategoryName()
						+ "." + cd.getName());
		// When the category has no attribute list yet, addMetadataAttachment with an empty key and
		// value is used to create one. The clear() below removes that placeholder entry again.
		if (catAttrs == null) {
			entityMetadata.addMetadataAttachment(
					Constants.Categories.CATEGORIES.getCategoryName() + "." + cd.getName(),
					"", "");
			catAttrs = entityMetadata
					.getAttachedMetadata(Constants.Categories.CATEGORIES
							.getCategoryName()
							+ "." + cd.getName());
		}
		// The list is rewritten in full from cd. Example: [x, y] becomes {1:x, 2:y}, and any
		// positions beyond the new length are gone.
		catAttrs.clear();
		for (int i = 0; i < attrs.size(); i++)
			catAttrs.put(String.valueOf(i + 1), attrs.get(i));
		entityXML = save(entityType, entityMetadata);
		Cache cache = Cache.getInstance();
		cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
		return entityXML;
	}

	/**
	 * Returns a category with its attributes in stored order, or null when the categories map does
	 * not name it. A null result is not cached, so unknown names reach EntityManager each time.
	 */
	public CategoryDefinition getCategory(Constants.Entity entityType,
			String categoryName) throws NoSuchEntityException {
		CategoryDefinition cd = null;
		Cache cache = Cache.getInstance();
		cd = (CategoryDefinition) cache.getFromCache(getCacheKeyPrefix(entityType) + "."
				+ Constants.Cache.CATEGORIES.getValue() 
				+ "." + categoryName);
		if (cd == null) {
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			EntityDefinition entityDefinition;
			try {
				entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
			} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
				String message = LRB.DEFAULT.getString("IAM-3020000",
						new Object[] { entityType.getValue() });
				NoSuchEntityException nsee = new NoSuchEntityException(message,
						e);
				nsee.setErrorCode("IAM-3020000");
				nsee.setErrorData(new Serializable[] { entityType.getValue() });
				throw nsee;
			}
			Map<String, String> categories = entityDefinition
					.getAttachedMetadata(Constants.Categories.CATEGORIES
							.getCategoryName());
			if (categories == null || categories.get(categoryName) == null) {
				return cd;
			}
			cd = new CategoryDefinition(categoryName);
			Map<String, String> catAttrs = entityDefinition
					.getAttachedMetadata(Constants.Categories.CATEGORIES
							.getCategoryName()
							+ "." + categoryName);
			if (catAttrs != null) {
				// Reads positions 1 to size, which relies on the dense keys that the write methods
				// keep.
				for (int i = 1; i <= catAttrs.keySet().size(); i++) {
					String attrName = (String) catAttrs.get(String.valueOf(i));
					cd.addAttribute(attrName);
				}
			}
			cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.CATEGORIES.getValue() 
					+ "." + categoryName, cd, Constants.Cache.CACHE_CATEGORY.getValue());
		}
		return cd;
	}

	/**
	 * Returns all categories in their stored order, each built through getCategory. An empty
	 * cached map counts as a miss.
	 */
	public Map<String, CategoryDefinition> getCategories(Constants.Entity entityType)
			throws NoSuchEntityException {
		Cache cache = Cache.getInstance();
		Map<String, CategoryDefinition> categories = (Map) cache.getFromCache(getCacheKeyPrefix(entityType)
				+ "." + Constants.Cache.CATEGORIES.getValue());
		if (categories == null || categories.keySet().size()==0) {
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			EntityDefinition entityDefinition;
			try {
				entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
			} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
				String message = LRB.DEFAULT.getString("IAM-3020000",
						new Object[] { entityType.getValue() });
				NoSuchEntityException nsee = new NoSuchEntityException(message,
						e);
				nsee.setErrorCode("IAM-3020000");
				nsee.setErrorData(new Serializable[] { entityType.getValue() });
				throw nsee;
			}
			Map<String, String> orderedCategories = entityDefinition
					.getAttachedMetadata(Constants.Categories.CATEGORIES_ORDER
							.getCategoryName());
			// LinkedHashMap keeps the iteration order of the position keys. A name in the order
			// map that the categories map lacks is mapped to null.
			categories = new LinkedHashMap<String, CategoryDefinition>();
			for (int count = 1; count <= orderedCategories.keySet().size(); count++) {
				String categoryName = (String) orderedCategories.get(String
						.valueOf(count));
				categories.put(categoryName, getCategory(entityType, categoryName));
			}
			cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.CATEGORIES.getValue(), 
					categories, Constants.Cache.CACHE_CATEGORY.getValue());
		}
		return categories;
	}
	
	public Map<String, CategoryDefinition> getCategoriesForSourceSystem(Constants.Entity entityType,
			EntityMetadata sourceSystemEntityMetadata)
			throws NoSuchEntityException {
		
		// Does the same as getCategories, but against the metadata passed in and without using the
		// cache.
		Map<String, CategoryDefinition> categories = new LinkedHashMap<String, CategoryDefinition>();
		Map<String, String> orderedCategories = sourceSystemEntityMetadata
				.getAttachedMetadata(Constants.Categories.CATEGORIES_ORDER
						.getCategoryName());
		categories = new LinkedHashMap<String, CategoryDefinition>();
		for (int count = 1; count <= orderedCategories.keySet().size(); count++) {
			String categoryName = (String) orderedCategories.get(String
					.valueOf(count));
			categories.put(categoryName, getCategoryFromSourceSystem(sourceSystemEntityMetadata, categoryName));
		}
		return categories;
	}	
	
	/**
	 * Same as getCategory without caching, read from the given metadata. It returns null when the
	 * categories map lacks the name, and that map must exist.
	 */
	public CategoryDefinition getCategoryFromSourceSystem(
			EntityMetadata sourceSystemEntityMetadata, String categoryName) {
		CategoryDefinition cd = null;

		Map<String, String> categories = sourceSystemEntityMetadata
				.getAttachedMetadata(Constants.Categories.CATEGORIES
						.getCategoryName());
		if (categories.get(categoryName) == null) {
			return cd;
		}
		cd = new CategoryDefinition(categoryName);
		Map<String, String> catAttrs = sourceSystemEntityMetadata
				.getAttachedMetadata(Constants.Categories.CATEGORIES
						.getCategoryName()
						+ "." + categoryName);
		if (catAttrs != null) {
			for (int i = 1; i <= catAttrs.keySet().size(); i++) {
				String attrName = (String) catAttrs.get(String.valueOf(i));
				cd.addAttribute(attrName);
			}
		}
		return cd;
	}

	/**
	 * Records derived attributes: each source name goes into the derived-attributes map with a
	 * null value, and its list goes under "<key>.<name>" numbered from 1. Then it saves and
	 * flushes the cache. Example: {"mgr": [a, b]} writes "mgr" and {1:a, 2:b}.
	 */
	public String addDerivedAttributes(Constants.Entity entityType,
			Map<String, List<String>> derivedAttributesMap)
			throws NoSuchEntityException, ConfigManagerException {
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);
		EntityMetadata entityMetadata;
		String entityXML = null;
		try {
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		for (String attrName : derivedAttributesMap.keySet()) {
			entityMetadata.addMetadataAttachment(Constants.Operation.DERIVED_ATTRIBUTES
					.getKeyForFormAttributes(), attrName, null);
			// The count restarts at 1 for every source attribute, so each list is numbered on its
			// own.
			int count = 1;
			List<String> derivedAttributes = (List<String>) derivedAttributesMap
					.get(attrName);
			for (String derivedAttribute : derivedAttributes) {
				entityMetadata.addMetadataAttachment(Constants.Operation.DERIVED_ATTRIBUTES
						.getKeyForFormAttributes()
						+ "." + attrName, String.valueOf(count++),
						derivedAttribute);
			}
		}
		entityXML = save(entityType, entityMetadata);
		Cache cache = Cache.getInstance();
		cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
		return entityXML;
	}

	/**
	 * Returns every derived-attribute list by source name. Names whose list is missing or empty
	 * are left out of the result.
	 */
	public Map<String, List<String>> getDerivedAttributes(Constants.Entity entityType)
			throws NoSuchEntityException {
		Cache cache = Cache.getInstance();
		Map<String, List<String>> allDerivedAttributes = (Map) cache.getFromCache(getCacheKeyPrefix(entityType)
				+ "." + Constants.Cache.DERIVED_ATTRIBUTES.getValue());
		if (allDerivedAttributes == null || allDerivedAttributes.keySet().size()==0) {
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			EntityDefinition entityDefinition;
			try {
				entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
			} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
				String message = LRB.DEFAULT.getString("IAM-3020000",
						new Object[] { entityType.getValue() });
				NoSuchEntityException nsee = new NoSuchEntityException(message,
						e);
				nsee.setErrorCode("IAM-3020000");
				nsee.setErrorData(new Serializable[] { entityType.getValue() });
				throw nsee;
			}
			allDerivedAttributes = new HashMap();
			Map<String, String> derivedAttributesMap = entityDefinition
					.getAttachedMetadata(Constants.Operation.DERIVED_ATTRIBUTES
							.getKeyForFormAttributes());
			if (derivedAttributesMap != null) {
				for (String attrName : derivedAttributesMap.keySet()) {
					Map<String, String> derivedAttributeMap = entityDefinition
							.getAttachedMetadata(Constants.Operation.DERIVED_ATTRIBUTES
									.getKeyForFormAttributes()
									+ "." + attrName);
					List<String> derivedAttributes = new ArrayList<String>();
					if (derivedAttributeMap != null) {
						// Reads each list by position 1 to size, relying on the dense numbering
						// written by addDerivedAttributes.
						for (int i = 1; i <= derivedAttributeMap.keySet()
								.size(); i++) {
							derivedAttributes.add(derivedAttributeMap
									.get(String.valueOf(i)));
						}
					}
					if (derivedAttributes.size() > 0) {
						allDerivedAttributes.put(attrName, derivedAttributes);
					}
				}
			}
			// The map is cached even when empty, but an empty cached map counts as a miss, so it
			// is rebuilt next time.
			cache.putInCache(getCacheKeyPrefix(entityType) + "."
					+ Constants.Cache.DERIVED_ATTRIBUTES.getValue(), allDerivedAttributes, Constants.Cache.CACHE_CATEGORY.getValue());
		}
		return allDerivedAttributes;
	}

	/**
	 * Returns the derived list for one source attribute, or an empty list when none is stored.
	 * Each source name has its own cache key.
	 */
	public List<String> getDerivedAttribute(Constants.Entity entityType,
			String attrName) throws NoSuchEntityException {
		List<String> derivedAttributes = null;
		Cache cache = Cache.getInstance();
		derivedAttributes = (List<String>) cache.getFromCache(getCacheKeyPrefix(entityType)
				+ "." + Constants.Cache.DERIVED_ATTRIBUTES.getValue()
				+ "." + attrName);
		if (derivedAttributes == null || derivedAttributes.size() == 0) {
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			EntityDefinition entityDefinition;
			try {
				entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
			} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
				String message = LRB.DEFAULT.getString("IAM-3020000",
						new Object[] { entityType.getValue() });
				NoSuchEntityException nsee = new NoSuchEntityException(message,
						e);
				nsee.setErrorCode("IAM-3020000");
				nsee.setErrorData(new Serializable[] { entityType.getValue() });
				throw nsee;
			}
			Map<String, String> derivedAttributesMap = entityDefinition
					.getAttachedMetadata(Constants.Operation.DERIVED_ATTRIBUTES
							.getKeyForFormAttributes()
							+ "." + attrName);
			derivedAttributes = new ArrayList<String>();
			if (derivedAttributesMap != null) {
				for (int i = 1; i <= derivedAttributesMap.keySet().size(); i++) {
					derivedAttributes.add(derivedAttributesMap.get(String
							.valueOf(i)));
				}
			}
			cache.putInCache(getCacheKeyPrefix(entityType) + "."
					+ Constants.Cache.DERIVED_ATTRIBUTES.getValue() + "."
					+ attrName, derivedAttributes, Constants.Cache.CACHE_CATEGORY.getValue());
		}
		return derivedAttributes;
	}

	/* Functions for search operations */

	public List<String> getSearchableAttributes(Constants.Entity entityType)
			throws NoSuchEntityException, ConfigManagerException {
		// Returns the names whose USER_SEARCHABLE flag is true, using the filtered getAttributes.
		// The order follows HashMap key order, which is unspecified.
		List<String> searchableAttrs = null;
		Cache cache = Cache.getInstance();
		searchableAttrs = (List<String>) cache.getFromCache(getCacheKeyPrefix(entityType)
				+ "." + Constants.Cache.SEARCHABLE_ATTRIBUTES.getValue());
		if (searchableAttrs == null || searchableAttrs.size() == 0) {
			Map<String, AttributeDefinition> attrs = getAttributes(entityType,
					Constants.Properties.USER_SEARCHABLE, Boolean.valueOf(true));
			searchableAttrs = new ArrayList<String>();
			if (attrs != null) {
				searchableAttrs.addAll(attrs.keySet());
			}
			cache.putInCache(getCacheKeyPrefix(entityType) + "."
					+ Constants.Cache.SEARCHABLE_ATTRIBUTES.getValue(), searchableAttrs, Constants.Cache.CACHE_CATEGORY.getValue());
		}
		return searchableAttrs;
	}

	/**
	 * Replaces all three search lists at once: the simple and advanced forms, keyed by attribute
	 * name with "" as the value, and the results columns, keyed by position from 1. Then it saves
	 * and flushes the cache.
	 */
	public String setSearchAttributes(Constants.Entity entityType,
			List<String> simpleAttrs, List<String> advancedAttrs,
			List<String> resultsTableAttrs) throws NoSuchEntityException,
			ConfigManagerException {
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);
		String entityXML = null;
		EntityMetadata entityMetadata;
		try {
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		Map<String, Map<String, String>> simpleSearchAttrsMap = entityMetadata
				.getAttachedMetadata();
		// Each section is removed first and put back only when its list is non-empty. An empty
		// list therefore deletes the section rather than storing an empty map.
		simpleSearchAttrsMap.remove(Constants.Operation.SIMPLE_SEARCH
				.getKeyForFormAttributes());
		Map<String, String> attrsMap1 = new HashMap<String, String>();
		for (String attr : simpleAttrs)
			attrsMap1.put(attr, "");
		if (simpleAttrs.size() > 0)
			simpleSearchAttrsMap.put(Constants.Operation.SIMPLE_SEARCH
					.getKeyForFormAttributes(), attrsMap1);
		Map<String, Map<String, String>> advSearchAttrsMap = entityMetadata
				.getAttachedMetadata();
		advSearchAttrsMap.remove(Constants.Operation.ADVANCED_SEARCH
				.getKeyForFormAttributes());
		Map<String, String> attrsMap2 = new HashMap<String, String>();
		for (String attr : advancedAttrs)
			attrsMap2.put(attr, "");
		if (advancedAttrs.size() > 0)
			advSearchAttrsMap.put(Constants.Operation.ADVANCED_SEARCH
					.getKeyForFormAttributes(), attrsMap2);
		Map<String, Map<String, String>> searchResultsAttrsMap = entityMetadata
				.getAttachedMetadata();
		searchResultsAttrsMap.remove(Constants.Operation.ADVANCED_SEARCH
				.getKeyForResultFormAttribues());
		Map<String, String> attrsMap3 = new HashMap<String, String>();
		int i = 1;
		// Results columns keep the order of the list given. Example: [x, y] becomes {1:x, 2:y}.
		for (String attr : resultsTableAttrs)
			attrsMap3.put(String.valueOf(i++), attr);
		if (resultsTableAttrs.size() > 0)
			searchResultsAttrsMap.put(Constants.Operation.ADVANCED_SEARCH
					.getKeyForResultFormAttribues(), attrsMap3);
		entityXML = save(entityType, entityMetadata);
		Cache cache = Cache.getInstance();
		cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
		return entityXML;
	}

	/**
	 * Returns the simple-search attribute names, which are the keys of the stored map, or an empty
	 * list.
	 */
	public List<String> getSimpleSearchAttributes(Constants.Entity entityType)
			throws NoSuchEntityException {
		List<String> searchAttrs = null;
		Cache cache = Cache.getInstance();
		searchAttrs = (List<String>) cache.getFromCache(getCacheKeyPrefix(entityType)
				+ "." + Constants.Cache.SIMPLE_SEARCH_ATTRIBUTES.getValue());
		if (searchAttrs == null || searchAttrs.size() == 0) {
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			EntityDefinition entityDefinition;
			try {
				entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
			} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
				String message = LRB.DEFAULT.getString("IAM-3020000",
						new Object[] { entityType.getValue() });
				NoSuchEntityException nsee = new NoSuchEntityException(message,
						e);
				nsee.setErrorCode("IAM-3020000");
				nsee.setErrorData(new Serializable[] { entityType.getValue() });
				throw nsee;
			}
			Map<String, String> searchAttrsMap = entityDefinition
					.getAttachedMetadata(Constants.Operation.SIMPLE_SEARCH
							.getKeyForFormAttributes());
			searchAttrs = new ArrayList<String>();
			if (searchAttrsMap != null) {
				searchAttrs.addAll(searchAttrsMap.keySet());
			}
			cache.putInCache(getCacheKeyPrefix(entityType) + "."
					+ Constants.Cache.SIMPLE_SEARCH_ATTRIBUTES.getValue(), searchAttrs, Constants.Cache.CACHE_CATEGORY.getValue());
		}
		return searchAttrs;
	}

	/**
	 * Sets the simple-search attributes and first makes sure each one is also an advanced-search
	 * attribute. That makes two separate saves, so a failure in the second save leaves the
	 * advanced change already saved.
	 */
	public String setSimpleSearchAttributes(Constants.Entity entityType,
			List<String> attrs) throws NoSuchEntityException,
			ConfigManagerException {
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);
		String entityXML = null;
		List<String> currentAdvancedSearchAttribs = new ArrayList<String>();
		currentAdvancedSearchAttribs.addAll(getAdvancedSearchAttributes(entityType)
				.keySet());
		// Remove-then-add merges without duplicates. Example: current [a, b] with attrs [b, c]
		// becomes [a], then [a, b, c].
		currentAdvancedSearchAttribs.removeAll(attrs);
		currentAdvancedSearchAttribs.addAll(attrs);
		setAdvancedSearchAttributes(entityType, currentAdvancedSearchAttribs);
		EntityMetadata entityMetadata;
		try {
			// The metadata is fetched only after setAdvancedSearchAttributes has saved, so this
			// edit starts after the advanced-list change.
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		Map<String, Map<String, String>> searchAttrsMap = entityMetadata
				.getAttachedMetadata();
		searchAttrsMap.remove(Constants.Operation.SIMPLE_SEARCH
				.getKeyForFormAttributes());
		Map<String, String> attrsMap = new HashMap<String, String>();
		for (String attr : attrs)
			attrsMap.put(attr, "");
		if (attrs.size() > 0)
			searchAttrsMap.put(Constants.Operation.SIMPLE_SEARCH
					.getKeyForFormAttributes(), attrsMap);
		entityXML = save(entityType, entityMetadata);
		Cache cache = Cache.getInstance();
		cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
		return entityXML;
	}

	/**
	 * Returns the advanced-search attributes, keyed by name and mapped to their stored value. On a
	 * miss, the map returned is the entity definition's own map object.
	 */
	public Map<String, String> getAdvancedSearchAttributes(
			Constants.Entity entityType) throws NoSuchEntityException {
		Map<String, String> searchAttrs = null;
		Cache cache = Cache.getInstance();
		searchAttrs = (Map) cache.getFromCache(getCacheKeyPrefix(entityType)
				+ "." + Constants.Cache.ADVANCED_SEARCH_ATTRIBUTES.getValue());
		if (searchAttrs == null || searchAttrs.size() == 0) {
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			EntityDefinition entityDefinition;
			try {
				entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
			} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
				String message = LRB.DEFAULT.getString("IAM-3020000",
						new Object[] { entityType.getValue() });
				NoSuchEntityException nsee = new NoSuchEntityException(message,
						e);
				nsee.setErrorCode("IAM-3020000");
				nsee.setErrorData(new Serializable[] { entityType.getValue() });
				throw nsee;
			}

			Map<String, String> searchAttrsMap = entityDefinition
					.getAttachedMetadata(Constants.Operation.ADVANCED_SEARCH
							.getKeyForFormAttributes());
			searchAttrs = new HashMap<String, String>();
			if (searchAttrsMap != null) {
				searchAttrs = searchAttrsMap;
			}
			cache.putInCache(getCacheKeyPrefix(entityType) + "."
					+ Constants.Cache.ADVANCED_SEARCH_ATTRIBUTES.getValue(), searchAttrs, Constants.Cache.CACHE_CATEGORY.getValue());
		}
		return searchAttrs;
	}

	/**
	 * Replaces the advanced-search list while keeping the stored value of attributes already
	 * present. New names get "". Example: existing {a:"x"} with [a, b] becomes {a:"x", b:""}.
	 * Names not listed are dropped, and an empty list removes the section.
	 */
	public String setAdvancedSearchAttributes(Constants.Entity entityType,
			List<String> attrs) throws NoSuchEntityException,
			ConfigManagerException {
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);
		String entityXML = null;
		EntityMetadata entityMetadata;
		try {
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		Map<String, Map<String, String>> searchAttrsMap = entityMetadata
				.getAttachedMetadata();
		Map<String, String> advancedSearchAttrsMap = new HashMap<String, String>();
		// The existing map is captured before the section is removed, so its values can be carried
		// over below.
		advancedSearchAttrsMap = (Map) searchAttrsMap
				.get(Constants.Operation.ADVANCED_SEARCH
						.getKeyForFormAttributes());
		searchAttrsMap.remove(Constants.Operation.ADVANCED_SEARCH
				.getKeyForFormAttributes());
		Map<String, String> attrsMap = new HashMap<String, String>();
		for (String attr : attrs) {
			if (advancedSearchAttrsMap != null
					&& advancedSearchAttrsMap.containsKey(attr))
				attrsMap.put(attr, (String) advancedSearchAttrsMap.get(attr));
			else
				attrsMap.put(attr, "");
		}
		if (attrs.size() > 0)
			searchAttrsMap.put(Constants.Operation.ADVANCED_SEARCH
					.getKeyForFormAttributes(), attrsMap);
		entityXML = save(entityType, entityMetadata);
		Cache cache = Cache.getInstance();
		cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
		return entityXML;
	}

	/**
	 * Returns the results columns in position order 1 to size, or an empty list when none are
	 * stored.
	 */
	public List<String> getSearchResultsTableAttributes(
			Constants.Entity entityType) throws NoSuchEntityException {
		List<String> searchResultsAttrs = null;
		Cache cache = Cache.getInstance();
		searchResultsAttrs = (List<String>) cache
				.getFromCache(getCacheKeyPrefix(entityType) + "."
						+ Constants.Cache.SEARCH_RESULTS_TABLE_ATTRIBUTES.getValue());
		if (searchResultsAttrs == null || searchResultsAttrs.size() == 0) {
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			EntityDefinition entityDefinition;
			try {
				entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
			} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
				String message = LRB.DEFAULT.getString("IAM-3020000",
						new Object[] { entityType.getValue() });
				NoSuchEntityException nsee = new NoSuchEntityException(message,
						e);
				nsee.setErrorCode("IAM-3020000");
				nsee.setErrorData(new Serializable[] { entityType.getValue() });
				throw nsee;
			}

			Map<String, String> searchResultsAttrsMap = entityDefinition
					.getAttachedMetadata(Constants.Operation.ADVANCED_SEARCH
							.getKeyForResultFormAttribues());
			searchResultsAttrs = new ArrayList<String>();
			if (searchResultsAttrsMap != null) {
				for (int i = 1; i <= searchResultsAttrsMap.keySet().size(); i++) {
					searchResultsAttrs.add(searchResultsAttrsMap.get(String
							.valueOf(i)));
				}
			}
			cache.putInCache(getCacheKeyPrefix(entityType) + "."
					+ Constants.Cache.SEARCH_RESULTS_TABLE_ATTRIBUTES.getValue(), searchResultsAttrs, Constants.Cache.CACHE_CATEGORY.getValue());
		}
		return searchResultsAttrs;
	}

	/**
	 * Sets the results columns. Like setSimpleSearchAttributes, it first merges them into the
	 * advanced-search list and saves that, then saves the columns in a second save.
	 */
	public String setSearchResultsTableAttributes(Constants.Entity entityType,
			List<String> attrs) throws NoSuchEntityException,
			ConfigManagerException {
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);
		String entityXML = null;
		List<String> currentAdvancedSearchAttribs = new ArrayList<String>();
		currentAdvancedSearchAttribs.addAll(getAdvancedSearchAttributes(entityType)
				.keySet());
		currentAdvancedSearchAttribs.removeAll(attrs);
		currentAdvancedSearchAttribs.addAll(attrs);
		setAdvancedSearchAttributes(entityType, currentAdvancedSearchAttribs);
		EntityMetadata entityMetadata;
		try {
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		Map<String, Map<String, String>> metadata = entityMetadata
				.getAttachedMetadata();
		metadata.remove(Constants.Operation.ADVANCED_SEARCH
				.getKeyForResultFormAttribues());
		Map<String, String> attrsMap = new HashMap<String, String>();
		int i = 1;
		// The columns are renumbered from 1 in the order given, replacing the previous list
		// entirely.
		for (String attr : attrs)
			attrsMap.put(String.valueOf(i++), attr);
		if (attrs.size() > 0)
			metadata.put(Constants.Operation.ADVANCED_SEARCH
					.getKeyForResultFormAttribues(), attrsMap);
		entityXML = save(entityType, entityMetadata);
		Cache cache = Cache.getInstance();
		cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
		return entityXML;
	}

	/* Utility Functions */

	public String getEntityKey(Constants.Entity entityType)
			throws NoSuchEntityException {
		// Returns the entity's key column and caches it. A cached value is never refreshed except
		// by a cache flush.
		String entityKey = null;
		Cache cache = Cache.getInstance();
		entityKey = (String) cache
				.getFromCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.ENTITY_KEY.getValue());
		if (entityKey == null) {
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			EntityMetadata entityMetadata;
			try {
				entityMetadata = entityMgr
						.getEntityMetadata(entityType.getValue());
			} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
				String message = LRB.DEFAULT.getString("IAM-3020000",
						new Object[] { entityType.getValue() });
				NoSuchEntityException nsee = new NoSuchEntityException(message,
						e);
				nsee.setErrorCode("IAM-3020000");
				nsee.setErrorData(new Serializable[] { entityType.getValue() });
				throw nsee;
			}
			Map<String, List<String>> providerParams = entityMetadata
					.getProviderParameters();
			// The provider parameters must contain "id_column" with at least one value. Only the
			// first value is used.
			entityKey = (String) ((List) providerParams.get("id_column")).get(0);
			cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.ENTITY_KEY.getValue(), entityKey, Constants.Cache.CACHE_CATEGORY.getValue());
		}
		return entityKey;
	}

	/**
	 * This function is used to update entity definitions from the calling
	 * methods
	 * 
	 * @param entityType
	 * @param entityMetadata
	 * @return the saved entity XML
	 * @throws ConfigManagerException
	 */
	public String save(Constants.Entity entityType, EntityMetadata entityMetadata)
			throws ConfigManagerException {
		// Persists through the orchestration engine rather than EntityManager. A MODIFY
		// orchestration targets the entity's config path, and the whole entity XML is passed as
		// the "xmlInput" parameter.
		MDSOrchestration orchTarget = new MDSOrchestration(EntityMetadata.class,
				entityType.getConfigPath());
		Orchestration orchChange = new Orchestration("MODIFY", true,
				orchTarget);
		String entityXML = null;
		try {
			// Serialization errors stop the save before any orchestration runs, wrapped in
			// ConfigManagerException.
			entityXML = xMLToString(entityMetadata.generateXml());
			orchChange
					.addParameter("xmlInput", new ContextAwareString(entityXML));
		} catch (Exception e) {
			throw new ConfigManagerException(e.getMessage(), e);
		}
		OrchestrationEngine engine = (OrchestrationEngine) Platform
				.getService(OrchestrationEngine.class);
		OrchestrationResult result = engine.orchestrate(orchChange);
		LogHolder.LOGGER.logp(Level.FINE, getClass().getName(), "save",
				"OrchestrationResult: " + result.getResult());
		// Only the FAILED status is treated as an error. Its failure reason becomes the cause of
		// the ConfigManagerException, and any other status returns the XML that was sent.
		if (OrchestrationEngine.ProcessStatus.FAILED == result
				.getProcessStatus()) {
			Throwable e = engine.getFailureReason(result.getProcessId());
			throw new ConfigManagerException(e.getMessage(), e);
		}
		return entityXML;
	}

	/**
	 * Maps a Properties constant to the matching value of ad so filters can compare with equals.
	 * Boolean flags are boxed with Boolean.valueOf. Constants without a case, such as
	 * POSSIBLE_VALUES_CODE, give null, so filtering on them with a null value matches every
	 * attribute.
	 */
	public Object getAttributeProperty(AttributeDefinition ad, Constants.Properties property) {
		Object val = null;
		switch (property) {
		case BACKEND_NAME:
			val = ad.getBackendName();
			break;
		case BACKEND_REQUIRED:
			val = Boolean.valueOf(ad.isBackendRequired());
			break;
		case BACKEND_TYPE:
			val = ad.getBackendType();
			break;
		case BULK_UPDATABLE:
			val = Boolean.valueOf(ad.isBulkUpdatable());
			break;
		case CATEGORY:
			val = ad.getCategory();
			break;
		case CUSTOM:
			val = Boolean.valueOf(ad.isCustomAttribute());
			break;
		case DEFAULT_VALUE:
			val = ad.getDefaultValue();
			break;
		case MLS:
			val = Boolean.valueOf(ad.isMLS());
			break;
		case MULTI_REPRESENTED:
			val = Boolean.valueOf(ad.isMultiRepresented());
			break;
		case VISIBLE:
			val = Boolean.valueOf(ad.isVisible());
			break;
		case DESCRIPTION:
			val = ad.getDescription();
			break;
		case DISPLAY_TYPE:
			val = ad.getDisplayType();
			break;
		case ENTITY_TYPE:
			val = ad.getEntityType();
			break;
		case SUMMARY_ATTRS:
			val = ad.getSummaryAttrs();
			break;
		case ENCRYPTION:
			val = ad.getEncryption();
			break;
		case MAX_SIZE:
			val = ad.getMaxSize();
			break;
		case MULTI_VALUED:
			val = Boolean.valueOf(ad.isMultiValued());
			break;
		case READ_ONLY:
			val = Boolean.valueOf(ad.isReadOnly());
			break;
		case REQUIRED:
			val = Boolean.valueOf(ad.isRequired());
			break;
		case USER_SEARCHABLE:
			val = Boolean.valueOf(ad.isUserSearchable());
			break;
		case SYSTEM_CONTROLLED:
			val = Boolean.valueOf(ad.isSystemControlled());
			break;
		case TYPE:
			val = ad.getType();
			break;
		case LOOKUP_QUERY:
			val = ad.getLookupQuery();
			break;
		case LOOKUP_QUERY_DISPLAY_COLUMN:
			val = ad.getLookupQueryDisplayColumn();
			break;
		case LOOKUP_QUERY_SAVE_COLUMN:
			val = ad.getLookupQuerySaveColumn();
			break;
		case CERTIFIABLE:
			val =  Boolean.valueOf(ad.isCertifiable());
			break;
		default:
			val = null;
		}
		return val;
	}

	/* Function to parse xml document into string */

	public String xMLToString(Document doc) {
		// Serializes the document with an identity Transformer, without an XML declaration and
		// with indentation. Any failure is logged at SEVERE and null is returned instead of an
		// exception.
		String xmlString = null;
		try {
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty("omit-xml-declaration", "yes");
			trans.setOutputProperty("indent", "yes");
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			trans.transform(source, result);
			xmlString = sw.toString();
		} catch (Exception e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "xMLToString",
					e.getMessage(), e);
		}
		return xmlString;
	}
	
	/**
	 * Same as getSearchableAttributes, but against the metadata passed in and without caching.
	 */
	public List<String> getSearchableAttributesForSourceSystem(Constants.Entity entityType, EntityMetadata entityMetadata)
			throws ConfigManagerException {
		List<String> searchableAttrs = null;
		Map<String, AttributeDefinition> attrs = getAttributesForSourceSystem(entityType,
				Constants.Properties.USER_SEARCHABLE, Boolean.valueOf(true), entityMetadata);
		searchableAttrs = new ArrayList<String>();
		if (attrs != null) {
			searchableAttrs.addAll(attrs.keySet());
		}
		return searchableAttrs;
	}
	
	private Map<String, AttributeDefinition> getAttributesForSourceSystem(Constants.Entity entityType,
			Constants.Properties property, Object value, EntityMetadata entityMetadata)
			throws NoSuchEntityException, InvalidLookupException,
			ConfigManagerException {
		// Same filter as the cached getAttributes overload, built from the given metadata. Missing
		// attributes are skipped.
		Map<String, AttributeDefinition> allAttrs = getAttributesForSourceSystem(entityType, entityMetadata);
		Map<String, AttributeDefinition> attrs = new HashMap<String, AttributeDefinition>();
		for (String name : allAttrs.keySet()) {
			try {
				LogHolder.LOGGER.logp(Level.FINE,
						"oracle.iam.configservice.impl.EntityUtil",
						"getAttributes", "Fetching attribue " + name);
				AttributeDefinition ad = getAttributeForSourceSystem(entityType, name, entityMetadata);
				Object val = getAttributeProperty(ad, property);
				if (val == null && value == null) {
					attrs.put(name, ad);
					continue;
				}
				if (val != null && val.equals(value))
					attrs.put(name, ad);
			} catch (NoSuchAttributeException e) {
			}
		}
		return attrs;
	}

	/**
	 * Builds every attribute of the given metadata through getAttributeForSourceSystem, with no
	 * cache.
	 */
	private Map<String, AttributeDefinition> getAttributesForSourceSystem(
			Constants.Entity entityType, EntityMetadata entityMetadata) throws InvalidLookupException, ConfigManagerException {
		HashMap<String, AttributeDefinition> attrs = null;
		attrs = new HashMap<String, AttributeDefinition>();
		Map<String, oracle.iam.platform.entitymgr.vo.AttributeDefinition> entityAttrs = entityMetadata
				.getAttributes();
		for (String name : entityAttrs.keySet()) {
			try {
				LogHolder.LOGGER.logp(Level.FINE,
						"oracle.iam.configservice.impl.EntityUtil",
						"getAttributesForSourceSystem", "Fetching attribue " + name);
				AttributeDefinition ad = getAttributeForSourceSystem(entityType, name,
						entityMetadata);
				attrs.put(name, ad);
			} catch (NoSuchAttributeException e) {
			}
		}
		return attrs;
	}
	
	
	/**
	 * Builds an AttributeDefinition from the given metadata alone, with no cache. Unlike
	 * getAttribute, it does not set the multi-valued, MLS, multi-represented, certifiable or
	 * LDAP-name values. Lookup values come from getLookUpValues.
	 */
	public AttributeDefinition getAttributeForSourceSystem(Constants.Entity entityType, String name, EntityMetadata entityMetadata)
			throws ConfigManagerException, NoSuchAttributeException, InvalidLookupException {
		AttributeDefinition ad = null;
			ad = new AttributeDefinition(name);
			oracle.iam.platform.entitymgr.vo.AttributeDefinition entityAd = entityMetadata
					.getAttribute(name);
			if (entityAd == null) {
				String message = LRB.DEFAULT.getString("IAM-3020003",
						new Object[] { name });
				NoSuchAttributeException nsee = new NoSuchAttributeException(
						message);
				nsee.setErrorCode("IAM-3020003");
				nsee.setErrorData(new Serializable[] { name });
				throw nsee;
			}
			Map<String, Map<String, String>> metadata = entityAd
					.getAttachedMetadata();
			Map<String, String> properties = metadata.get(Constants.Categories.PROPERTIES.getCategoryName());
			// The backend column comes from the metadata's attribute map. With no field for that
			// column, the backend values are not set.
			FieldDefinition fd = entityMetadata.getField(entityMetadata.getAttributeMap().get(
					name));
			ad.setDefaultValue((Object) entityAd.getDefaultValue());
			ad.setDescription(entityAd.getDescription());
			ad.setType(entityAd.getType());
			ad.setRequired(entityAd.isRequired());
			if (fd != null) {
				ad.setBackendName(entityMetadata.getAttributeMap().get(
						name));
				ad.setBackendType(fd.getType());
				ad.setBackendRequired(fd.isRequired());
			}
			if (properties != null) {
				String custom = properties.get(Constants.Properties.CUSTOM.getValue());
				ad.setCustomAttribute(custom != null && !custom.equals("") ? Boolean
						.valueOf(custom).booleanValue() : false);
				String bulkUpdatable = properties.get(Constants.Properties.BULK_UPDATABLE.getValue());
				ad.setBulkUpdatable(bulkUpdatable != null && !bulkUpdatable.equals("") ? Boolean
						.valueOf(bulkUpdatable).booleanValue() : false);
				ad.setCategory(properties.get(Constants.Properties.CATEGORY.getValue()));
				ad.setDisplayType(properties.get(Constants.Properties.DISPLAY_TYPE.getValue()));
				ad.setEntityType(properties.get(Constants.Properties.ENTITY_TYPE.getValue()));
				ad.setSummaryAttrs(properties.get(Constants.Properties.SUMMARY_ATTRS.getValue()));
				String searchable = properties.get(Constants.Properties.USER_SEARCHABLE.getValue());
				ad.setSearchable(searchable != null && !searchable.equals("") ? Boolean
						.valueOf(searchable).booleanValue() : false);
				String visible = properties.get(Constants.Properties.VISIBLE.getValue());
				ad.setVisible(visible != null && !visible.equals("") ? Boolean
						.valueOf(visible).booleanValue() : false);
				String encryption = properties
						.get(Constants.Properties.ENCRYPTION.getValue());
				if (encryption == null || encryption.equals(""))
					encryption = Constants.Encryption.CLEAR.name();
				ad.setEncryption(Constants.Encryption
						.valueOf(encryption.toUpperCase()));
				String maxSize = properties.get(Constants.Properties.MAX_SIZE.getValue());
				ad.setMaxSize((maxSize != null && !maxSize.equals("")) ? Integer
						.valueOf(Integer.parseInt(maxSize)) : null);
				String userSearchable = properties
						.get(Constants.Properties.USER_SEARCHABLE.getValue());
				ad.setUserSearchable(userSearchable != null
						&& !userSearchable.equals("") ? Boolean
						.valueOf(userSearchable).booleanValue() : false);
				String readOnly = properties.get(Constants.Properties.READ_ONLY.getValue());
				ad.setReadOnly(readOnly != null && !readOnly.equals("") ? Boolean
						.valueOf(readOnly).booleanValue() : false);
				String systemControlled = properties
						.get(Constants.Properties.SYSTEM_CONTROLLED.getValue());
				ad.setSystemControlled(systemControlled != null
						&& !systemControlled.equals("") ? Boolean.valueOf(
						systemControlled).booleanValue() : false);
				String possibleValuesCode = properties
						.get(Constants.Properties.POSSIBLE_VALUES_CODE.getValue());
				if (possibleValuesCode != null
						&& !possibleValuesCode.equals("null")
						&& !possibleValuesCode.trim().equals("")) {
					// A lookup code that is not found makes getLookUpValues throw
					// InvalidLookupException, which propagates to the caller.
					Map<String, String> lookupValues = getLookUpValues(possibleValuesCode);
					ad.setPossibleValues(possibleValuesCode, lookupValues);
				} else
					ad.setPossibleValues(null, new HashMap());
				
				ad.setLookupQuery(properties.get(Constants.Properties.LOOKUP_QUERY.getValue()));
				ad.setLookupQueryDisplayColumn(properties.get(Constants.Properties.LOOKUP_QUERY_DISPLAY_COLUMN.getValue()));
				ad.setLookupQuerySaveColumn(properties.get(Constants.Properties.LOOKUP_QUERY_SAVE_COLUMN.getValue()));
			}
		return ad;
	}

	
	/**
	 * Reads the position-keyed results columns from the given metadata, 1 to size, without
	 * caching.
	 */
	public List<String> getSearchResultsTableAttributesForSourceSystem(Constants.Entity entityType,
			EntityMetadata entityMetadata) {
		List<String> searchResultsAttrs = null;
		Map<String, String> searchResultsAttrsMap = entityMetadata
				.getAttachedMetadata(Constants.Operation.ADVANCED_SEARCH.getKeyForResultFormAttribues());
		searchResultsAttrs = new ArrayList<String>();
		if (searchResultsAttrsMap != null) {
			for (int i = 1; i <= searchResultsAttrsMap.keySet().size(); i++) {
				searchResultsAttrs.add(searchResultsAttrsMap.get(String
						.valueOf(i)));
			}
		}
		return searchResultsAttrs;
	}

	/**
	 * Returns the simple-search attribute names from the given metadata, or an empty list.
	 */
	public List<String> getSimpleSearchAttributesForSourceSystem(
			Constants.Entity entityType, EntityMetadata entityMetadata) throws NoSuchEntityException {
		List<String> searchAttrs = new ArrayList<String>();
			Map<String, String> searchAttrsMap = entityMetadata
					.getAttachedMetadata(Constants.Operation.SIMPLE_SEARCH.getKeyForFormAttributes());
			if (searchAttrsMap != null) {
				searchAttrs.addAll(searchAttrsMap.keySet());
			}
		return searchAttrs;
	}

	/**
	 * Returns the advanced-search attribute names from the given metadata. Unlike
	 * getAdvancedSearchAttributes, the stored values are dropped.
	 */
	public List<String> getAdvancedSearchAttributesForSourceSystem(
			Constants.Entity entityType, EntityMetadata entityMetadata) {
		List<String> searchAttrs = new ArrayList<String>();
		Map<String, String> searchAttrsMap = entityMetadata
				.getAttachedMetadata(Constants.Operation.ADVANCED_SEARCH.getKeyForFormAttributes());
		if (searchAttrsMap != null) {
			searchAttrs.addAll(searchAttrsMap.keySet());
		}
		return searchAttrs;
	}

	/**
	 * Adds each attribute in turn and saves and flushes after every one. Each save carries all
	 * attributes added before it, and a failure partway leaves the earlier ones saved.
	 */
	public void addAttribute(Constants.Entity entityType, List<AttributeDefinition> attributeDefinitionList) throws NoSuchEntityException, ConfigManagerException {
		
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);

		EntityMetadata entityMetadata;
		try {
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		
		Iterator<AttributeDefinition> iterator = attributeDefinitionList.iterator();
		
		while (iterator.hasNext()) {
			AttributeDefinition ad = iterator.next();
			ad.setCustomAttribute(true);
			// Here toEntityAttribute runs before the order is computed and before the lookup code
			// is created, the reverse of the single-attribute addAttribute.
			toEntityAttribute(ad, entityMetadata);

			// Change for the order that the new attribute is added in category
			Map<String, String> catAttrs = entityMetadata
					.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName()
							+ "." + ad.getCategory());
			// The category must already be saved: getCategory reads the cache or definition, and a
			// null result has no guard here. Flushing after each save makes the next lookup see
			// the latest state.
			CategoryDefinition cd = getCategory(entityType, ad.getCategory());
			int order = 1;
			if (cd.getAttributes().indexOf(ad.getName()) >= 0)
				order = cd.getAttributes().indexOf(ad.getName()) + 1;
			else
				order = catAttrs == null ? 1 : catAttrs.keySet().size() + 1;
			entityMetadata.addMetadataAttachment(
					Constants.Categories.CATEGORIES.getCategoryName() + "."
							+ ad.getCategory(), String.valueOf(order), ad
							.getName());

			addLookUpCode(ad);
			save(entityType, entityMetadata);
			Cache cache = Cache.getInstance();
			cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
		}
	}
	
	/**
	 * Adds categories, attributes and search entries in one change with a single save and flush.
	 * Categories go first so setAttributes can find them in the same in-memory metadata, and the
	 * search lists go last so they can name the new attributes.
	 */
	public String addAttribute(Constants.Entity entityType,
			List<AttributeDefinition> attributeDefinitionList, 
			List<CategoryDefinition> categoryDefinitionList,
			List<String> simpleSearchList, List<String> advancedSearchList,
			List<String> searchResultTableList) 
			throws NoSuchEntityException, ConfigManagerException {
		
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);

		EntityMetadata entityMetadata;
		try {
			entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3020000",
					new Object[] { entityType.getValue() });
			NoSuchEntityException nsee = new NoSuchEntityException(message, e);
			nsee.setErrorCode("IAM-3020000");
			nsee.setErrorData(new Serializable[] { entityType.getValue() });
			throw nsee;
		}
		
		// Each list may be null, and the matching helper then does nothing.
		setCategories(entityMetadata, categoryDefinitionList);
		
		setAttributes(entityType, entityMetadata, attributeDefinitionList);
		
		setSearchAttributes(entityMetadata, simpleSearchList,
				advancedSearchList, searchResultTableList);
		
		String entityXML = save(entityType, entityMetadata);
		Cache cache = Cache.getInstance();
		cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
		return entityXML;
	}
	
	/**
	 * Appends each category as addCategory does, but against the in-memory metadata without
	 * saving. Listed attributes that do not exist yet are still put in the category list, and only
	 * existing ones get their CATEGORY property set.
	 */
	private void setCategories(EntityMetadata entityMetadata,
			List<CategoryDefinition> categoryDefinitionList) {

		if(categoryDefinitionList==null)
			return;
		
		for (CategoryDefinition cd : categoryDefinitionList) {
			Map<String, String> categories = entityMetadata
					.getAttachedMetadata(Constants.Categories.CATEGORIES
							.getCategoryName());
			Map<String, String> orderedCategories = entityMetadata
					.getAttachedMetadata(Constants.Categories.CATEGORIES_ORDER
							.getCategoryName());
			// Each category takes the next free position, so two new categories added to an order
			// of 3 become "4" and "5".
			orderedCategories.put(String.valueOf(orderedCategories.keySet()
					.size() + 1), cd.getName());
			categories.put(cd.getName(), cd.getDisplayName());
			List<String> attrs = cd.getAttributes();
			Map<String, String> catAttrsMap = new HashMap<String, String>();
			int i = 1;
			for (String attrName : attrs) {
				if (entityMetadata.getAttribute(attrName) != null) {
					Map<String, String> propMap = entityMetadata.getAttribute(
							attrName).getAttachedMetadata(Constants.Categories.PROPERTIES
							.getCategoryName());
					propMap.put(Constants.Properties.CATEGORY.getValue(),
							cd.getName());
				}
				catAttrsMap.put(String.valueOf(i++), attrName);
			}
			Map<String, Map<String, String>> metadataMap = entityMetadata
					.getAttachedMetadata();
			metadataMap.put(Constants.Categories.CATEGORIES.getCategoryName()
					+ "." + cd.getName(), (Map) catAttrsMap);
		}
	}

	/**
	 * Adds each attribute as the list addAttribute does, but looks up its category in the
	 * in-memory metadata. That lets categories added earlier in the same call be found. The
	 * category must exist there.
	 */
	private void setAttributes(Constants.Entity entityType,
			EntityMetadata entityMetadata,
			List<AttributeDefinition> attributeDefinitionList)
			throws NoSuchEntityException, ConfigManagerException {

		if(attributeDefinitionList==null)
			return;
		
		for (AttributeDefinition ad : attributeDefinitionList) {

			ad.setCustomAttribute(true);
			toEntityAttribute(ad, entityMetadata);

			// catAttrs is read after toEntityAttribute but before the order entry below, so its
			// size excludes this attribute unless it was already listed.
			Map<String, String> catAttrs = entityMetadata
					.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName()
							+ "." + ad.getCategory());
			CategoryDefinition cd = getCategoryFromSourceSystem(entityMetadata, ad.getCategory());
			int order = 1;
			if (cd.getAttributes().indexOf(ad.getName()) >= 0)
				order = cd.getAttributes().indexOf(ad.getName()) + 1;
			else
				order = catAttrs == null ? 1 : catAttrs.keySet().size() + 1;
			entityMetadata.addMetadataAttachment(
					Constants.Categories.CATEGORIES.getCategoryName() + "."
							+ ad.getCategory(), String.valueOf(order), ad
							.getName());

			addLookUpCode(ad);
		}
	}

	/**
	 * Appends to the search lists rather than replacing them. Existing simple and advanced entries
	 * stay, and results columns are numbered after the current size. Example: two stored columns
	 * plus [x, y] gives 3:x and 4:y.
	 */
	private void setSearchAttributes(EntityMetadata entityMetadata,
			List<String> simpleAttrs, List<String> advancedAttrs,
			List<String> resultsTableAttrs) throws NoSuchEntityException, ConfigManagerException {

		if(simpleAttrs!=null)
		{
			Map<String, String> simpleSearchAttrsMap = entityMetadata
					.getAttachedMetadata(Constants.Operation.SIMPLE_SEARCH
							.getKeyForFormAttributes());
			for (String attr : simpleAttrs){
				// An unknown attribute throws NoSuchAttributeException. Entries added before it
				// stay in the in-memory maps, but the caller's save is never reached.
				if(entityMetadata.getAttribute(attr) == null)
				{
					String message = LRB.DEFAULT.getString("IAM-3020003",
							new Object[] { attr });
					NoSuchAttributeException nsee = new NoSuchAttributeException(
							message);
					nsee.setErrorCode("IAM-3020003");
					nsee.setErrorData(new Serializable[] {attr });
					throw nsee;
				}
				simpleSearchAttrsMap.put(attr, "");
			}
		}

		if(advancedAttrs!=null)
		{
			Map<String, String> advSearchAttrsMap = entityMetadata
					.getAttachedMetadata(Constants.Operation.ADVANCED_SEARCH
							.getKeyForFormAttributes());
			for (String attr : advancedAttrs){
				if(entityMetadata.getAttribute(attr) == null)
				{
					String message = LRB.DEFAULT.getString("IAM-3020003",
							new Object[] { attr });
					NoSuchAttributeException nsee = new NoSuchAttributeException(
							message);
					nsee.setErrorCode("IAM-3020003");
					nsee.setErrorData(new Serializable[] {attr });
					throw nsee;
				}
				advSearchAttrsMap.put(attr, "");
			}
		}

		if(resultsTableAttrs!=null)
		{
			Map<String, String> searchResultsAttrsMap = entityMetadata
					.getAttachedMetadata(Constants.Operation.ADVANCED_SEARCH
							.getKeyForResultFormAttribues());
			int i = searchResultsAttrsMap.size() + 1;
			for (String attr : resultsTableAttrs){
				if(entityMetadata.getAttribute(attr) == null)
				{
					String message = LRB.DEFAULT.getString("IAM-3020003",
							new Object[] { attr });
					NoSuchAttributeException nsee = new NoSuchAttributeException(
							message);
					nsee.setErrorCode("IAM-3020003");
					nsee.setErrorData(new Serializable[] {attr });
					throw nsee;
				}
				searchResultsAttrsMap.put(String.valueOf(i++), attr);
			}
		}
	}
	
	/**
	 * Loads the lookup values of a code as encoded mapped to decoded, using two queries from the
	 * classpath SQL resource: code to key, then key to values. A code with no values gives an
	 * empty map.
	 */
	private Map<String, String> getLookUpValues(String lookupCode)
			throws InvalidLookupException {
		Map<String, String> lookupValues = new HashMap<String, String>();
		InputStream queriesIS = null;
		try {

			// get sql queries to fetch possible values
			final String CONFIG_SERVICE_QUERIES = "META-INF/ConfigServiceQueries.sql";
			queriesIS = EntityUtil.class.getClassLoader().getResourceAsStream(
					CONFIG_SERVICE_QUERIES);
			Properties queries = new Properties();
			queries.load(queriesIS);
			// The stream is closed right after loading, and the finally block closes it again if
			// it is non-null.
			queriesIS.close();

			// get lookup code key for given possible values code
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(XLDatabase.getInstance(), queries
					.getProperty(Constants.SqlScripts.GET_LKU_KEY.toString()));

			pstmt.setString(1, lookupCode);
			pstmt.execute();
			tcDataSet lkuDS = pstmt.getDataSet();
			// An unknown code is thrown inside the try, so the catch below rewraps it as
			// IAM-3020006 carrying this message.
			if (lkuDS.getRowCount() == 0) {
				String message = LRB.DEFAULT.getString("IAM-3020010",
						new Object[] { lookupCode });
				InvalidLookupException nsee = new InvalidLookupException(message);
				nsee.setErrorCode("IAM-3020010");
				nsee.setErrorData(new Serializable[] { lookupCode });
				throw nsee;
			}
			Long lkuKey = lkuDS.getLong(Constants.TableColumns.LKU_KEY.toString());

			pstmt = new PreparedStatementUtil();
			pstmt.setStatement(XLDatabase.getInstance(), queries
					.getProperty(Constants.SqlScripts.GET_LKV_VALUES.toString()));
			pstmt.setLong(1, lkuKey);
			pstmt.execute();
			tcDataSet lkvDS = pstmt.getDataSet();

			if (lkvDS.getRowCount() > 0) {
				int rowCount = lkvDS.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					lkvDS.goToRow(i);
					String encoded = lkvDS.getString(Constants.TableColumns.LKV_ENCODED.toString());
					String decoded = lkvDS.getString(Constants.TableColumns.LKV_DECODED.toString());
					lookupValues.put(encoded, decoded);
				}
			}
		} catch (Exception e) {
			String message = LRB.DEFAULT.getString("IAM-3020006",
					new Object[] { e.getMessage() });
			InvalidLookupException nsee = new InvalidLookupException(message, e);
			nsee.setErrorCode("IAM-3020006");
			nsee.setErrorData(new Serializable[] { e.getMessage() });
			throw nsee;
		} finally {
			try {
				if (queriesIS != null)
					queriesIS.close();
			} catch (Exception e) {
			}

		}
		return lookupValues;
	}
	
	/**
	 * Creates the attribute's lookup code and its values only when a code is set, possible values
	 * are given and the code does not exist yet. An existing code is left as it is, with no values
	 * merged in.
	 */
	private void addLookUpCode(AttributeDefinition ad)
			throws ConfigManagerException {
		tcLookupOperationsIntf lookupOperations = (tcLookupOperationsIntf) Platform
				.getService(tcLookupOperationsIntf.class);
		Map<String, String> possibleValues = ad.getPossibleValues();
		try {
			String lookupCode = ad.getLookupCode();
			if (lookupCode != null) {
				// possibleValues must be non-null whenever a lookup code is set. An empty map
				// skips creation entirely.
				if (possibleValues.keySet().size() > 0) {
					boolean codeAlreadyExist = true;
					Map<String, String> existingCodeValues = null;
					try {
						// Any InvalidLookupException from the probe, whatever its cause, is taken
						// to mean the code is absent. The values it returns are not used.
						existingCodeValues = getLookUpValues(lookupCode);
					} catch (InvalidLookupException e) {
						codeAlreadyExist = false;
					}
					if (codeAlreadyExist == false) {
						lookupOperations.addLookupCode(lookupCode);
						// Each entry is added with the map key as the encoded value and the map
						// value as the decoded value. The two trailing arguments are passed as
						// null.
						for (String value : possibleValues.keySet())
							lookupOperations.addLookupValue(lookupCode, value,
									(String) possibleValues.get(value), null,
									null);
					}
				}
			}
		} catch (tcAPIException e) {
			// Each lookup API exception is wrapped in AttributeCreateException with the original
			// message and cause.
			throw new AttributeCreateException(e.getMessage(), e);
		} catch (tcDuplicateLookupCodeException e) {
			throw new AttributeCreateException(e.getMessage(), e);
		} catch (tcInvalidLookupException e) {
			throw new AttributeCreateException(e.getMessage(), e);
		} catch (tcInvalidValueException e) {
			throw new AttributeCreateException(e.getMessage(), e);
		}
	}

	
	/**
	 * Returns true when an MDS document named EventHandlers.xml exists under /db/ldapMetadata. The
	 * query runs on every call, and its result is not cached.
	 */
	public boolean isLDAPSyncEnabled()
	{
		MDSInstance mdsInstance = Platform.getMDSInstance();		
        NameCondition nameCondition = ConditionFactory.createNameCondition(
        		"/db/ldapMetadata",
        		"EventHandlers.xml",
                true);
        DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance, nameCondition);
        Iterator<DocumentResult> docResults = docQuery.execute();
        // A null or empty result means the document is absent, and false is returned.
        if (docResults != null && docResults.hasNext())
        {
            return true;
        }
		return false;
	}
	
}
