package monitoringService.util;

/**
 * This is the interface that should be implemented by all monitoring services clients. 
 */
public interface MonitoringServiceClient {
	
	/**
	 * Notifies the client application that a new bound has been computed for a given monitor with the desired coverage.
	 * 
	 * @param monitorID		The monitor ID of the monitor concerned by this update.
	 * @param currentBound	The new bound computed by the monitoring service.
	 * @param desiredCoverage	The desired coverage that has been used for this specific monitor.
	 */
	public void newBound(int monitorID, double currentBound, double desiredCoverage);
}
