/*
 * Converts a role category key back to its name for reconciliation. The forward transform does
 * nothing, and reverseTransform looks the name up through EventMgmtDao and stores it in the
 * parameter map.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.util.Map;

import oracle.iam.reconciliation.config.api.Transformer;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.event.EventMgmtDao;

public class RoleCategoryNameToKeyTransformer implements Transformer {
    @Override
    public void transform(Profile profile, Form form, TargetAttribute ta,
			  Map<String, Serializable> params) {}

    @Override
    public void reverseTransform(Profile profile, Form form,
				 TargetAttribute ta,
				 Map<String, Serializable> params) {
	// The key is read under the attribute's OIM descriptive name and must be a Long.
	Long roleCategoryId = (Long) params.get(ta.getOIMDescName());
	EventMgmtDao dao = new EventMgmtDao();
	String categoryName = dao.getCategoryNameForId(roleCategoryId);
	// The name is written under the reference name when one is set, otherwise under the attribute
	// name. If no category matches, params is left unchanged.
	String attrName = null == ta.getRef() ? ta.getName() : ta.getRef();

	if (null != categoryName)
	    params.put(attrName, categoryName);
    }
}
