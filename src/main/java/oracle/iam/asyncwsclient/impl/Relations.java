/*
 * Wrapper holding a request's relations as repeated relation child elements.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Relations", propOrder = { "relation" })
public class Relations implements Serializable {

    @XmlElement(required = true)
    protected List<Relation> relation;

    // Returns the live list, creating it on first use; callers fill it in place.
    public List<Relation> getRelation() {
        if (relation == null) {
            relation = new ArrayList<Relation>();
        }
        return this.relation;
    }

}
