/*
 * Fits an exponential distribution to the first historySize samples and converts between a
 * coverage level and a time bound. getTimeBound scales the sample mean by a right-tail chi-square
 * value picked by history size before applying the inverse CDF, while getCoverage applies the CDF
 * with the plain mean.
 */
package monitoringService.distributions;

import java.util.ArrayList;

import monitoringService.util.Constants;

public class ExponentialDistribution extends Distribution{
	
	public double getTimeBound(ArrayList<Double> samples, double coverage,
			int historySize) {
		double chiSquareRight = 0;
		//chi-square values for the supported history sizes
		if(historySize==10){
			chiSquareRight = Constants.CHI_SQUARE_RIGHT_H10;
		}else if (historySize==30){
			chiSquareRight = Constants.CHI_SQUARE_RIGHT_H30;
		}else if (historySize==35){
			chiSquareRight = Constants.CHI_SQUARE_RIGHT_H35;
		}else if (historySize==40){
			chiSquareRight = Constants.CHI_SQUARE_RIGHT_H40;
		}else if (historySize==50){
			chiSquareRight = Constants.CHI_SQUARE_RIGHT_H50;
		}else if (historySize==100){
			chiSquareRight = Constants.CHI_SQUARE_RIGHT_H100;
		}else if (historySize==120){
			chiSquareRight = Constants.CHI_SQUARE_RIGHT_H120;
		}else if (historySize==140){
			chiSquareRight = Constants.CHI_SQUARE_RIGHT_H140;
		}else if (historySize==200){
			chiSquareRight = Constants.CHI_SQUARE_RIGHT_H200;
		}else{
			// Any other history size prints this message and ends the process with status 1, so
			// callers must pass one of the sizes listed in the branches above.
			System.out.println("The system has chi-square values for only history sizes 10, 30, 50, 100, 120, 140, and 200");
			System.exit(1);
		}

		double mean = getMean(samples,historySize);
		
		//confidence interval boundary of the mean
		mean = (historySize*2*mean) / chiSquareRight;
		
		// Inverse CDF: coverage 0.999 gives ln(1000) ≈ 6.908, so an adjusted mean of 2 yields a
		// bound of about 13.8.
		return (mean * Math.log(1/(1-coverage)));
	}

	public double getCoverage(ArrayList<Double> samples, double bound,
			int historySize) {
		//lambda is the rate of the exponential distribution
		double lambda = 1/(getMean(samples,historySize));
		// CDF 1 - e^(-lambda*t): with mean 2 and bound 13.8, lambda is 0.5 and the coverage is
		// about 0.999.
		double cov = 1-(Math.exp((-1)*lambda*bound));
		return cov;
	}
}
