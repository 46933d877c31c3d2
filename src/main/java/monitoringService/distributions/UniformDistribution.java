/*
 * Treats the samples as uniform between the smallest and largest value in the whole list, so bound
 * and coverage are linear interpolations between them.
 */
package monitoringService.distributions;

import java.util.ArrayList;

public class UniformDistribution extends Distribution{
	
	public double getA(ArrayList<Double> samples,int historySize){
		return getFirstElement(samples);
	}

	public double getB(ArrayList<Double> samples,int historySize) {
		return getLastElement(samples);
	}

	public double getTimeBound(ArrayList<Double> samples,double coverage, int historySize) {
		double a = getA(samples,historySize);
		double b = getB(samples,historySize);
		// With a=10, b=20 and coverage 0.9, the bound is 19.
		return ((coverage*(b-a))+a);
	}

	public double getCoverage(ArrayList<Double> samples,double bound,int historySize) {
		double a = getA(samples,historySize);
		double b = getB(samples,historySize);
		// If all samples are equal, b-a is zero and the result is infinite or NaN.
		double cov = (bound-a)/(b-a);
		return cov;
	}
	
}
