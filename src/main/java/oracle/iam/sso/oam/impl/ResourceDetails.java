/*
 * Holds a resource's protection flag, its scheme and policy domain ids, and library objects for
 * its operation, retainer info and authentication scheme; only this package and subclasses can
 * create it.
 */
package oracle.iam.sso.oam.impl;

import oracle.security.am.common.nap.obauthservicelib.ObAuthnScheme;
import oracle.security.am.common.nap.obauthservicelib.ObWebResrcOp;
import oracle.security.am.common.nap.util.ObKeyValMap;

public class ResourceDetails {
    public boolean isProtected;
    public String schemeid;
    public String policydomainid;
    protected ObWebResrcOp resrcOp;
    protected ObKeyValMap retainerInfo;
    protected ObAuthnScheme authnScheme;
    
    protected ResourceDetails() {		
    }
}
