package oracle.iam.configservice.impl;

import oracle.iam.configservice.api.DataSource;

/**
 * Hands out the store of the entity definitions: the database one.
 */
public class DAOFactory {

    private static final DAOFactory FACTORY = new DAOFactory();

    public static DAOFactory getFactory() {
        return FACTORY;
    }

    public DataSource createDAO() {
        return new RDBMSDAO();
    }
}
