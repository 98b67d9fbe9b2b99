package oracle.iam.certification.manager.impl;

import java.util.logging.Logger;

import oracle.iam.certification.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;

public class __ {

    static final Logger LOGGER = SuperLogger.getLogger();


    /**
     * DEBUG is a compile-time constant, so code guarded by it is always compiled in.
     */
    static final boolean DEBUG = true;

    static final LRB LRB = new LRB();

}
