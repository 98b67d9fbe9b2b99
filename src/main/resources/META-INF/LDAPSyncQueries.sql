# The queries of the directory synchronization, by name; ? marks a value bound by the caller.
# A role the system seeded (keys below 100), which stays out of the directory.
CHECK_OOTB_ROLE=SELECT UGP_KEY FROM UGP WHERE UGP_KEY = ? AND UGP_KEY < 100
# The plug-in id of the configured container mapper (system property OIM.LDAPContainerMapper); no row: the default mapper.
GET_LDAP_CONTAINER_MAPPER=SELECT PTY_VALUE FROM PTY WHERE PTY_KEYWORD = 'OIM.LDAPContainerMapper'
