/*
 * Stand-in for the entity manager's set of values of a multivalued attribute.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.HashSet;

public class MultiValueSet extends HashSet<Object> implements IMultiValueData {

    public MultiValueSet() {
    }

    public MultiValueSet(int initialCapacity) {
        super(initialCapacity);
    }

    public MultiValueSet(Object[] values) {
        super(java.util.Arrays.asList(values));
    }
}
