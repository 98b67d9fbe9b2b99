/*
 * Holds one beneficiary of a request, by type and key, with the request that owns it and the
 * entities requested for it. In this class the request back reference is set only through
 * setRequest. RequestBeneficiaryEntity.link is what points an entity back at its beneficiary.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Who a request is for (a user, by key) and the entities requested for them (table
 * REQUEST_BENEFICIARY).
 */
public class Beneficiary implements Serializable {

    private Long key;
    private String beneficiaryKey;
    private String beneficiaryType;
    private BasicRequest request;
    /**
     * Starts empty so entities can be added through the getter. setTargetEntities may make it
     * null, which RequestData.isBulkRequest counts as no entities.
     */
    private List<RequestBeneficiaryEntity> targetEntities = new ArrayList<RequestBeneficiaryEntity>();

    public Beneficiary() {
    }

    /**
     * The type comes before the key here; both are strings, so swapped arguments still compile.
     */
    public Beneficiary(String beneficiaryType, String beneficiaryKey) {
        this.beneficiaryType = beneficiaryType;
        this.beneficiaryKey = beneficiaryKey;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getBeneficiaryKey() {
        return beneficiaryKey;
    }

    public void setBeneficiaryKey(String beneficiaryKey) {
        this.beneficiaryKey = beneficiaryKey;
    }

    public String getBeneficiaryType() {
        return beneficiaryType;
    }

    public void setBeneficiaryType(String beneficiaryType) {
        this.beneficiaryType = beneficiaryType;
    }

    public BasicRequest getRequest() {
        return request;
    }

    public void setRequest(BasicRequest request) {
        this.request = request;
    }

    public List<RequestBeneficiaryEntity> getTargetEntities() {
        return targetEntities;
    }

    public void setTargetEntities(List<RequestBeneficiaryEntity> targetEntities) {
        this.targetEntities = targetEntities;
    }
}
