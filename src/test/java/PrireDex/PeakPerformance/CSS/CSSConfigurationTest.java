/*
 * Checks CSSConfiguration.parse in two cases: a config written to a temporary folder and a file
 * that does not exist. It covers unit suffixes, on/off flags, and the daemon and network lists
 * with their default address and port.
 */
package PrireDex.PeakPerformance.CSS;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSSConfigurationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The configuration is a singleton shared by both tests, so each test parses before it asserts
	 * anything.
	 */
	private CSSConfiguration config = CSSConfiguration.getInstance();

	@BeforeClass
	public static void quietLog() {
		// a queue that is never opened: the parses below leave no log files
		CSSLog.setLogInfo("unopened");
	}

	private CSSConfiguration._CSSNetworkInfo entry(CSSConfiguration._CSSInfo p_info, int p_index) {
		return (CSSConfiguration._CSSNetworkInfo) p_info.getNetworkInfo().get(p_index);
	}

	@Test
	public void parsesSectionsAndUnits() throws Exception {
		File l_file = folder.newFile("config.xml");
		Files.write(l_file.toPath(), ("<config socketTimeout=\"30\" messageLimit=\"512k\" testModeListen=\"ON\" testModeAlive=\"yes\">"
				+ "<daemonShutdown memoryLimit=\"2M\"/>"
				+ "<daemons><daemon address=\"host1\" port=\"10001\"/></daemons>"
				+ "<networks><network address=\"localhost\" port=\"10002\"/><!-- peer --><network address=\"host2\"/></networks>"
				+ "</config>").getBytes());
		config.parse(l_file.getPath());

		// socketTimeout is given in seconds and read back in milliseconds: 30 becomes 30000.
		assertEquals(30000, config.getSocketTimeout());
		// The k suffix multiplies by 1024: 512k is 512 * 1024 = 524288 bytes. Likewise 2M gives 2
		// * 1024 * 1024.
		assertEquals(524288, config.getMessageLimit());
		assertEquals(2 * 1024 * 1024, config.getMemoryLimit());
		assertTrue(config.isTestModeListen());
		// "ON" switches testModeListen on, while "yes" leaves testModeAlive off.
		assertFalse(config.isTestModeAlive());
		assertEquals("host1", entry(config.getDaemonConfigs(), 0).address);
		assertEquals(10001, entry(config.getDaemonConfigs(), 0).port);
		// The XML comment between the network elements is not counted, so exactly two entries
		// remain.
		assertEquals(2, config.getNetworksConfigs().getNetworkInfo().size());
		assertEquals(10002, entry(config.getNetworksConfigs(), 0).port);
		// The second network element has no port attribute, so it gets DAEMON_DEFAULT_PORT.
		assertEquals(CSSConfiguration.DAEMON_DEFAULT_PORT, entry(config.getNetworksConfigs(), 1).port);
	}

	@Test
	public void missingFileGivesDefaults() throws Exception {
		// With no file, the daemon list holds a single entry on this host's address and the
		// default port.
		config.parse(new File(folder.getRoot(), "absent.xml").getPath());

		assertEquals(CSSConfiguration.SOCKET_TIMEOUT, config.getSocketTimeout());
		assertEquals(1, config.getDaemonConfigs().getNetworkInfo().size());
		assertEquals(InetAddress.getLocalHost().getHostAddress(), entry(config.getDaemonConfigs(), 0).address);
		assertEquals(CSSConfiguration.DAEMON_DEFAULT_PORT, entry(config.getNetworksConfigs(), 0).port);
	}
}
