/*
 * Groups an event id, a certification id and type, a line item's entity id, a line item detail's
 * entity id and type, and an id of its own. Every field is nullable with plain accessors and no
 * checks, so a caller can leave any part unset.
 */
package oracle.iam.certification.dao.domain;

import oracle.iam.certification.vo.CertificationConstants;
public class IDCActionHistoryScope {

    private Long eventId;
    private Long certId;
    private Long lineItemEId;
    private Long lineItemDetailEId;
    private CertificationConstants.EntityType lineItemDetailType;
    /**
     * A raw Integer rather than an EntityType like lineItemDetailType, so any number or null can
     * be stored.
     */
    private Integer certType;

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getCertId() {
        return certId;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public Long getLineItemEId() {
        return lineItemEId;
    }

    public void setLineItemEId(Long lineItemEId) {
        this.lineItemEId = lineItemEId;
    }

    public Long getLineItemDetailEId() {
        return lineItemDetailEId;
    }

    public void setLineItemDetailEId(Long lineItemDetailEId) {
        this.lineItemDetailEId = lineItemDetailEId;
    }

    public CertificationConstants.EntityType getLineItemDetailType() {
        return lineItemDetailType;
    }

    public void setLineItemDetailType(CertificationConstants.EntityType lineItemDetailType) {
        this.lineItemDetailType = lineItemDetailType;
    }

    public Integer getCertType() {
        return certType;
    }

    public void setCertType(Integer certType) {
        this.certType = certType;
    }

    /**
     * Declared after the other accessors, but it is an ordinary field like the rest and stays null
     * until setId is called.
     */
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
