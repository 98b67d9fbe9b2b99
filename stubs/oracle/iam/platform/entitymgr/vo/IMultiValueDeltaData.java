/*
 * Stand-in for the entity manager's changes to the values of a multivalued attribute.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;

public interface IMultiValueDeltaData extends Serializable {

    /** How the change applies to the values: here, only as their replacement. */
    enum Operation { REPLACEALL }

    Operation getMode();
}
