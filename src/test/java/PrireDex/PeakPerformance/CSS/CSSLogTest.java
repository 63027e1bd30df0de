/*
 * Configures CSSLog from a logger element given as XML text rather than a file path. It then
 * checks which writes reach the daily file, and in what form.
 */
package PrireDex.PeakPerformance.CSS;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

public class CSSLogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void logsThroughLoggerSection() throws Exception {
		String l_directory = folder.getRoot().getPath();
		XmlReader l_reader = new XmlReader("<logger name=\"T\" logDirectory=\"" + l_directory
				+ "\" fileMode=\"DAILY\" messageLength=\"80\" mode=\"DEBUG\" startMode=\"NEW\"/>");
		CSSLog.setLogInfo(l_reader.getNode("/logger"));

		// At mode DEBUG, writes at 10 and 20 are kept; the write at 40 is above it and dropped,
		// which is also why isTraceEnabled is false.
		CSSLog.writeToLog("A", "run", "INFORM", "kept at run", (short) 10);
		CSSLog.writeToLog("A", "debug", "INFORM", "kept at debug", (short) 20);
		CSSLog.writeToLog("A", "trace", "INFORM", "dropped at trace", (short) 40);
		CSSLog.writeToLog("A", "long", "INFORM", "x".repeat(200), (short) 10);

		assertTrue(CSSLog.isDebugEnabled());
		assertFalse(CSSLog.isTraceEnabled());
		// A DAILY file is T_ plus today's yyyyMMdd. startMode NEW clears any earlier file of that
		// name, so exactly the three kept lines remain.
		File l_file = new File(l_directory, "T_" + DateHandler.getDateString("yyyyMMdd") + ".log");
		String[] l_lines = new String(Files.readAllBytes(l_file.toPath())).split(System.lineSeparator());
		assertEquals(3, l_lines.length);
		assertTrue(l_lines[0].endsWith("A.run [INFORM] : kept at run"));
		assertTrue(l_lines[1].endsWith("kept at debug"));
		// messageLength 80 cuts the whole written line, prefix included, so the 200-character
		// message ends up as an 80-character line.
		assertEquals(80, l_lines[2].length());
	}
}
