package monitoringService.mechanisms;

import java.util.ArrayList;

import monitoringService.distributions.Distribution;
import monitoringService.distributions.ExponentialDistribution;
import monitoringService.distributions.ParetoDistribution;
import monitoringService.distributions.ShiftedExponentialDistribution;
import monitoringService.distributions.UniformDistribution;
import monitoringService.distributions.WeibullDistribution;

/**
 * This abstract class defines what a PhaseDetectionMechanism should be able to do
 * It should be implemented to provide a strategy for dealing with a dynamic system. 
 *
 */
public abstract class PhaseDetectionMechanism
{
	/**
	 * This is the fallback distribution, and getTimeBound also uses it as a ceiling.
	 */
	protected Distribution conservative;
	public ExponentialDistribution exponential;
	protected ParetoDistribution pareto;
	protected WeibullDistribution weibull;
	protected ShiftedExponentialDistribution shiftedExp;
	protected UniformDistribution uniform;

	
	
	/**
	 * These single instances are what getDistribution returns, so every caller shares them.
	 */
	public PhaseDetectionMechanism()
	{
		//Holds all distributions
		conservative = new Distribution();
		exponential = new ExponentialDistribution();
		pareto = new ParetoDistribution();
		weibull = new WeibullDistribution();
		shiftedExp = new ShiftedExponentialDistribution ();
		uniform = new UniformDistribution();
	}

	
	/**
	 * Based on a sequence of samples, returns the most precise time bound. 
	 * It may use or not the conservative bound
	 * @param samples - Sequence of samples to be used
	 * @param coverage - Desired coverage
	 * @param historySize - Size of the history to be used
	 * @return The most precise time bound.
	 */
	public double getTimeBound(ArrayList<Double> samples, double coverage, int historySize)
	{
		// The distribution is chosen again on every call from the current samples.
		Distribution distribution = this.getDistribution(samples, coverage, historySize);


		return getTimeBound(samples, coverage, historySize, distribution);
		
	}

	public double getTimeBound(ArrayList<Double> samples, double coverage, int historySize, Distribution distribution)
	{
		double timeBound;
		double timeBoundConservative;

		timeBoundConservative = this.conservative.getTimeBound(samples, coverage, historySize);	
		timeBound = distribution.getTimeBound(samples, coverage, historySize);
	
		// The bound never exceeds the conservative one. On a tie the fitted distribution's bound
		// is returned.
		if (timeBound <= timeBoundConservative)
			return timeBound;
		else
			return timeBoundConservative;
	}
	/**
	 * Returns the coverage achieved by some time bound, based on a sequence of samples.
	 * It may use or not the conservative bound.
	 * @param samples - Sequence of samples to be used
	 * @param minCov - Minimum desired coverage
	 * @param historySize - Size of the history to be used.
	 * @param currentBound - The time bound whose coverage is computed
	 * @return The coverage achieved by the time bound
	 */
	public double getCoverage(ArrayList<Double> samples, double minCov, int historySize, double currentBound)
	{
		// The fit is redone here. minCov only feeds distribution selection, and coverage is
		// measured for currentBound under that fit.
		Distribution distribution = this.getDistribution(samples, minCov, historySize);
		return distribution.getCoverage(samples, currentBound, historySize);
	}
	
	
	/**
	 * Returns the Distribution which best approximates the sequence of samples
	 * @param samples - Sequence of samples to be used
	 * @param coverage - Desired coverage
	 * @param historySize - Size of the history to be used.
	 * @return The Distribution which best approximates the sequence of samples.
	 */
	public abstract Distribution getDistribution(ArrayList<Double> samples, double coverage, int historySize);

}
