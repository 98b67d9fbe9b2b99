package oracle.iam.certification.manager.impl;

public class UserManagerContext {
}
