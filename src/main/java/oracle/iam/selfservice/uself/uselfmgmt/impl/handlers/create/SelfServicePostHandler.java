/*
 * Stores challenge question answers after a user registers themselves. execute acts only when the
 * createuserinitiator context value is "Self" and the operation is CREATE. It reads the question
 * and answer pairs from the "Challenge Questions Answers" child records. The pairs are stored
 * through UnauthenticatedSelfServiceHelper when LDAP is the data provider, and otherwise through
 * tcUnauthenticatedOperationsIntf, which takes the login and decrypted password. Failures are
 * rethrown as EventFailedException, and the bulk variant does nothing.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl.handlers.create;

import Thor.API.Operations.tcUnauthenticatedOperationsIntf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.ChildTableRecord;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;
import oracle.iam.selfservice.uself.uselfmgmt.impl.UnauthenticatedSelfServiceHelper;

public class SelfServicePostHandler
  implements PostProcessHandler
{
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }

  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
  }

  public EventResult execute(long processId, long eventId, Orchestration orchestration)
  {
    // Entry is logged for every call, but the matching exit is logged only on the
    // self-registration path.
    SelfServiceLogger.LOGGER.entering(getClass().getName(), "Inside Self Service execute", new Object[] { Long.valueOf(processId), Long.valueOf(eventId), orchestration });

    HashMap<String, Serializable> hMapOrchParams = orchestration.getParameters();
    String orch_usr_password = (String)hMapOrchParams.get(UserManagerConstants.AttributeName.PASSWORD.getId());
    char[] decryptedPassword = null;
    ArrayList challengeQuesAns = new ArrayList<>();
    // Each element is expected to be a ChildTableRecord holding "Questions" and "Answers" keys.
    challengeQuesAns = (ArrayList)hMapOrchParams.get("Challenge Questions Answers");
    
    String userLogin = (String)hMapOrchParams.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());

    try
    {
      // Decryption runs before the initiator check, so a bad password value fails every event with
      // IAM-3040002, self-service or not.
      decryptedPassword = CryptoUtil.getDecryptedPassword(orch_usr_password, null);
      String operation = orchestration.getOperation();
      String initiator = (String)ContextManager.getValue("createuserinitiator");
      // The initiator is matched case-sensitively against "Self", while the operation name ignores
      // case.
      if ((initiator != null) && (initiator.equals("Self")) && (operation.equalsIgnoreCase("CREATE")))
      {
        HashMap<String, Object> challengeParams = new HashMap<>();

        String ques = null;
        String answers = null;

        try
        {
          if ((challengeQuesAns != null) && (!challengeQuesAns.isEmpty()))
          {
            // Pairs missing either side are skipped, and a repeated question keeps its last
            // answer. For example, [(Q1,A1),(Q1,A2),(Q2,null)] becomes {Q1=A2}.
            for (int k = 0; k < challengeQuesAns.size(); k++)
            {
              HashMap childAttrs = ((ChildTableRecord)challengeQuesAns.get(k)).getChildData();
              ques = (String)childAttrs.get("Questions");
              answers = (String)childAttrs.get("Answers");
              if ((ques != null) && (answers != null)) {
                challengeParams.put(ques, answers);
              }
            }
          }
          else SelfServiceLogger.LOGGER.logp(Level.FINE, getClass().getName(), "execute", 
              "Challenge Questions and Answers not provided."); 
        } catch (Exception e) {
          // A malformed row, such as one that is not a ChildTableRecord, fails the event with
          // IAM-3040006.
          throw new EventFailedException("IAM-3040006", e.getMessage(), null, null, e);
        }


        // Nothing is stored unless at least one complete pair was found.
        if ((challengeParams != null) && (challengeParams.size() > 0))
        {
          if (Utils.isLDAPDataProvider()) {
            UnauthenticatedSelfService unAuthService = (UnauthenticatedSelfService)Platform.getService(UnauthenticatedSelfService.class);
            Set<String> retAttrs = new HashSet<>();
            retAttrs.add("usr_key");
            // The LDAP path needs the user's entity id, so it looks the user up by login asking
            // only for usr_key.
            User user = UnauthenticatedSelfServiceHelper.getUserDetails(userLogin, retAttrs);
            UnauthenticatedSelfServiceHelper.setChallengeValuesInLDAP(challengeParams, user.getEntityId());
          } else {
            tcUnauthenticatedOperationsIntf moUserUtility = (tcUnauthenticatedOperationsIntf)Platform.getService(tcUnauthenticatedOperationsIntf.class);
            // The non-LDAP path authenticates with the login and the decrypted password before
            // setting the answers.
            moUserUtility.setChallengeValuesForUser(userLogin, new String(decryptedPassword), challengeParams);
          }
        }

        SelfServiceLogger.LOGGER.exiting(getClass().getName(), "Outside Self Service Action");
      }
    }
    catch (EventFailedException e)
    {
      // Rethrown unchanged so IAM-3040006 is not rewrapped as IAM-3040002 by the catch below.
      throw e;
    }
    catch (Exception e)
    {
      // Any other failure becomes IAM-3040002, carrying the original message and cause.
      throw new EventFailedException("IAM-3040002", e.getMessage(), null, null, e);
    }
    EventResult result = new EventResult();
    return result;
  }

  /**
   * Bulk events get an empty result and store no answers.
   */
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    BulkEventResult result = new BulkEventResult();
    return result;
  }

  /**
   * Takes no configuration; the map is ignored.
   */
  public void initialize(HashMap<String, String> config)
  {
  }
}
