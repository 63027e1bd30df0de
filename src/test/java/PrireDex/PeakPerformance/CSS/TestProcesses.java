package PrireDex.PeakPerformance.CSS;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Daemons and example clients in processes of their own, on loopback ports: there is one
 * CSSClientProxy per JVM.
 */
public class TestProcesses {
	private static final String CLASSES = new File("target/classes").getAbsolutePath();
	private static ArrayList processes = new ArrayList();

	public static int freePort() throws IOException {
		try (ServerSocket l_socket = new ServerSocket(0)) {
			return l_socket.getLocalPort();
		}
	}

	/**
	 * Writes a config whose client connects to p_daemonPort and whose daemon is the first of
	 * p_networkPorts, the others its peers.
	 */
	public static String config(File p_directory, String p_name, int p_daemonPort, int... p_networkPorts) throws IOException {
		String l_xml = "<config socketTimeout=\"40\"><logger logDirectory=\"" + p_directory + "\" mode=\"DEBUG\" startMode=\"APPEND\"/>"
				+ "<daemons><daemon address=\"localhost\" port=\"" + p_daemonPort + "\"/></daemons><networks>";
		for (int i = 0; i < p_networkPorts.length; i++) {
			l_xml += "<network address=\"localhost\" port=\"" + p_networkPorts[i] + "\"/>";
		}
		File l_file = new File(p_directory, p_name);
		Files.write(l_file.toPath(), (l_xml + "</networks></config>").getBytes());
		return l_file.getPath();
	}

	/**
	 * Starts a daemon as the README does and waits until it listens.
	 */
	public static Process startDaemon(String p_config, int p_port) throws Exception {
		Process l_process = start(new File(p_config + ".out"), "PrireDex.PeakPerformance.CSS.Daemon.CSSDaemon", p_config);
		for (long l_end = System.currentTimeMillis() + 20000;; Thread.sleep(200)) {
			try (Socket l_socket = new Socket("localhost", p_port)) {
				return l_process;
			} catch (IOException e) {
				if (System.currentTimeMillis() > l_end)
					throw e;
			}
		}
	}

	/**
	 * Runs examples/CSSExample.java with these arguments; its output lines arrive in the queue.
	 */
	public static LinkedBlockingQueue example(String... p_args) throws IOException {
		String[] l_command = new String[p_args.length + 1];
		l_command[0] = new File("examples/CSSExample.java").getAbsolutePath();
		System.arraycopy(p_args, 0, l_command, 1, p_args.length);
		final Process l_process = start(null, l_command);
		final LinkedBlockingQueue l_lines = new LinkedBlockingQueue();
		new Thread() {
			public void run() {
				try (BufferedReader l_reader = new BufferedReader(new InputStreamReader(l_process.getInputStream()))) {
					for (String l_line; (l_line = l_reader.readLine()) != null;)
						l_lines.add(l_line);
				} catch (IOException e) {
				}
			}
		}.start();
		return l_lines;
	}

	/**
	 * Publishes once a second until the subscriber prints a line, for at most p_seconds: a
	 * subscription or a link may still be on its way.
	 */
	public static String publish(CSSSender p_sender, String p_subject, String p_text, LinkedBlockingQueue p_lines, int p_seconds) throws Exception {
		String l_line = null;
		for (int i = 0; i < p_seconds && l_line == null; i++) {
			p_sender.send(p_subject, p_text);
			l_line = (String) p_lines.poll(1, TimeUnit.SECONDS);
		}
		return l_line;
	}

	/**
	 * The output goes to p_output, or to a pipe when it is null.
	 */
	private static Process start(File p_output, String... p_args) throws IOException {
		ArrayList l_command = new ArrayList();
		l_command.add(System.getProperty("java.home") + "/bin/java");
		l_command.add("-cp");
		l_command.add(CLASSES);
		for (int i = 0; i < p_args.length; i++)
			l_command.add(p_args[i]);
		ProcessBuilder l_builder = new ProcessBuilder(l_command).redirectErrorStream(true);
		if (p_output != null)
			l_builder.redirectOutput(p_output);
		Process l_process = l_builder.start();
		processes.add(l_process);
		return l_process;
	}

	public static void stopAll() throws InterruptedException {
		for (int i = 0; i < processes.size(); i++) {
			((Process) processes.get(i)).destroyForcibly().waitFor();
		}
		processes.clear();
	}
}
