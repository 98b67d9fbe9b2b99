# The queries of the directory synchronization, by name; ? marks a value bound by the caller.
# A role the system seeded (keys below 100), which stays out of the directory.
CHECK_OOTB_ROLE=SELECT UGP_KEY FROM UGP WHERE UGP_KEY = ? AND UGP_KEY < 100
