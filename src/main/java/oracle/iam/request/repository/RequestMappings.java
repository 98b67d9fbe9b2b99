/*
 * Builds the persistence project that the repository session adds, with one relational descriptor
 * for each request value object. descriptor() declares the table, primary key and sequence of a
 * type, and the helpers below add columns to it: plain ones, serialized Java objects, and enum
 * constants. Relations use three kinds of mapping: reference for a pointer held by this row,
 * collection for a list whose rows point back, and parts for a list this object owns and writes
 * the keys of. Each list is ordered by its element's key.
 */
package oracle.iam.request.repository;

import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.vo.ApprovalData;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestHistory;
import oracle.iam.request.vo.RequestStage;
import oracle.iam.request.vo.RequestTemplateAttribute;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectCollectionMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.mappings.UnidirectionalOneToManyMapping;
import org.eclipse.persistence.mappings.converters.EnumTypeConverter;
import org.eclipse.persistence.mappings.converters.SerializedObjectConverter;
import org.eclipse.persistence.sessions.Project;

/**
 * How the request value objects lie in the request tables of db/schema.sql, by field name. Each
 * read goes to the database (the cache is refreshed, never answered from); the parts of a request
 * go with it (privately owned) and are read with it. The keys come from one database sequence; the
 * stages are seed rows.
 */
final class RequestMappings {

    /** The database sequence that gives the keys of the request tables. */
    static final String SEQUENCE = "REQUEST_SEQ";

    /**
     * Holds static builders only; no instance is made.
     */
    private RequestMappings() {
    }

    /**
     * Each call builds a new project; the repository adds it to a session once, when that session
     * is first seen.
     */
    static Project project() {
        Project project = new Project();

        // The stored class is BasicRequest, and the repository casts what it reads to Request.
        RelationalDescriptor request = descriptor(project, BasicRequest.class, "REQUEST", "REQUEST_KEY", "requestKey");
        // The arguments after the table are pairs of field name and column name, so their count
        // must be even.
        direct(request, "REQUEST", "requestID", "REQUEST_ID", "requestModelName", "REQUEST_MODEL_NAME",
               "requestStatus", "REQUEST_STATUS", "requestStage", "REQUEST_STAGE", "requesterKey", "REQUESTER_KEY",
               "beneficiaryType", "BENEFICIARY_TYPE", "justification", "JUSTIFICATION",
               "executionDate", "EXECUTION_DATE", "creationDate", "CREATION_DATE", "endDate", "END_DATE",
               "orchID", "ORCH_KEY", "eventID", "EVENT_KEY", "isParent", "IS_PARENT",
               "dependsOnRequestId", "DEPENDS_ON_REQUEST_ID", "isDirectOperation", "DIRECT_OPERATION",
               "requestTemplateName", "TEMPLATE_NAME", "errorMessage", "ERROR_MESSAGE");
        // The query key gives expressions a second name, reqID, for the id column; the
        // repository's lookups by id use that name.
        request.addDirectQueryKey("reqID", "REQUEST.REQUEST_ID");
        // The parent pointer is writable (not a back reference), so a child request writes
        // PARENT_REQUEST_KEY itself; the list of children over the same column is read-only, which
        // leaves that column a single writer.
        reference(request, "parentRequest", BasicRequest.class, "REQUEST.PARENT_REQUEST_KEY", "REQUEST.REQUEST_KEY", false);
        collection(request, "childRequests", BasicRequest.class, "REQUEST.PARENT_REQUEST_KEY", "REQUEST.REQUEST_KEY").readOnly();
        // Beneficiaries, entities and template attributes are parts: they are inserted with the
        // request, and they are deleted with it or when removed from its list.
        parts(request, "beneficiaries", Beneficiary.class, "REQUEST_BENEFICIARY.REQUEST_KEY", "REQUEST.REQUEST_KEY");
        parts(request, "targetEntities", RequestEntity.class, "REQUEST_ENTITIES.REQUEST_KEY", "REQUEST.REQUEST_KEY");
        parts(request, "templateAttributes", RequestTemplateAttribute.class, "REQUEST_TEMPLATE_ATTRIBUTES.REQUEST_KEY",
              "REQUEST.REQUEST_KEY");
        // Approvals are only read with the request; ApprovalRepository inserts them separately
        // with their own request key.
        collection(request, "approvalData", ApprovalData.class, "REQUEST_APPROVALS.REQUEST_KEY", "REQUEST.REQUEST_KEY").readOnly();

        RelationalDescriptor beneficiary = descriptor(project, Beneficiary.class, "REQUEST_BENEFICIARY", "RB_KEY", "key");
        direct(beneficiary, "REQUEST_BENEFICIARY", "beneficiaryKey", "BENEFICIARY_KEY", "beneficiaryType", "BENEFICIARY_TYPE");
        // The beneficiary's pointer back to its request is read-only because the request's
        // beneficiaries mapping writes REQUEST_KEY.
        reference(beneficiary, "request", BasicRequest.class, "REQUEST_BENEFICIARY.REQUEST_KEY", "REQUEST.REQUEST_KEY", true);
        parts(beneficiary, "targetEntities", RequestBeneficiaryEntity.class, "REQUEST_BENEFICIARY_ENTITIES.RB_KEY",
              "REQUEST_BENEFICIARY.RB_KEY");

        RelationalDescriptor benEntity = descriptor(project, RequestBeneficiaryEntity.class, "REQUEST_BENEFICIARY_ENTITIES",
                                                    "RBE_KEY", "key");
        entity(benEntity, "REQUEST_BENEFICIARY_ENTITIES");
        reference(benEntity, "beneficiary", Beneficiary.class, "REQUEST_BENEFICIARY_ENTITIES.RB_KEY",
                  "REQUEST_BENEFICIARY.RB_KEY", true);
        // Entity data and additional entity data share one table and differ only in which foreign
        // key column holds the entity's key, RBE_KEY or ADDITIONAL_RBE_KEY.
        parts(benEntity, "entityData", RequestBeneficiaryEntityAttribute.class, "REQUEST_BENEFICIARY_ENTITYDATA.RBE_KEY",
              "REQUEST_BENEFICIARY_ENTITIES.RBE_KEY");
        parts(benEntity, "additionalEntityData", RequestBeneficiaryEntityAttribute.class,
              "REQUEST_BENEFICIARY_ENTITYDATA.ADDITIONAL_RBE_KEY", "REQUEST_BENEFICIARY_ENTITIES.RBE_KEY");

        RelationalDescriptor benData = descriptor(project, RequestBeneficiaryEntityAttribute.class,
                                                  "REQUEST_BENEFICIARY_ENTITYDATA", "RBED_KEY", "dataKey");
        attribute(benData, "REQUEST_BENEFICIARY_ENTITYDATA", RequestBeneficiaryEntityAttribute.TYPE.class);
        reference(benData, "entity", RequestBeneficiaryEntity.class, "REQUEST_BENEFICIARY_ENTITYDATA.RBE_KEY",
                  "REQUEST_BENEFICIARY_ENTITIES.RBE_KEY", true);
        // Attributes nest inside the same table: PARENT_KEY points at the parent row, and a parent
        // owns its child attributes as parts.
        reference(benData, "parentAttribute", RequestBeneficiaryEntityAttribute.class,
                  "REQUEST_BENEFICIARY_ENTITYDATA.PARENT_KEY", "REQUEST_BENEFICIARY_ENTITYDATA.RBED_KEY", true);
        parts(benData, "childAttributes", RequestBeneficiaryEntityAttribute.class, "REQUEST_BENEFICIARY_ENTITYDATA.PARENT_KEY",
              "REQUEST_BENEFICIARY_ENTITYDATA.RBED_KEY");

        RelationalDescriptor entity = descriptor(project, RequestEntity.class, "REQUEST_ENTITIES", "RE_KEY", "key");
        entity(entity, "REQUEST_ENTITIES");
        reference(entity, "request", BasicRequest.class, "REQUEST_ENTITIES.REQUEST_KEY", "REQUEST.REQUEST_KEY", true);
        parts(entity, "entityData", RequestEntityAttribute.class, "REQUEST_ENTITY_DATA.RE_KEY", "REQUEST_ENTITIES.RE_KEY");
        parts(entity, "additionalEntityData", RequestEntityAttribute.class, "REQUEST_ENTITY_DATA.ADDITIONAL_RE_KEY",
              "REQUEST_ENTITIES.RE_KEY");

        RelationalDescriptor data = descriptor(project, RequestEntityAttribute.class, "REQUEST_ENTITY_DATA", "RED_KEY", "dataKey");
        attribute(data, "REQUEST_ENTITY_DATA", RequestEntityAttribute.TYPE.class);
        // Only the request-level attribute has MULTI_VALUED; the beneficiary-level one is not
        // mapped with it.
        direct(data, "REQUEST_ENTITY_DATA", "multiValued", "MULTI_VALUED");
        reference(data, "entity", RequestEntity.class, "REQUEST_ENTITY_DATA.RE_KEY", "REQUEST_ENTITIES.RE_KEY", true);
        reference(data, "parentAttribute", RequestEntityAttribute.class, "REQUEST_ENTITY_DATA.PARENT_KEY",
                  "REQUEST_ENTITY_DATA.RED_KEY", true);
        parts(data, "childAttributes", RequestEntityAttribute.class, "REQUEST_ENTITY_DATA.PARENT_KEY", "REQUEST_ENTITY_DATA.RED_KEY");
        // A multi-valued attribute keeps its values in a separate table, one row per value, each
        // stored as a serialized object and read together with the attribute.
        DirectCollectionMapping values = new DirectCollectionMapping();
        values.setAttributeName("values");
        values.setReferenceTableName("REQUEST_ENTITY_DATA_VALUES");
        values.setDirectFieldName("REQUEST_ENTITY_DATA_VALUES.ATTRIBUTE_VALUE");
        values.addReferenceKeyFieldName("REQUEST_ENTITY_DATA_VALUES.RED_KEY", "REQUEST_ENTITY_DATA.RED_KEY");
        values.setValueConverter(new SerializedObjectConverter());
        values.dontUseIndirection();
        data.addMapping(values);

        RelationalDescriptor template = descriptor(project, RequestTemplateAttribute.class, "REQUEST_TEMPLATE_ATTRIBUTES",
                                                   "RTA_KEY", "key");
        // A template attribute holds a single serialized value and no nested attributes.
        direct(template, "REQUEST_TEMPLATE_ATTRIBUTES", "name", "NAME", "type", "TYPE");
        serialized(template, "value", "REQUEST_TEMPLATE_ATTRIBUTES.ATTRIBUTE_VALUE");
        reference(template, "request", BasicRequest.class, "REQUEST_TEMPLATE_ATTRIBUTES.REQUEST_KEY", "REQUEST.REQUEST_KEY", true);

        RelationalDescriptor history = descriptor(project, RequestHistory.class, "REQUEST_HISTORY", "RH_KEY", "key");
        // History holds the request key as a plain number and has no reference to the request, so
        // it is not one of the request's parts; deleting a draft deletes its history separately.
        direct(history, "REQUEST_HISTORY", "requestKey", "REQUEST_KEY", "modifiedBy", "MODIFIED_BY",
               "modifiedOn", "MODIFIED_ON", "modificationType", "MODIFICATION_TYPE", "modifications", "MODIFICATIONS");

        // Stages get no sequence (see descriptor), so their keys are the ones in the seed rows.
        RelationalDescriptor stage = descriptor(project, RequestStage.class, "REQUEST_STAGES", "STAGE_KEY", "stageKey");
        direct(stage, "REQUEST_STAGES", "stageName", "STAGE_NAME");

        RelationalDescriptor approval = descriptor(project, ApprovalData.class, "REQUEST_APPROVALS", "RA_KEY", "key");
        direct(approval, "REQUEST_APPROVALS", "requestKey", "REQUEST_KEY", "approvalInstanceID", "APPROVAL_INSTANCE_ID",
               "stage", "STAGE", "status", "STATUS");
        return project;
    }

    /**
     * For example, descriptor(project, Beneficiary.class, "REQUEST_BENEFICIARY", "RB_KEY", "key")
     * makes REQUEST_BENEFICIARY.RB_KEY the primary key, maps it to the field key and fills it from
     * the sequence when a beneficiary is inserted.
     */
    private static RelationalDescriptor descriptor(Project project, Class<?> type, String table, String key, String keyField) {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(type);
        descriptor.setTableName(table);
        descriptor.setPrimaryKeyFieldName(table + "." + key);
        // Every type except the stage takes its new keys from the shared sequence, so keys rise
        // across all request tables together.
        if (type != RequestStage.class) {
            descriptor.setSequenceNumberName(SEQUENCE);
            descriptor.setSequenceNumberFieldName(table + "." + key);
        }
        descriptor.setShouldAlwaysRefreshCache(true);
        descriptor.setShouldDisableCacheHits(true);
        descriptor.addDirectMapping(keyField, table + "." + key);
        project.addDescriptor(descriptor);
        return descriptor;
    }

    /** Field and column pairs. */
    private static void direct(RelationalDescriptor descriptor, String table, String... fieldsAndColumns) {
        // The index moves in steps of two; an odd count throws an index error on the last name.
        for (int i = 0; i < fieldsAndColumns.length; i += 2) {
            descriptor.addDirectMapping(fieldsAndColumns[i], table + "." + fieldsAndColumns[i + 1]);
        }
    }

    private static void serialized(RelationalDescriptor descriptor, String field, String column) {
        // The column holds the field's value as a serialized Java object, so any Serializable
        // value can be stored.
        DirectToFieldMapping mapping = (DirectToFieldMapping) descriptor.addDirectMapping(field, column);
        mapping.setConverter(new SerializedObjectConverter(mapping));
    }

    /** The fields of an entity of a request: its type, sub type, key and operation. */
    private static void entity(RelationalDescriptor descriptor, String table) {
        direct(descriptor, table, "entitySubType", "ENTITY_SUBTYPE", "entityKey", "ENTITY_KEY", "operation", "OPERATION");
        DirectToFieldMapping type = (DirectToFieldMapping) descriptor.addDirectMapping("requestEntityType", table + ".ENTITY_TYPE");
        // The entity type is read into an OIMType constant; false selects storage by the
        // constant's name rather than by its ordinal.
        type.setConverter(new EnumTypeConverter(type, OIMType.class, false));
    }

    /** The fields of an attribute of an entity: name, type, value, masking and child-row data. */
    private static void attribute(RelationalDescriptor descriptor, String table, Class<? extends Enum> types) {
        // Besides the name these columns hold the masking flag, the MLS fields and the row key.
        direct(descriptor, table, "name", "NAME", "masked", "MASKED", "MLS", "MLS", "defaultMLSValue", "DEFAULT_MLS_VALUE",
               "rowKey", "ROW_KEY");
        serialized(descriptor, "value", table + ".ATTRIBUTE_VALUE");
        DirectToFieldMapping type = (DirectToFieldMapping) descriptor.addDirectMapping("type", table + ".TYPE");
        type.setConverter(new EnumTypeConverter(type, types, false));
        // The action, like the value, is stored as a serialized object.
        serialized(descriptor, "action", table + ".ACTION");
    }

    /** A reference by foreign key; a back reference is only read (its owner writes the key). */
    private static void reference(RelationalDescriptor descriptor, String field, Class<?> type, String foreignKey,
                                  String targetKey, boolean back) {
        // The foreign key column lies in this descriptor's table, and the target is loaded at
        // once, without indirection.
        OneToOneMapping mapping = new OneToOneMapping();
        mapping.setAttributeName(field);
        mapping.setReferenceClass(type);
        mapping.addForeignKeyFieldName(foreignKey, targetKey);
        mapping.dontUseIndirection();
        if (back) {
            mapping.readOnly();
        }
        descriptor.addMapping(mapping);
    }

    /** The field of the type's key, which orders lists of it as they were stored. */
    private static String keyOf(Class<?> type) {
        // The name returned must be the key field that descriptor() mapped for the type:
        // requestKey for requests, dataKey for both attribute types and key for all others.
        if (type == BasicRequest.class) {
            return "requestKey";
        }
        return type == RequestEntityAttribute.class || type == RequestBeneficiaryEntityAttribute.class ? "dataKey" : "key";
    }

    /** Objects that hold the foreign key of this one. */
    private static OneToManyMapping collection(RelationalDescriptor descriptor, String field, Class<?> type,
                                               String targetForeignKey, String key) {
        // The rows of the target type hold the foreign key, and this list does not write it.
        OneToManyMapping mapping = new OneToManyMapping();
        mapping.setAttributeName(field);
        mapping.setReferenceClass(type);
        mapping.addTargetForeignKeyFieldName(targetForeignKey, key);
        mapping.dontUseIndirection();
        // Keys come from one rising sequence, so ascending order is creation order: entities with
        // keys 101 and 107 come back in that order.
        mapping.addAscendingOrdering(keyOf(type));
        descriptor.addMapping(mapping);
        return mapping;
    }

    /** The parts of this object, which it writes the foreign key of and which go with it. */
    private static void parts(RelationalDescriptor descriptor, String field, Class<?> type, String targetForeignKey, String key) {
        // Unlike a collection, this mapping writes the targets' foreign key itself, which is why
        // every back reference to an owner is read-only.
        UnidirectionalOneToManyMapping mapping = new UnidirectionalOneToManyMapping();
        mapping.setAttributeName(field);
        mapping.setReferenceClass(type);
        mapping.addTargetForeignKeyFieldName(targetForeignKey, key);
        mapping.dontUseIndirection();
        mapping.addAscendingOrdering(keyOf(type));
        // Private ownership makes a part removed from the list be deleted on commit, and the
        // repository's deletion of beneficiaries and entities rests on this.
        mapping.privateOwnedRelationship();
        descriptor.addMapping(mapping);
    }
}
