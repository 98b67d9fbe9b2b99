/*
 * Stand-in for the platform's service annotation: marks a service interface, and whether callers
 * that are not signed in may call it.
 */
package oracle.iam.platform.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Service {

    boolean unauthenticated() default false;
}
