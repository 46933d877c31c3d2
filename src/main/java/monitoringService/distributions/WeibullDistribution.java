/*
 * Fits a Weibull distribution by least squares on a probability plot, using sorted samples to give
 * ln x and median ranks to give y = ln(-ln(1-F)). The line y = a + b ln x yields the shape gamma =
 * b and the scale alpha = exp(-a/b). populateVars fills the arrays and sums that getGamma, getA
 * and getVar read, so it must run first. Both public bound and coverage methods call it, and the
 * fields keep the state of the latest call.
 */
package monitoringService.distributions;

import java.util.ArrayList;
import java.util.Collections;

public class WeibullDistribution extends Distribution{
	private double sumLnX;
	private double sumY;
	private double sumLnX2;
	private double sumY2;
	private double sumLnXY;
	//vector of orderedSamples
	private ArrayList<Double> orderedSamples;
	private double[] x,lnX,FX,y,lnX2,y2,lnXY;
	
	public void populateVars(ArrayList<Double> samples, int historySize){
		// The whole list is sorted, but the loop reads only the first historySize entries, so the
		// smallest historySize values are used. Samples must be positive for Math.log.
		orderedSamples  = (ArrayList<Double>) samples.clone();
		//calculates x, ln x, and y
		x = new double[historySize];
		lnX = new double[historySize];
		FX = new double[historySize];
		y = new double[historySize];
		lnX2 = new double[historySize];
		y2 = new double[historySize];
		lnXY = new double[historySize];
		
		Collections.sort(orderedSamples);
		//initializes the summations
		sumLnX = 0;		
		sumY = 0;
		sumLnX2 = 0;
		sumY2 = 0;
		sumLnXY = 0;
			
		for(int i=0;i<historySize;i++){
			x[i] = orderedSamples.get(i);
			lnX[i] = Math.log(x[i]);
			sumLnX += lnX[i];
			// Median-rank estimate of the CDF: for h=10, the first point gets 0.7/10.4 ≈ 0.067.
			FX[i] = (i+1-0.3)/(historySize+0.4);
			y[i] = Math.log(-1*Math.log(1-FX[i]));
			sumY += y[i];
			lnX2[i] = Math.pow(lnX[i],2);
			sumLnX2 += lnX2[i];
			y2[i] = Math.pow(y[i],2);
			sumY2 += y2[i];
			lnXY[i] = lnX[i]*y[i];
			sumLnXY += lnXY[i]; 
		}
	}
	
	private double getA(ArrayList<Double> samples,int historySize,double b){
		//a
		double a = sumY/historySize - b*(sumLnX/historySize);
		return a;
	}
	
	private double getVar(double a,double b, int historySize){
		//variance
		double variance = 0;
		for(int i=0;i<historySize;i++){
			double estY = a+b*lnX[i];
			variance += Math.pow((estY-y[i]),2);
		}
		// Divides by h-2 because two parameters were fitted, so historySize must exceed 2.
		variance = variance/(historySize-2);	
		return variance;
	}
	
	public double getGamma(ArrayList<Double> samples,int historySize){
		//b
		double b = (sumLnXY - sumLnX*(sumY/historySize))/(sumLnX2 - Math.pow(sumLnX,2)/historySize);
		return b;
	}
	
	public double getAlpha(ArrayList<Double> samples, int historySize, double gamma){
		//alfa
		double a = getA(samples,historySize,gamma);
		return Math.exp((-1)*a/gamma);
	}
	
	public double getTimeBound(ArrayList<Double> samples, double coverage,int historySize) {
		populateVars(samples,historySize);
		
		double gamma = getGamma(samples,historySize);
		double a = getA(samples,historySize,gamma);
		
		//variance
		double variance = getVar(a,gamma,historySize);
		//confidence for a
		double avg = sumLnX/historySize;
		double sumSquaredDeviations = 0;
		for(int i=0;i<historySize;i++){
			sumSquaredDeviations += Math.pow((lnX[i]-avg),2);
		}
		//error for a
		double errorA = Math.sqrt(variance*((1.0/historySize)+((avg*avg)/sumSquaredDeviations)));
		//error for b
		double errorB = Math.sqrt(variance*((1/sumSquaredDeviations)));

		// Lowers the intercept and raises the slope, each by 0.1·1.96 of its standard error,
		// before the scale is recomputed.
		a = a -1.96*errorA*0.1;
		gamma = gamma +1.96*errorB*0.1;
		
		//alfa
		double alpha = Math.exp((-1)*a/gamma);
		// Inverse CDF: with alpha 10, gamma 2 and coverage 0.99, ln(100) ≈ 4.605, whose square
		// root ≈ 2.146, giving a bound of about 21.5.
		double timebound = alpha*Math.pow((Math.log(1/(1-coverage))),(1/gamma));
		return timebound;	
	}

	public double getCoverage(ArrayList<Double> samples, double bound,int historySize) {
		populateVars(samples,historySize);
		
		double gamma = getGamma(samples,historySize);
		double alpha = getAlpha(samples,historySize,gamma);
		// Uses the unadjusted fit, so this is not the exact inverse of getTimeBound.
		double cov = 1-(Math.exp((-1)*Math.pow((bound/alpha),gamma)));
		return cov;
	}

}
