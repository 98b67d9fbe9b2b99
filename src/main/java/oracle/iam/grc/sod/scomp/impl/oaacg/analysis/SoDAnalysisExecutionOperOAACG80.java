package oracle.iam.grc.sod.scomp.impl.oaacg.analysis;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.intf.SoDAnalysisExecutionOper;
import oracle.iam.grc.sod.vo.LookupResultSet;
import oracle.iam.grc.sod.vo.SystemContext;

/**
 * The analysis service of the access governance server (8.0): its lookups read the server's
 * database through the REST utility, whose connection parameters initialization set.
 */
public class SoDAnalysisExecutionOperOAACG80 implements SoDAnalysisExecutionOper {

    /**
     * "accessorigidLookup": the original id of the access whose display name is the filter's
     * "accesspointname", as one record (display name to original id), or no record.
     */
    public LookupResultSet lookup(Map filter, SystemContext sodEngineCtx, String lookupName) throws SILServiceComponentException {
        if (!"accessorigidLookup".equals(lookupName)) {
            throw new SILServiceComponentException("Unknown lookup " + lookupName);
        }
        try {
            return new LookupResultSet(new RESTUtilityImpl().getAccessOrigId(new HashMap(), (String) filter.get("accesspointname")));
        } catch (SQLException e) {
            throw new SILServiceComponentException(e.getMessage(), e);
        } catch (SILInfrastructureException e) {
            throw new SILServiceComponentException(e.getMessage(), e);
        }
    }
}
