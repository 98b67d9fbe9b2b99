/*
 * A typed link to other objects. The required type attribute names the relation, and each guid is
 * written as a repeated child element.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Relation", propOrder = { "guid" })
public class Relation implements Serializable {

    @XmlElement(required = true)
    protected List<String> guid;
    @XmlAttribute(required = true)
    protected String       type;

    // Creates the list on first use and returns the live list. There is no setter, so guids are
    // added through the returned list.
    public List<String> getGuid() {
        if (guid == null) {
            guid = new ArrayList<String>();
        }
        return this.guid;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

}
