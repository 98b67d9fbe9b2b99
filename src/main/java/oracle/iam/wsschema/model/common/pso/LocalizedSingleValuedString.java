/*
 * Maps an element of schema type LocalizedSingleValuedString, a single string plus its language:
 * the text content goes to value and the locale attribute to locale.
 */
package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A single string value in the language that locale names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocalizedSingleValuedString", propOrder = { "value" })
public class LocalizedSingleValuedString implements Serializable {

    // Holds the text between the element's tags; with no adapter on this field, whitespace is kept
    // as written.
    @XmlValue
    protected String value;
    // The adapter collapses whitespace on read, trimming the ends and reducing inner runs to one
    // space, so "\tfr \n" becomes "fr".
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "language")
    protected String locale;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String value) {
        this.locale = value;
    }
}
