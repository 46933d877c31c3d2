/*
 * Runs Teste's two entry points on an RTT file written by the test. First, 40 exponential samples
 * are written where main1 reads them. Each line main1 writes is expected to carry the last sample
 * of a 30-sample window and the bounds for 0.999 and 0.999999. main's printed report is then
 * checked against coverages computed from those lines.
 */
package monitoringService;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

/**
 * Runs Teste's main1 and main on a small RTT file under the names that they use.
 */
public class TesteTest {
	private final File rtts = new File("D:\\doutorado\\Adaptare-FD\\peeramide\\rtt-USA");
	private final File bounds = new File("D:\\doutorado\\Adaptare-FD\\peeramide\\USA999-999999");

	@After
	public void deleteFiles() {
		rtts.delete();
		bounds.delete();
	}

	@Test
	public void main1WritesBoundsThatMainReadsBack() throws Exception {
		ArrayList<Double> samples = Samples.exponential(9, 40);
		Files.write(rtts.toPath(), samples.stream().map(String::valueOf).collect(Collectors.toList()));

		Teste.main1(null);
		List<String> lines = Files.readAllLines(bounds.toPath());
		// With 40 samples and a window of 30, there are 40 − 30 + 1 = 11 windows.
		assertEquals(11, lines.size());
		double misses1 = 0, misses2 = 0;
		for (int i = 0; i < lines.size(); i++) {
			String[] fields = lines.get(i).split("\t");
			// Line i covers samples i to i+29, and its first field is the last of them, sample
			// i+29.
			ArrayList<Double> window = new ArrayList<Double>(samples.subList(i, i + 30));
			assertEquals(samples.get(i + 29), Double.parseDouble(fields[0]), 0);
			assertEquals(MonitoringService.getBound(window, 0.999, 30), Double.parseDouble(fields[1]), 0);
			assertEquals(MonitoringService.getBound(window, 0.999999, 30), Double.parseDouble(fields[2]), 0);
			// A miss is a bound below the sample; one miss gives a coverage of 1 − 1/11 ≈ 0.909.
			misses1 += Double.parseDouble(fields[1]) < samples.get(i + 29) ? 1 : 0;
			misses2 += Double.parseDouble(fields[2]) < samples.get(i + 29) ? 1 : 0;
		}

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures main's printed output, and the finally block restores System.out even if main
		// throws.
		System.setOut(new PrintStream(printed, true));
		try {
			Teste.main(null);
		} finally {
			System.setOut(out);
		}
		assertEquals("C1 should be 0.999, and it is " + (1 - misses1 / 11) + System.lineSeparator()
				+ "C2 should be 0.999999, and it is " + (1 - misses2 / 11) + System.lineSeparator(), printed.toString());
	}
}
