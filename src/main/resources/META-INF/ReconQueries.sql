# Queries of reconciliation (oracle.iam.reconciliation.dao.DBUtils), by key; {0}, {1} are names
# filled in by the caller.
GET_OIU_BY_ORC=SELECT OIU_KEY, NULL AS OIU_ROWVER FROM OIU WHERE ORC_KEY = ?
GET_OIU_ROWVER=SELECT NULL AS OIU_ROWVER, ORC_KEY FROM OIU WHERE OIU_KEY = ?
GET_UDENTRY_BY_ID=SELECT * FROM {0} WHERE {1} = ?
