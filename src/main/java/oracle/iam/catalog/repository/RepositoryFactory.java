/*
 * Builds a new Repository on every call: XERepository when LDAP is the data provider and
 * provisioning is off, otherwise DBRepository.
 */
package oracle.iam.catalog.repository;

import oracle.iam.platform.utils.OIMEnv;

public class RepositoryFactory {

	public static Repository getRepositoryInstance() {
		if (OIMEnv.isLDAPDataProvider() && !OIMEnv.isProvisioningEnable()) {
			XERepository xeRepository = new XERepository();
			return xeRepository;
		} else {
			DBRepository dbRepository = new DBRepository();
			return dbRepository;
		}

	}
}
