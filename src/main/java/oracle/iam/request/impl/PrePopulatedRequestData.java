package oracle.iam.request.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntityAttribute;

/**
 * Pre-populated attributes to take out of request data again, each with its container (the
 * parent attribute or the list that holds it), by position.
 */
public class PrePopulatedRequestData {

    private final List<Object> beneficiaryContainerList = new ArrayList<Object>();
    private final List<RequestBeneficiaryEntityAttribute> beneficiaryAttributesToDelete =
        new ArrayList<RequestBeneficiaryEntityAttribute>();
    private final List<Object> targetEntityContainerList = new ArrayList<Object>();
    private final List<RequestEntityAttribute> targetEntityAttributesToDelete = new ArrayList<RequestEntityAttribute>();

    public List<Object> getBeneficiaryContainerList() {
        return beneficiaryContainerList;
    }

    public List<RequestBeneficiaryEntityAttribute> getBeneficiaryAttributesToDelete() {
        return beneficiaryAttributesToDelete;
    }

    public List<Object> getTargetEntityContainerList() {
        return targetEntityContainerList;
    }

    public List<RequestEntityAttribute> getTargetEntityAttributesToDelete() {
        return targetEntityAttributesToDelete;
    }
}
