/*
 * Stand-in for the legacy engine's factory of API objects (callers here declare it but take the
 * APIs from the platform's services).
 */
package Thor.API;

public class tcUtilityFactory {
}
