/*
 * One history entry of a request, bound to XML by field: an optional status change plus lists of
 * beneficiary changes and entity changes.
 */
package oracle.iam.request.history.jaxb;

import java.util.ArrayList;
import java.util.List;

/**
 * One change of a request: of its status, or the beneficiaries and entities added.
 */
public class RequestHistoryType {

    private StatusChange statusChange;
    private List<BeneficiaryChange> beneficiaryChange = new ArrayList<BeneficiaryChange>();
    private List<EntityChange> entityChange = new ArrayList<EntityChange>();

    public StatusChange getStatusChange() {
        return statusChange;
    }

    public void setStatusChange(StatusChange statusChange) {
        this.statusChange = statusChange;
    }

    /**
     * Returns the live list, which starts empty; there is no setter, so entries are added through
     * it.
     */
    public List<BeneficiaryChange> getBeneficiaryChange() {
        return beneficiaryChange;
    }

    public List<EntityChange> getEntityChange() {
        return entityChange;
    }
}
