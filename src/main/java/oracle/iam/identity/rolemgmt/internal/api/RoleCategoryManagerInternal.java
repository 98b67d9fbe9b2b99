package oracle.iam.identity.rolemgmt.internal.api;

/**
 * The role category service as the other services call it, without access checks.
 */
public interface RoleCategoryManagerInternal {
}
