/*
 * Stand-in for the entity manager's editable entity definition, read from and written to the data
 * file metadata/<type>.xml (served by the metadata-store stand-in):
 *   <entity-definition xmlns="http://www.oracle.com/schema/oim/entity" table="USR" key="usr_key" provider="...">
 *     <entity-type>User</entity-type>
 *     <attribute name="User Login" column="usr_login" type="string" required="true"
 *                default="..." description="..." multivalued="false" mls="false"
 *                multirepresented="false" searchable="true" .../>
 *     <parameter name="..." value="..."/>
 *     <attachment category="..." name="..." value="..."/>
 *   </entity-definition>
 * The XML attributes of an <attribute> other than the ones named above are its "properties"
 * metadata; <attachment> elements are the metadata attached to the entity. The column of an
 * attribute is its field, of the attribute's type and required flag.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class EntityMetadata extends EntityDefinition {

    private static final Set<String> OWN = Set.of("name", "column", "type", "required", "default", "description",
            "multivalued", "mls", "multirepresented");

    private final Map<String, String> root = new LinkedHashMap<String, String>();
    private final Map<String, String> attributeMap = new LinkedHashMap<String, String>();
    private final Map<String, FieldDefinition> fields = new LinkedHashMap<String, FieldDefinition>();
    private final Map<String, List<String>> providerParameters = new LinkedHashMap<String, List<String>>();
    private String rootTag;

    public EntityMetadata() {
    }

    public EntityMetadata(Document doc) {
        generateObject(doc);
    }

    /** Reads the definition from its document. */
    public void generateObject(Document doc) {
        Element entity = doc.getDocumentElement();
        rootTag = entity.getTagName();
        NodeList type = entity.getElementsByTagName("entity-type");
        entityType = type.getLength() == 0 ? null : type.item(0).getTextContent();
        NamedNodeMap rootAttrs = entity.getAttributes();
        for (int i = 0; i < rootAttrs.getLength(); i++) {
            root.put(rootAttrs.item(i).getNodeName(), rootAttrs.item(i).getNodeValue());
        }
        NodeList list = entity.getElementsByTagName("attribute");
        for (int i = 0; i < list.getLength(); i++) {
            Element a = (Element) list.item(i);
            Map<String, String> properties = new HashMap<String, String>();
            NamedNodeMap xmlAttrs = a.getAttributes();
            for (int j = 0; j < xmlAttrs.getLength(); j++) {
                if (!OWN.contains(xmlAttrs.item(j).getNodeName())) {
                    properties.put(xmlAttrs.item(j).getNodeName(), xmlAttrs.item(j).getNodeValue());
                }
            }
            Map<String, Map<String, String>> metadata = new HashMap<String, Map<String, String>>();
            metadata.put("properties", properties);
            String name = a.getAttribute("name");
            boolean required = Boolean.parseBoolean(a.getAttribute("required"));
            attributes.put(name, new AttributeDefinition(name, a.getAttribute("type"), text(a, "description"),
                    required, true, Boolean.parseBoolean(a.getAttribute("multivalued")),
                    Boolean.parseBoolean(a.getAttribute("mls")), text(a, "default"), null, metadata,
                    Boolean.parseBoolean(a.getAttribute("multirepresented"))));
            attributeMap.put(name, a.getAttribute("column"));
            addField(new FieldDefinition(a.getAttribute("column"), a.getAttribute("type"), required));
        }
        list = entity.getElementsByTagName("parameter");
        for (int i = 0; i < list.getLength(); i++) {
            Element p = (Element) list.item(i);
            providerParameters.computeIfAbsent(p.getAttribute("name"), k -> new ArrayList<String>()).add(p.getAttribute("value"));
        }
        list = entity.getElementsByTagName("attachment");
        for (int i = 0; i < list.getLength(); i++) {
            Element m = (Element) list.item(i);
            addMetadataAttachment(m.getAttribute("category"), m.getAttribute("name"), text(m, "value"));
        }
    }

    private static String text(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    public Map<String, AttributeDefinition> getAttributes() {
        return attributes;
    }

    public AttributeDefinition getAttribute(String name) {
        return attributes.get(name);
    }

    /** Attribute name to column. */
    public Map<String, String> getAttributeMap() {
        return attributeMap;
    }

    /** The fields by column. */
    public Map<String, FieldDefinition> getFields() {
        return fields;
    }

    public FieldDefinition getField(String name) {
        return fields.get(name);
    }

    public void addField(FieldDefinition field) {
        fields.put(field.getName(), field);
    }

    public Map<String, Map<String, String>> getAttachedMetadata() {
        return attachedMetadata;
    }

    public void addMetadataAttachment(String category, String name, String value) {
        attachedMetadata.computeIfAbsent(category, k -> new LinkedHashMap<String, String>()).put(name, value);
    }

    public Map<String, List<String>> getProviderParameters() {
        return providerParameters;
    }

    public Document toDocument() throws Exception {
        return generateXml();
    }

    /** The definition as its data file. */
    public Document generateXml() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element entity = doc.createElement(rootTag);
        doc.appendChild(entity);
        root.forEach(entity::setAttribute);
        if (entityType != null) {
            entity.appendChild(doc.createElement("entity-type")).setTextContent(entityType);
        }
        for (AttributeDefinition ad : attributes.values()) {
            Element a = doc.createElement("attribute");
            a.setAttribute("name", ad.getName());
            a.setAttribute("column", attributeMap.get(ad.getName()));
            a.setAttribute("type", ad.getType());
            a.setAttribute("required", String.valueOf(ad.isRequired()));
            if (ad.getDefaultValue() != null) {
                a.setAttribute("default", String.valueOf(ad.getDefaultValue()));
            }
            if (ad.getDescription() != null) {
                a.setAttribute("description", ad.getDescription());
            }
            a.setAttribute("multivalued", String.valueOf(ad.isMultiValued()));
            a.setAttribute("mls", String.valueOf(ad.isMLS()));
            a.setAttribute("multirepresented", String.valueOf(ad.isMultiRepresented()));
            Map<String, String> properties = ad.getAttachedMetadata("properties");
            if (properties != null) {
                properties.forEach((k, v) -> {
                    if (v != null) {
                        a.setAttribute(k, v);
                    }
                });
            }
            entity.appendChild(a);
        }
        providerParameters.forEach((name, values) -> values.forEach(value -> {
            Element p = doc.createElement("parameter");
            p.setAttribute("name", name);
            p.setAttribute("value", value);
            entity.appendChild(p);
        }));
        attachedMetadata.forEach((category, pairs) -> pairs.forEach((name, value) -> {
            Element m = doc.createElement("attachment");
            m.setAttribute("category", category);
            m.setAttribute("name", name);
            if (value != null) {
                m.setAttribute("value", value);
            }
            entity.appendChild(m);
        }));
        return doc;
    }
}
