/*
 * Stand-in for the platform's kinds of managed objects, by the entity types that name them.
 */
package oracle.iam.platform.utils.vo;

public enum OIMType {
    User, Role
}
