/*
 * Filled through setters and then persisted. It exposes no getters, and its key has no setter
 * because the persistence provider generates it.
 */
package oracle.iam.configservice.vo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The record of one configuration change: the entity definition after it, the operation, who made
 * it and when. Kept through the persistence session in table CONFIG_AUDIT.
 */
@Entity
@Table(name = "CONFIG_AUDIT")
public class ConfigAudit implements Serializable {

    /**
     * Drawn from the database sequence CONFIG_AUDIT_SEQ by the persistence provider when the
     * record is persisted, so it stays null until then.
     */
    @Id
    @SequenceGenerator(name = "CONFIG_AUDIT_SEQ", sequenceName = "CONFIG_AUDIT_SEQ")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CONFIG_AUDIT_SEQ")
    @Column(name = "CFA_KEY")
    private Long key;

    @Column(name = "CFA_UPDATED_ON")
    private Date updatedOn;

    /**
     * Stored as a number, so callers pass a numeric identifier of the user.
     */
    @Column(name = "CFA_UPDATEBY")
    private Long updatedBy;

    @Column(name = "CFA_XML")
    private String cfgXml;

    @Column(name = "CFA_REASON")
    private String reason;

    /**
     * The entity the change applies to, held as text.
     */
    @Column(name = "CFA_ENTITY_TYPE")
    private String entityType;

    public void setUpdatedOn(Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void setUpdatedBy(Long updatedBy) {
        this.updatedBy = updatedBy;
    }

    public void setCfgXml(String cfgXml) {
        this.cfgXml = cfgXml;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
