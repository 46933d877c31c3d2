package monitoringService.distributions;

import java.util.ArrayList;
import java.util.Collections;

public class Distribution{
	
	/**
	 * Averages only the first historySize entries, so the list must hold at least that many.
	 */
	public double getMean (ArrayList<Double> samples, int historySize)
	{
		double mean = 0;
		for(int i=0; i<historySize; i++){
			mean += samples.get(i).doubleValue();
		}
		return (mean/historySize);
	}
	
	/**
	 * Divides by historySize - 1 to give the sample variance, so a historySize of 1 yields NaN.
	 */
	public double getVariance(ArrayList<Double> samples,double mean, int historySize)
	{
		double variance = 0;
		for(int i=0;i<historySize;i++){
			variance += (samples.get(i).doubleValue()-mean)*(samples.get(i).doubleValue()-mean);
		}
		return (variance/(historySize-1));
	}
	
	/**
	 * Returns the smallest sample
	 */
	public double getFirstElement(ArrayList<Double> samples){
        // Sorts a clone, so the caller's order is kept. Looks at the whole list, not just
        // historySize entries, and throws on an empty list.
        ArrayList<Double> orderedSamples = (ArrayList<Double>) samples.clone();
        Collections.sort(orderedSamples);
        return orderedSamples.get(0).doubleValue();
	}

	/**
	 * Returns the largest sample
	 */
	public double getLastElement(ArrayList<Double> samples){
		ArrayList<Double> orderedSamples = (ArrayList<Double>) samples.clone();
		Collections.sort(orderedSamples);
		return orderedSamples.get(orderedSamples.size()-1).doubleValue();
	}
	
    /**
     * Method to calculate the time bound given a list of rtts
     * @param samples
     * @param coverage
     * @return the time bound
     */
    public double getTimeBound(ArrayList<Double> samples,double coverage,int historySize) {
            //gets the mean and variance
            double mean = getMean(samples,historySize);
            double variance = getVariance(samples, mean, historySize);
            // One-sided Chebyshev bound, mean + sqrt(var*c/(1-c)). For example, mean 10, variance
            // 4 and coverage 0.99 give 10 + sqrt(396) ≈ 29.9. A coverage of 1 gives an infinite
            // bound.
            return mean+(Math.sqrt((variance/(1-coverage))-variance));
    }

    /**
     * Method to get the coverage
     * @param samples
     * @param bound
     * @return the coverage
     */
    public double getCoverage(ArrayList<Double> samples,double bound,int historySize) {
    	//gets the mean and variance
        double mean = getMean(samples,historySize);
        double variance = getVariance(samples, mean, historySize);
        // Inverse of getTimeBound: with the numbers above, a bound of 29.9 returns about 0.99.
        return 1-(variance/(variance+Math.pow(bound-mean,2)));
    }
}
