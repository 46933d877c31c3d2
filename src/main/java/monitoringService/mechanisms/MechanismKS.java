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
 * This class implements the Kolmogorov-Smirnov phase detection mechanism
 *
 */
public class MechanismKS extends PhaseDetectionMechanism
{
	/**
	 * Smallest Dn accepted so far during the current getDistribution call. Every isX method
	 * compares against it and lowers it, so a later test wins only by being strictly closer.
	 */
	public double MIN = Double.MAX_VALUE;
	public int distribution; 
	
	public static String KS_CRITICAL_VALUES_FILE = "/GoF-cv_tables/KS-criticalValues.csv";
	public static String KS_WEIBULL_FILE = "/GoF-cv_tables/KS-Weibull.csv";
	public static String KS_EXPONENTIAL_FILE = "/GoF-cv_tables/KS-Exponential.csv";
	public static String KS_PARETO05_FILE = "/GoF-cv_tables/KS-Pareto-c0,5.csv";
	public static String KS_PARETO10_FILE = "/GoF-cv_tables/KS-Pareto-c1,0.csv";
	public static String KS_PARETO15_FILE = "/GoF-cv_tables/KS-Pareto-c1,5.csv";
	public static String KS_PARETO20_FILE = "/GoF-cv_tables/KS-Pareto-c2,0.csv";
	public static String KS_PARETO25_FILE = "/GoF-cv_tables/KS-Pareto-c2,5.csv";
	public static String KS_PARETO30_FILE = "/GoF-cv_tables/KS-Pareto-c3,0.csv";
	public static String KS_PARETO35_FILE = "/GoF-cv_tables/KS-Pareto-c3,5.csv";
	public static String KS_PARETO40_FILE = "/GoF-cv_tables/KS-Pareto-c4,0.csv";
	
	//TODO: Como todos os HashMaps são inicializados no construtor, não seria mais eficiente declara-los 'private static'
	
	//Table of critical values
	private HashMap<String, Double> weibull_criticalValues;
	private HashMap<String, Double> exponential_criticalValues;
	/**
	 * Created at its declaration so it already exists when the constructor fills it first.
	 * get_critical_value also reads this general table.
	 */
	private HashMap<String,Double> criticalValues = new HashMap<String, Double> ();
	private HashMap<String, Double> pareto05_criticalValues;
	private HashMap<String, Double> pareto10_criticalValues;
	private HashMap<String, Double> pareto15_criticalValues;
	private HashMap<String, Double> pareto20_criticalValues;
	private HashMap<String, Double> pareto25_criticalValues;
	private HashMap<String, Double> pareto30_criticalValues;
	private HashMap<String, Double> pareto35_criticalValues;
	private HashMap<String, Double> pareto40_criticalValues;
	
	/**
	 * Constructor method. Used to load the tables of critical values
	 * @throws MonitoringServiceException
	 */	
	public MechanismKS() throws MonitoringServiceException
	{	
		// Any missing or malformed table aborts construction with a MonitoringServiceException.
		populateCriticalValues(KS_CRITICAL_VALUES_FILE, criticalValues);			
		
		weibull_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(KS_WEIBULL_FILE, weibull_criticalValues);
		
		exponential_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(KS_EXPONENTIAL_FILE, exponential_criticalValues);
				
		pareto05_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(KS_PARETO05_FILE, pareto05_criticalValues);
				
		pareto10_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(KS_PARETO10_FILE, pareto10_criticalValues);
				
		pareto15_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(KS_PARETO15_FILE, pareto15_criticalValues);
				
		pareto20_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(KS_PARETO20_FILE, pareto20_criticalValues);
				
		pareto25_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(KS_PARETO25_FILE, pareto25_criticalValues);
				
		pareto30_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(KS_PARETO30_FILE, pareto30_criticalValues);
				
		pareto35_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(KS_PARETO35_FILE, pareto35_criticalValues);
				
		pareto40_criticalValues = new HashMap<String, Double>();
		populateCriticalValues(KS_PARETO40_FILE, pareto40_criticalValues);
	}
	/**
	 * Parses a table of critical values
	 * @param fileName - Input file with the table of critical values
	 * @param criticalValues - The HashMap to fill
	 * @throws MonitoringServiceException
	 */
	private void populateCriticalValues(String fileName, HashMap<String, Double> criticalValues) throws MonitoringServiceException
	{
		BufferedReader file;
		String line;
		int n;
		String criticalValue_key;
		Double criticalValue_value;
		double significance;
		
		try
		{
			// getResourceAsStream yields null for a missing resource. The reader then throws, and
			// the catch below turns that into a MonitoringServiceException.
			file = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(fileName)));
			//The first line is a header and is skipped
			line = file.readLine();
			// Rows are "n;significance;value". Tokens after the third are ignored, and a blank
			// line has no token, so it aborts the load.
			line = file.readLine();
			while (line != null)
			{
				StringTokenizer st = new StringTokenizer(line, ";");
				n = Integer.parseInt(st.nextToken());
				significance = Double.parseDouble(st.nextToken());
				criticalValue_value = Double.parseDouble(st.nextToken());
				// Lookups build the key the same way. For example, n=20 and significance 0.050
				// give "200.05", because the double is printed as 0.05. Both sides must keep this
				// format.
				criticalValue_key = n + "" + significance;
				// A repeated n and significance pair keeps the value from the last row.
				criticalValues.put(criticalValue_key, criticalValue_value);
				line = file.readLine();
			}
			file.close();		
		}
		catch(Exception e)
		{
			// Only the message is kept. For a missing resource the message may be null.
			throw new MonitoringServiceException(e.getMessage());
		}
	}
	
	
	/***
	 * 
	 * @param n
	 * @param significance
	 * @return The critical value of the KS test, according to the number of samples and the significance level of the test.
	 * The value '-1' is returned when such value cannot be found.
	 */
	private double get_critical_value(int n, double significance)
	{
		//The value for n and significance is retrieved from the table of critical value
		Double criticalValue  = criticalValues.get(n + "" + significance);

		//The result was found in the table of critical values
		if (criticalValue != null)
			return criticalValue;
		
		//Usual significance levels
		if (significance == 0.20)
			return 1.07/Math.sqrt(n);
		if (significance == 0.10)
			return 1.22/Math.sqrt(n);
		// Asymptotic KS values c/sqrt(n), used when the table has no row. For example, n=25 at
		// 0.05 gives 1.36/5 = 0.272. Significance must equal the literal exactly.
		if (significance == 0.05)
			return 1.36/Math.sqrt(n);
		if (significance == 0.01)
			return 1.63/Math.sqrt(n);
		
		// Dn is an absolute difference, so it is never <= -1 and callers reject the fit.
		return -1;
	}
	
	
	
	/**
	 * Checks if there is an exponential distribution for the portion of the samples
	 * @param samples - An array list with the samples
	 * @param historySize - How many samples will be used by the mechanism
	 * @param fn - The cumulative distribution function
	 * @return true if the samples fit the distribution better than any previously accepted one
	 */
	public boolean isExponential(ArrayList<Double> samples, int historySize, double [] fn)
	{
		//TODO: Algum motivo especial para a inicialização em double.MIN?
		double Dn = Double.MIN_VALUE;
		
		// The exponential CDF uses rate 1/mean.
		double mean = exponential.getMean(samples, historySize);

		// samples must be sorted ascending and fn[i] must be the empirical CDF at samples.get(i).
		// Both must hold at least historySize entries.
		double exp = 1 - Math.exp(-1*(1/mean)*samples.get(0));
		Dn = Math.abs(exp - fn[0]);
		// Dn is the largest gap between the fitted and empirical CDFs over the first historySize
		// points.
		for (int i=1; i<historySize; i++)
		{
			exp = 1 - Math.exp(-1*(1/mean)*samples.get(i));					
			if (Math.abs(exp - fn[i]) > Dn)
				Dn = Math.abs(exp - fn[i]);
		}
		
		Double criticalValue  = exponential_criticalValues.get(historySize + "" + Constants.SIGNIFICANCE);
			
		// Above 30 samples, c/sqrt(n) replaces the table value. For example, n=36 at 0.05 gives
		// 1.06/6 ≈ 0.177. Any other significance keeps the table value, or null.
		if(historySize>30)
		{
			if(Constants.SIGNIFICANCE == 0.2)
				criticalValue = 0.86/Math.sqrt(historySize);
			else if(Constants.SIGNIFICANCE == 0.15)
				criticalValue = 0.91/Math.sqrt(historySize);
			else if(Constants.SIGNIFICANCE == 0.1)
				criticalValue = 0.96/Math.sqrt(historySize);
			else if(Constants.SIGNIFICANCE == 0.05)
				criticalValue = 1.06/Math.sqrt(historySize);
			else if(Constants.SIGNIFICANCE == 0.01)
				criticalValue = 1.25/Math.sqrt(historySize);
		}
			
		// No critical value for this n and significance means no fit.
		if (criticalValue == null) { return false; }



		// The fit is accepted only within the critical value and strictly below every earlier Dn.
		// On a tie, the earlier distribution is kept.
		if (Dn <= criticalValue && Dn < MIN)
		{
			MIN = Dn;
			return true;
		}
		else
		{
			return false;
		}
	}
		
	/**
	 * Checks if there is a shifted exponential distribution for the portion of the samples
	 * @param samples - An array list with the samples
	 * @param historySize - How many samples will be used by the mechanism
	 * @param fn - The cumulative distribution function
	 * @return true if the samples fit the distribution better than any previously accepted one
	 */
	public boolean isShiftedExp(ArrayList<Double> samples, int historySize, double [] fn)
	{
		double Dn = Double.MIN_VALUE;
		
		// This reuses the exponential critical-value table and its n > 30 formulas.
		double gamma = shiftedExp.getGamma(samples, historySize);
		double mi = shiftedExp.getMi(samples, historySize, gamma);
		
		// A location parameter below 1 rejects the fit before Dn is computed.
		if(mi<1)
			return false;

		double exp = 1 - Math.exp(-1*(samples.get(0)-mi)/gamma);
		
		Dn = Math.abs(exp - fn[0]);
		for (int i=1; i<historySize; i++)
		{
			exp = 1 - Math.exp(-1*(samples.get(i)-mi)/gamma);
			if (Math.abs(exp - fn[i]) > Dn)
				Dn = Math.abs(exp - fn[i]);
		}
		
		Double criticalValue  = exponential_criticalValues.get(historySize + "" + Constants.SIGNIFICANCE);
			
		if(historySize>30){
			if(Constants.SIGNIFICANCE == 0.2)
				criticalValue = 0.86/Math.sqrt(historySize);
			else if(Constants.SIGNIFICANCE == 0.15)
				criticalValue = 0.91/Math.sqrt(historySize);
			else if(Constants.SIGNIFICANCE == 0.1)
				criticalValue = 0.96/Math.sqrt(historySize);
			else if(Constants.SIGNIFICANCE == 0.05)
				criticalValue = 1.06/Math.sqrt(historySize);
			else if(Constants.SIGNIFICANCE == 0.01)
				criticalValue = 1.25/Math.sqrt(historySize);
		}
			
		if (criticalValue == null) { return false; }



		if (Dn <= criticalValue && Dn < MIN)
		{
			MIN = Dn;	
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Checks if there is a Pareto distribution for the portion of the samples
	 * @param samples - An array list with the samples
	 * @param historySize - How many samples will be used by the mechanism
	 * @param fn - The cumulative distribution function
	 * @return true if the samples fit the distribution better than any previously accepted one
	 */
	//TODO: Resolver toda essa baguncinha
	public boolean isPareto(ArrayList<Double> samples, int historySize, double [] fn)
	{
		double Dn = Double.MIN_VALUE;
		Double criticalValue = null;
		
		double k = pareto.getK(samples, historySize);
		double alpha = pareto.getAlpha(samples, historySize, k);

		// Pareto CDF 1 - (k/x)^alpha.
		double paretoValue = 1 - Math.pow(k/samples.get(0),alpha);
		Dn = Math.abs(paretoValue - fn[0]);
		for (int i=1; i<historySize; i++)
		{
			paretoValue = 1 - Math.pow(k/samples.get(i),alpha);
			if (Math.abs(paretoValue - fn[i]) > Dn)
				Dn = Math.abs(paretoValue - fn[i]);
		}
		
		//alpha rounded to the nearest multiple of 0.5
		double c = Math.round(alpha);
		// Rounds alpha to the nearest multiple of 0.5. For example, 1.3 becomes 1.5 and 2.7
		// becomes 2.5, while 1.2 stays 1 and 0.75 becomes 1.
		if (Math.abs(alpha - c) > 0.25)
		{
			if (alpha > c)
				c = c + 0.5;
			else
				c = c - 0.5;
		}
		
		HashMap<String, Double> paretoCriticalValues = criticalValues;
		
		if (c == 0.5)
			paretoCriticalValues = pareto05_criticalValues;
		else if (c == 1)
			paretoCriticalValues = pareto10_criticalValues;
		else if (c == 1.5)
			paretoCriticalValues = pareto15_criticalValues;
		else if (c == 2)
			paretoCriticalValues = pareto20_criticalValues;
		else if (c == 2.5)
			paretoCriticalValues = pareto25_criticalValues;
		else if (c == 3)
			paretoCriticalValues = pareto30_criticalValues;
		else if (c == 3.5)
			paretoCriticalValues = pareto35_criticalValues;
		else if (c == 4)
			paretoCriticalValues = pareto40_criticalValues;
			
		
		// Only shapes 0.5 to 4 have their own table. Outside that range nothing is looked up here.
		if (c>=0.5 && c<=4)
			criticalValue  = paretoCriticalValues.get(historySize + "" + Constants.SIGNIFICANCE);
		
		if (criticalValue == null)
			criticalValue = get_critical_value(historySize, Constants.SIGNIFICANCE);
		
		if (criticalValue == null) { return false; }
		if (Dn <= criticalValue && Dn < MIN)
		{
			MIN = Dn;	
			return true;
		}
		else
			return false;
	}

	
	
	/**
	 * Checks if there is a Weibull distribution for the portion of the samples
	 * @param samples - An array list with the samples
	 * @param historySize - How many samples will be used by the mechanism
	 * @param fn - The cumulative distribution function
	 * @return true if the samples fit the distribution better than any previously accepted one
	 */
	public boolean isWeibull(ArrayList<Double> samples, int historySize, double [] fn)
	{ 
		double Dn = Double.MIN_VALUE;
		
		
		weibull.populateVars(samples, historySize);
		
		double gamma = weibull.getGamma(samples, historySize);
		double alpha = weibull.getAlpha(samples, historySize, gamma);
		
		// This rejects gamma in [0.5, 1.5). Shape 1 is the exponential case, which isExponential
		// tests.
		if (Math.round(gamma) == 1)
			return false;
		
		// Weibull CDF 1 - exp(-(x/alpha)^gamma).
		double weibullValue = 1 - Math.exp(-1*Math.pow(samples.get(0)/alpha, gamma));
		Dn = Math.abs(weibullValue - fn[0]);
		for (int i=1; i<historySize; i++)
		{
			
			weibullValue = 1 - Math.exp(-1*Math.pow(samples.get(i)/alpha, gamma));
			if (Math.abs(weibullValue - fn[i]) > Dn)
				Dn = Math.abs(weibullValue - fn[i]);
		}
		

		Double criticalValue  = weibull_criticalValues.get(historySize + "" + Constants.SIGNIFICANCE);
		
		
		if(criticalValue == null ){
			criticalValue = get_critical_value(historySize, Constants.SIGNIFICANCE);
		}
		
		if (criticalValue == null){
			return false;
		}
		
		if (Dn <= criticalValue && Dn < MIN)
		{
			MIN = Dn;	
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Checks if there is a Uniform distribution for the portion of the samples
	 * @param samples - An array list with the samples
	 * @param historySize - How many samples will be used by the mechanism
	 * @param fn - The cumulative distribution function
	 * @return true if the samples fit the distribution better than any previously accepted one
	 */
	public boolean isUniform(ArrayList<Double> samples, int historySize, double [] fn)
	{
		double Dn = Double.MIN_VALUE;
	
		double a = uniform.getA(samples, historySize);
		double b = uniform.getB(samples, historySize);
		
		// Uniform CDF (x-a)/(b-a) with bounds from the same samples.
		double uniformValue = (samples.get(0)-a)/(b-a);
		Dn = Math.abs(uniformValue - fn[0]);
		for (int i=1; i<historySize; i++)
		{
			uniformValue = (samples.get(i)-a)/(b-a);
			if (Math.abs(uniformValue - fn[i]) > Dn)
				Dn = Math.abs(uniformValue - fn[i]);
		}
		
		Double criticalValue = get_critical_value(historySize, Constants.SIGNIFICANCE);

		if (criticalValue == null) { return false; }

		if (Dn <= criticalValue && Dn < MIN)
		{
			MIN = Dn;	
			return true;
		}
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see monitoringService.mechanisms.PhaseDetectionMechanism#getDistribution(java.util.ArrayList, double, int)
	 */
	@Override
	public
	Distribution getDistribution(ArrayList<Double> samples, double coverage, int historySize)
	{
		// The clone is sorted, so the caller's list keeps its order.
		ArrayList<Double> orderedSamples = (ArrayList<Double>)samples.clone();
		double x;
		double fx;
		// fn is indexed by every sample while the tests read historySize samples. The list must
		// hold exactly historySize samples.
		double[] fn = new double[historySize];

		Collections.sort(orderedSamples);

		//Empirical cumulative distribution function of the ordered samples
		for (int i=0; i<orderedSamples.size(); i++)
		{
			x = orderedSamples.get(i);
			fx = 0;
			// The scan stops at the first larger sample because the list is sorted. Ties share the
			// higher rank. For example, [1,2,2,3] gives fn = [0.25, 0.75, 0.75, 1.0].
			for (int j=0; j<orderedSamples.size() && orderedSamples.get(j)<=x; j++)
				fx = fx + 1;
			fx = fx/historySize;
			fn[i] = fx;
		}
		
		// currently selected distribution is not a valid one
		MIN = Double.MAX_VALUE;
			
		// The conservative bound is the result when no test is accepted. The tests run in a fixed
		// order and each can override only with a smaller Dn.
		Distribution ret = conservative;
		if(isExponential(orderedSamples, historySize, fn)){ ret = exponential; }
		
		if(isShiftedExp(orderedSamples, historySize, fn)){ ret = shiftedExp; }
		
				
		if(isPareto(orderedSamples, historySize, fn)){ ret = pareto; }
		if(isWeibull(orderedSamples, historySize, fn)){ ret = weibull; }
		// For example, exponential accepted at 0.12 and Weibull at 0.10 gives Weibull, and a
		// Pareto Dn of 0.12 would then be rejected.
		if(isUniform(orderedSamples, historySize, fn)){ ret = uniform; }
		return ret;
	}

}
