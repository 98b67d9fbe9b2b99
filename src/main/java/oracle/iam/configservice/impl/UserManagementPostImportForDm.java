/*
 * Runs after a deployment-manager import to carry user-defined User attributes from the imported
 * document into the User entity. The batch postImport parses the document into source
 * EntityMetadata and turns the form fields of the "User UDF" instance into AttributeDefinition
 * objects. Inside a transaction callback it then compares the source's search-result,
 * simple-search and advanced-search attribute lists and its categories with the target User entity
 * as EntityUtil reports it, keeping only what the target lacks. Those reduced lists and the
 * definitions go to EntityUtil.addAttribute in one call, while the single-instance postImport and
 * preImport do nothing.
 */
package oracle.iam.configservice.impl;

import com.thortech.xl.ddm.engine.repository.intf.AttributeDataInstanceIntf;
import com.thortech.xl.ddm.engine.repository.intf.DMImportOperation;
import com.thortech.xl.ddm.engine.repository.intf.ICache;
import com.thortech.xl.ddm.engine.repository.intf.SchemaInstanceIntf;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Holds no fields, so every import builds its own EntityUtil instances and nothing carries over
 * between calls.
 */
public class UserManagementPostImportForDm implements DMImportOperation {

    /**
     * No-op; per-instance callbacks are ignored and all work happens in the list-and-document
     * overload.
     */
    @Override
    public void postImport(SchemaInstanceIntf instance, ICache cache) {
    }

    @Override
    public void postImport(List<SchemaInstanceIntf> instances, ICache cache, final Document document) {

        LogHolder.LOGGER.log(Level.INFO, "Inside PostImport method of UserManagementPostImportForDm");
        // Without a document there is no source metadata to compare against, so the whole step is
        // skipped, including building definitions from the instances.
        if (document != null) {

            // The metadata and the definition list are final locals so the anonymous callback
            // below can capture them.
            final EntityMetadata sourceSystemEntityMetadata = new EntityMetadata();
            sourceSystemEntityMetadata.generateObject(document);
            final List<AttributeDefinition> attributeDefinitionList = getListOfAttributeDefinition(instances, sourceSystemEntityMetadata);
            OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
            // 4 = Spring PROPAGATION_NOT_SUPPORTED
            txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
            // Under Spring's NOT_SUPPORTED semantics the callback runs with no active transaction,
            // and any transaction already open is suspended while it runs.
            txMgr.execute(new OIMTransactionCallbackWithoutResult() {
                @Override
                public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                    try {

                        saveAttributes(sourceSystemEntityMetadata, attributeDefinitionList);

                    } catch (Throwable t) {
                        // Marks the status rollback-only, logs at FINE and rethrows unchecked so
                        // the failure reaches the caller of postImport, with the original
                        // throwable kept as the cause.
                        txStatus.setRollbackOnly();
                        LogHolder.LOGGER.logp(Level.FINE, getClass().getName(), "PostImport", "Error inside PostImport method", t);
                        throw new SuperRuntimeException(t.getMessage(), t);
                    }

                }
            });
        }
    }

    /**
     * Each updateAttributeList call mutates the source list in place, so the source variables
     * passed to addAttribute hold only names missing from the target. Example: target simple
     * search [A, B] and source [B, C] leave the source as [C].
     */
    private void saveAttributes(EntityMetadata sourceSystemEntityMetadata, List<AttributeDefinition> attributeDefinitionList) {
        EntityUtil entityUtil = new EntityUtil();
        try {

            List<String> targetSearchResultsTableAttribute = entityUtil
                    .getSearchResultsTableAttributes(Constants.Entity.USER);

            List<String> sourceSearchResultsTableAttribute = entityUtil.getSearchResultsTableAttributesForSourceSystem(Constants.Entity.USER,
                    sourceSystemEntityMetadata);

            updateAttributeList(targetSearchResultsTableAttribute, sourceSearchResultsTableAttribute);

            List<String> targetSimpleSearchAttributes = entityUtil.getSimpleSearchAttributes(Constants.Entity.USER);
            List<String> sourceSimpleSearchAttributes = entityUtil.getSimpleSearchAttributesForSourceSystem(Constants.Entity.USER,
                    sourceSystemEntityMetadata);
            updateAttributeList(targetSimpleSearchAttributes, sourceSimpleSearchAttributes);

            List<String> targetAdvancedSearchAttributes = new ArrayList<String>();
            // The advanced-search lookup returns a map keyed by attribute name; only the keys are
            // compared, copied into a list because updateAttributeList takes a List.
            targetAdvancedSearchAttributes.addAll(entityUtil.getAdvancedSearchAttributes(Constants.Entity.USER).keySet());

            List<String> sourceAdvancedSearchAttributes = entityUtil.getAdvancedSearchAttributesForSourceSystem(
                    Constants.Entity.USER, sourceSystemEntityMetadata);
            updateAttributeList(targetAdvancedSearchAttributes, sourceAdvancedSearchAttributes);

            List<CategoryDefinition> categoryDefinition = handleCategories(entityUtil, sourceSystemEntityMetadata);

            entityUtil.addAttribute(Constants.Entity.USER, attributeDefinitionList, categoryDefinition, sourceSimpleSearchAttributes,
                    sourceAdvancedSearchAttributes, sourceSearchResultsTableAttribute);
        } catch (NoSuchEntityException e) {
            // Both checked exceptions are logged at SEVERE under a message key and rethrown
            // unchecked, which lands in the callback's catch and marks the transaction
            // rollback-only.
            LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "saveAttributes", "IAM-3020000",
                    new Object[] { Constants.Entity.USER.getValue() });
            throw new SuperRuntimeException(e.getMessage(), e);
        } catch (ConfigManagerException e) {
            LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "saveAttributes", "IAM-3020011", e.getMessage());
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Fetches the User category maps for the source metadata and for the target, and returns the
     * source categories whose key the target lacks.
     */
    private List<CategoryDefinition> handleCategories(EntityUtil entityUtil, EntityMetadata sourceSystemEntityMetadata)
            throws NoSuchEntityException {
        List<CategoryDefinition> categoryDefinition;
        Map<String, CategoryDefinition> categoriesSourceSystem = entityUtil.getCategoriesForSourceSystem(Constants.Entity.USER,
                sourceSystemEntityMetadata);
        Map<String, CategoryDefinition> categoriesTargetSystem = entityUtil.getCategories(Constants.Entity.USER);
        categoryDefinition = getNewCategories(categoriesTargetSystem, categoriesSourceSystem);
        return categoryDefinition;
    }

    private List<CategoryDefinition> getNewCategories(Map<String, CategoryDefinition> categoriesTargetSystem,
            Map<String, CategoryDefinition> categoriesSourceSystem) {
        List<CategoryDefinition> categoryDefinition;
        categoryDefinition = new ArrayList<CategoryDefinition>();
        // Selection is by map key only, so a category present in both maps with different content
        // is not returned. Example: source {Basic, Custom} and target {Basic} give [Custom], in
        // the source map's iteration order.
        for (String key : categoriesSourceSystem.keySet()) {
            if (!categoriesTargetSystem.containsKey(key)) {
                categoryDefinition.add(categoriesSourceSystem.get(key));

            }

        }
        return categoryDefinition;
    }

    // Removes from the source list every attribute the target already has
    private void updateAttributeList(List<String> targetSearchAttr, List<String> sourceSerachAttr) {
        // Matching uses String.equals, so it is case-sensitive and removes every duplicate
        // occurrence; an empty target list leaves the source unchanged.
        sourceSerachAttr.removeAll(targetSearchAttr);
    }

    /**
     * Takes the first instance whose subtype equals "User UDF" ignoring case; any later matches
     * are ignored.
     */
    private List<AttributeDefinition> getListOfAttributeDefinition(List<SchemaInstanceIntf> instances,
            EntityMetadata sourceSystemEntityMetadata) {
        SchemaInstanceIntf instance = null;

        // Returns null when no instance has the User UDF subtype. That null is still passed on to addAttribute,
        // because the document check is separate.
        for (int i = 0; i < instances.size(); i++) {
            if ("User UDF".equalsIgnoreCase(instances.get(i).getSubType())) {
                instance = instances.get(i);
                break;
            }

        }
        if (instance != null) {
            return getAttributeListFromInstance(instance, sourceSystemEntityMetadata);
        }
        return null;
    }

    /**
     * Yields one AttributeDefinition per FormField child whose SDC_LABEL has a non-null new value;
     * children with other XML tags or a null label are skipped.
     */
    private List<AttributeDefinition> getAttributeListFromInstance(SchemaInstanceIntf instance,
            EntityMetadata sourceSystemEntityMetadata) {

        List<AttributeDefinition> attributeDefinitionList = new ArrayList<AttributeDefinition>();

        List<SchemaInstanceIntf> childrenList = instance.getChildrenList();
        Iterator<SchemaInstanceIntf> childreIterator = childrenList.iterator();

        while (childreIterator.hasNext()) {
            SchemaInstanceIntf instanceIntf = (SchemaInstanceIntf) childreIterator.next();
            if ("FormField".equalsIgnoreCase(instanceIntf.getMetaData().getXmlTag())) {

                Map<String, AttributeDataInstanceIntf> map = instanceIntf.getAttributeValueMap();
                if (map.get("SDC_LABEL").getNewValue() != null) {

                    // The label becomes the attribute name, and the child's display value becomes
                    // the backend name.
                    AttributeDefinition attributeDefinition = new AttributeDefinition((String) map.get("SDC_LABEL").getNewValue());
                    attributeDefinition.setBackendName(instanceIntf.getDisplayValue());

                    if (map.get("SDC_VARIANT_TYPE").getNewValue() != null) {
                        // Backend type and type both take the normalized variant type, for example
                        // "FLOAT" becomes "double"; when the variant type is null neither is set.
                        attributeDefinition.setBackendType(getVariantTypeValues((String) map.get("SDC_VARIANT_TYPE").getNewValue()));
                        attributeDefinition.setType(getVariantTypeValues((String) map.get("SDC_VARIANT_TYPE").getNewValue()));

                    }

                    // SDC_SQL_LENGTH may be absent from the map, hence the extra check. Its Long
                    // value goes through its decimal string, so 100L gives "100" and then 100,
                    // while a value above Integer.MAX_VALUE throws NumberFormatException.
                    if (map.get("SDC_SQL_LENGTH") != null && map.get("SDC_SQL_LENGTH").getNewValue() != null) {
                        attributeDefinition.setMaxSize(new Integer(String.valueOf(((Long) map.get("SDC_SQL_LENGTH").getNewValue())
                                .longValue())));
                    }

                    List<SchemaInstanceIntf> subChildList = instanceIntf.getChildrenList();

                    Map<String, AttributeDataInstanceIntf> formField = null;

                    // The loop does not break, so when several FormFieldProperty children exist
                    // the last one's map decides visibility.
                    for (int i = 0; i < subChildList.size(); i++) {
                        SchemaInstanceIntf formFieldPropety = subChildList.get(i);
                        if ("FormFieldProperty".equalsIgnoreCase(formFieldPropety.getMetaData().getXmlTag())) {
                            formField = formFieldPropety.getAttributeValueMap();

                        }

                    }

                    // Encryption, visibility and display type come from raw strings through the
                    // helpers below; their fall-through values are null, true and null.
                    attributeDefinition.setEncryption(getEncryptionValue((String) map.get("SDC_ENCRYPTED").getNewValue()));
                    attributeDefinition.setVisible(getVisibility(formField));
                    // The default value is stored as read, with no conversion to the attribute's
                    // type.
                    attributeDefinition.setDefaultValue(map.get("SDC_DEFAULT").getNewValue());
                    attributeDefinition.setDisplayType(getDisplayType((String) map.get("SDC_VARIANT_TYPE").getNewValue()));
                    attributeDefinition.setCategory("CustomAttributes");

                    EntityUtil entityUtil = new EntityUtil();
                    AttributeDefinition attributeDefinitionUtil = null;

                    // A definition found in the source metadata replaces the one assembled above;
                    // lookup failures are logged and the assembled one is kept.
                    try {
                        attributeDefinitionUtil = entityUtil.getAttributeForSourceSystem(Constants.Entity.USER,
                                (String) map.get("SDC_LABEL").getNewValue(), sourceSystemEntityMetadata);

                    } catch (NoSuchAttributeException e) {
                        String message = LRB.DEFAULT.getString("IAM-3020003", new Object[] { attributeDefinition.getName() });
                        LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAttributeListFromInstance", message, e.getMessage());
                    } catch (InvalidLookupException e) {
                        String message = LRB.DEFAULT.getString("IAM-3020010", new Object[] { attributeDefinition.getName() });
                        LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAttributeListFromInstance", message, e.getMessage());
                    } catch (ConfigManagerException e) {
                        LogHolder.LOGGER.logp(Level.FINE, getClass().getName(), "getAttributeListFromInstance",
                                "Error while getting attribute list from instance", e);
                    } finally {
                        // Runs in finally, so one entry is added per field whether the lookup
                        // succeeded or failed with one of the caught exceptions.
                        if (attributeDefinitionUtil != null) {
                            attributeDefinitionList.add(attributeDefinitionUtil);
                        } else {
                            attributeDefinitionList.add(attributeDefinition);
                        }
                    }
                }

            }

        }
        return attributeDefinitionList;
    }

    /**
     * Normalizes case-insensitively to one of five names, and anything else, including null,
     * becomes "boolean". Examples: "INT" gives "int", "Float" gives "double", "Long" gives
     * "boolean".
     */
    private static String getVariantTypeValues(String value) {

        if ("String".equalsIgnoreCase(value)) {
            return "String";
        } else if ("int".equalsIgnoreCase(value)) {
            return "int";

        } else if ("Date".equalsIgnoreCase(value)) {
            return "Date";

        } else if ("float".equalsIgnoreCase(value) || "double".equalsIgnoreCase(value)) {
            return "double";

        } else
            return "boolean";

    }

    /**
     * Works from the raw variant type, not the normalized one, so values outside the recognized
     * set give null here while getVariantTypeValues gives "boolean". Examples: "date" gives
     * DATE_ONLY and "float" gives DOUBLE.
     */
    private String getDisplayType(String variantTypeValue) {
        if ("String".equalsIgnoreCase(variantTypeValue)) {
            return "TEXT";
        } else if ("int".equalsIgnoreCase(variantTypeValue)) {
            return "NUMBER";

        } else if ("Date".equalsIgnoreCase(variantTypeValue)) {
            return "DATE_ONLY";

        } else if ("boolean".equalsIgnoreCase(variantTypeValue)) {
            return "BOOLEAN";

        } else if ("float".equalsIgnoreCase(variantTypeValue) || "double".equalsIgnoreCase(variantTypeValue)) {
            return "DOUBLE";

        } else {
            return null;
        }
    }

    /**
     * Matches "0" and "1" exactly and case-sensitively; null or any other string, such as " 1",
     * yields null.
     */
    private Constants.Encryption getEncryptionValue(String encryptionvalue) {
        if ("0".equals(encryptionvalue)) {
            return Constants.Encryption.CLEAR;
        } else if ("1".equals(encryptionvalue)) {
            return Constants.Encryption.ENCRYPT;
        } else
            return null;
    }

    /**
     * Defaults to visible. A field is hidden only when the property map exists, its
     * SDP_PROPERTY_NAME is "Visible Field" and its SDP_PROPERTY_VALUE is "false", both compared
     * ignoring case.
     */
    private boolean getVisibility(Map<String, AttributeDataInstanceIntf> formField) {

        if (formField != null && "Visible Field".equalsIgnoreCase(((String) formField.get("SDP_PROPERTY_NAME").getNewValue()))) {
            if ("false".equalsIgnoreCase(((String) formField.get("SDP_PROPERTY_VALUE").getNewValue()))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Loads the live User entity metadata from the platform EntityManager. When that entity is
     * missing, a config-service NoSuchEntityException is built, caught at once and logged at
     * SEVERE, and the method returns null instead of throwing.
     */
    private EntityMetadata getTargetSystemUserXMLObject() {

        EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
        EntityMetadata entityMetadata = null;
        try {
            entityMetadata = entityMgr.getEntityMetadata(Constants.Entity.USER.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            try {
                throw new NoSuchEntityException(LRB.DEFAULT.getString("IAM-3020000", new Object[] { Constants.Entity.USER.getValue() }));
            } catch (NoSuchEntityException e1) {
                String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { Constants.Entity.USER.getValue() });
                LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getTargetSystemUserXMLObject", message, e1.getMessage());

            }

        }
        return entityMetadata;

    }

    /**
     * Selects the nested UserXML nodes under completeXml. On an XPath error it logs at FINE and
     * returns null, so a caller must handle null as well as an empty node list.
     */
    private NodeList getXMLListFromDoc(Document document) {
        XPathFactory xPathFactory = XPathFactory.newInstance();
        XPath xPath = xPathFactory.newXPath();
        NodeList list = null;
        String expression = "/xl-ddm-data/UserXML/completeXml/UserXML";
        try {

            XPathExpression xPathExpression = xPath.compile(expression);
            list = (NodeList) xPathExpression.evaluate(document, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            LogHolder.LOGGER.logp(Level.FINE, getClass().getName(), "getXMLListFromDoc", "Error while getting XML list from Doc", e);
        }
        return list;
    }

    /**
     * Serializes the metadata's DOM form with a default identity Transformer and no output
     * properties set; transformer errors propagate as checked exceptions. Closing a StringWriter
     * does not clear its buffer, so toString after close still returns the text.
     */
    private String getStringfromDoc(EntityMetadata entityMetaData) throws Exception {
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = tFactory.newTransformer();
        DOMSource source = new DOMSource(entityMetaData.toDocument());
        StringWriter xmlStringWriter = new StringWriter();
        StreamResult result = new StreamResult(xmlStringWriter);
        transformer.transform(source, result);
        xmlStringWriter.close();
        return xmlStringWriter.toString();

    }

    /**
     * No-op; nothing is prepared before the import.
     */
    @Override
    public void preImport(SchemaInstanceIntf schemaInstanceIntf, ICache iCache) {
    }

}
