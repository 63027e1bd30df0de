/*
 * Command-line client for the CSS library. It loads the configuration named by the first argument,
 * then acts on the mode in the second. With "sub" it opens a receiver that prints each message
 * and, when asked, echoes it back, and main returns while the client keeps running. With "req" it
 * sends and prints the reply body. Any other mode publishes, with an optional reply subject. The
 * sending paths close the sender and exit with 0, or with 1 on an exception.
 */
import PrireDex.PeakPerformance.CSS.CSSConfiguration;
import PrireDex.PeakPerformance.CSS.CSSMessage;
import PrireDex.PeakPerformance.CSS.CSSReceiver;
import PrireDex.PeakPerformance.CSS.CSSSender;
import PrireDex.PeakPerformance.CSS.ICSSEvent;

/**
 * The client library from the command line:
 * java -cp target/classes examples/CSSExample.java config.xml sub|pub|req SUBJECT [TEXT] [REPLYNAME]
 */
public class CSSExample {
	public static void main(String[] args) throws Exception {
		CSSConfiguration.getInstance().parse(args[0]);
		String l_subject = args[2];
		// A missing text argument defaults to "hello", so "pub ORDERS" sends hello.
		String l_text = (args.length > 3) ? args[3] : "hello";
		try {
			if (args[1].equals("sub")) {
				final CSSReceiver l_receiver = new CSSReceiver();
				l_receiver.open(l_subject, new ICSSEvent() {
					public void onMessage(CSSMessage p_message) {
						System.out.println(p_message.getStringBody() + " | from " + p_message.getOriginName() + " | TID " + p_message.TID());
						// Only a message that waits for an answer or names a reply subject is
						// echoed; a plain publish is just printed.
						if (p_message.getSync() || !p_message.getReplyName().equals("")) {
							p_message.setBody("ECHO:" + p_message.getStringBody());
							try {
								l_receiver.reply(p_message);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				System.out.println("Subscribed to " + l_subject);
				return; // the client's threads keep the program running
			}
			CSSSender l_sender = new CSSSender();
			l_sender.open();
			if (args[1].equals("req")) {
				System.out.println(l_sender.sendWait(l_subject, l_text).getStringBody());
			} else {
				l_sender.send(l_subject, l_text, (args.length > 4) ? args[4] : "");
				Thread.sleep(1000); // the message leaves on the client's send thread
			}
			l_sender.close();
			// The exit is explicit because the client's threads would otherwise keep the program
			// alive.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
