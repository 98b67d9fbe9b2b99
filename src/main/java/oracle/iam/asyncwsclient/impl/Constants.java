/*
 * Holds shared string constants. Three are OWSM client policy names that
 * CompletionClientServiceImpl compares, ignoring case, with the configured policy. The rest are
 * callback mode values and request-model names.
 */
package oracle.iam.asyncwsclient.impl;

public interface Constants {
    final static String USERNAME_TOKEN_CLIENT_POLICY = "oracle/wss_username_token_client_policy";
    final static String USERNAME_TOKEN_WITH_MESSAGE_PROTECTION_CLIENT_POLICY = "oracle/wss11_username_token_with_message_protection_client_policy";
    final static String SAML_TOKEN_WITH_MESSAGE_PROTECTION_CLIENT_POLICY = "oracle/wss11_saml_token_with_message_protection_client_policy";
    /**
     * Fields of an interface are implicitly public static final, so the differing modifiers here
     * make no difference.
     */
    public static final String ALLOW_ADMIN_CALLBACKS = "DIRECT";
    public static final String ALLOW_RECON_CALLBACKS = "RECON";
    public static final String ALLOW_ALL_CALLBACKS = "ALL";
    public static final String CREATE_USER_REQ_MODEL_NAME = "Create User";
    public static final String CREATE_ROLE_REQ_MODEL_NAME = "Create Role";
}
