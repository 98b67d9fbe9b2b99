/*
 * Resolves the validator and pre-population plug-ins that request data names into instances from
 * the platform plug-in registry, looking each up by its extension point's class name and the
 * configured class name. Both public lookups go through one private helper, which turns a registry
 * failure into a request-service exception under message key IAM-2050040, with the class name and
 * a context name as parameters.
 */
package oracle.iam.request.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.request.dataset.vo.PrePopAdapter;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.plugins.PrePopulationAdapter;
import oracle.iam.request.plugins.RequestDataValidator;
import oracle.iam.request.resources.LRB;

/**
 * The plug-ins that a data set names, from the plug-in registry.
 */
public class PluginUtils {

    /**
     * Created eagerly; the class has no other fields, so this one instance serves every caller.
     */
    private static final PluginUtils INSTANCE = new PluginUtils();

    public static PluginUtils getInstance() {
        return INSTANCE;
    }

    /** The data validators of the data set; none without a data set. */
    public List<RequestDataValidator> getDataValidatorPlugins(RequestDataSet dataSet) throws RequestServiceException {
        List<RequestDataValidator> validators = new ArrayList<RequestDataValidator>();
        // The list holds at most one validator, and is empty but never null when the data set or
        // its handler is missing.
        if (dataSet != null && dataSet.getValidationHandler() != null) {
            validators.add((RequestDataValidator) getPlugin(RequestDataValidator.class,
                                                            dataSet.getValidationHandler().getClassname(), dataSet.getName()));
        }
        return validators;
    }

    /** The pre-population plug-in of the attribute's adapter; null without an adapter. */
    public PrePopulationAdapter getPrePopulateAdapterPlugin(PrePopAdapter adapter, RequestDataSet dataSet, String attributeName)
        throws RequestServiceException {
        // The attribute name stands as the context name in a failure's message.
        return adapter == null ? null : (PrePopulationAdapter) getPlugin(PrePopulationAdapter.class, adapter.getClassname(), attributeName);
    }

    private static Object getPlugin(Class<?> point, String className, String user) throws RequestServiceException {
        try {
            return PluginFramework.getPluginRegistry().getPluginInstance(point.getName(), className);
        } catch (PluginException e) {
            // The same parameters fill the formatted text and ride on the exception, with the
            // registry's cause kept.
            Serializable[] params = { className, user };
            throw new RequestServiceException("IAM-2050040", LRB.DEFAULT.getString("IAM-2050040", params), params, e);
        }
    }
}
