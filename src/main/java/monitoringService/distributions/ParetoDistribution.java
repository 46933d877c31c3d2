/*
 * Fits a Pareto distribution whose scale k is the smallest sample and whose shape alpha comes from
 * the log ratios of the samples to k, then maps coverage to a bound and back.
 */
package monitoringService.distributions;

import java.util.ArrayList;

public class ParetoDistribution extends Distribution{
	
	public double getK(ArrayList<Double> samples,int historySize) {
		return getFirstElement(samples);
	}

	public double getAlpha(ArrayList<Double> samples,int historySize, double k){
		double sum = 0;
		for(int i=0;i<historySize;i++){
			sum += Math.log(samples.get(i)/k);
		}
		double alpha = historySize/sum;
		return alpha;
	}
	
	public double getTimeBound(ArrayList<Double> samples,double coverage,int historySize) {
		//confidence intervals to alpha to mitigates the effects of missing samples
		double k = getK(samples,historySize);
		double alpha = getAlpha(samples,historySize,k);
		// Shrinks alpha by a factor of (1 - 1/sqrt(h)), giving a heavier tail and a larger bound;
		// for example h=100 turns alpha 2 into 1.8.
		alpha = alpha - (alpha/Math.sqrt(historySize));
		double bound = k/(Math.pow((1-coverage),1/alpha));
		return bound;
	}

	public double getCoverage(ArrayList<Double> samples, double bound,int historySize) {
		double k = getK(samples,historySize);
		double alpha = getAlpha(samples,historySize,k);
		// Uses the unshrunk alpha, so this is not the exact inverse of getTimeBound.
		double cov = 1-(Math.pow((k/bound),alpha));
		return cov;
	}

}
