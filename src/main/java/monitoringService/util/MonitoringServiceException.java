package monitoringService.util;

/**
 * Contains the exception catched by the monitoring service. 
 */
public class MonitoringServiceException extends Exception {

	/**
	 * Carries only a message; no cause is attached.
	 */
	public MonitoringServiceException(String msg) {
		super(msg);
	}
}
