package PrireDex.PeakPerformance.CSS;

import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LivenessTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stop() throws Exception {
		TestProcesses.stopAll();
	}

	/**
	 * Publishes until the subscriber prints a line, for at most p_seconds.
	 */
	private String publish(CSSSender p_sender, LinkedBlockingQueue p_lines, int p_seconds) throws Exception {
		String l_line = null;
		for (int i = 0; i < p_seconds && l_line == null; i++) {
			p_sender.send("LIVE", "alive");
			l_line = (String) p_lines.poll(1, TimeUnit.SECONDS);
		}
		return l_line;
	}

	@Test
	public void clientsReconnectAfterDaemonRestart() throws Exception {
		int l_port = TestProcesses.freePort();
		String l_config = TestProcesses.config(folder.getRoot(), "config.xml", l_port, l_port);
		Process l_daemon = TestProcesses.startDaemon(l_config, l_port);
		CSSConfiguration.getInstance().parse(l_config);
		CSSSender l_sender = new CSSSender();
		l_sender.open();
		LinkedBlockingQueue l_lines = TestProcesses.example(l_config, "sub", "LIVE");
		assertEquals("Subscribed to LIVE", l_lines.poll(60, TimeUnit.SECONDS));
		assertNotNull(publish(l_sender, l_lines, 20));
		// a subscriber that only receives pings its daemon, which drops a link silent for 40 s
		for (int i = 0; i < 9; i++) {
			Thread.sleep(5000);
			l_sender.send("LIVE", "steady " + i);
			assertTrue(((String) l_lines.poll(5, TimeUnit.SECONDS)).startsWith("steady " + i));
		}

		l_daemon.destroyForcibly().waitFor();
		TestProcesses.startDaemon(l_config, l_port);
		l_lines.clear();
		// a client gives up on a silent link after its 30 s ping wait, then connects again
		assertNotNull(publish(l_sender, l_lines, 120));
	}
}
