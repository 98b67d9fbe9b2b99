/*
 * Stand-in for the legacy engine's password utilities: checks a password against a password policy
 * by handing it to the password-policy domain (the policy of key, table PWR) and keeps the policy's
 * expiry and warning days of the last check.
 */
package com.thortech.xl.dataobj.util;

import com.thortech.xl.dataobj.tcDataBase;

import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.impl.PasswordPolicyDAO;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.passwordmgmt.vo.ValidationResult;
import oracle.iam.passwordmgmt.vo.rules.PasswordRuleDescription;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;

public class tcPasswordUtilities {

    private int warnAfter = -1;
    private int expiresAfter = -1;

    public tcPasswordUtilities(tcDataBase database) {
    }

    /**
     * The rules of the policy that the password breaks, one a line ("" when it breaks none). The
     * password is taken as the engine carries it, encrypted; a text that does not decrypt as it is.
     */
    public String checkUserPassword(String policyKey, String password, String userId, String firstName,
            String lastName, long userKey) {
        PasswordPolicy policy = new PasswordPolicyDAO().getDetails(Long.parseLong(policyKey));
        if (policy == null) {
            return "";
        }
        warnAfter = days(policy.getPasswordWarningAfterInDays());
        expiresAfter = days(policy.getPasswordExpiresAfterInDays());
        char[] plain;
        try {
            plain = CryptoUtil.getDecryptedPassword(password, null);
        } catch (CryptoException e) {
            plain = password.toCharArray();
        }
        UserInfo user = new UserInfo();
        user.setUserKey(String.valueOf(userKey));
        user.setLoginID(userId);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        ValidationResult result = policy.validate(plain, user);
        StringBuilder message = new StringBuilder();
        for (PasswordRuleDescription rule : result.getPolicyViolationsDescription().getPasswordRulesDescription()) {
            message.append(LRB.DEFAULT.getString(rule.getResourceBundleKey(), new Object[] { rule.getPlaceHolderValue() }))
                    .append('\n');
        }
        return message.toString();
    }

    public int getWarnAfter() {
        return warnAfter;
    }

    public int getExpiresAfter() {
        return expiresAfter;
    }

    private static int days(Integer days) {
        return days == null ? -1 : days;
    }
}
