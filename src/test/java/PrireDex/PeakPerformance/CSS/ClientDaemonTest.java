/*
 * Runs this JVM's sender and receivers against a daemon and an example subscriber on ECHO, both in
 * other processes, sharing one config written once for the class. Setup waits until the subscriber
 * prints its subscription line and echoes a warm-up publish. The tests cover publish, request with
 * reply or timeout, reply subjects, large bodies and long subjects, local delivery, close and
 * reopen, and open errors.
 */
package PrireDex.PeakPerformance.CSS;

import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * This JVM's client against a daemon and an example subscriber on ECHO in other processes.
 */
public class ClientDaemonTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static String config;
	/**
	 * Output lines of the ECHO subscriber process, filled by TestProcesses.example's reader
	 * thread.
	 */
	private static LinkedBlockingQueue echo;
	/**
	 * One sender is shared by all tests; closeStopsDeliveryAndReopenWorks closes and reopens it,
	 * leaving it open for the others.
	 */
	private static CSSSender sender = new CSSSender();

	@BeforeClass
	public static void start() throws Exception {
		int l_port = TestProcesses.freePort();
		// The client's daemon port and the daemon's own network port are the same, so a single
		// daemon serves everything.
		config = TestProcesses.config(folder.getRoot(), "config.xml", l_port, l_port);
		TestProcesses.startDaemon(config, l_port);
		// The config is parsed before the sender is opened.
		CSSConfiguration.getInstance().parse(config);
		sender.open();
		echo = TestProcesses.example(config, "sub", "ECHO");
		// The example process starts a fresh JVM, so up to 60 seconds are allowed for its
		// subscription line.
		assertEquals("Subscribed to ECHO", echo.poll(60, TimeUnit.SECONDS));
		// Publishing repeats for up to 20 seconds, because the subscription may not yet be
		// registered with the daemon.
		assertNotNull(TestProcesses.publish(sender, "ECHO", "warm up", echo, 20));
	}

	@AfterClass
	public static void stop() throws Exception {
		TestProcesses.stopAll();
	}

	/**
	 * A receiver of this JVM on p_subject that queues what it gets.
	 */
	private static CSSReceiver receiver(String p_subject, final LinkedBlockingQueue p_received) throws CSSException {
		CSSReceiver l_receiver = new CSSReceiver();
		l_receiver.open(p_subject, new ICSSEvent() {
			public void onMessage(CSSMessage p_message) {
				p_received.add(p_message);
			}
		});
		return l_receiver;
	}

	@Test
	public void publishReachesSubscriberInOtherProcess() throws Exception {
		// The short pause and the clear drop any lines the warm-up left behind, so the next line
		// polled belongs to this publish.
		Thread.sleep(500);
		echo.clear();
		sender.send("ECHO", "hello");
		String l_line = (String) echo.poll(10, TimeUnit.SECONDS);
		// The subscriber prints the body, the sender's unique key as the origin, and a numeric
		// TID.
		assertTrue(l_line, l_line.matches("hello \\| from " + sender.getUniqueKey() + " \\| TID \\d+"));
	}

	@Test
	public void requestGetsReplyOrTimeout() throws Exception {
		assertEquals("ECHO:ping", sender.sendWait("ECHO", "ping", 10000).getStringBody());
		// With no receiver on NOBODY, sendWait returns after its 300 ms wait with a body of
		// "Timeout" instead of throwing.
		assertEquals("Timeout", sender.sendWait("NOBODY", "ping", 300).getStringBody());
	}

	@Test
	public void replyReachesNamedReplySubject() throws Exception {
		LinkedBlockingQueue l_received = new LinkedBlockingQueue();
		receiver("REPLIES", l_received);
		// The third argument names the reply subject, and the subscriber's echo is delivered to
		// the REPLIES receiver registered just before.
		sender.send("ECHO", "hi", "REPLIES");
		CSSMessage l_reply = (CSSMessage) l_received.poll(10, TimeUnit.SECONDS);
		assertEquals("ECHO:hi", l_reply.getStringBody());
		assertEquals("REPLIES", l_reply.getDestName());
	}

	@Test
	public void largeMessageArrivesWhole() throws Exception {
		// "0123456789" repeated 2500 times plus "end" makes a 25003-character body that must come
		// back whole.
		String l_body = "0123456789".repeat(2500) + "end";
		assertEquals("ECHO:" + l_body, sender.sendWait("ECHO", l_body, 10000).getStringBody());

		// a target over 127 bytes, with a full packet behind it
		String l_subject = "S".repeat(200);
		// The 200-character subject needs its own subscriber process, started and warmed up the
		// same way as ECHO.
		LinkedBlockingQueue l_lines = TestProcesses.example(config, "sub", l_subject);
		assertEquals("Subscribed to " + l_subject, l_lines.poll(60, TimeUnit.SECONDS));
		assertNotNull(TestProcesses.publish(sender, l_subject, "warm up", l_lines, 20));
		assertEquals("ECHO:" + l_body, sender.sendWait(l_subject, l_body, 10000).getStringBody());
	}

	@Test
	public void receiverInSendingProcessGetsMessageOnce() throws Exception {
		LinkedBlockingQueue l_received = new LinkedBlockingQueue();
		receiver("LOCAL", l_received);
		sender.send("LOCAL", "to myself");
		assertEquals("to myself", ((CSSMessage) l_received.poll(5, TimeUnit.SECONDS)).getStringBody());
		// A second message within a second would mean a duplicate delivery to the receiver in the
		// sending process.
		assertNull(l_received.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void closeStopsDeliveryAndReopenWorks() throws Exception {
		LinkedBlockingQueue l_received = new LinkedBlockingQueue();
		CSSReceiver l_receiver = receiver("CLOSING", l_received);
		// Once the receiver is closed, nothing sent to CLOSING may reach its queue.
		l_receiver.close();
		sender.send("CLOSING", "after close");
		assertNull(l_received.poll(1, TimeUnit.SECONDS));

		receiver("CLOSING", l_received);
		// The shared sender is closed and opened again, and a new receiver on the same subject
		// gets the next message.
		sender.close();
		sender.open();
		sender.send("CLOSING", "reopened");
		assertEquals("reopened", ((CSSMessage) l_received.poll(5, TimeUnit.SECONDS)).getStringBody());
	}

	@Test
	public void openErrors() throws Exception {
		try {
			// An empty subject is refused with CSSException.
			new CSSReceiver().open("", null);
			fail("empty subject");
		} catch (CSSException e) {
		}
		CSSReceiver l_receiver = receiver("TWICE", new LinkedBlockingQueue());
		try {
			// A receiver that is already open refuses a second open.
			l_receiver.open("TWICE", null);
			fail("second receiver open");
		} catch (CSSException e) {
		}
		try {
			// The shared sender is already open from start, so opening it again throws.
			sender.open();
			fail("second sender open");
		} catch (CSSException e) {
		}
	}
}
