/*
 * Stand-in part of the platform's persistence session: the H2 database platform, with the
 * stored-procedure calls written as H2 takes them. H2 has no named arguments, so a call lists its
 * placeholders in the order the arguments were added; a driver collection value (oracle.sql.ARRAY)
 * is bound as an SQL array. A query's row limit goes to the JDBC statement (H2 in Oracle mode takes
 * no LIMIT clause).
 */
package oracle.iam.platform;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.ARRAY;

import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.platform.database.H2Platform;

class ProcedureCallPlatform extends H2Platform {

    @Override
    public boolean shouldUseRownumFiltering() {
        return false;
    }

    @Override
    public boolean shouldPrintStoredProcedureArgumentNameInCall() {
        return false;
    }

    @Override
    public void setParameterValueInDatabaseCall(Object parameter, PreparedStatement statement, int index,
            AbstractSession session) throws SQLException {
        if (parameter instanceof ARRAY) {
            statement.setObject(index, ((ARRAY) parameter).getArray());
        } else {
            super.setParameterValueInDatabaseCall(parameter, statement, index, session);
        }
    }

    /** H2 binds a named argument to the placeholder of the procedure's answer column of that name. */
    @Override
    public void setParameterValueInDatabaseCall(Object parameter, CallableStatement statement, String name,
            AbstractSession session) throws SQLException {
        if (parameter instanceof ARRAY) {
            statement.setObject(name, ((ARRAY) parameter).getArray());
        } else {
            super.setParameterValueInDatabaseCall(parameter, statement, name, session);
        }
    }
}
