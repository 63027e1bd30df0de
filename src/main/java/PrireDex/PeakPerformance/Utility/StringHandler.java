/*
 * Static string helpers: a throwable's stack trace as text, MessageFormat substitution, and
 * DecimalFormat number padding.
 */
package PrireDex.PeakPerformance.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.MessageFormat;

public class StringHandler {
	public static String getStackTrace(Throwable p_ex) {
		StringWriter l_writer = new StringWriter();
		p_ex.printStackTrace(new PrintWriter(l_writer));
		return l_writer.toString();
	}

	/**
	 * Puts the arguments in place of {0}, {1}...
	 */
	public static String format(String p_pattern, String... p_args) {
		// The cast hands the strings over as MessageFormat's argument array rather than as one
		// single argument.
		return MessageFormat.format(p_pattern, (Object[]) p_args);
	}

	/**
	 * Zero-pads the number to the pattern, e.g. 7 with "00000" gives "00007".
	 */
	public static String getNumberAsFormat(long p_number, String p_pattern) {
		return new DecimalFormat(p_pattern).format(p_number);
	}

	public static String getNumberAsFormat(String p_number, String p_pattern) {
		// Spaces are trimmed before parsing, so " 42 " with "00000" gives "00042"; text that is
		// not a whole number throws NumberFormatException.
		return getNumberAsFormat(Long.parseLong(p_number.trim()), p_pattern);
	}
}
