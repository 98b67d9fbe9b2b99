package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.identity.usermgmt.dao.ProxyDAO;
import oracle.iam.identity.usermgmt.dao.ProxyDTO;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Base for proxy handlers. setup fills the fields that the other helpers read, while execute,
 * cancel and compensate do nothing.
 */
public abstract class ProxyActionHandler implements ActionHandler {

    private static final Logger LOGGER = SuperLogger.getLogger();

    protected String originalUserEntityId, newProxyUserEntityId, originalUserLogin, newProxyUserLogin;
    protected Date newProxyStartDate, newProxyEndDate;
    protected String proxyId;
    
    @Override
    public void initialize(HashMap<String, String> contextParams) {
    }
    
    /**
     * The keys match those written by prepareMap. Each value is cast, so a wrong type throws
     * ClassCastException, and a missing key leaves its field null.
     */
    public void setup(HashMap<String, Serializable> contextParams) {
        
        // Fetch the attribute for original user
        originalUserEntityId = (String)contextParams.get("pxyOriginalUserEntityId"); 

        // Fetch the attribute for proxy user
        newProxyUserEntityId = (String)contextParams.get("pxyProxyUserEntityId"); 

        // Fetch the attribute for original user
        originalUserLogin = (String)contextParams.get("pxyOrigUserLogin"); 

        // Fetch the attribute for proxy user
        newProxyUserLogin = (String)contextParams.get("pxyProxyUserLogin");         

        // Attributes which specify the start date and end date of proxy 
        newProxyStartDate = (Date) contextParams.get("proxystartdate"); 
        newProxyEndDate = (Date) contextParams.get("proxyenddate");
        
        // Attributes which specify the proxy ID (used in the case of proxy modify)
        proxyId = (String)contextParams.get("proxykey"); 
    }

    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        BulkResult result = new BulkResult();   // nothing to be done here
        return result;
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;  // Nothing to be cancelled
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        // There is no compensation event
    }
    
    /**
     * The dates are stored as Calendar, not Date. Both proxy dates must be set, because
     * Calendar.setTime rejects null.
     */
    public Map<String, Object> prepareMap(){
        Map<String, Object> proxyAttrsMap = new HashMap<String, Object>();
        proxyAttrsMap.put("proxystartdate", getDateInCalendarFromDate(newProxyStartDate));
        proxyAttrsMap.put("proxyenddate", getDateInCalendarFromDate(newProxyEndDate));
        proxyAttrsMap.put("pxyOrigUserLogin", originalUserLogin);
        proxyAttrsMap.put("pxyProxyUserLogin", newProxyUserLogin);
        proxyAttrsMap.put("pxyOriginalUserEntityId", originalUserEntityId);
        proxyAttrsMap.put("pxyProxyUserEntityId", newProxyUserEntityId);
        return proxyAttrsMap;
    }
       
    /**
     * Both entity ids must be numeric strings. An update needs proxyId and leaves the creation
     * date unset; a create stamps it. Both cases stamp the last-updated date with today's
     * midnight.
     */
    public ProxyDTO getProxyDTO(boolean updateCase){
        ProxyDTO proxyDTO = new ProxyDTO();
        proxyDTO.setOriginalUserEntityId(Long.parseLong(originalUserEntityId));
        proxyDTO.setProxyUserEntityId(Long.parseLong(newProxyUserEntityId));
        proxyDTO.setStartDate(newProxyStartDate);
        proxyDTO.setEndDate(newProxyEndDate);
        
        Date rightNow = getTodaysDate();
     
        if(updateCase){
            Long lProxyId = new Long(proxyId);  
            proxyDTO.setId(lProxyId);
        } else {
            proxyDTO.setCreationDate(rightNow);
        }
        proxyDTO.setLastUpdatedDate(rightNow);
        return proxyDTO;
    }
    
    /*
     * This method converts the java date to Calendar date so that it can be set into map
     */
    public Calendar getDateInCalendarFromDate(Date strDate){
        Calendar tDateCal = Calendar.getInstance();
        tDateCal.setTime(strDate);    
        return tDateCal;
    }
    
    /**
     * Returns local midnight of the current day, for example 14:35 becomes 00:00 the same day, so
     * comparisons against it work by whole days.
     */
    public Date getTodaysDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
    
    /**
     * Every failure, including a non-numeric id, is logged and swallowed, so the caller gets no signal.
     */
    public void removeProxyInDB(String proxyId){
        try{
            ProxyDAO proxyDAO = ProxyDAO.getInstance();
            proxyDAO.deleteProxy(Long.parseLong(proxyId));
        } catch (Exception e){
            // log the failure; the caller is not signalled.
            LOGGER.log(Level.SEVERE, "Failed to remove proxy " + proxyId, e);
        }
    }
  
    // Method to chk for a past proxy
    public boolean isPastProxy(Date startDate, Date endDate){
        
        // Chk to see whether the proxy is in the past    
        Date today = getTodaysDate();
        // Both dates must be non-null and fall before today's midnight. A proxy ending today is
        // therefore not past.
        if((startDate != null && startDate.before(today)) &&
            (endDate != null && endDate.before(today))){
            return true;
          
        }
        return false;
    }

    
    // Method to chk for an in progress proxy
    public boolean isInProgressProxy(Date startDate, Date endDate){
           
      // Needs a start before today's midnight and an end after it. A proxy starting today is
      // neither in progress nor past.
      Date today = getTodaysDate();
           // Chk to see whether the proxy started in the past and ends in the future
           
           if((startDate != null && startDate.before(today)) &&
               (endDate != null && endDate.after(today))){
             return true;
           }
           return false;
    }
    
    
    
 
}
