package oracle.iam.oimdataproviders.impl;

/**
 * Provider of the RoleRole relation (parent roles over child roles) over its table, named by the
 * parameters "table", "parent_id_column" and "child_id_column": rows as the organization
 * relation keeps them.
 */
public class OIMRoleRoleRelationProvider extends OIMOrganizationUserRelationProvider {
}
