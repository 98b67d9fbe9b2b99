/*
 * Supplies the attribute writes that UpdateUsrPwdFields leaves abstract, each by adding parameters
 * to the orchestration. The base updateUserPwdFields decides which hooks run. On create it sets
 * the next-logon flag if none was supplied, sets dates only when either day count is zero or more,
 * then sets the minimum-age date and zeroes the counters. On change or reset it sets the dates,
 * minimum age and next-logon flag, and may zero the counters and unlock the account. No state is
 * kept between calls.
 */
package oracle.iam.transUI.impl.handlers.user.ldap;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.transUI.impl.handlers.user.base.UpdateUsrPwdFields;

public class UpdateUsrPwdLDAPFields extends UpdateUsrPwdFields {
    public UpdateUsrPwdLDAPFields() {
        super();
    }

    protected void setPwdExpAndWarnDateAttributes(Orchestration orch, int mnExpiresAfter, int mnWarnAfter) {
        Calendar moWarnDate =  new GregorianCalendar();
        Calendar moExpireDate =  new GregorianCalendar();

        // Both dates are counted from now even when a count is -1, the base default when the
        // policy lacks that setting; such a date is not used by the branches below.
        moWarnDate.add(Calendar.DATE, mnWarnAfter);
        moExpireDate.add(Calendar.DATE, mnExpiresAfter);


        // If expiration days are not negative, set expiration date for user, otherwise clear it
        if(mnExpiresAfter >= 0) {
            // Example: mnExpiresAfter 90 stores today plus 90 days and marks the password not
            // expired with "0".
            orch.addParameter(UserManagerConstants.AttributeName.PWD_EXPIRE_DATE.getId(), moExpireDate.getTime());
            orch.addParameter(UserManagerConstants.AttributeName.PWD_EXPIRED.getId(), "0");
        } else {
            // An empty string clears the date; on change or reset this happens whenever the policy
            // gave no expiry, since the base then passes -1.
            orch.addParameter(UserManagerConstants.AttributeName.PWD_EXPIRE_DATE.getId(), "");
        }

        // If warning days are not negative, set warning date for user, otherwise clear it
        if(mnWarnAfter >= 0) {
            orch.addParameter(UserManagerConstants.AttributeName.PWD_WARN_DATE.getId(), moWarnDate.getTime());
            orch.addParameter(UserManagerConstants.AttributeName.PWD_WARNED.getId(), "0");
        } else {
            orch.addParameter(UserManagerConstants.AttributeName.PWD_WARN_DATE.getId(), "");
        }
        return;

    }

    protected void setPasswordMinAgeDate(Orchestration orch, long polKey) {
        // Null comes back when the policy's pwr_min_age is zero or less, so no parameter is added;
        // data-access failures arrive as EventFailedException from the base.
        Date minPasswordAge= getMinPasswordAge(polKey);
        if (minPasswordAge != null) {
            orch.addParameter(UserManagerConstants.AttributeName.PWD_MIN_AGE_DATE.getId(), minPasswordAge);
        }
        return;
    }

    protected void setChangePasswordAtNextLogon(Orchestration orch, boolean isForcePwdChangeAtFirstLogon) {

        if (isForcePwdChangeAtFirstLogon) {
            orch.addParameter((UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId()),
                              (UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_TRUE.getId()));
        } else {
            orch.addParameter((UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId()), 
                              (UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_FALSE.getId()));
        }
        return;
    }

    protected void resetAttemptsCounters(Orchestration orch){

        orch.addParameter((UserManagerConstants.AttributeName.LOGIN_ATTEMPTS_CTR.getId()),0);
         orch.addParameter((UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR.getId()),0);
    }

    @Override
    protected void resetStatusFields(Orchestration orch) {
        // The base calls this only for an Admin or USelf initiator, an account not manually
        // locked, and ACCOUNT_STATUS reading "1" or true.
        orch.addParameter((UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId()), UserManagerConstants.AttributeValues.ACCOUNT_STATUS_UNLOCKED.getId());
        orch.addParameter((UserManagerConstants.AttributeName.ACCOUNT_LOCKED_ON.getId()), "");
        orch.addParameter((UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId()), "");

    }


    protected void setChangePasswordAtNextLoginFlag(Orchestration orch){
        String changePasswordAtNextLoginFlag = UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_FALSE.getId();
        if(passwordChangedByDelegatedAdmin()){
            changePasswordAtNextLoginFlag = UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_TRUE.getId();
        }
        String resetPassword = (String)ContextManager.getValue("SET_RESET_PASSWORD_FLAG");
        // Checked after the admin test so it wins: "false" in any case gives FALSE even for an
        // Admin change; null or other values keep the earlier choice.
        if (resetPassword != null && resetPassword.equalsIgnoreCase(String.valueOf(Boolean.FALSE))){
            // the password was not explicitly reset by the user
            changePasswordAtNextLoginFlag = UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_FALSE.getId();
        }
        orch.addParameter(UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId(),changePasswordAtNextLoginFlag);
    }

}
