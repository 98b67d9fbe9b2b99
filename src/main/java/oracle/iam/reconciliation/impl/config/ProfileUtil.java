package oracle.iam.reconciliation.impl.config;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.reconciliation.config.vo.TargetAttribute;

/**
 * Helpers over profiles.
 */
public final class ProfileUtil {

    private ProfileUtil() {
    }

    /** The columns of the identity attributes that the target attributes feed. */
    public static List<String> getOIMColumnNames(List<TargetAttribute> targetAttributes) {
        List<String> columns = new ArrayList<String>();
        for (TargetAttribute ta : targetAttributes) {
            if (null != ta.getOIMAttribute() && null != ta.getOIMAttribute().getColumn()) {
                columns.add(ta.getOIMAttribute().getColumn());
            }
        }
        return columns;
    }
}
