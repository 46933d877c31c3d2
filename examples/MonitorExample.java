import java.util.ArrayList;
import java.util.Random;

import monitoringService.MonitoringService;
import monitoringService.util.MonitoringServiceClient;

/**
 * Uses the library as a caller does: a monitor fed with response times, a bound, and the bounds
 * notified once the samples turn slower. Run after the build with
 * java -cp target/classes examples/MonitorExample.java
 */
public class MonitorExample implements MonitoringServiceClient {

	public void newBound(int monitorID, double currentBound, double desiredCoverage) {
		System.out.println("Monitor " + monitorID + ": new bound " + currentBound + " for coverage " + desiredCoverage);
	}

	/**
	 * n response times, exponential with the given mean.
	 */
	private static ArrayList<Double> responseTimes(Random random, int n, double mean) {
		ArrayList<Double> samples = new ArrayList<Double>();
		for (int i = 0; i < n; i++) {
			samples.add(-mean * Math.log(1 - random.nextDouble()));
		}
		return samples;
	}

	public static void main(String[] args) throws Exception {
		MonitoringService service = MonitoringService.getInstance();
		MonitorExample client = new MonitorExample();
		Random random = new Random(1);

		int id = service.createMonitor();
		service.addSamples(id, responseTimes(random, 30, 10));
		double bound = service.getBound(id, 0.999, 30);
		System.out.println("Monitor " + id + ": bound " + bound + " for coverage 0.999");

		service.notifyQoSChanges(client, id, 0.99, 0.9999, 30, bound);
		service.addSamples(id, responseTimes(random, 30, 50));

		service.cancelNotification(client, id);
		service.removeMonitor(id);
	}
}
