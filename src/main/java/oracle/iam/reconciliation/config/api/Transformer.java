package oracle.iam.reconciliation.config.api;

import java.io.Serializable;
import java.util.Map;

import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;

/**
 * Changes a reconciled attribute's value in the event's parameters: from the target's form to the
 * identity's (transform) and back (reverseTransform).
 */
public interface Transformer {

    void transform(Profile profile, Form form, TargetAttribute ta, Map<String, Serializable> params);

    void reverseTransform(Profile profile, Form form, TargetAttribute ta, Map<String, Serializable> params);
}
