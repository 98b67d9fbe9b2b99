# Queries of the rule engine (oracle.iam.identity.ruleengine.impl.RuleEngine), a properties file
# loaded at its start. The engine reads no key of it: it computes memberships through the role and
# organization services.
