/*
 * Stand-in for the kernel's preprocess-stage handler.
 */
package oracle.iam.platform.kernel.spi;

public interface PreProcessHandler extends ProcessHandler {
}
