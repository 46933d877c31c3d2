package monitoringService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import monitoringService.distributions.Distribution;
import monitoringService.mechanisms.MechanismAD;
import monitoringService.mechanisms.MechanismAD_KS;
import monitoringService.mechanisms.MechanismKS;
import monitoringService.mechanisms.PhaseDetectionMechanism;
import monitoringService.util.Constants;
import monitoringService.util.Monitor;
import monitoringService.util.MonitoringServiceClient;
import monitoringService.util.MonitoringServiceException;

/**
 * Singleton that holds every monitor in one map keyed by id. The phase detection mechanism is
 * fixed once, when the instance is built.
 */
public class MonitoringService{
	private int monitorIDs = 0;
	private PhaseDetectionMechanism mechanism;
	private HashMap<Integer,Monitor> monitors = new HashMap<Integer,Monitor>();
	private static MonitoringService INSTANCE = null;
	
	private MonitoringService() throws MonitoringServiceException{
		// Must run first, because the branch below reads Constants.PHASE_DETECTION_MECHANISM and
		// this call sets it. Any value other than 0 or 1 selects MechanismAD_KS.
		loadProperties();
		//choose the technique
		if(Constants.PHASE_DETECTION_MECHANISM==Constants.MECHANISMKS){
			mechanism = new MechanismKS();
		}else if(Constants.PHASE_DETECTION_MECHANISM==Constants.MECHANISMAD){
			mechanism = new MechanismAD();
		}else{
			mechanism = new MechanismAD_KS();	
		}
	}
	
	/**
	 * Reads /configure.properties from the classpath. An unknown mechanism name leaves the
	 * matching Constants value unchanged, as does a significance other than exactly 0.1, 0.05 or
	 * 0.01. An absent resource or key, or an IOException, also leaves the values unchanged.
	 */
	private void loadProperties(){
		Properties props = new Properties();
		try (InputStream in = MonitoringService.class.getResourceAsStream("/configure.properties")) {
			if (in != null)
				props.load(in);
			//gets the mechanism to be used (KS, AD_KS or AD)
			String mechanism = props.getProperty("mechanism", "");
			// The match ignores case, so "ks" and "KS" both select 0.
			if (mechanism.toUpperCase().equals("KS"))
				Constants.PHASE_DETECTION_MECHANISM = Constants.MECHANISMKS;
			else if (mechanism.toUpperCase().equals("AD"))
				Constants.PHASE_DETECTION_MECHANISM = Constants.MECHANISMAD;
			else if (mechanism.toUpperCase().equals("AD_KS"))
				Constants.PHASE_DETECTION_MECHANISM = Constants.MECHANISMAD_KS;
			//gets the significance
			double significance = Double.parseDouble(props.getProperty("significance", "" + Constants.SIGNIFICANCE));
			if ((significance == 0.1) || (significance == 0.05) || (significance == 0.01))
				Constants.SIGNIFICANCE = significance;
		} catch (IOException e) {
		}
	}
	
	/**
	 * Method to assure the singleton pattern
	 * @throws MonitoringServiceException 
	 */
	public static MonitoringService getInstance() throws MonitoringServiceException{
		if(INSTANCE ==null){
			INSTANCE = new MonitoringService();
		}
		return INSTANCE;
	}
	
	/**
	 * Method to asign a monitor to an application
	 */
	public int createMonitor(){
		// Ids start at 0 and only grow, so the id of a removed monitor is never handed out again.
		int monitorId = monitorIDs++;
		Monitor monitor = new Monitor(monitorId);
		this.monitors.put(monitorId,monitor);
		return monitorId;
	}
	
	/**
	 * Method to calculate the time bound. Used when there is
	 * no monitorID
	 * @param inputSamples
	 * @param coverage
	 * @param historySize
	 * @return the time bound
	 * @throws MonitoringServiceException 
	 */
	public static double getBound(ArrayList<Double> inputSamples, 
			double coverage, int historySize) throws MonitoringServiceException{
		// Works on the given list through the shared instance. No monitor is created or changed.
		MonitoringService ms = MonitoringService.getInstance();
		return ms.getNewBound(inputSamples, coverage, historySize);
	}
	
	
	/**
	 * Method to calculate the time bound
	 * @param monitorId
	 * @param coverage
	 * @param historySize
	 * @return the time bound
	 * @throws MonitoringServiceException 
	 */
	public double getBound(int monitorId, double coverage, int historySize) throws MonitoringServiceException{
		Monitor monitor = this.monitors.get(monitorId);
		if (monitor==null)
			throw new MonitoringServiceException("Invalid monitor identifier");
		ArrayList<Double> inputSamples = monitor.getSamples();
		return this.getNewBound(inputSamples, coverage, historySize);
	}
	
	/**
	 * Returns the newest historySize samples. For example, 35 samples with a history of 30 keep
	 * indices 5 to 34. When the size equals historySize, the input list itself is returned rather
	 * than a new one.
	 */
	private ArrayList<Double> resizeSamples(ArrayList<Double> inputSamples, int historySize) throws MonitoringServiceException{
		ArrayList<Double> samples = new ArrayList<Double>();
		if (inputSamples==null){
			throw new MonitoringServiceException ("There are no sample points");
		}else if(inputSamples.size()<historySize){
			throw new MonitoringServiceException("The number of collected sample points is less than the history size");
		}else{
			int index = inputSamples.size();
			if(index!=historySize){
				for(int i=index-historySize;i<index;i++){
					samples.add(inputSamples.get(i));
				}
			}else{
				samples = inputSamples;
			}
		}
		return samples;
	}
	
	private double getNewBound(ArrayList<Double> inputSamples, double coverage, int historySize) throws MonitoringServiceException{
		//copies the inputSamples values to the samples array list
		ArrayList<Double> samples = resizeSamples(inputSamples,historySize);
		//calculates the bound for such samples
		double bound = mechanism.getTimeBound(samples, coverage,historySize);
		return bound;
	}
	
	/**
	 * Method to remove the n oldest samples from the monitor
	 * @param monitorID
	 * @param n
	 * @throws MonitoringServiceException 
	 */
	public void removeOldSamples(int monitorID, int n) throws MonitoringServiceException{
		Monitor monitor = this.monitors.get(monitorID);
		if (monitor==null)
			throw new MonitoringServiceException("Invalid monitor identifier.");
		monitor.removeOldSamples(n);
	}
	
	/**
	 * Method to remove all samples from the monitor
	 * @param monitorID
	 * @throws MonitoringServiceException 
	 */
	public void removeAllSamples(int monitorID) throws MonitoringServiceException{
		Monitor monitor = this.monitors.get(monitorID);
		if (monitor==null)
			throw new MonitoringServiceException("Invalid monitor identifier.");
		monitor.removeAllSamples();
	}
	
	public void addSamples(int monitorID, ArrayList<Double> newSamples) throws MonitoringServiceException{
		Monitor monitor = this.monitors.get(monitorID);
		if (monitor==null)
			throw new MonitoringServiceException("Invalid monitor identifier");
		//adds the new samples to the monitor;
		monitor.addSamples(newSamples);
		//check if should sends or not an notification
		if((monitor.getSamples().size()>=monitor.getHistorySize()) &&
				((monitor.isContinuousMonitoring()))){
			// Only reached once continuous monitoring is on and at least historySize samples are
			// held. Otherwise samples just accumulate.
			ArrayList<Double> samples = this.resizeSamples(monitor.getSamples(), monitor.getHistorySize());
			double coverage = mechanism.getCoverage(samples, monitor.getMinCoverage(), 
					monitor.getHistorySize(),monitor.getCurrentBound());
			// A coverage inside [min, max] leaves the bound, distribution and samples untouched.
			// Outside that range, the bound is rebuilt for the minimum coverage and the client is
			// notified.
			if ((coverage<monitor.getMinCoverage()) || (coverage>monitor.getMaxCoverage())){
				coverage = monitor.getMinCoverage();
				Distribution distribution = mechanism.getDistribution(samples, monitor.getMinCoverage(), monitor.getHistorySize());
				monitor.setCurrentDistribution(distribution);
				double bound = mechanism.getTimeBound(samples, coverage, monitor.getHistorySize(), distribution);
				monitor.setCurrentBound(bound);
				monitor.getClient().newBound(monitorID,bound,coverage);
				// Runs after the notification and drops the oldest surplus, so exactly historySize
				// samples remain.
				monitor.removeOldSamples(monitor.getSamples().size() - monitor.getHistorySize());
			}
		}
	}
	
	/**
	 * Method to ask for a notification when some QoS is satisfied
	 * @param client
	 * @param monitorId
	 * @param minCov
	 * @param maxCov
	 * @param historySize
	 * @param currentBound
	 * @throws MonitoringServiceException 
	 */
	public void notifyQoSChanges(MonitoringServiceClient client, int monitorId,
			double minCov, double maxCov, int historySize,
			double currentBound) throws MonitoringServiceException {
		Monitor monitor = this.monitors.get(monitorId);
		if (monitor==null)
			throw new MonitoringServiceException("Invalid monitor identifier");
		// Enables the evaluation in addSamples for this monitor. The given bound is the reference
		// for the first coverage check.
		monitor.setClient(client);
		monitor.setContinuousMonitoring(true);
		monitor.setMinCoverage(minCov);
		monitor.setMaxCoverage(maxCov);
		monitor.setHistorySize(historySize);
		monitor.setCurrentBound(currentBound);
		// The base Distribution stands in until addSamples computes the first fitted one.
		monitor.setCurrentDistribution(new Distribution());
	}
	
	/**
	 * Method to cancel a notification
	 * @param client
	 * @param monitorId
	 * @throws MonitoringServiceException 
	 */
	public void cancelNotification(MonitoringServiceClient client, int monitorId) throws MonitoringServiceException {
		Monitor monitor = this.monitors.get(monitorId);
		if (monitor==null)
			throw new MonitoringServiceException("Invalid monitor identifier");
		// Clearing the client is what lets removeMonitor delete this monitor afterwards.
		monitor.setClient(null);
		monitor.setContinuousMonitoring(false);
	}
	
	/**
	 * Method to remove a monitor
	 * @throws MonitoringServiceException 
	 */
	public void removeMonitor(int monitorId) throws MonitoringServiceException {
		// A monitor whose client is still set is kept and no error is raised, so call
		// cancelNotification first.
		Monitor monitor = this.monitors.get(monitorId);
		if (monitor==null)
			throw new MonitoringServiceException("Invalid monitor identifier");
		//does not exclude if the client has started a continuous monitoring
		if(monitor.getClient()==null){
			monitors.remove(monitorId);
		}
	}
}
