package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * A service component of the SoD integration layer (a transformation, an analysis) with the
 * attributes it defines.
 */
public class ServiceComponent implements Serializable {

    private AttributeDefInSComp[] attributeDefns;

    public AttributeDefInSComp[] getAttributeDefns() {
        return attributeDefns;
    }

    public void setAttributeDefns(AttributeDefInSComp[] attributeDefns) {
        this.attributeDefns = attributeDefns;
    }
}
