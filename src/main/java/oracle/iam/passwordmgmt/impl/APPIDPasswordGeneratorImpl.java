/*
 * Each call looks up the RandomPasswordGenerator bean from Platform and asks it for a password for
 * a new User built with a null id. The resulting char array is returned as is.
 */
package oracle.iam.passwordmgmt.impl;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.internal.api.RandomPasswordGenerator;
import oracle.iam.platform.Platform;
import oracle.iam.platform.mbeans.APPIDPasswordGenerator;

public class APPIDPasswordGeneratorImpl implements APPIDPasswordGenerator {

    @Override
    public char[] generatePassword() {

        RandomPasswordGenerator passwordGenerator = Platform
                .getBean(RandomPasswordGenerator.class);
        // the password is generated for a user without an id
        User user = new User(null);
        return passwordGenerator.generatePassword(user);
    }

}
