package oracle.iam.provisioning.spi;

import oracle.iam.provisioning.vo.ApplicationInstance.TYPE;

/**
 * Hands out the provisioning mechanism of a type of application instance: every type, and no
 * type, is served by the legacy engine's data objects.
 */
public final class ProvisioningMechanismFactory {

    private static final ProvisioningMechanismFactory INSTANCE = new ProvisioningMechanismFactory();

    private final DOBProvisioningMechanism dobMechanism = new DOBProvisioningMechanism();

    private ProvisioningMechanismFactory() {
    }

    public static ProvisioningMechanismFactory getInstance() {
        return INSTANCE;
    }

    public ProvisioningMechanismIntf getProvisioningMechanism(TYPE type) {
        return dobMechanism;
    }

    public ProvisioningMechanismIntf getDefaultProvisioningMechanism() {
        return dobMechanism;
    }
}
