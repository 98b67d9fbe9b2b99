/*
 * Stand-in for the kernel's stages, in the order they run: where an orchestration starts.
 */
package oracle.iam.platform.kernel;

public enum Stage {
    VALIDATION, PREPROCESS, ACTION, AUDIT, POSTPROCESS, FINALIZATION
}
