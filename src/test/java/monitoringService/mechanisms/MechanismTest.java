package monitoringService.mechanisms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import monitoringService.Samples;
import monitoringService.distributions.Distribution;
import monitoringService.distributions.ExponentialDistribution;
import monitoringService.distributions.ShiftedExponentialDistribution;
import monitoringService.distributions.UniformDistribution;
import monitoringService.distributions.WeibullDistribution;

/**
 * Each mechanism, built as MonitoringService builds it, with the shipped critical-value tables.
 */
public class MechanismTest {

	/** Weibull of scale 10 and shape 3. */
	private static ArrayList<Double> weibull(long seed) {
		return Samples.draw(seed, 30, u -> 10 * Math.pow(-Math.log(1 - u), 1 / 3.0));
	}

	@Test
	public void ksFitsExponentialAndFallsBackToConservative() throws Exception {
		MechanismKS ks = new MechanismKS();
		assertSame(ExponentialDistribution.class, ks.getDistribution(Samples.exponential(1, 30), 0.999, 30).getClass());
		assertSame(Distribution.class, ks.getDistribution(Samples.bimodal(30), 0.999, 30).getClass());
	}

	@Test
	public void ksAcceptsShiftedExponential() throws Exception {
		ArrayList<Double> samples = Samples.draw(1, 30, u -> 100 - 10 * Math.log(1 - u));
		assertSame(ShiftedExponentialDistribution.class, new MechanismKS().getDistribution(samples, 0.999, 30).getClass());
	}

	/**
	 * Weibull samples whose Dn lies above 0.98/sqrt(30) but within the Weibull table, and fifteen
	 * Pareto samples followed by the same ones ten times slower, which the general table would
	 * take for one Pareto.
	 */
	@Test
	public void ksJudgesWeibullAndParetoByTheirOwnTables() throws Exception {
		MechanismKS ks = new MechanismKS();
		assertSame(WeibullDistribution.class, ks.getDistribution(weibull(17), 0.999, 30).getClass());

		ArrayList<Double> twoPhases = Samples.draw(11, 15, u -> 10 / Math.sqrt(1 - u));
		twoPhases.addAll(Samples.draw(11, 15, u -> 100 / Math.sqrt(1 - u)));
		assertSame(Distribution.class, ks.getDistribution(twoPhases, 0.999, 30).getClass());
	}

	/**
	 * The Weibull fit is a line in ln x: on the exact median-rank quantiles of scale 10 and shape 3
	 * it leaves no residual, so the bound is the true quantile; and squaring every sample halves
	 * the shape and squares the bound.
	 */
	@Test
	public void weibullBoundComesFromTheFitInLnX() throws Exception {
		ArrayList<Double> exact = new ArrayList<Double>();
		for (int i = 0; i < 30; i++) {
			exact.add(10 * Math.cbrt(-Math.log(1 - (i + 0.7) / 30.4)));
		}
		MechanismAD ad = new MechanismAD();
		assertSame(WeibullDistribution.class, ad.getDistribution(exact, 0.999, 30).getClass());
		assertEquals(10 * Math.cbrt(Math.log(1000)), ad.getTimeBound(exact, 0.999, 30), 1e-9);

		ArrayList<Double> samples = weibull(1);
		ArrayList<Double> squared = new ArrayList<Double>();
		samples.forEach(x -> squared.add(x * x));
		WeibullDistribution fit = new WeibullDistribution();
		assertEquals(Math.pow(fit.getTimeBound(samples, 0.999, 30), 2), fit.getTimeBound(squared, 0.999, 30), 1e-6);
	}

	@Test
	public void adFitsWeibullAndFallsBackToConservative() throws Exception {
		MechanismAD ad = new MechanismAD();
		assertSame(WeibullDistribution.class, ad.getDistribution(weibull(1), 0.999, 30).getClass());
		assertSame(Distribution.class, ad.getDistribution(Samples.bimodal(30), 0.999, 30).getClass());
	}

	/**
	 * On these samples KS picks the Weibull and AD the uniform, with the lower bound.
	 */
	@Test
	public void adKsReturnsTheFamilyWithTheLowerBound() throws Exception {
		ArrayList<Double> samples = weibull(2);
		MechanismAD ad = new MechanismAD();
		MechanismKS ks = new MechanismKS();
		assertSame(WeibullDistribution.class, ks.getDistribution(samples, 0.999, 30).getClass());
		assertTrue(ad.getTimeBound(samples, 0.999, 30) < ks.getTimeBound(samples, 0.999, 30));

		MechanismAD_KS both = new MechanismAD_KS();
		assertSame(UniformDistribution.class, both.getDistribution(samples, 0.999, 30).getClass());
		assertEquals(ad.getTimeBound(samples, 0.999, 30), both.getTimeBound(samples, 0.999, 30), 1e-9);
		assertSame(Distribution.class, both.getDistribution(Samples.bimodal(30), 0.999, 30).getClass());
	}
}
