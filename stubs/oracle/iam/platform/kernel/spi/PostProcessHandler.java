/*
 * Stand-in for the kernel's postprocess-stage handler.
 */
package oracle.iam.platform.kernel.spi;

public interface PostProcessHandler extends ProcessHandler {
}
