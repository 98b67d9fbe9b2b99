# Queries of the User data provider, by key.
GET_USER_ROW_VERSION=SELECT USR_ROWVER FROM USR WHERE USR_KEY = ?
