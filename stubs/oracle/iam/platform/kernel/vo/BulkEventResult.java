/*
 * Stand-in for the result of a pre- or post-process handler on a bulk orchestration.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;

public class BulkEventResult implements Serializable {
}
