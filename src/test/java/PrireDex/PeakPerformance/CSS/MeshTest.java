/*
 * Two daemons list each other as peers. This JVM's client uses one daemon and an example
 * subscriber uses the other, and the test checks that both a publish and a request with reply
 * cross between them.
 */
package PrireDex.PeakPerformance.CSS;

import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two daemons that list each other: this JVM's client on one, an example subscriber on the other.
 */
public class MeshTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stop() throws Exception {
		TestProcesses.stopAll();
	}

	@Test
	public void messagesCrossTheMesh() throws Exception {
		int l_portA = TestProcesses.freePort();
		int l_portB = TestProcesses.freePort();
		// Config A points the client at daemon A and lists A first as the daemon's own port, with
		// B as its peer; config B mirrors this.
		String l_configA = TestProcesses.config(folder.getRoot(), "a.xml", l_portA, l_portA, l_portB);
		String l_configB = TestProcesses.config(folder.getRoot(), "b.xml", l_portB, l_portB, l_portA);
		TestProcesses.startDaemon(l_configA, l_portA);
		TestProcesses.startDaemon(l_configB, l_portB);
		CSSConfiguration.getInstance().parse(l_configA);
		CSSSender l_sender = new CSSSender();
		l_sender.open();
		// The subscriber runs on daemon B, so anything it receives must have crossed the link from
		// A.
		LinkedBlockingQueue l_echo = TestProcesses.example(l_configB, "sub", "MESH");
		assertEquals("Subscribed to MESH", l_echo.poll(60, TimeUnit.SECONDS));

		// Up to 60 seconds are allowed, because both the subscription and the link between the
		// daemons may still be forming.
		String l_line = TestProcesses.publish(l_sender, "MESH", "across", l_echo, 60);
		assertTrue(l_line, l_line.startsWith("across | from " + l_sender.getUniqueKey()));
		assertEquals("ECHO:ping", l_sender.sendWait("MESH", "ping", 10000).getStringBody());
	}
}
