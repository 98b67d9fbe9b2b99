package oracle.iam.certification.exception;

import java.io.Serializable;

public class CertificationEntityNotFoundException extends CertificationRuntimeException implements Serializable {

  private static final long serialVersionUID = -251872553820926668L;

  /**
   * Constructs a new {@link CertificationEntityNotFoundException} instance given the details of the missing certification entity.
   *
   * @param entityType The type of the missing entity.
   * @param entityId The id of the missing entity.
   * @param certificationName The name of the certification.
   * @param certificationId The id of the certification.
   */
  public CertificationEntityNotFoundException(final Class entityType, final Long entityId, final String certificationName, final Long certificationId) {
    // String.valueOf turns a null id or name into the text "null" instead of failing. entityType
    // must not be null, since getName is called on it.
    super("IAM-8010029", new String[] { entityType.getName(), String.valueOf(entityId), String.valueOf(certificationName), String.valueOf(certificationId) });
  }

  /**
   * Constructs a new {@link CertificationEntityNotFoundException} instance given the details of the missing certification entity.
   *
   * @param entityType The type of the missing entity.
   * @param entityId The id of the missing entity.
   * @param certificationName The name of the certification.
   * @param certificationId The id of the certification.
   * @param taskUid The uid of the certification task.
   */
  public CertificationEntityNotFoundException(final Class entityType, final Long entityId, final String certificationName, final Long certificationId, final String taskUid) {
    // Takes the four-argument form's arguments plus the task uid, under a separate key, so a
    // lookup tied to a task also reports the task.
    super("IAM-8010030", new String[] { entityType.getName(), String.valueOf(entityId), String.valueOf(certificationName), String.valueOf(certificationId), String.valueOf(taskUid) });
  }
}
