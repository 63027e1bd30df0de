/*
 * Formats the current time with a SimpleDateFormat pattern, or as date and time to the
 * millisecond.
 */
package PrireDex.PeakPerformance.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHandler {
	/**
	 * Now, in the given SimpleDateFormat pattern.
	 */
	public static String getDateString(String p_pattern) {
		return new SimpleDateFormat(p_pattern).format(new Date());
	}

	public static String getDateTimeString() {
		return getDateString("yyyy-MM-dd HH:mm:ss.SSS");
	}
}
