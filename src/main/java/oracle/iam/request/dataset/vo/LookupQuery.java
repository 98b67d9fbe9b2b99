package oracle.iam.request.dataset.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The query whose rows are the possible values of a dataset attribute: the column shown and the
 * column saved.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LookupQuery {

    @XmlAttribute(name = "lookup-query")
    private String lookupQuery;
    @XmlAttribute(name = "display-field")
    private String displayField;
    @XmlAttribute(name = "save-field")
    private String saveField;

    public void setLookupQuery(String lookupQuery) {
        this.lookupQuery = lookupQuery;
    }

    public void setDisplayField(String displayField) {
        this.displayField = displayField;
    }

    public void setSaveField(String saveField) {
        this.saveField = saveField;
    }
}
