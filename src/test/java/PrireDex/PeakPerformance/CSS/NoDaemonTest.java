/*
 * Points the client at a free port where nothing listens, so CSSSender.open throws CSSException.
 */
package PrireDex.PeakPerformance.CSS;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NoDaemonTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(expected = CSSException.class)
	public void openFailsWithoutDaemon() throws Exception {
		int l_port = TestProcesses.freePort();
		CSSConfiguration.getInstance().parse(TestProcesses.config(folder.getRoot(), "config.xml", l_port, l_port));
		new CSSSender().open();
	}
}
