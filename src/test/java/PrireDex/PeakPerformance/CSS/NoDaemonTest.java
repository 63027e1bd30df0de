package PrireDex.PeakPerformance.CSS;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NoDaemonTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void openFailsWithoutDaemon() throws Exception {
		int l_port = TestProcesses.freePort();
		CSSConfiguration.getInstance().parse(TestProcesses.config(folder.getRoot(), "config.xml", l_port, l_port));
		CSSSender l_sender = new CSSSender();
		Thread.currentThread().interrupt();
		try {
			l_sender.open();
			fail("interrupted open");
		} catch (CSSException e) {
		}
		try {
			l_sender.open();
			fail("open without daemon");
		} catch (CSSException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Connection is not made"));
		}
	}
}
