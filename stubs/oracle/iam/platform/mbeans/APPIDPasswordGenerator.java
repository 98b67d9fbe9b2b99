/*
 * Stand-in for the platform's management bean that makes passwords for application identities.
 */
package oracle.iam.platform.mbeans;

public interface APPIDPasswordGenerator {

    char[] generatePassword();
}
