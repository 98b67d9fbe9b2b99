/*
 * Stand-in for the platform's entity manager. Each entity type and relation is defined by the
 * metadata-store document /<type>.xml (the data file metadata/<type>.xml, or its changed copy):
 *   <entity-definition xmlns="http://www.oracle.com/schema/oim/entity" table="USR" key="usr_key"
 *                      provider="...DataProviderClass">
 *     <entity-type>User</entity-type>
 *     <attribute name="User Login" column="usr_login" type="string|number|date"/> ...
 *     <parameter name="table" value="USR"/> ...          (the provider's parameters)
 *   </entity-definition>
 *   <relation type="..." entity1="..." entity2="..." provider="...RelationshipProviderClass">
 *     <parameter .../> ...
 *   </relation>
 * A definition's repository="...RepositoryClass" has the provider served by that repository, made
 * from the parameters (else the operational database's connections).
 * A definition's store="MODE" store-provider="...DataProviderClass" store-entity="Type" has, in that
 * store mode (OIMEnv), the entity kept as the entity store-entity too: the store provider serves it,
 * with the definition's provider as its child (under the entity type); the container and values as
 * the directory gives them (a manager by its name) pass unchecked, and create and modify answer the
 * entity's name there (the attribute of store-entity's column dn).
 * An entity of a directory (an attribute of column dn) comes back from create and modify with its name.
 * The manager initializes the named provider once, maps attribute names to columns on the way in
 * and columns to attribute names on the way out, and hands each call to the provider.
 */
package oracle.iam.platform.entitymgr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.entitymgr.spi.entity.BulkModifyable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.BulkCreatable;
import oracle.iam.platform.entitymgr.spi.relation.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.relation.Modifyable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.RelationResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.jdbc.OracleConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EntityManager {

    private static final DataProvider.OperationMode MODE = DataProvider.OperationMode.SYNCHRONUS;

    /** An entity type's definition and its initialized provider. */
    private static final class Definition {
        final Map<String, String> columns = new HashMap<String, String>();
        final Map<String, String> types = new HashMap<String, String>();
        final Map<String, String> names = new HashMap<String, String>();
        Document document;
        Object provider;
        String storeEntity;
    }

    private final Map<String, Definition> definitions = new HashMap<String, Definition>();

    /** Connections of the platform's data source that unwrap to the driver's connection type. */
    private final Repository repository = new Repository() {
        public Object getConnection() throws Exception {
            final Connection conn = Platform.getOperationalDS().getConnection();
            return Proxy.newProxyInstance(OracleConnection.class.getClassLoader(),
                    new Class<?>[] { OracleConnection.class }, (proxy, method, args) -> {
                        if (args != null && args.length == 1 && args[0] == OracleConnection.class
                                && (method.getName().equals("unwrap") || method.getName().equals("isWrapperFor"))) {
                            return method.getName().equals("unwrap") ? proxy : Boolean.TRUE;
                        }
                        try {
                            return method.invoke(conn, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }

        public void returnConnection(Object connection, boolean release) throws ConnectivityException {
            try {
                ((Connection) connection).close();
            } catch (java.sql.SQLException e) {
                throw new ConnectivityException(e.getMessage(), e);
            }
        }
    };

    /**
     * The definition as the metadata store serves it now: read again when its document changed (the
     * provider stays the one first initialized).
     */
    private synchronized Definition getDefinition(String type) {
        Document doc = Platform.getMDSInstance().getDocument("/" + type + ".xml");
        if (doc == null) {
            throw new NoSuchEntityException("No definition of " + type);
        }
        Definition known = definitions.get(type);
        if (known != null && known.document == doc) {
            return known;
        }
        Definition definition = new Definition();
        definition.document = doc;
        try {
            Element root = doc.getDocumentElement();
            if (root.getAttribute("store").equalsIgnoreCase(OIMEnv.getDataProviderMode())) {
                definition.storeEntity = root.getAttribute("store-entity");
            }
            NodeList attributes = root.getElementsByTagName("attribute");
            for (int i = 0; i < attributes.getLength(); i++) {
                Element a = (Element) attributes.item(i);
                definition.columns.put(a.getAttribute("name"), a.getAttribute("column"));
                definition.types.put(a.getAttribute("name"), a.getAttribute("type"));
                definition.names.put(a.getAttribute("column"), a.getAttribute("name"));
            }
            if (known != null) {
                definition.provider = known.provider;
                definitions.put(type, definition);
                return definition;
            }
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            NodeList list = root.getElementsByTagName("parameter");
            for (int i = 0; i < list.getLength(); i++) {
                Element p = (Element) list.item(i);
                parameters.put(p.getAttribute("name"), p.getAttribute("value"));
            }
            Object provider = Class.forName(root.getAttribute("provider")).getDeclaredConstructor().newInstance();
            HashMap<String, DataProvider> children = new HashMap<String, DataProvider>();
            if (root.getTagName().equals("relation")) {
                ((RelationshipProvider) provider).initialize(repository, getProvider(root.getAttribute("entity1")),
                        getProvider(root.getAttribute("entity2")), parameters);
            } else {
                HashMap<String, Object> entityParameters = new HashMap<String, Object>();
                entityParameters.put("entity_type", type);
                entityParameters.put("table", root.getAttribute("table"));
                entityParameters.put("id_column", root.getAttribute("key"));
                // a definition that names a repository class (a directory's) gets one made from its parameters
                Repository repo = root.hasAttribute("repository") ? (Repository) Class.forName(root.getAttribute("repository"))
                        .getConstructor(HashMap.class).newInstance(parameters) : repository;
                ((DataProvider) provider).initialize(repo, parameters, entityParameters, children);
                if (definition.storeEntity != null) {
                    children.put(type, (DataProvider) provider);
                    entityParameters.put("store_entity", definition.storeEntity);
                    provider = Class.forName(root.getAttribute("store-provider")).getDeclaredConstructor().newInstance();
                    ((DataProvider) provider).initialize(repo, parameters, entityParameters, children);
                }
            }
            definition.provider = provider;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new ProviderException("Cannot load the definition of " + type + ": " + e, e);
        }
        definitions.put(type, definition);
        return definition;
    }

    private DataProvider getProvider(String type) {
        return (DataProvider) getDefinition(type).provider;
    }

    private static <T> T capability(Object provider, Class<T> capability, String type) {
        // A provider answers a capability that it implements without listing it.
        if (capability.isInstance(provider)) {
            return capability.cast(provider);
        }
        boolean capable = provider instanceof DataProvider ? ((DataProvider) provider).isCapable(capability)
                : ((RelationshipProvider) provider).isCapable(capability);
        if (!capable) {
            throw new UnsupportedOperationException(type + " does not support " + capability.getSimpleName());
        }
        return capability.cast(provider instanceof DataProvider ? ((DataProvider) provider).getCapability(capability)
                : ((RelationshipProvider) provider).getCapability(capability));
    }

    private String column(Definition definition, String type, String name) {
        String column = definition.columns.get(name);
        if (column == null) {
            throw new UnknownAttributeException("Unknown attribute " + name + " of " + type);
        }
        return column;
    }

    /** The attributes by column, after checking each value against its attribute's type. */
    private HashMap<String, Object> toColumns(String type, Map<String, Object> attrs) {
        Definition definition = getDefinition(type);
        HashMap<String, Object> columns = new HashMap<String, Object>();
        if (attrs != null) {
            for (Map.Entry<String, Object> e : attrs.entrySet()) {
                Object value = e.getValue();
                String attrType = definition.types.get(e.getKey());
                if (definition.storeEntity != null) {
                    columns.put(e.getKey().equals("container") ? "container" : column(definition, type, e.getKey()), value);
                    continue;
                }
                if (value != null && "date".equals(attrType) && !(value instanceof Date)) {
                    throw new InvalidDataTypeException(e.getKey() + " takes a date, not " + value);
                }
                if (value != null && "number".equals(attrType) && !(value instanceof Number)
                        && !value.toString().matches("-?\\d+")) {
                    throw new InvalidDataFormatException(e.getKey() + " takes a number, not " + value);
                }
                columns.put(column(definition, type, e.getKey()), value);
            }
        }
        return columns;
    }

    private Set<String> toColumns(String type, Set<String> attrs) {
        if (attrs == null) {
            return null;
        }
        Set<String> columns = new HashSet<String>();
        for (String attr : attrs) {
            columns.add(column(getDefinition(type), type, attr));
        }
        return columns;
    }

    private SearchCriteria toColumns(String type, SearchCriteria criteria) {
        Object first = criteria.getFirstArgument();
        Object second = criteria.getSecondArgument();
        if (first instanceof SearchCriteria) {
            return new SearchCriteria(toColumns(type, (SearchCriteria) first), toColumns(type, (SearchCriteria) second),
                    criteria.getOperator());
        }
        return new SearchCriteria(column(getDefinition(type), type, first.toString()), second, criteria.getOperator());
    }

    /** The entity of a provider row: each mapped column under its attribute name. */
    private Entity toEntity(String type, String id, Map<String, Object> row) {
        Definition definition = getDefinition(type);
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String name = definition.names.get(e.getKey().toLowerCase());
            if (name != null) {
                attrs.put(name, e.getValue());
            }
        }
        return new Entity(type, id, false, attrs);
    }

    private static ProviderException failure(DataProviderResult result, String what) {
        String error = result == null ? what + " failed" : result.getError() != null ? result.getError() : result.getId();
        return new ProviderException(error != null ? error : what + " failed");
    }

    public Entity createEntity(String type, HashMap<String, Object> attrs) {
        return createEntity(type, attrs, null);
    }

    public Entity createEntity(String type, HashMap<String, Object> attrs, HashMap<String, Object> controls) {
        DataProviderCreateResult result = getProvider(type).create(toColumns(type, attrs), MODE, controls);
        if (result == null || result.getStatus() != DataProviderResult.Status.SUCCESS) {
            throw failure(result, "create " + type);
        }
        return withName(type, new Entity(type, result.getId(), true, new HashMap<String, Object>(attrs)));
    }

    /** The entity with its name in the directory (the attribute of column dn) as it now is, for a directory's entity. */
    private Entity withName(String type, Entity entity) {
        String store = getDefinition(type).storeEntity;
        String name = (store == null ? getDefinition(type) : getDefinition(store)).names.get("dn");
        if (name != null) {
            entity.getAttributes().put(name, findEntity(type, entity.getID(), new HashSet<String>(Set.of(name))).getAttribute(name));
        }
        return entity;
    }

    public Entity modifyEntity(String type, String id, HashMap<String, Object> attrs) {
        DataProviderResult result = getProvider(type).modify(id, toColumns(type, attrs), null, MODE, null);
        if (result == null || result.getStatus() != DataProviderResult.Status.SUCCESS) {
            throw failure(result, "modify " + type + " " + id);
        }
        return withName(type, new Entity(type, id, false, attrs));
    }

    /** One call of the provider's bulk modify when it has one, else one modify per id. */
    @SuppressWarnings("unchecked")
    public BulkResult modifyBulkEntity(String type, String[] ids, HashMap<String, Object>[] attrs) {
        BulkResult bulk = new BulkResult();
        DataProvider provider = getProvider(type);
        if (provider.isCapable(BulkModifyable.class)) {
            HashMap<String, Object>[] records = new HashMap[attrs.length];
            for (int i = 0; i < attrs.length; i++) {
                records[i] = toColumns(type, attrs[i]);
            }
            DataProviderBulkResult result = capability(provider, BulkModifyable.class, type).modify(ids, records,
                    new Date[ids.length], MODE);
            Set<String> reported = new HashSet<String>();
            for (DataProviderResult r : result.getResults()) {
                reported.add(r.getId());
                if (r.getStatus() == DataProviderResult.Status.SUCCESS) {
                    bulk.addSuccessful(r.getId());
                } else {
                    bulk.addFailed(new FailedResult(r.getId(), failure(r, "modify " + type + " " + r.getId())));
                }
            }
            for (String id : ids) {
                if (!reported.contains(id)) {
                    bulk.addFailed(new FailedResult(id, failure(result, "modify " + type + " " + id)));
                }
            }
            return bulk;
        }
        for (int i = 0; i < ids.length; i++) {
            try {
                modifyEntity(type, ids[i], attrs[i]);
                bulk.addSuccessful(ids[i]);
            } catch (RuntimeException e) {
                bulk.addFailed(new FailedResult(ids[i], e));
            }
        }
        return bulk;
    }

    /** sync: the provider removes the entity before it answers. */
    public void deleteEntity(String type, String id, boolean sync) {
        deleteEntity(type, id, sync, null);
    }

    public void deleteEntity(String type, String id, boolean sync, HashMap<String, Object> params) {
        DataProviderResult result = getProvider(type).remove(id, null,
                sync ? MODE : DataProvider.OperationMode.ASYNCHRONUS, params);
        if (result == null || result.getStatus() != DataProviderResult.Status.SUCCESS) {
            throw failure(result, "delete " + type + " " + id);
        }
    }

    /** One provider remove per id; params[i] (when given) goes with ids[i]. */
    public BulkResult deleteBulkEntity(String type, String[] ids, boolean sync, HashMap<String, Object>[] params) {
        BulkResult bulk = new BulkResult();
        for (int i = 0; i < ids.length; i++) {
            try {
                deleteEntity(type, ids[i], sync, params == null ? null : params[i]);
                bulk.addSuccessful(ids[i]);
            } catch (RuntimeException e) {
                bulk.addFailed(new FailedResult(ids[i], e));
            }
        }
        return bulk;
    }

    public Entity findEntity(String type, String id) {
        return findEntity(type, id, null);
    }

    /** Null when the provider answers no result; a failure's text is the exception's message. */
    public Entity findEntity(String type, String id, Set<String> attrs) {
        DataProviderLookupResult result = capability(getProvider(type), Lookupable.class, type).lookup(id,
                toColumns(type, attrs), null);
        if (result == null) {
            return null;
        }
        if (result.getStatus() != DataProviderResult.Status.SUCCESS) {
            throw failure(result, "lookup " + type + " " + id);
        }
        return toEntity(type, result.getId(), result.getResult());
    }

    public List<Entity> findEntities(String type, SearchCriteria criteria, Set<String> attrs, long start, long end,
            String sortAttrName, Searchable.SortOrder order) {
        Definition definition = getDefinition(type);
        DataProviderSearchResult result = capability(definition.provider, Searchable.class, type).search(
                criteria == null ? null : toColumns(type, criteria), toColumns(type, attrs), start, end,
                sortAttrName == null ? null : column(definition, type, sortAttrName), order, null);
        if (result.getStatus() != DataProviderResult.Status.SUCCESS) {
            throw failure(result, "search " + type);
        }
        List<Entity> entities = new ArrayList<Entity>();
        for (DataProviderResult r : (Collection<DataProviderResult>) result.getResultSet()) {
            entities.add(toEntity(type, r.getId(), ((DataProviderLookupResult) r).getResult()));
        }
        return entities;
    }

    /** The provider of the entity type as the capability, which it must have. */
    public <T> T getEntityCapability(String type, Class<T> capability) {
        return capability(getDefinition(type).provider, capability, type);
    }

    /** The entity's definition as the metadata store serves it now: the same data file. */
    public EntityDefinition getEntityDefinition(String type) {
        return getEntityMetadata(type);
    }

    /** An editable copy of the entity's definition from the metadata store. */
    public EntityMetadata getEntityMetadata(String type) {
        Document doc = Platform.getMDSInstance().getDocument("/" + type + ".xml");
        if (doc == null || doc.getDocumentElement().getTagName().equals("relation")) {
            throw new NoSuchEntityException("No definition of " + type);
        }
        return new EntityMetadata(doc);
    }

    /**
     * Relates ids1[i] to ids2[i] with the attribute values attrs[i] (by attribute name or column)
     * through the relation's provider; the relations made.
     */
    public BulkRelationResult addRelations(String relation, List<String> ids1, List<String> ids2,
            List<HashMap<String, Object>> attrs) {
        List<HashMap<String, Object>> columns = null;
        if (attrs != null) {
            columns = new ArrayList<HashMap<String, Object>>();
            for (HashMap<String, Object> a : attrs) {
                columns.add(relationColumns(relation, a));
            }
        }
        ProviderResult result = getRelationCapability(relation, BulkCreatable.class).create(ids1, ids2, columns);
        return relationResult(result, ids1, ids2);
    }

    /** Removes the relations of ids1[i] to ids2[i] through the relation's provider; the relations removed. */
    public BulkRelationResult deleteRelations(String relation, List<String> ids1, List<String> ids2, List<Date> timestamps) {
        ProviderResult result = getRelationCapability(relation, BulkRemovable.class).remove(ids1, ids2, timestamps);
        return relationResult(result, ids1, ids2);
    }

    private static BulkRelationResult relationResult(ProviderResult result, List<String> ids1, List<String> ids2) {
        if (result.getStatus() != ProviderResult.Status.SUCCESS) {
            throw new ProviderException(result.getError(), result.getCause());
        }
        BulkRelationResult bulk = new BulkRelationResult();
        for (int i = 0; i < ids1.size(); i++) {
            bulk.addSuccessful(new RelationResult(ids1.get(i), ids2.get(i)));
        }
        return bulk;
    }

    /** The keys of the participants named by the relation's participant1 and participant2. */
    private String[] participantIds(String relation, HashMap<String, Entity> participants) {
        Element root = getDefinition(relation).document.getDocumentElement();
        return new String[] { participants.get(root.getAttribute("participant1")).getID(),
                participants.get(root.getAttribute("participant2")).getID() };
    }

    /** Relates the relation's two participants (by name) with the attribute values. */
    public void addRelation(String relation, HashMap<String, Entity> participants, HashMap<String, Object> attrs) {
        String[] ids = participantIds(relation, participants);
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        list.add(attrs == null ? new HashMap<String, Object>() : attrs);
        addRelations(relation, List.of(ids[0]), List.of(ids[1]), list);
    }

    /** Sets the attribute values on the relation of the two participants. */
    public void modifyRelation(String relation, HashMap<String, Entity> participants, HashMap<String, Object> attrs) {
        String[] ids = participantIds(relation, participants);
        ProviderResult result = getRelationCapability(relation, Modifyable.class).modify(ids[0], ids[1],
                relationColumns(relation, attrs));
        relationResult(result, List.of(ids[0]), List.of(ids[1]));
    }

    /** Removes the relation of the two participants. */
    public void deleteRelation(String relation, HashMap<String, Entity> participants, Date timestamp) {
        String[] ids = participantIds(relation, participants);
        deleteRelations(relation, List.of(ids[0]), List.of(ids[1]), new ArrayList<Date>());
    }

    /** The values by column: an attribute name of the relation gives its column, a column stays. */
    private HashMap<String, Object> relationColumns(String relation, Map<String, Object> attrs) {
        Definition definition = getDefinition(relation);
        HashMap<String, Object> columns = new HashMap<String, Object>();
        if (attrs != null) {
            for (Map.Entry<String, Object> e : attrs.entrySet()) {
                String column = definition.columns.get(e.getKey());
                columns.put(column != null ? column : e.getKey(), e.getValue());
            }
        }
        return columns;
    }

    /** Attribute name to column of the entity or relation type, for the attributes named (all when null). */
    public Map<String, String> mapEntityAttributes(String type, Set<String> attrs) {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, String> e : getDefinition(type).columns.entrySet()) {
            if (attrs == null || attrs.contains(e.getKey())) {
                map.put(e.getKey(), e.getValue());
            }
        }
        return map;
    }

    /** The columns of the attributes of the entity or relation type. */
    public Set<String> getTargetFields(String type, Set<String> attrs) {
        return toColumns(type, attrs);
    }

    /** The relation of the two participants (by name), with its attributes; ProviderException when they are not related. */
    public Relation findRelation(String relation, HashMap<String, Entity> participants, Set<String> attrs) {
        String[] ids = participantIds(relation, participants);
        RelationshipNavigateResult rnr = getRelationCapability(relation, Navigatable.class)
                .navigate(ids[0], Navigatable.EntityType.Entity1, toColumns(relation, attrs), 0, 1, -1, null, null);
        if (rnr.getStatus() == ProviderResult.Status.FAILURE || !rnr.getRelationList().contains(ids[1])) {
            throw new ProviderException("No " + relation + " relation of " + ids[0] + " and " + ids[1]);
        }
        Relation found = new Relation(relation, ids[0], ids[1], new HashMap<String, Object>(rnr.getRelationData().get(ids[1])));
        found.getParticipants().putAll(participants);
        return found;
    }

    /** The entity's relations of the relation type, each with the other participant by its name. */
    public List<Relation> findRelation(Entity entity, String relation, Set<String> attrs, long start, long end,
            String sortAttr, String sortOrder) {
        Element root = getDefinition(relation).document.getDocumentElement();
        boolean first = entity.getType().equals(root.getAttribute("entity1"));
        RelationshipNavigateResult rnr = getRelationCapability(relation, Navigatable.class).navigate(entity.getID(),
                first ? Navigatable.EntityType.Entity1 : Navigatable.EntityType.Entity2, toColumns(relation, attrs),
                0, start, end, null, null);
        List<Relation> found = new ArrayList<Relation>();
        for (String other : rnr.getRelationList()) {
            Relation r = new Relation(relation, first ? entity.getID() : other, first ? other : entity.getID(),
                    new HashMap<String, Object>(rnr.getRelationData().get(other)));
            r.getParticipants().put(root.getAttribute(first ? "participant2" : "participant1"),
                    new Entity(root.getAttribute(first ? "entity2" : "entity1"), other, false, null));
            found.add(r);
        }
        return found;
    }

    /** The provider of the relation as the capability, which it must have. */
    public <T> T getRelationCapability(String relation, Class<T> capability) {
        return capability(getDefinition(relation).provider, capability, relation);
    }
}
