package oracle.iam.grc.sod.scomp.intf;

import java.util.Map;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.vo.LookupResultSet;
import oracle.iam.grc.sod.vo.SystemContext;

/**
 * The SoD engine's analysis service, as the transformations call it.
 */
public interface SoDAnalysisExecutionOper {

    /** The records of the named lookup of the engine whose attributes equal the filter's values. */
    LookupResultSet lookup(Map filter, SystemContext sodEngineCtx, String lookupName) throws SILServiceComponentException;
}
