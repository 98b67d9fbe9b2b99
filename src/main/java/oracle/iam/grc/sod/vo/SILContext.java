package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * The context of a call into the SoD integration layer, handed on to its service components.
 */
public class SILContext implements Serializable {
}
