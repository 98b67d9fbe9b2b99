package oracle.iam.catalog.repository;

/**
 * The catalog when identities are in the directory and provisioning is off: its items and definitions are
 * kept in the same tables as the database repository's.
 */
public class XERepository extends DBRepository {
}
