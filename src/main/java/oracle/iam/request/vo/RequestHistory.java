/*
 * Holds one entry of a request's change log as bean fields, with the change itself kept as XML
 * text. getModificationsVo parses that text into a RequestHistoryType on every call. Edits to the
 * returned object are therefore not written back, so to change the entry, set modifications again.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.history.jaxb.RequestHistoryType;
import oracle.iam.request.resources.LRB;

/**
 * A change of a request (table REQUEST_HISTORY): who made it when, its kind, and the change
 * itself as the XML of a RequestHistoryType.
 */
public class RequestHistory implements Serializable {

    /**
     * Named values for the kind of change; nothing in this class checks modificationType against
     * them.
     */
    public static final String STATUS_MODIFICATION_TYPE = "Status Modification";
    public static final String BENEFICIARY_ADDITION_TYPE = "Beneficiary Addition";
    public static final String ENTITY_ADDITION_TYPE = "Entity Addition";

    private Long key;
    private Long requestKey;
    private String modifiedBy;
    private Date modifiedOn;
    private String modificationType;
    /**
     * XML text of a RequestHistoryType; it is not parsed when set, only in getModificationsVo.
     */
    private String modifications;

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public String getModificationType() {
        return modificationType;
    }

    public void setModificationType(String modificationType) {
        this.modificationType = modificationType;
    }

    public String getModifications() {
        return modifications;
    }

    public void setModifications(String modifications) {
        this.modifications = modifications;
    }

    /** The change, read from its XML. */
    public RequestHistoryType getModificationsVo() throws RequestServiceException {
        try {
            // Builds a new JAXBContext on each call and unmarshals to the declared type, so the
            // root element's name does not matter. A null modifications fails in StringReader with
            // NullPointerException, which the catch below does not turn into a
            // RequestServiceException.
            return JAXBContext.newInstance(RequestHistoryType.class).createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(modifications)), RequestHistoryType.class).getValue();
        } catch (JAXBException e) {
            // The parser's message becomes the one parameter of both the localized text and the
            // exception, under the same code.
            Serializable[] params = { e.getMessage() };
            throw new RequestServiceException("IAM-2050071", LRB.DEFAULT.getString("IAM-2050071", params), params, e);
        }
    }
}
