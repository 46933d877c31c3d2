package monitoringService.mechanisms;

import java.util.ArrayList;

import monitoringService.distributions.Distribution;
import monitoringService.util.MonitoringServiceException;

/**
 * <p>
 * Phase detection mechanism combining the Anderson-Darling and the
 * Kolmogorov-Smirnov mechanisms. It returns the distribution chosen by the
 * mechanism that yields the lower time bound.
 * </p>
 */
public class MechanismAD_KS extends PhaseDetectionMechanism {
	private PhaseDetectionMechanism mechanismAD;
	private PhaseDetectionMechanism mechanismKS;

	/**
	 * Initialize the mechanism
	 * 
	 * @throws MonitoringServiceException
	 *             Error trying to read the AD-Tables file
	 */
	public MechanismAD_KS() throws MonitoringServiceException {
		// Fails if any AD critical-value table cannot be loaded.
		this.mechanismAD = new MechanismAD();
		this.mechanismKS = new MechanismKS();
	}

	@Override
	public Distribution getDistribution(ArrayList<Double> samples, double coverage, int historySize) {
		double boundAD = mechanismAD.getTimeBound(samples, coverage, historySize);
		double boundKS = mechanismKS.getTimeBound(samples, coverage, historySize);

		Distribution distAD = mechanismAD.getDistribution(samples, coverage, historySize);
		Distribution distKS = mechanismKS.getDistribution(samples, coverage, historySize);

		// The lower time bound wins. On equal bounds the KS choice is returned.
		if(boundAD < boundKS){
			return distAD;
		}
		return distKS;
	}
}
