package oracle.iam.grc.sod.infrastructure.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILInfrastructureException;

/**
 * Database access of the SoD integration layer: connections to a target system's database.
 */
public class DBOperationsTest {

    /**
     * A connection by the parameters "url", "username" and "password"; "driver", when given,
     * names the JDBC driver class to load first.
     */
    public static Connection connectToDB(Map param) throws SILInfrastructureException {
        try {
            if (param.get("driver") != null) {
                Class.forName((String) param.get("driver"));
            }
            return DriverManager.getConnection((String) param.get("url"), (String) param.get("username"), (String) param.get("password"));
        } catch (ClassNotFoundException | SQLException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
    }
}
