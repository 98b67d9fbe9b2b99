/*
 * Two-way transformer between identity-manager data and an SoD engine, configured through
 * initialize with its service component, the registry and a locale. Raw input data becomes an
 * array of analysis inputs, which can be reworked against the two system contexts and a callback
 * before analysis, and results come back the same way before being rendered as a string.
 */
package oracle.iam.grc.sod.scomp.intf;

import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.ServiceComponent;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;

/**
 * Transforms data between the identity manager and an SoD engine: the identity manager's
 * provisioning data into analysis input, and analysis results back.
 */
public interface IdMvsSoDDataTransformationOper {

    void initialize(ServiceComponent dataTransformationSComp, SILConfigXMLRegistry configRegistry, Locale consumerLocale) throws SILServiceComponentException;

    SoDAnalysisInput[] transformInput(Map inputData, long sdsCtxRegID) throws SILServiceComponentException;

    /**
     * Unlike the input-side methods it declares no checked exception, so an implementation can
     * report a failure only in the returned string or with an unchecked exception.
     */
    String transformOutput(SoDAnalysisResult sodResult);

    SoDAnalysisInput transformSoDAnalysisInput(SoDAnalysisInput soDAnalysisInput, SystemContext idmSysCtx, SystemContext sodEngineCtx, CallBackIdMOper idmCallback, SILContext silContext) throws SILServiceComponentException;

    /**
     * Declares no checked exception either, so SILServiceComponentException cannot escape from a
     * result transformation.
     */
    SoDAnalysisResult transformSoDAnalysisResult(SoDAnalysisResult soDAnalysisResult, SystemContext idmSysCtx, SystemContext sodEngineCtx, CallBackIdMOper idmCallback);
}
