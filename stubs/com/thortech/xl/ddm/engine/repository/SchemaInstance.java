/*
 * Stand-in for the legacy deployment manager's import repository: the instance that an element of an
 * export document (xl-ddm-data) imports. Its kind is the element's tag, its subtype and display value
 * the element's subtype and name attributes; its child elements that hold only text are its
 * attribute values (a number where the database's column of that name is numeric), the others its
 * child instances.
 */
package com.thortech.xl.ddm.engine.repository;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.thortech.xl.ddm.engine.repository.intf.AttributeDataInstanceIntf;
import com.thortech.xl.ddm.engine.repository.intf.SchemaInstanceIntf;
import com.thortech.xl.ddm.engine.repository.intf.SchemaMetaDataIntf;

import oracle.iam.platform.Platform;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SchemaInstance implements SchemaInstanceIntf, SchemaMetaDataIntf {

    private final Element element;

    public SchemaInstance(Element element) {
        this.element = element;
    }

    public SchemaMetaDataIntf getMetaData() {
        return this;
    }

    public String getXmlTag() {
        return element.getTagName();
    }

    public String getSubType() {
        return element.getAttribute("subtype");
    }

    public String getDisplayValue() {
        return element.getAttribute("name");
    }

    public Map<String, AttributeDataInstanceIntf> getAttributeValueMap() {
        Map<String, AttributeDataInstanceIntf> values = new HashMap<String, AttributeDataInstanceIntf>();
        try (Connection conn = Platform.getOperationalDS().getConnection()) {
            for (Element child : children(false)) {
                Object value = child.getTextContent();
                try (ResultSet rs = conn.getMetaData().getColumns(null, null, null, child.getTagName().toUpperCase())) {
                    if (rs.next() && List.of(Types.BIGINT, Types.INTEGER, Types.NUMERIC, Types.DECIMAL).contains(rs.getInt("DATA_TYPE"))) {
                        value = Long.valueOf(value.toString());
                    }
                }
                final Object newValue = value;
                values.put(child.getTagName(), () -> newValue);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the columns of " + getXmlTag() + ": " + e, e);
        }
        return values;
    }

    public List<SchemaInstanceIntf> getChildrenList() {
        List<SchemaInstanceIntf> children = new ArrayList<SchemaInstanceIntf>();
        for (Element child : children(true)) {
            children.add(new SchemaInstance(child));
        }
        return children;
    }

    /** The child elements that hold elements (instances), or only text (values). */
    private List<Element> children(boolean instances) {
        List<Element> found = new ArrayList<Element>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && instances == (((Element) n).getElementsByTagName("*").getLength() > 0)) {
                found.add((Element) n);
            }
        }
        return found;
    }
}
