/*
 * Finds application instances by turning a SearchCriteria tree into a WHERE clause of "?"
 * placeholders. It runs SELECT through ProvisioningUtil.query and maps each row to an
 * ApplicationInstance. condition walks the criteria left to right and appends each compared value
 * to one shared list, in the same order as the placeholders it writes. That keeps the SQL text and
 * the bound values aligned. toAppInstance reads the five SELECT columns by position from an
 * offset, so a row that holds these columns after others can be mapped too. Query failures surface
 * as GenericAppInstanceServiceException.
 */
package oracle.iam.provisioning.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.vo.ApplicationInstance;

/**
 * Application instances (APP_INSTANCE rows, with their resource object, process form and IT
 * resource) by criteria.
 */
public final class ApplicationInstanceUtil {

    /**
     * The inner join to OBJ leaves out instances with no matching resource object. The left join
     * to SDK keeps instances with no SDK row, giving null in the fifth column, which becomes
     * formName. The column order here must match toAppInstance.
     */
    static final String SELECT = "SELECT A.APP_INSTANCE_KEY, A.APP_INSTANCE_NAME, A.DISPLAY_NAME, OBJ.OBJ_NAME, SDK.SDK_NAME"
        + " FROM APP_INSTANCE A JOIN OBJ ON OBJ.OBJ_KEY = A.OBJ_KEY LEFT JOIN SDK ON SDK.SDK_KEY = A.SDK_KEY";

    private ApplicationInstanceUtil() {
    }

    /**
     * The instances whose key (appInstanceKey), name (appInstanceName), IT resource (itResourceKey) or
     * resource object (APP_INSTANCE.OBJECT_KEY) equals the criteria's value; criteria joined by AND.
     */
    public static List<ApplicationInstance> findAppInstances(SearchCriteria crit, HashMap<String, Object> configParams)
            throws GenericAppInstanceServiceException {
        List<Object> values = new ArrayList<Object>();
        // Must run before the query is built: it fills values in placeholder order. For example,
        // name "X" AND itResourceKey 5 gives "A.APP_INSTANCE_NAME = ? AND A.ITRESOURCE_KEY = ?"
        // bound to ["X", 5].
        String condition = condition(crit, values);
        List<ApplicationInstance> found = new ArrayList<ApplicationInstance>();
        try {
            for (Object[] row : ProvisioningUtil.query(SELECT + " WHERE " + condition, values.toArray())) {
                found.add(toAppInstance(row, 0));
            }
        } catch (GenericProvisioningException e) {
            throw new GenericAppInstanceServiceException(e);
        }
        return found;
    }

    private static String condition(SearchCriteria crit, List<Object> values) {
        // For AND, the first argument is recursed before the second, so values are appended in the
        // order their placeholders appear. Any other operator is treated as a single equality
        // leaf.
        if (crit.getOperator() == SearchCriteria.Operator.AND) {
            return condition((SearchCriteria) crit.getFirstArgument(), values) + " AND "
                + condition((SearchCriteria) crit.getSecondArgument(), values);
        }
        Object attribute = crit.getFirstArgument();
        values.add(crit.getSecondArgument());
        // An attribute matching none of the three names, appInstanceKey included, compares against
        // A.APP_INSTANCE_KEY.
        return ("appInstanceName".equals(attribute) ? "A.APP_INSTANCE_NAME" : "itResourceKey".equals(attribute) ? "A.ITRESOURCE_KEY"
            : "APP_INSTANCE.OBJECT_KEY".equals(attribute) ? "A.OBJ_KEY" : "A.APP_INSTANCE_KEY") + " = ?";
    }

    /** The instance of the five columns of SELECT that begin at the offset. */
    public static ApplicationInstance toAppInstance(Object[] row, int offset) {
        // The key is cast through Number, so any numeric type the driver returns for it converts
        // to long.
        return new ApplicationInstance(((Number) row[offset]).longValue(), (String) row[offset + 1],
            (String) row[offset + 2], (String) row[offset + 3], (String) row[offset + 4]);
    }
}
