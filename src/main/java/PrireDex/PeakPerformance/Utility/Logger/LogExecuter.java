package PrireDex.PeakPerformance.Utility.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Writes named log queues to files, each with the settings it was opened with. The files of a
 * queue are named name_yyyyMMdd (DAILY) or name_yyyyMMddHH (HOURLY), then _1, _2... for each
 * file that fileSize moves on to, and ".log".
 */
public class LogExecuter {
	private static final short DAILY = 1;
	private static final short NEW = 1;

	private static LogExecuter logExecuter = new LogExecuter();

	private HashMap queues = new HashMap();

	public static LogExecuter getInstance() {
		return logExecuter;
	}

	/**
	 * @param p_mode highest write mode kept, 10 RUN ... 40 TRACE
	 * @param p_fileMode DAILY(1) or HOURLY(2)
	 * @param p_fileSize bytes a file may reach before a new one is taken, -1 for no limit
	 * @param p_messageLength characters kept of a message, -1 for no limit
	 * @param p_maintenanceDay days a file of this queue is kept, -1 to keep all
	 * @param p_startMode NEW(1) starts the file afresh, APPEND(2) appends to it
	 * @param p_exclusive keeps the file open between writes
	 */
	public synchronized void open(String p_name, String p_directory, short p_mode, short p_fileMode, long p_fileSize,
			int p_messageLength, int p_maintenanceDay, short p_startMode, boolean p_exclusive) {
		LogQueue l_queue = new LogQueue();
		l_queue.name = p_name;
		l_queue.directory = new File(p_directory);
		l_queue.mode = p_mode;
		l_queue.fileMode = p_fileMode;
		l_queue.fileSize = p_fileSize;
		l_queue.messageLength = p_messageLength;
		l_queue.maintenanceDay = p_maintenanceDay;
		l_queue.exclusive = p_exclusive;

		l_queue.directory.mkdirs();
		l_queue.period = l_queue.currentPeriod();
		if (p_startMode == NEW) {
			for (int i = 0; l_queue.fileOf(i).exists(); i++) {
				l_queue.fileOf(i).delete();
			}
		}
		queues.put(p_name, l_queue);
		try {
			l_queue.select();
		} catch (IOException e) {
			e.printStackTrace();
		}
		l_queue.maintain();
		if (!p_exclusive) {
			l_queue.close();
		}
	}

	public synchronized boolean isOpen(String p_name) {
		return queues.containsKey(p_name);
	}

	public synchronized short getMode(String p_name) {
		LogQueue l_queue = (LogQueue) queues.get(p_name);
		return (l_queue == null) ? 0 : l_queue.mode;
	}

	/**
	 * Keeps the message only when p_writeMode is not above the queue's mode. A write to a queue
	 * that was never opened is dropped.
	 */
	public synchronized void write(String p_name, String p_message, short p_writeMode) {
		LogQueue l_queue = (LogQueue) queues.get(p_name);
		if (l_queue != null && p_writeMode <= l_queue.mode) {
			try {
				l_queue.write(p_message);
			} catch (IOException e) {
				l_queue.close();
				e.printStackTrace();
			}
		}
	}

	private static class LogQueue {
		String name;
		File directory;
		short mode;
		short fileMode;
		long fileSize;
		int messageLength;
		int maintenanceDay;
		boolean exclusive;

		String period = null;
		int index = 0;
		File file = null;
		OutputStream out = null;

		String currentPeriod() {
			return new SimpleDateFormat(fileMode == DAILY ? "yyyyMMdd" : "yyyyMMddHH").format(new Date());
		}

		File fileOf(int p_index) {
			return new File(directory, name + "_" + period + (p_index > 0 ? "_" + p_index : "") + ".log");
		}

		/**
		 * Opens the file that the next message goes to: a new one when the period has changed or
		 * the current one has reached fileSize.
		 */
		void select() throws IOException {
			String l_period = currentPeriod();
			if (!l_period.equals(period)) {
				period = l_period;
				index = 0;
				maintain();
			}
			while (fileSize != -1 && fileOf(index).length() >= fileSize) {
				index++;
			}
			File l_file = fileOf(index);
			if (!l_file.equals(file)) {
				close();
				file = l_file;
			}
			if (out == null) {
				out = new FileOutputStream(file, true);
			}
		}

		void write(String p_message) throws IOException {
			select();
			if (messageLength != -1 && p_message.length() > messageLength) {
				p_message = p_message.substring(0, messageLength);
			}
			out.write((p_message + System.lineSeparator()).getBytes());
			out.flush();
			if (!exclusive) {
				close();
			}
		}

		void close() {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			out = null;
		}

		/**
		 * Deletes this queue's files last written more than maintenanceDay days ago.
		 */
		void maintain() {
			File[] l_files = directory.listFiles();
			if (maintenanceDay == -1 || l_files == null) {
				return;
			}
			long l_limit = System.currentTimeMillis() - maintenanceDay * 24L * 60 * 60 * 1000;
			for (int i = 0; i < l_files.length; i++) {
				if (l_files[i].getName().startsWith(name + "_") && l_files[i].getName().endsWith(".log")
						&& l_files[i].lastModified() < l_limit) {
					l_files[i].delete();
				}
			}
		}
	}
}
