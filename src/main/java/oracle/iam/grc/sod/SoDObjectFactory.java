/*
 * Builds service components by reflection from class names held in the configuration registry.
 * getInstance returns a new factory bound to the given registry on every call, and
 * getSoDAnalysisService looks up the class registered for the SoDAnalysisExecutionOper interface
 * and instantiates it.
 */
package oracle.iam.grc.sod;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.intf.SoDAnalysisExecutionOper;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;

/**
 * Makes the service components that the configuration registry names.
 */
public class SoDObjectFactory {

    private final SILConfigXMLRegistry configRegistry;

    private SoDObjectFactory(SILConfigXMLRegistry configRegistry) {
        this.configRegistry = configRegistry;
    }

    public static SoDObjectFactory getInstance(SILConfigXMLRegistry configRegistry) {
        return new SoDObjectFactory(configRegistry);
    }

    /** A new instance of the analysis service class of the registry. */
    public SoDAnalysisExecutionOper getSoDAnalysisService(SystemContext idmSysCtx, SystemContext sodEngineCtx, SILContext silCtx) throws SILServiceComponentException {
        String className = configRegistry.getServiceClass(SoDAnalysisExecutionOper.class);
        if (className == null) {
            throw new SILServiceComponentException("No SoD analysis service is configured");
        }
        try {
            // Uses the declared no-argument constructor, so the context arguments never reach the
            // new instance; a missing class or constructor, or a throwing constructor, arrives as
            // ReflectiveOperationException and is wrapped, while a class not implementing the
            // interface fails the cast with an unwrapped ClassCastException.
            return (SoDAnalysisExecutionOper) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SILServiceComponentException(e.getMessage(), e);
        }
    }
}
