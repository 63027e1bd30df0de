/*
 * Exercises the LogExecuter singleton on a temporary folder. The tests cover hourly file names
 * with size roll-over, NEW versus APPEND start modes, deletion of old files by maintenance day,
 * and dropped writes to an unopened queue.
 */
package PrireDex.PeakPerformance.Utility.Logger;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import PrireDex.PeakPerformance.Utility.DateHandler;

public class LogExecuterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The singleton keeps its queues across tests, so each test opens queues under its own name.
	 */
	private LogExecuter executer = LogExecuter.getInstance();

	private File file(String p_name) {
		return new File(folder.getRoot(), p_name);
	}

	private String read(String p_name) throws Exception {
		return new String(Files.readAllBytes(file(p_name).toPath()));
	}

	@Test
	public void hourlyFileMovesOnWhenSizeIsPassed() throws Exception {
		String l_hour = DateHandler.getDateString("yyyyMMddHH");
		// The queue runs in mode 10, HOURLY, with a 100-byte file size, no message or maintenance
		// limit, start mode NEW, and exclusive, so the file stays open between writes.
		executer.open("H", folder.getRoot().getPath(), (short) 10, (short) 2, 100, -1, -1, (short) 1, true);
		// The first line goes to index 0 while that file is still empty. Afterwards it holds at
		// least 120 bytes, which is at or above 100, so the next select moves on to _1.
		executer.write("H", "a".repeat(120), (short) 10);
		executer.write("H", "b", (short) 10);

		assertTrue(read("H_" + l_hour + ".log").startsWith("a".repeat(120)));
		assertEquals("b" + System.lineSeparator(), read("H_" + l_hour + "_1.log"));
	}

	@Test
	public void startModeNewClearsAndAppendKeeps() throws Exception {
		String l_name = "S_" + DateHandler.getDateString("yyyyMMdd") + ".log";
		// The file already exists for today's DAILY name, so the open below with APPEND (2) must
		// keep its content.
		Files.write(file(l_name).toPath(), "old\n".getBytes());
		executer.open("S", folder.getRoot().getPath(), (short) 10, (short) 1, -1, -1, -1, (short) 2, false);
		executer.write("S", "appended", (short) 10);
		assertTrue(read(l_name).startsWith("old\nappended"));

		// Reopening under the same name replaces the queue, and start mode NEW deletes today's
		// file before the next write.
		executer.open("S", folder.getRoot().getPath(), (short) 10, (short) 1, -1, -1, -1, (short) 1, false);
		executer.write("S", "fresh", (short) 10);
		assertEquals("fresh" + System.lineSeparator(), read(l_name));
	}

	@Test
	public void maintenanceDeletesOnlyOldFilesOfTheQueue() throws Exception {
		File l_old = file("M_20000101.log");
		File l_other = file("X_20000101.log");
		Files.write(l_old.toPath(), "x".getBytes());
		Files.write(l_other.toPath(), "x".getBytes());
		// The files are aged 3 days, beyond the 2-day maintenanceDay given below.
		l_old.setLastModified(System.currentTimeMillis() - 3 * 24L * 60 * 60 * 1000);
		l_other.setLastModified(l_old.lastModified());

		// During open, maintenance deletes only files starting with "M_" and ending in ".log" that
		// are older than the limit. Selecting the file also creates today's M_ file, even without
		// any write.
		executer.open("M", folder.getRoot().getPath(), (short) 10, (short) 1, -1, -1, 2, (short) 2, false);

		assertFalse(l_old.exists());
		assertTrue(l_other.exists());
		assertTrue(file("M_" + DateHandler.getDateString("yyyyMMdd") + ".log").exists());
	}

	@Test
	public void writeToUnopenedQueueIsDropped() {
		executer.write("never", "lost", (short) 10);
		assertFalse(executer.isOpen("never"));
		// The dropped write created no file in the folder.
		assertEquals(0, folder.getRoot().list().length);
	}
}
