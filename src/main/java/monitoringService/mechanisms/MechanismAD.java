package monitoringService.mechanisms;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.StringTokenizer;

import monitoringService.distributions.Distribution;
import monitoringService.util.Constants;
import monitoringService.util.MonitoringServiceException;

/**
 * Chooses the distribution family for a sample history with the Anderson-Darling test. A family is
 * accepted only if its statistic is within the tabulated critical value and no larger than the
 * best statistic accepted so far.
 */
public class MechanismAD extends PhaseDetectionMechanism {
	
	/**
	 * Smallest AD statistic accepted so far. Each accepting is* call lowers it. getDistribution
	 * resets it, so calling is* methods directly carries the value over from earlier calls.
	 */
	public double MIN = Double.MAX_VALUE;
	public static String AD_WEIBULL_FILE = "/GoF-cv_tables/AD-Weibull.csv";
	public static String AD_EXPONENTIAL_FILE = "/GoF-cv_tables/AD-Exponential.csv";
	public static String AD_UNIFORM_FILE = "/GoF-cv_tables/AD-Uniform.csv";
	public static String AD_PARETO05_FILE = "/GoF-cv_tables/AD-Pareto-c0,5.csv";
	public static String AD_PARETO10_FILE = "/GoF-cv_tables/AD-Pareto-c1,0.csv";
	public static String AD_PARETO15_FILE = "/GoF-cv_tables/AD-Pareto-c1,5.csv";
	public static String AD_PARETO20_FILE = "/GoF-cv_tables/AD-Pareto-c2,0.csv";
	public static String AD_PARETO25_FILE = "/GoF-cv_tables/AD-Pareto-c2,5.csv";
	public static String AD_PARETO30_FILE = "/GoF-cv_tables/AD-Pareto-c3,0.csv";
	public static String AD_PARETO35_FILE = "/GoF-cv_tables/AD-Pareto-c3,5.csv";
	public static String AD_PARETO40_FILE = "/GoF-cv_tables/AD-Pareto-c4,0.csv";
		
	private HashMap<String, Double> weibull_criticalValues = new HashMap<String, Double>();
	private HashMap<String, Double> exponential_criticalValues;
	private HashMap<String, Double> uniform_criticalValues;
	private HashMap<String, Double> pareto05_criticalValues;
	private HashMap<String, Double> pareto10_criticalValues;
	private HashMap<String, Double> pareto15_criticalValues;
	private HashMap<String, Double> pareto20_criticalValues;
	private HashMap<String, Double> pareto25_criticalValues;
	private HashMap<String, Double> pareto30_criticalValues;
	private HashMap<String, Double> pareto35_criticalValues;
	private HashMap<String, Double> pareto40_criticalValues;
	
	public MechanismAD() throws MonitoringServiceException{
		populateCriticalValues(AD_WEIBULL_FILE, weibull_criticalValues);
		
		exponential_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(AD_EXPONENTIAL_FILE, exponential_criticalValues);
		
		uniform_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(AD_UNIFORM_FILE, uniform_criticalValues);
		
		pareto05_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(AD_PARETO05_FILE, pareto05_criticalValues);
		
		pareto10_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(AD_PARETO10_FILE, pareto10_criticalValues);
		
		pareto15_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(AD_PARETO15_FILE, pareto15_criticalValues);
		
		pareto20_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(AD_PARETO20_FILE, pareto20_criticalValues);
		
		pareto25_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(AD_PARETO25_FILE, pareto25_criticalValues);
		
		pareto30_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(AD_PARETO30_FILE, pareto30_criticalValues);
		
		pareto35_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(AD_PARETO35_FILE, pareto35_criticalValues);
		
		pareto40_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(AD_PARETO40_FILE, pareto40_criticalValues);
	}

	private void populateCriticalValues(String fileName, HashMap<String, Double> criticalValues) throws MonitoringServiceException{
		try{
			// Paths are resolved from the classpath root. A missing resource makes the reader
			// fail, which surfaces as the exception below.
			BufferedReader br = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(fileName)));
			// The first line is a header
			String line = br.readLine();
			line = br.readLine();
			while(line != null){
				StringTokenizer st = new StringTokenizer(line, ";");
				// Each data row is "n;significance;criticalValue". An n of -1 marks the general
				// value used when no size-specific row applies.
				int n = Integer.parseInt(st.nextToken());
				double significance = Double.parseDouble(st.nextToken());
				double criticalValue = Double.parseDouble(st.nextToken());
				// Key is n followed by Double.toString(significance), e.g. n=20 and 0.05 give
				// "200.05", and n=-1 gives "-10.05". Lookups must build the key the same way.
				criticalValues.put(new StringBuilder().append(n).append(significance).toString(), criticalValue);
				
				line = br.readLine();
			}
			br.close();
		}
		catch(Exception e){
			// Any read or parse failure aborts construction, so the mechanism never exists with a
			// partly loaded table.
			throw new MonitoringServiceException(e.getMessage());
		}
	}
	
	/**
	 * Verifies whether the distribution of samples from the 0 to historySize is
	 * shifted-exponential or not based on Anderson-Darling test.
	 * 
	 * @param samples
	 * @param historySize
	 */
	public boolean isShiftedExp(ArrayList<Double> samples, int historySize) {
		double ad = 0.0;
		// Samples must be sorted ascending. The loop pairs the i-th smallest value with the i-th
		// largest.
		double gamma = shiftedExp.getGamma(samples, historySize);
		double mi = shiftedExp.getMi(samples, historySize, gamma);
		
		// Mi is too small
		if(mi < 1) return false;
		
		// A² = -n - (1/n)·Σ(2i-1)[ln F(x_i) + ln(1 - F(x_{n+1-i}))]. Terms whose logarithm would
		// be of zero or a negative number are skipped instead of making the sum infinite.
		for (int i = 1; i <= historySize; i++) {
			double u1 = 1.0 - Math.exp(-1 * (samples.get(i - 1) - mi) / gamma);
			double u2 = 1.0 - Math.exp(-1 * (samples.get(historySize - i) - mi) / gamma);
			if (u1 > 0.0 && u2 < 1.0)
				ad += (2 * i - 1) * (Math.log(u1) + Math.log(1.0 - u2));
		}

		ad = -historySize - ad / historySize;
		// Small-sample correction. For n=10 the factor is 1 + 0.54 - 0.11 = 1.43.
		ad = (1 + 5.4 / historySize - 11.0 / (historySize * historySize)) * ad;

		// Only the general (n = -1) exponential row is consulted, never a size-specific one.
		Double criticalValue = exponential_criticalValues.get("-1" + Constants.SIGNIFICANCE);

		// The critical value is not known
		if(criticalValue == null){
			return false;

		// AD is higher than the critical value
		}else if(ad > criticalValue){
			return false;

		// There is a better distribution
		}else if(ad > MIN){
			return false;
		}

		// The current distribution is better
		MIN = ad;
		return true;		
	}

	/**
	 * Verifies whether the distribution of samples from the 0 to historySize is
	 * exponential or not based on Anderson-Darling test.
	 * 
	 * @param samples
	 * @param historySize
	 */
	public boolean isExponential(ArrayList<Double> samples, int historySize) {
		double ad = 0.0;
		double gamma = 1.0 / exponential.getMean(samples, historySize);
		for (int i = 1; i <= historySize; i++) {
			double u1 = 1.0 - Math.exp(-1.0 * gamma * samples.get(i - 1));
			double u2 = 1.0 - Math.exp(-1.0 * gamma * samples.get(historySize - i));
			if (u1 > 0.0 && u2 < 1.0)
				ad += (2 * i - 1) * (Math.log(u1) + Math.log(1.0 - u2));
		}

		ad = -historySize - ad / historySize;
		// Exponential correction. For n=20 the factor is 1.03.
		ad = (1 + 0.6 / historySize) * ad;

		Double criticalValue = exponential_criticalValues.get("-1" + Constants.SIGNIFICANCE);

		// The critical value is not known
		if(criticalValue == null){
			return false;

		// AD is higher than the critical value
		}else if(ad > criticalValue){
			return false;

		// There is a better distribution
		}else if(ad > MIN){
			return false;
		}

		// The current distribution is better
		MIN = ad;
		return true;
	}

	/**
	 * Verifies whether the distribution of samples from the 0 to historySize is
	 * pareto or not based on Anderson-Darling test.
	 * 
	 * @param samples
	 * @param historySize
	 */
	public boolean isPareto(ArrayList<Double> samples, int historySize) {
		double ad = 0.0;
		double k = pareto.getK(samples, historySize);
		double alpha = pareto.getAlpha(samples, historySize, k);
		for (int i = 1; i <= historySize; i++) {
			double u1 = 1.0 - Math.pow(k / samples.get(i - 1), alpha);
			double u2 = 1.0 - Math.pow(k / samples.get(historySize - i), alpha);
			if (u1 > 0.0 && u2 < 1.0)
				ad += (2 * i - 1) * (Math.log(u1) + Math.log(1.0 - u2));
		}

		ad = -historySize - ad / historySize;

		// Round alpha to the nearest multiple of 0.5
		double c = Math.round(alpha);
		if(Math.abs(alpha - c) > 0.25){
			if(alpha > c) c = c + 0.5;
			else c = c - 0.5;
		}

		HashMap<String, Double> criticalValues;

		// Tables exist only for shapes 0.5 to 4.0, so anything outside is rejected.
		if(c < 0.5) return false;	
		else if(c > 4.0) return false;

		if(c == 0.5) criticalValues = pareto05_criticalValues;		
		else if(c == 1.0) criticalValues = pareto10_criticalValues;
		else if(c == 1.5) criticalValues = pareto15_criticalValues;
		else if(c == 2.0) criticalValues = pareto20_criticalValues;
		else if(c == 2.5) criticalValues = pareto25_criticalValues;
		else if(c == 3.0) criticalValues = pareto30_criticalValues;
		else if(c == 3.5) criticalValues = pareto35_criticalValues;
		else criticalValues = pareto40_criticalValues; //c == 4

		// Pareto uses only the size-specific row and has no general fallback.
		Double criticalValue = criticalValues.get(new StringBuilder().append(historySize).append(Constants.SIGNIFICANCE).toString());

		// The critical value is not known
		if(criticalValue == null){
			return false;

		// AD is higher than the critical value
		}else if(ad > criticalValue){
			return false;

		// There is a better distribution
		}else if(ad > MIN){
			return false;
		}

		// The current distribution is better
		MIN = ad;
		return true;
	}

	/**
	 * Verifies whether the distribution of samples from the 0 to historySize is
	 * weibull or not based on Anderson-Darling test.
	 * 
	 * @param samples
	 * @param historySize
	 */
	public boolean isWeibull(ArrayList<Double> samples, int historySize) {
		double ad = 0.0;
		weibull.populateVars(samples, historySize);
		// Shape estimates in [0.5, 1.5) round to 1 and are rejected, leaving that case to the
		// exponential tests.
		double gamma = weibull.getGamma(samples, historySize);
		double alpha = weibull.getAlpha(samples, historySize, gamma);

		// Avoid weibull-like exp
		if (Math.round(gamma) == 1)
			return false;

		for (int i = 1; i <= historySize; i++) {
			double u1 = 1.0 - Math.exp(-1.0 * Math.pow(samples.get(i - 1) / alpha, gamma));
			double u2 = 1.0 - Math.exp(-1.0 * Math.pow(samples.get(historySize - i) / alpha, gamma));
			if (u1 > 0.0 && u2 < 1.0)
				ad += (2 * i - 1) * (Math.log(u1) + Math.log(1.0 - u2));
		}

		ad = -historySize - ad / historySize;
		// For n=25 the factor is 1 + 0.2/5 = 1.04.
		ad = (1 + 0.2 / Math.sqrt(historySize)) * ad;

		Double criticalValue = weibull_criticalValues.get(new StringBuilder().append(historySize).append(Constants.SIGNIFICANCE).toString());

		// The critical value is not known, use the general critical value
		if(criticalValue == null){
			// These exact comparisons match only when SIGNIFICANCE is exactly one of these
			// literals. Any other level rejects Weibull.
			if(Constants.SIGNIFICANCE == 0.1) criticalValue = 0.637;
			else if(Constants.SIGNIFICANCE == 0.05) criticalValue = 0.757;
			else if(Constants.SIGNIFICANCE == 0.01) criticalValue = 1.038;
			else return false;
		}

		// AD is higher than the critical value
		if(ad > criticalValue){
			return false;

		// There is a better distribution
		}else if(ad > MIN){
			return false;
		}

		// The current distribution is better
		MIN = ad;
		return true;
	}

	/**
	 * Verifies whether the distribution of samples from the 0 to historySize is
	 * uniform or not based on Anderson-Darling test.
	 * 
	 * @param samples
	 * @param historySize
	 */
	public boolean isUniform(ArrayList<Double> samples, int historySize) {
		double ad = 0.0;
		double a = uniform.getA(samples, historySize);
		double b = uniform.getB(samples, historySize);

		for (int i = 1; i <= historySize; i++) {
			double u1 = (samples.get(i - 1) - a) / (b - a);
			double u2 = (samples.get(historySize - i) - a) / (b - a);
			if (u1 > 0.0 && u2 < 1.0)
				ad += (2 * i - 1) * (Math.log(u1) + Math.log(1.0 - u2));
		}

		ad = -historySize - ad / historySize;

		Double criticalValue = uniform_criticalValues.get(new StringBuilder().append(historySize).append(Constants.SIGNIFICANCE).toString());

		// The specific critical value is not known, use the general critical value
		if(criticalValue == null){
			// Falls back to the general uniform row.
			criticalValue = uniform_criticalValues.get("-1" + Constants.SIGNIFICANCE);
		}

		// The general critical value is also not known, dismiss distribution
		if(criticalValue == null){
			return false;

		// AD is higher than the critical value
		}else if(ad > criticalValue){
			return false;

		// There is a better distribution
		}else if(ad > MIN){
			return false;
		}

		// The current distribution is better
		MIN = ad;
		return true;
	}

	@Override
	public Distribution getDistribution(ArrayList<Double> samples, double coverage, int historySize) {
		// Sorts a copy so the caller's list keeps its order.
		ArrayList<Double> orderedSamples = (ArrayList<Double>) samples.clone();
		Collections.sort(orderedSamples);
		// Returned when no family passes its test.
		Distribution ret = conservative;
		// Must be reset here, or a statistic from the previous history would block every family.
		MIN = Double.MAX_VALUE;

		// Order matters. Because ties are accepted, a later family with an equal or lower
		// statistic replaces an earlier one, so uniform beats Pareto, which beats Weibull, and so
		// on.
		if (this.isExponential(orderedSamples, historySize)){
			ret = this.exponential;
		}
		if (this.isShiftedExp(orderedSamples, historySize)){
			ret = this.shiftedExp;
		}
		if (this.isWeibull(orderedSamples, historySize)){
			ret = this.weibull;
		}
		if (this.isPareto(orderedSamples, historySize)){
			ret = this.pareto;
		}
		if (this.isUniform(orderedSamples, historySize)){
			ret = this.uniform;
		}
		return ret;
	}
}
