package oracle.iam.identity.usermgmt.vo;

import oracle.iam.identity.vo.Identity;

/**
 * A proxy of a user: its key (pxd_key), the proxy user's login (usr_login) and its start and end
 * dates (pxd_start_date, pxd_end_date).
 */
public class Proxy extends Identity {

    public Proxy(String entityId) {
        super(entityId);
    }
}
