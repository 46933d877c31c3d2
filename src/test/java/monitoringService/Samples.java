package monitoringService;

import java.util.ArrayList;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;

/**
 * Draws test samples by inversion: each value is the given quantile function applied to a uniform
 * from java.util.Random with the given seed.
 */
public class Samples {

	public static ArrayList<Double> draw(long seed, int n, DoubleUnaryOperator quantile) {
		Random random = new Random(seed);
		ArrayList<Double> samples = new ArrayList<Double>();
		for (int i = 0; i < n; i++) {
			samples.add(quantile.applyAsDouble(random.nextDouble()));
		}
		return samples;
	}

	/**
	 * Exponential of scale 10.
	 */
	public static ArrayList<Double> exponential(long seed, int n) {
		return draw(seed, n, u -> -10 * Math.log(1 - u));
	}

	/**
	 * Two clusters, around 10 and around 1000, that no family fits.
	 */
	public static ArrayList<Double> bimodal(int n) {
		ArrayList<Double> samples = new ArrayList<Double>();
		for (int i = 0; i < n; i++) {
			samples.add((i % 2 == 0 ? 10 : 1000) + i * 0.01);
		}
		return samples;
	}
}
