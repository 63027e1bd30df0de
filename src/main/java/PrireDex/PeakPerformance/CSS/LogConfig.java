/*
 * Holds the settings for one named log and fills them from attributes of an XML node. parse reads
 * each attribute through XmlReader and hands the text to a matching trans method, which maps it to
 * a code or number and falls back to a default when the text is missing, unknown, out of range or
 * unparsable. The package-private setters apply similar limits to typed values, and the getters
 * expose the result. A separate key-value map holds free-form settings under its own lock.
 */
package PrireDex.PeakPerformance.CSS;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.File;
import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * The LogConfig class contains log configuration.
 */

class LogConfig {
	/**
	 * 10 MiB, that is 10485760 bytes; used whenever a file size is zero, unparsable or outside the
	 * accepted range.
	 */
	public static final long FILE_DEFAULT_SIZE = 1024 * 1024 * 10;
	public static final int MESSAGE_DEFAULT_SIZE = 1024;

	/**
	 * Start mode codes are 1 for NEW and 2 for APPEND; log mode codes are 10, 20, 30 and 40 for
	 * RUN, DEBUG, DEVELOP and TRACE, so the default 10 is RUN.
	 */
	public static final short STARTMODE_DEFAULT = 1;
	public static final short LOG_MODE_DEFAULT = 10;

	public static final short FILEMODE_DEFAULT = 2;
	/**
	 * -1 is both the default and the only non-positive day the int setter keeps.
	 */
	public static final int MAINTENANCE_DEFAULT = -1;

	// # public constants for fileMode
	private static final short HOURLY = 2;
	private static final short DAILY = 1;

	/**
	 * Read by getData and written by setData, which both lock this map; the other fields are not
	 * covered by that lock.
	 */
	private HashMap configHash = new HashMap();
	private final String name;

	protected String customConfig = "";

	/**
	 * Picks a Unix-style or Windows-style path from the file separator; transLogDir repeats the
	 * same expression as its fallback.
	 */
	protected String logDirectory = ((File.separator.equals("/")) ? "/LogDir" : "C:\\LogDir");
	// # log file mode, DAILY or HOURLY
	protected short fileMode = HOURLY;
	// # maximum log file size
	protected long fileSize = LogConfig.FILE_DEFAULT_SIZE;
	// # maximum message length
	protected int messageLength = MESSAGE_DEFAULT_SIZE;

	// # log mode
	protected short mode = LOG_MODE_DEFAULT;
	protected int maintenanceDay = MAINTENANCE_DEFAULT;

	// # start mode, new or append
	protected short startMode = STARTMODE_DEFAULT;// new
	/**
	 * Exclusive unless the configuration says NO.
	 */
	protected boolean isExeclusiveMode = true;

	private XmlReader xmlReader = new XmlReader();

	public LogConfig(String p_name) {
		this.name = p_name;
	}

	/**
	 * Converts a value with an optional "M" or "K" suffix to a plain number.
	 * 
	 * @param p_sourceData
	 * @return the converted value, "0" when empty or invalid
	 */
	private String splitData(String p_sourceData) {
		String l_data = "";
		long tmpLongData = 0;

		if ((p_sourceData != null) && (p_sourceData != "")) {
			// Only the last character is checked for a unit: "10M" gives 10 * 1024 * 1024 =
			// 10485760, "512k" gives 524288, and "abcM" fails to parse and gives "0". Text without
			// a suffix comes back unchanged, so callers still parse it themselves.
			String data = p_sourceData.substring((p_sourceData.length() - 1)).toUpperCase();

			if (data.equals("M")) {
				try {
					data = p_sourceData.substring(0, (p_sourceData.length() - 1));
					tmpLongData = (Long.parseLong(data) * 1024 * 1024);
					l_data = String.valueOf(tmpLongData);
				} catch (Exception e) {
					l_data = "0";
				}
			} else if (data.equals("K")) {
				try {
					data = p_sourceData.substring(0, (p_sourceData.length() - 1));
					tmpLongData = (Long.parseLong(data) * 1024);
					l_data = String.valueOf(tmpLongData);
				} catch (Exception e) {
					l_data = "0";
				}
			} else
				l_data = p_sourceData;
		} else
			l_data = "0";

		return l_data;
	}

	/**
	 * 
	 * @param p_tmpData
	 */
	private void transLogDir(String p_tmpData) {
		try {
			// Null keeps the current directory, while an empty string is stored as is, unlike
			// setLogDirectory.
			if (p_tmpData != null)
				logDirectory = p_tmpData;
		} catch (Exception e) {
			logDirectory = ((File.separator.equals("/")) ? "/LogDir" : "C:\\LogDir");
		}
	}

	/**
	 * 
	 * @param p_tmpData
	 */
	private void transFileMode(String p_tmpData) {
		try {
			// Null keeps the current mode; any text other than HOURLY or DAILY becomes HOURLY.
			if (p_tmpData != null) {
				if (p_tmpData.equalsIgnoreCase("HOURLY"))
					fileMode = HOURLY;
				else if (p_tmpData.equalsIgnoreCase("DAILY"))
					fileMode = DAILY;
				else
					fileMode = HOURLY;
			}
		} catch (Exception e) {
			fileMode = HOURLY;
		}
	}

	/**
	 * 
	 * @param p_tmpData
	 */
	private void transFileSize(String p_tmpData) {
		String l_data = "";
		try {
			if (p_tmpData != null) {
				l_data = splitData(p_tmpData);

				if (l_data.equals("0"))
					fileSize = FILE_DEFAULT_SIZE;
				else {
					long l_size = Long.parseLong(l_data);
					// Accepts 1 byte up to 512 MiB (536870912) and keeps -1 as its own value;
					// anything else, e.g. "600M" = 629145600, falls back to 10 MiB. Non-numeric
					// text makes parseLong throw, which the catch below turns into the default.
					if ((l_size > 0) && (l_size <= 512 * 1024 * 1024))
						fileSize = Long.parseLong(l_data);
					else if (l_size == -1)
						fileSize = -1;
					else
						fileSize = FILE_DEFAULT_SIZE;
				}
			} else
				fileSize = FILE_DEFAULT_SIZE;
		} catch (Exception e) {
			fileSize = FILE_DEFAULT_SIZE;
		}
	}

	/**
	 * 
	 * @param p_tmpData
	 */
	private void transMsgLength(String p_tmpData) {
		String l_data = "";
		try {
			if (p_tmpData != null) {
				l_data = splitData(p_tmpData);
				// -1 is kept; other values must lie in 1..102400, so "100K" is accepted while
				// "101K" (103424) reverts to 1024.
				if (l_data.equals("-1"))
					messageLength = -1;
				else if (l_data.equals("0"))
					messageLength = MESSAGE_DEFAULT_SIZE;
				else if ((Integer.parseInt(l_data) > 0) && (Integer.parseInt(l_data) <= (100 * 1024)))
					messageLength = Integer.parseInt(l_data);
				else
					messageLength = MESSAGE_DEFAULT_SIZE;

			} else
				messageLength = MESSAGE_DEFAULT_SIZE;
		} catch (Exception e) {
			messageLength = MESSAGE_DEFAULT_SIZE;
		}
	}

	/**
	 * 
	 * @param p_tmpData
	 */
	private void transMode(String p_tmpData) {
		try {
			// Null keeps the current mode; RUN, DEBUG, DEVELOP and TRACE map to 10, 20, 30 and 40,
			// and any other text to 10.
			if (p_tmpData != null) {
				if (p_tmpData.equalsIgnoreCase("RUN"))
					mode = 10;
				else if (p_tmpData.equalsIgnoreCase("DEBUG"))
					mode = 20;
				else if (p_tmpData.equalsIgnoreCase("DEVELOP"))
					mode = 30;
				else if (p_tmpData.equalsIgnoreCase("TRACE"))
					mode = 40;
				else
					mode = LOG_MODE_DEFAULT;
			}
		} catch (Exception e) {
			mode = LOG_MODE_DEFAULT;
		}
	}

	/**
	 * 
	 * @param p_tmpData
	 */
	private void transStartMode(String p_tmpData) {
		try {
			// Unlike transMode, null here resets to the default 1 (NEW).
			if (p_tmpData != null) {
				if (p_tmpData.equalsIgnoreCase("NEW"))
					startMode = 1;
				else if (p_tmpData.equalsIgnoreCase("APPEND"))
					startMode = 2;
				else
					startMode = STARTMODE_DEFAULT;
			} else
				startMode = STARTMODE_DEFAULT;
		} catch (Exception e) {
			startMode = STARTMODE_DEFAULT;
		}
	}

	/**
	 * 
	 * @param p_tmpData
	 */
	private void transExeclusiveMode(String p_tmpData) {
		try {
			if (p_tmpData != null) {
				// Only NO, in any case, turns exclusive mode off; null or any other text turns it
				// on.
				if (p_tmpData.equalsIgnoreCase("NO"))
					isExeclusiveMode = false;
				else
					isExeclusiveMode = true;
			} else
				isExeclusiveMode = true;
		} catch (Exception e) {
			isExeclusiveMode = true;
		}
	}

	/**
	 * 
	 * @param p_tmpData
	 */
	private void transMaintenanceDay(String p_tmpData) {
		String l_data = "";
		try {
			if (p_tmpData != null) {
				l_data = splitData(p_tmpData);
				// Zero, empty or null becomes -1; any other integer is stored as parsed, including
				// a suffixed one such as "2K" = 2048 or a negative.
				if (l_data.equals("0"))
					maintenanceDay = MAINTENANCE_DEFAULT;
				else
					maintenanceDay = Integer.parseInt(l_data);
			} else
				maintenanceDay = MAINTENANCE_DEFAULT;
		} catch (Exception e) {
			maintenanceDay = MAINTENANCE_DEFAULT;
		}
	}

	/**
	 * 
	 * @param p_xmlNode
	 */
	public void parse(Node p_xmlNode) {
		String l_tmpData = null;

		// A null node leaves every field at its current value.
		if (p_xmlNode != null) {
			// Each attribute has its own try block, so a failure on one still lets the rest be
			// applied; each block sets a different field, so their order does not change the
			// result.
			try {
				l_tmpData = xmlReader.getAttribute(p_xmlNode, "logDirectory");
				transLogDir(l_tmpData);
			} catch (Exception e) {
			}

			try {
				l_tmpData = xmlReader.getAttribute(p_xmlNode, "fileMode");
				transFileMode(l_tmpData);
			} catch (Exception e) {
			}

			try {
				l_tmpData = xmlReader.getAttribute(p_xmlNode, "fileSize");
				transFileSize(l_tmpData);
			} catch (Exception e) {
			}

			try {
				l_tmpData = xmlReader.getAttribute(p_xmlNode, "messageLength");
				transMsgLength(l_tmpData);
			} catch (Exception e) {
			}

			try {
				l_tmpData = xmlReader.getAttribute(p_xmlNode, "mode");
				transMode(l_tmpData);
			} catch (Exception e) {
			}

			try {
				l_tmpData = xmlReader.getAttribute(p_xmlNode, "maintenanceDay");
				transMaintenanceDay(l_tmpData);
			} catch (Exception e) {
			}

			try {
				l_tmpData = xmlReader.getAttribute(p_xmlNode, "execlusive");
				transExeclusiveMode(l_tmpData);
			} catch (Exception e) {
			}

			try {
				l_tmpData = xmlReader.getAttribute(p_xmlNode, "startMode");
				transStartMode(l_tmpData);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 
	 * @return String customConfig
	 */
	public String getCustomConfig() {
		return this.customConfig;
	}

	/**
	 * 
	 * @param p_key
	 * @return String retVal value from the HashMap configHash
	 */
	public String getData(String p_key) {
		String retVal = "";
		synchronized (this.configHash) {
			try {
				retVal = (String) this.configHash.get(p_key);

				// A missing key and a key stored with a null value both come back as an empty
				// string.
				if (retVal == null)
					retVal = "";
			} catch (Exception e) {
			}

		}
		return retVal;
	}

	/**
	 * 
	 * @param customConfig
	 */
	public void setCustomConfig(String customConfig) {
		this.customConfig = customConfig;
	}

	/**
	 * 
	 * @param p_key
	 * @param p_data
	 */
	public void setData(String p_key, String p_data) {
		synchronized (this.configHash) {
			try {
				this.configHash.put(p_key, p_data);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * If HOURLY returns 2, if DAILY returns 1
	 * 
	 * @return short fileMode
	 */
	public short getFileMode() {
		return this.fileMode;
	}

	/**
	 * 
	 * @return long fileSize
	 */
	public long getFileSize() {
		return this.fileSize;
	}

	/**
	 * 
	 * @return boolean depending if isExeclusiveMode is false or true
	 */
	public boolean getExeclusiveMode() {
		return this.isExeclusiveMode;
	}

	/**
	 * 
	 * @return String logDirectory
	 */
	public String getLogDirectory() {
		return this.logDirectory;
	}

	/**
	 * 
	 * @return int maintenanceDay
	 */
	public int getMaintenanceDay() {
		return this.maintenanceDay;
	}

	/**
	 * 
	 * @return int messageLength
	 */
	public int getMessageLength() {
		return this.messageLength;
	}

	/**
	 * 
	 * @return short mode
	 */
	public short getMode() {
		return this.mode;
	}

	/**
	 * 
	 * @return String name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * If NEW returns 1, APPEND returns 2
	 * 
	 * @return short startMode
	 */
	public short getStartMode() {
		return this.startMode;
	}

	/**
	 * 
	 * @param p_startMode
	 */
	void setStartMode(short p_startMode) {
		// Any value other than 2 becomes 1.
		if (p_startMode == 2)
			this.startMode = p_startMode;
		else
			this.startMode = 1;
	}

	/**
	 * 
	 * @param p_startMode
	 */
	void setStartMode(String p_startMode) {
		transStartMode(p_startMode);
	}

	/**
	 * 
	 * @param p_fileMode
	 */
	void setFileMode(short p_fileMode) {
		// Only 1 (DAILY) and 2 (HOURLY) are taken; other values leave the mode unchanged.
		if ((p_fileMode > 0) && (p_fileMode < 3))
			this.fileMode = p_fileMode;
	}

	/**
	 * 
	 * @param p_fileMode
	 */
	void setFileMode(String p_fileMode) {
		// p_fileMode must not be null; unlike transFileMode, unrecognised text here selects DAILY.
		if (p_fileMode.equalsIgnoreCase("HOURLY"))
			this.fileMode = HOURLY;
		else if (p_fileMode.equalsIgnoreCase("DAILY"))
			this.fileMode = DAILY;
		else
			this.fileMode = DAILY;
	}

	/**
	 * 
	 * @param p_fileSize
	 */
	void setFileSize(long p_fileSize) {
		// Same limits as transFileSize: -1 kept, 1 to 536870912 kept, everything else becomes
		// 10485760.
		if (p_fileSize == -1)
			this.fileSize = p_fileSize;
		else if ((p_fileSize <= 0) || (p_fileSize > 512 * 1024 * 1024))
			this.fileSize = FILE_DEFAULT_SIZE;
		else
			this.fileSize = p_fileSize;
	}

	/**
	 * 
	 * @param isExeclusiveMode
	 */
	void setExeclusiveMode(boolean isExeclusiveMode) {
		this.isExeclusiveMode = isExeclusiveMode;
	}

	/**
	 * 
	 * @param p_logDirectory
	 */
	void setLogDirectory(String p_logDirectory) {
		// Null or empty input is ignored, keeping the previous directory.
		if ((p_logDirectory != null) && (!p_logDirectory.equals("")))
			this.logDirectory = p_logDirectory;
	}

	/**
	 * 
	 * @param p_maintenanceDay
	 */
	void setMaintenanceDay(int p_maintenanceDay) {
		// Positive days are kept; zero and every negative end up as -1.
		if ((p_maintenanceDay > 0) || (p_maintenanceDay == -1))
			this.maintenanceDay = p_maintenanceDay;
		else
			maintenanceDay = MAINTENANCE_DEFAULT;
	}

	/**
	 * 
	 * @param p_maintenanceDay
	 */
	void setMaintenanceDay(String p_maintenanceDay) {
		transMaintenanceDay(p_maintenanceDay);
	}

	/**
	 * 
	 * @param p_messageLength
	 */
	void setMessageLength(int p_messageLength) {
		// -1 is kept, 1 to 102400 kept, everything else becomes 1024.
		if (p_messageLength == -1)
			messageLength = p_messageLength;
		else if ((p_messageLength <= 0) || (p_messageLength > (100 * 1024)))
			this.messageLength = MESSAGE_DEFAULT_SIZE;
		else
			this.messageLength = p_messageLength;
	}

	/**
	 * 
	 * @param p_messageLength
	 */
	void setMessageLength(String p_messageLength) {
		transMsgLength(p_messageLength);
	}

	/**
	 * 
	 * @param p_mode
	 */
	void setMode(short p_mode) {
		// Any value from 10 to 40 inclusive is stored, including ones between the named levels
		// such as 25; others become 10.
		if ((p_mode >= 10) && (p_mode <= 40))
			this.mode = p_mode;
		else
			mode = LOG_MODE_DEFAULT;
	}

	/**
	 * 
	 * @param p_mode
	 */
	void setMode(String p_mode) {
		transMode(p_mode);
	}

}
