package PrireDex.PeakPerformance.CSS;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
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
		assertNotNull(TestProcesses.publish(l_sender, "LIVE", "alive", l_lines, 20));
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
		assertNotNull(TestProcesses.publish(l_sender, "LIVE", "alive", l_lines, 120));

		// a message sent while the link is down is held, and leaves on the next link
		TestProcesses.stopAll();
		for (int i = 0; i < 60 && CSSClientProxy.getClientProxy().isConnected(); i++)
			Thread.sleep(1000);
		l_sender.send("LIVE", "held");
		try (ServerSocket l_listener = new ServerSocket(l_port); Socket l_link = l_listener.accept()) {
			l_link.setSoTimeout(10000);
			InputStream l_in = l_link.getInputStream();
			String l_read = "";
			while (!l_read.endsWith("held")) {
				int l_byte = l_in.read();
				assertTrue(l_read, l_byte >= 0);
				l_read += (char) l_byte;
			}
		}
	}
}
