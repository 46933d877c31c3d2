/*
 * Holds shared numeric settings for the monitoring service: integer codes for phase initialisation
 * distributions and phase detection mechanisms, paired critical quantiles for its statistical
 * tests, a significance level, the mechanism in use and a default coverage. The significance level
 * and the selected mechanism are static but not final, so assigning either one changes it for
 * every user in the same JVM.
 */
package monitoringService.util;

public class Constants {
	
	//Phase initialisation type
	public static final int TRANSIENT = 0;
	/**
	 * The distribution codes are consecutive from 0 to 5, so a new type needs an unused value to
	 * stay distinct.
	 */
	public static final int EXPONENTIAL = 1;
	public static final int SHIFTED_EXPONENTIAL = 2;
	public static final int PARETO = 3;
	public static final int WEIBULL = 4;
	public static final int UNIFORM = 5;
	
	
	//Phase detection mechanism
	public static final int MECHANISMKS = 0;
	public static final int MECHANISMAD = 1;
	public static final int MECHANISMAD_KS = 2;
	
	//Important critical quantiles for our statistical tests
	public static final double CHI_SQUARE_LEFT_H10 = 37.5662;
	/**
	 * In every LEFT/RIGHT pair sharing a suffix, the LEFT value is the larger one.
	 */
	public static final double CHI_SQUARE_RIGHT_H10 = 8.2603;
	public static final double CHI_SQUARE_LEFT_H30 = 88.3794;
	public static final double CHI_SQUARE_RIGHT_H30 = 37.4848;
	public static final double CHI_SQUARE_LEFT_H35 = 100.4251;
	public static final double CHI_SQUARE_RIGHT_H35 = 45.4417;
	public static final double CHI_SQUARE_LEFT_H40 = 112.3287;
	public static final double CHI_SQUARE_RIGHT_H40 = 53.5400;
	public static final double CHI_SQUARE_LEFT_H50 = 135.8067;
	public static final double CHI_SQUARE_RIGHT_H50 = 70.0648;
	public static final double CHI_SQUARE_LEFT_H100 = 249.4451;
	public static final double CHI_SQUARE_RIGHT_H100 = 156.4319;
	public static final double CHI_SQUARE_LEFT_H120 = 293.8881;
	public static final double CHI_SQUARE_RIGHT_H120 = 191.9899;
	public static final double CHI_SQUARE_LEFT_H140 = 337.9734;
	public static final double CHI_SQUARE_RIGHT_H140 = 227.9051;
	public static final double CHI_SQUARE_LEFT_H200 = 468.7244;
	public static final double CHI_SQUARE_RIGHT_H200 = 337.1553;
	
	//Significance of our tests
	public static double SIGNIFICANCE = 0.01;
	
	//Phase detection mechanisam to use (must be in 0,1,2)
	public static int PHASE_DETECTION_MECHANISM = MECHANISMAD_KS;

	//Default desired coverage
	public static final double DEFAULT_COVERAGE = 0.98;	
}
