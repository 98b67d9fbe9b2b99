/*
 * Post-processes user modification events for certification. For each modified user it reads the
 * new and current Identity snapshots from the orchestration's inter-event data under
 * "NEW_USER_STATE" and "CURRENT_USER", passes each through Utils.getNonMLSIdentity, and sends
 * their attributes as a ModifiedUser to the internal certification administration service. The
 * single and bulk execute methods share processModifiedUser. Any exception is turned into an
 * EventFailedException that carries the process and event ids, then logged and rethrown.
 * Compensation and initialization do nothing, and cancel always returns false.
 */
package oracle.iam.certification.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.ModifiedUser;
import oracle.iam.certification.vo.UserAttributeValues;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class UserModificationHandler implements PostProcessHandler {

  private final static String CLASSNAME = UserModificationHandler.class.getName();
  private String eventName = "User Modification PostProcessing";

  private CertificationAdministrationServiceInternal certificationAdministrationServiceInternal;

  @Override
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

  }

  @Override
  public EventResult execute(long processId, long eventId, Orchestration orchestration) {
    // Also passed as the event name to createEventFailedException, so the failure records which
    // execute variant failed.
    final String METHODNAME = "execute(Orchestration)";
    Log.LOGGER.entering(CLASSNAME, METHODNAME, new Object[] {processId, eventId});
    try {
      Map<String, Serializable> modifications = orchestration.getParameters();
      // Null or empty parameters, or missing inter-event data, skip processing, and a new
      // EventResult is still returned.
      if (modifications != null && modifications.size() > 0) {
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if (interEventData != null) {
          Object newUserState = interEventData.get("NEW_USER_STATE");
          // A value that is not an Identity fails the cast, and the catch below converts that
          // failure.
          Identity newIdentity = Utils.getNonMLSIdentity((Identity) newUserState);
          Object currentUserState = interEventData.get("CURRENT_USER");
          Identity currentIdentity = Utils.getNonMLSIdentity((Identity) currentUserState);

          processModifiedUser(newIdentity, currentIdentity);
        }
      }
    } catch (Exception ex) {
      // Any failure, including one from the certification service, is reported under IAM-8040001
      // with {processId, eventId} as data.
      EventFailedException efe = createEventFailedException(ex, METHODNAME, "IAM-8040001",
          new Object[] {processId, eventId});
      Log.LOGGER.throwing(CLASSNAME, METHODNAME, efe);
      throw efe;
    }
    Log.LOGGER.exiting(CLASSNAME, METHODNAME, eventName);
    return new EventResult();
  }

  /**
   * Process users that has modification
   */

  private void processModifiedUser(Identity newIdentity, Identity currentIdentity) throws CertificationServiceException{
    // Both identities must be non-null; a null one throws here, and execute converts that failure.
    UserAttributeValues newUserValues = new UserAttributeValues(newIdentity.getAttributes());
    UserAttributeValues currentUserValues = new UserAttributeValues(currentIdentity.getAttributes());

    ModifiedUser modUser = new ModifiedUser();
    // The new state is stored as the current value and the old state as the previous one, so the
    // service sees after and before.
    modUser.setCurrentValue(newUserValues);
    modUser.setPreviousValue(currentUserValues);

    getCertificationAdministrationServiceInternal().processModifiedUser(modUser);
  }


  @Override
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
    final String METHODNAME = "execute(BulkOrchestration)";
    Log.LOGGER.entering(CLASSNAME, METHODNAME, new Object[] {processId, eventId});
    try {
      // The entity ids are used only for their count; the state arrays are read by the same index,
      // so a shorter array throws and is converted below.
      String[] entityIds = orchestration.getTarget().getAllEntityId();
      HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
      if (interEventData != null) {
        Object newUserStatesObj = interEventData.get("NEW_USER_STATE");
        Identity[] newUserStates = (Identity[]) (Identity[])newUserStatesObj;

        Object currentUserStatesObj = interEventData.get("CURRENT_USER");
        Identity[] currentUserStates = (Identity[]) (Identity[])currentUserStatesObj;
        
        // Users are processed one at a time; if user i fails, the loop stops, and users already
        // processed are not reverted.
        for (int i = 0; i < entityIds.length; i++) {
          Identity newIdentity = Utils.getNonMLSIdentity(newUserStates[i]);
          Identity currentIdentity = Utils.getNonMLSIdentity(currentUserStates[i]);
          processModifiedUser(newIdentity, currentIdentity);
        }
      }
    } catch (Exception ex) {
      // Bulk failures use key IAM-8040002 with the same {processId, eventId} data.
      EventFailedException efe = createEventFailedException(ex, METHODNAME, "IAM-8040002",
          new Object[] {processId, eventId});
      Log.LOGGER.throwing(CLASSNAME, METHODNAME, efe);
      throw efe;
    }
    Log.LOGGER.exiting(CLASSNAME, METHODNAME, eventName);
    return new BulkEventResult();
  }

  /**
   * Builds the message from the bundle, formatted with errData when it is given; the cause's own
   * message becomes the additional message.
   */
  private EventFailedException createEventFailedException(Throwable ex, String eventName, String errCode,
                                                          Object[] errData) {
    String message;
    if (errData != null) {
      message = LRB.DEFAULT.getString(errCode, errData);
    } else {
      message = LRB.DEFAULT.getString(errCode);
    }

    String adlMessage = null;
    if (ex != null) {
      adlMessage = ex.getMessage();
    }

    EventFailedException efe = new EventFailedException(errCode, message, adlMessage, eventName, ex);
    // The error data is also attached to the exception, so handlers can read the ids as well as
    // the text.
    if (errData != null) {
      efe.setErrorData(errData);
    }
    return efe;
  }

  @Override
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    return false;
  }

  @Override
  public void initialize(HashMap<String, String> parameters) {

  }

  public void setCertificationAdministrationServiceInternal(CertificationAdministrationServiceInternal certificationAdministrationServiceInternal) {
    this.certificationAdministrationServiceInternal = certificationAdministrationServiceInternal;
  }

  public CertificationAdministrationServiceInternal getCertificationAdministrationServiceInternal() {
    // An injected service is kept; otherwise the bean is fetched from the platform once and
    // cached.
    if (this.certificationAdministrationServiceInternal == null) {
      this.certificationAdministrationServiceInternal = (CertificationAdministrationServiceInternal) Platform.getBean(CertificationAdministrationServiceInternal.class);
    }
    return this.certificationAdministrationServiceInternal;
  }
}
