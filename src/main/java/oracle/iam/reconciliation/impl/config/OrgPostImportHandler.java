/*
 * Reuses the user post-import flow for organization resource objects, with the resource type set
 * to Organization. It maps only the Parent Organization attribute to parent_key, adds no
 * hard-coded attributes, and supplies no default values.
 */
package oracle.iam.reconciliation.impl.config;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;

public class OrgPostImportHandler extends UserPostImportHandler {

    public OrgPostImportHandler() {
        resourceType = ResourceType.Organization;
    }

    @Override
    protected HashMap<String, String> getFixedAttributes() {
        HashMap<String, String> fixedAttribs = new HashMap<String, String>();
        fixedAttribs.put("Parent Organization", "parent_key");
        return fixedAttribs;
    }

    @Override
    protected void addHardCodedAttributes(ArrayList<TargetAttribute> targetAttributes) {

    }

    @Override
    protected String getDefaultVAlue(TargetAttribute targetAttr, String oimAttribName) {
        return null;
    }
}
