/*
 * Declares an empty interface with no methods or constants.
 */
package oracle.iam.asyncwsclient.impl;

public interface CompletionPluginPortAsyncHandler {
}
