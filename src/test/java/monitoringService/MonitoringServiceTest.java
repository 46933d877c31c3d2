/*
 * Exercises the monitoring service through its singleton, the way a library caller would. Tests
 * cover loading configure.properties into the static Constants fields, the static bound over a
 * sample list, per-monitor bounds and sample removal, client notification, and monitor removal.
 * The singleton and the Constants fields are shared by every test, so resetInstance clears the
 * singleton by reflection whenever a test needs the configuration file read again. Most expected
 * values come from MonitoringService.getBound applied to the newest 30 samples that the test
 * itself fed in.
 */
package monitoringService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import monitoringService.distributions.Distribution;
import monitoringService.util.Constants;
import monitoringService.util.MonitoringServiceClient;
import monitoringService.util.MonitoringServiceException;

/**
 * The service's jobs through MonitoringService.getInstance(), as a caller of the library uses it.
 */
public class MonitoringServiceTest {

	/** Records every bound it is told of. */
	private static class Client implements MonitoringServiceClient {
		/**
		 * Parallel lists: index i of bounds and of coverages come from the same newBound call.
		 */
		ArrayList<Double> bounds = new ArrayList<Double>();
		ArrayList<Double> coverages = new ArrayList<Double>();

		public void newBound(int monitorID, double currentBound, double desiredCoverage) {
			bounds.add(currentBound);
			coverages.add(desiredCoverage);
		}
	}

	/**
	 * Copies the last n samples, so n must not exceed the list size; with 35 samples and n = 30 it
	 * copies indexes 5 to 34.
	 */
	private static ArrayList<Double> newest(ArrayList<Double> samples, int n) {
		return new ArrayList<Double>(samples.subList(samples.size() - n, samples.size()));
	}

	/** Drops the singleton, so that the next getInstance() reads configure.properties again. */
	private static void resetInstance() throws Exception {
		Field instance = MonitoringService.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		// The first null is the receiver, which a static field ignores; the second is the new
		// value.
		instance.set(null, null);
	}

	@Test
	public void getInstanceAppliesConfigureProperties() throws Exception {
		resetInstance();
		// Values set before getInstance differ from what the assertions expect, so passing shows
		// that loading the file overwrote them.
		Constants.PHASE_DETECTION_MECHANISM = Constants.MECHANISMKS;
		Constants.SIGNIFICANCE = 0.05;

		MonitoringService.getInstance();
		assertEquals(Constants.MECHANISMAD_KS, Constants.PHASE_DETECTION_MECHANISM);
		assertEquals(0.01, Constants.SIGNIFICANCE, 0);
	}

	/**
	 * Without configure.properties, or without one of its keys, the service starts and keeps the
	 * values that the file does not give.
	 */
	@Test
	public void getInstanceKeepsValuesThatConfigurePropertiesLacks() throws Exception {
		// Converting the resource URI to a File only works while configure.properties sits as a
		// plain file on the classpath.
		File shipped = new File(MonitoringService.class.getResource("/configure.properties").toURI());
		File hidden = new File(shipped.getPath() + ".hidden");
		// Renaming the file makes getInstance find none; if the rename fails, the assertion stops
		// the test before anything is changed.
		assertTrue(shipped.renameTo(hidden));
		try {
			resetInstance();
			Constants.PHASE_DETECTION_MECHANISM = Constants.MECHANISMAD;
			Constants.SIGNIFICANCE = 0.05;
			MonitoringService.getInstance();
			assertEquals(Constants.MECHANISMAD, Constants.PHASE_DETECTION_MECHANISM);
			assertEquals(0.05, Constants.SIGNIFICANCE, 0);

			// The rewritten file holds only the significance key, so the mechanism must stay the
			// MECHANISMAD set above.
			Files.write(shipped.toPath(), Arrays.asList("significance=0.1"));
			resetInstance();
			MonitoringService.getInstance();
			assertEquals(Constants.MECHANISMAD, Constants.PHASE_DETECTION_MECHANISM);
			assertEquals(0.1, Constants.SIGNIFICANCE, 0);
		} finally {
			// Deletes the rewritten file, puts the shipped one back, then reloads it so that later
			// tests see its values.
			shipped.delete();
			hidden.renameTo(shipped);
			resetInstance();
			MonitoringService.getInstance();
		}
	}

	@Test
	public void staticBoundLiesBetweenMeanAndChebyshev() throws Exception {
		ArrayList<Double> samples = Samples.exponential(3, 30);
		Distribution chebyshev = new Distribution();
		double bound = MonitoringService.getBound(samples, 0.999, 30);
		assertTrue(bound > chebyshev.getMean(samples, 30));
		assertTrue(bound <= chebyshev.getTimeBound(samples, 0.999, 30));

		// Only 30 samples were given, so a window of 31 must throw.
		assertThrows(MonitoringServiceException.class, () -> MonitoringService.getBound(samples, 0.999, 31));
	}

	@Test
	public void monitorBoundUsesItsNewestSamples() throws Exception {
		MonitoringService ms = MonitoringService.getInstance();
		int other = ms.createMonitor();
		int id = ms.createMonitor();
		assertNotEquals(other, id);
		ArrayList<Double> samples = Samples.exponential(4, 35);
		ms.addSamples(id, samples);

		// Exact equality (delta 0): of the 35 samples added, the monitor's bound must match the
		// static bound over samples 5 to 34.
		assertEquals(MonitoringService.getBound(newest(samples, 30), 0.999, 30), ms.getBound(id, 0.999, 30), 0);
		assertThrows(MonitoringServiceException.class, () -> ms.getBound(-1, 0.999, 30));
	}

	@Test
	public void removedSamplesAreGone() throws Exception {
		MonitoringService ms = MonitoringService.getInstance();
		int id = ms.createMonitor();
		ArrayList<Double> samples = Samples.exponential(5, 35);
		ms.addSamples(id, samples);

		// Removing the 5 oldest of 35 leaves exactly 30: the window of 30 still matches, and a
		// window of 31 throws.
		ms.removeOldSamples(id, 5);
		assertEquals(MonitoringService.getBound(newest(samples, 30), 0.999, 30), ms.getBound(id, 0.999, 30), 0);
		assertThrows(MonitoringServiceException.class, () -> ms.getBound(id, 0.999, 31));

		ms.removeAllSamples(id);
		assertThrows(MonitoringServiceException.class, () -> ms.getBound(id, 0.999, 30));
	}

	@Test
	public void clientIsToldOfBoundsLeavingTheCoverageRange() throws Exception {
		MonitoringService ms = MonitoringService.getInstance();
		int id = ms.createMonitor();
		Client client = new Client();
		// Coverage range 0.9 to 0.999, window 30, starting bound 1.0.
		ms.notifyQoSChanges(client, id, 0.9, 0.999, 30, 1.0);

		// A bound of 1 covers few of these samples: a new bound is computed for 0.9.
		ArrayList<Double> samples = Samples.exponential(6, 35);
		ms.addSamples(id, samples);
		assertEquals(1, client.bounds.size());
		// The bound sent must equal the static bound for 0.9, the lower end of the range, over the
		// newest 30 samples.
		assertEquals(MonitoringService.getBound(newest(samples, 30), 0.9, 30), client.bounds.get(0), 0);
		assertEquals(0.9, client.coverages.get(0), 0);
		// Although 35 samples were added, the monitor is expected to hold fewer than 31 once the
		// client has been told.
		assertThrows(MonitoringServiceException.class, () -> ms.getBound(id, 0.9, 31));

		// One more sample of the same regime keeps the coverage inside the range.
		ms.addSamples(id, Samples.exponential(7, 1));
		assertEquals(1, client.bounds.size());

		ms.cancelNotification(client, id);
		// After cancelling, samples of scale 1000 would surely leave the range, yet no further
		// call may arrive.
		ms.addSamples(id, Samples.draw(8, 30, u -> -1000 * Math.log(1 - u)));
		assertEquals(1, client.bounds.size());
	}

	@Test
	public void monitorIsRemovedOnlyWithoutClient() throws Exception {
		MonitoringService ms = MonitoringService.getInstance();
		int id = ms.createMonitor();
		Client client = new Client();
		ms.notifyQoSChanges(client, id, 0.9, 0.999, 30, 1.0);

		// With a client still registered, removeMonitor must leave the monitor in place, as the
		// following removeAllSamples call shows by not throwing.
		ms.removeMonitor(id);
		ms.removeAllSamples(id);

		ms.cancelNotification(client, id);
		ms.removeMonitor(id);
		// Once the monitor is removed, its id is unknown and the call throws.
		assertThrows(MonitoringServiceException.class, () -> ms.removeAllSamples(id));
	}
}
