/*
 * Holds the state of one monitor: an identifier, an oldest-first buffer of samples, an optional
 * client, coverage limits, a history size, and the latest bound and distribution. Samples are
 * appended at the end and removed from the front, which keeps that order. Setters only store
 * values and check nothing against each other.
 */
package monitoringService.util;

import java.util.ArrayList;

import monitoringService.distributions.Distribution;

/**
 * This class represents a monitor container. A monitor is used for monitoring (possibly continuously) a sequence of samples.
 */
public class Monitor {

	private int monitorID;
	private boolean continuousMonitoring;
	private MonitoringServiceClient client;
	private double minCoverage;
	private double maxCoverage;
	private double currentBound;
	private Distribution currentDistribution;
	private int historySize;
	private ArrayList<Double> samples;

	/**
	 * Coverage limits, history size and bound start at zero, and the distribution at null, until
	 * set.
	 */
	public Monitor(int id) {
		monitorID = id;
		client = null;
		continuousMonitoring = false;
		samples = new ArrayList<Double>();
	}
	
	/**
	 * Returns the live list, so caller changes alter the buffer; after removeAllSamples an earlier
	 * returned list is detached.
	 */
	public ArrayList<Double> getSamples() {
		return samples;
	}
	
	public void addSamples(ArrayList<Double> samples) {
		this.samples.addAll(samples);
	}
	
	/**
	 * Drops up to n samples from the front, so n of zero or less removes nothing, and n=5 on 3
	 * samples leaves an empty buffer.
	 */
	public void removeOldSamples(int n) {
		for (int i=0; i<n && !samples.isEmpty(); i++) {
			samples.remove(0);
		}
	}
	
	public void removeAllSamples() {
		samples = new ArrayList<Double>();
	}

	public boolean isContinuousMonitoring() {
		return continuousMonitoring;
	}

	public MonitoringServiceClient getClient() {
		return client;
	}

	public double getCurrentBound() {
		return currentBound;
	}

	public double getMinCoverage() {
		return minCoverage;
	}

	public double getMaxCoverage() {
		return maxCoverage;
	}

	public int getHistorySize() {
		return historySize;
	}

	public Distribution getCurrentDistribution() {
		return currentDistribution;
	}

	public void setClient(MonitoringServiceClient client) {
		this.client = client;
	}

	public void setCurrentBound(double bound) {
		this.currentBound = bound;
	}

	public void setCurrentDistribution(Distribution distribution) {
		this.currentDistribution = distribution;
	}

	public void setContinuousMonitoring(boolean continuousMonitoring) {
		this.continuousMonitoring = continuousMonitoring;
	}
	
	public void setMinCoverage(double minCov) {
		this.minCoverage = minCov;
	}
	
	public void setMaxCoverage(double maxCov) {
		this.maxCoverage = maxCov;
	}
	
	public void setHistorySize(int historySize) {
		this.historySize = historySize;
	}
}
