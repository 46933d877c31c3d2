/*
 * Fits a shifted exponential with scale gamma and location mi, both derived from the sample mean
 * and minimum. getTimeBound widens gamma before the inverse CDF, while getCoverage uses the
 * unwidened fit.
 */
package monitoringService.distributions;

import java.util.ArrayList;

public class ShiftedExponentialDistribution extends Distribution{

	public double getGamma(ArrayList<Double> samples, int historySize){
		double mean = getMean(samples,historySize);
		// With mean 12, minimum 10 and h=10, gamma = 10*2/9 ≈ 2.22 and mi = 10 - 0.222 ≈ 9.78.
		double gamma = (historySize*(mean - getFirstElement(samples)))/(historySize-1);
		return gamma;
	}
	
	public double getMi(ArrayList<Double> samples, int historySize, double gamma) {
		double mi = getFirstElement(samples)-(gamma/historySize);
		return mi;
	}

	public double getTimeBound(ArrayList<Double> samples, double coverage,int historySize) {
		double gamma = getGamma(samples,historySize);
		double mi = getMi(samples,historySize,gamma);
		
		//upper confidence value for gamma
		double gammaUpper = 2*(historySize-1)*gamma/32.3574;
		// Moves gamma 40% of the way from its estimate toward gammaUpper.
		gamma = gamma + (gammaUpper - gamma)*0.4;
		double t = mi+gamma*Math.log((1/(1-coverage)));
		return t;
	}

	public double getCoverage(ArrayList<Double> samples, double bound,int historySize) {
		double gamma = getGamma(samples,historySize);
		double mi = getMi(samples,historySize,gamma);
		//gamma is the scale of the distribution
		double cov = 1-(Math.exp((-1)*(bound-mi)/gamma));
		return cov;
	}
}
