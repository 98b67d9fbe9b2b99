package oracle.iam.grc.sod.scomp.intf;

/**
 * The identity manager's callback that an SoD service component may hand results back through.
 */
public interface CallBackIdMOper {
}
