package oracle.iam.scheduler.vo;

import java.io.Serializable;

/**
 * The value of a job parameter of type ITResource.
 */
public class ITResource implements Serializable {
}
