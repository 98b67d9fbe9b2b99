package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * A system taking part in an SoD check (the identity manager, the SoD engine, a source
 * datastore), as it is registered with the SoD integration layer.
 */
public class SystemContext implements Serializable {
}
