/*
 * Carries what a caller asks for: beneficiaries or target entities, with request-level fields and
 * attributes. The Request constructor takes the request's own list objects rather than copies, so
 * edits made through either side show in both. isBulkRequest decides from counts alone whether the
 * data asks for more than one thing.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * What a caller asks for: beneficiaries with the entities requested for them, or target
 * entities, with a justification, an execution date and request-level attributes. A list that is
 * not given is null.
 */
public class RequestData implements Serializable {

    private String requestTemplateName;
    private String justification;
    private Date executionDate;
    /**
     * The lists default to null, unlike Beneficiary's entity list, and isBulkRequest counts a null
     * list as empty.
     */
    private List<Beneficiary> beneficiaries;
    private List<RequestEntity> targetEntities;
    private List<RequestTemplateAttribute> templateAttributes;
    /**
     * Set only through its setter; neither constructor fills it.
     */
    private List<RequestTemplateAttribute> additionalAttributes;

    public RequestData() {
    }

    /**
     * Leaves the template and additional attributes null.
     */
    public RequestData(String requestTemplateName, String justification, Date executionDate, List<Beneficiary> beneficiaries,
                       List<RequestEntity> targetEntities) {
        this.requestTemplateName = requestTemplateName;
        this.justification = justification;
        this.executionDate = executionDate;
        this.beneficiaries = beneficiaries;
        this.targetEntities = targetEntities;
    }

    /** The data of the request, which shares the request's beneficiaries, entities and attributes. */
    public RequestData(Request request) {
        this(request.getRequestTemplateName(), request.getJustification(), request.getExecutionDate(),
             request.getBeneficiaries(), request.getTargetEntities());
        // Additional attributes are not taken from the request and stay null.
        templateAttributes = request.getTemplateAttributes();
    }

    public String getRequestTemplateName() {
        return requestTemplateName;
    }

    public void setRequestTemplateName(String requestTemplateName) {
        this.requestTemplateName = requestTemplateName;
    }

    public String getJustification() {
        return justification;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    public Date getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(Date executionDate) {
        this.executionDate = executionDate;
    }

    public List<Beneficiary> getBeneficiaries() {
        return beneficiaries;
    }

    public void setBeneficiaries(List<Beneficiary> beneficiaries) {
        this.beneficiaries = beneficiaries;
    }

    public List<RequestEntity> getTargetEntities() {
        return targetEntities;
    }

    public void setTargetEntities(List<RequestEntity> targetEntities) {
        this.targetEntities = targetEntities;
    }

    public List<RequestTemplateAttribute> getTemplateAttributes() {
        return templateAttributes;
    }

    public void setTemplateAttributes(List<RequestTemplateAttribute> templateAttributes) {
        this.templateAttributes = templateAttributes;
    }

    public List<RequestTemplateAttribute> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(List<RequestTemplateAttribute> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    /** Whether the data asks for more than one thing: several beneficiaries, or several entities in all. */
    public boolean isBulkRequest() {
        // Target entities and beneficiaries' entities are counted together, so one target entity
        // plus one beneficiary entity gives 2 and the data is bulk.
        int entities = targetEntities == null ? 0 : targetEntities.size();
        if (beneficiaries != null) {
            // Two or more beneficiaries make the data bulk at once, even if none of them has an
            // entity.
            if (beneficiaries.size() > 1) {
                return true;
            }
            for (Beneficiary beneficiary : beneficiaries) {
                // A beneficiary with a null entity list adds 0.
                entities += beneficiary.getTargetEntities() == null ? 0 : beneficiary.getTargetEntities().size();
            }
        }
        // One beneficiary with one entity and no target entities gives 1 and is not bulk; with two
        // entities it gives 2 and is bulk.
        return entities > 1;
    }
}
