/*
 * Builds identifier strings from the host IP address, the current time, a random number and a
 * rolling counter. One shared instance, created lazily under a lock, owns the random generator and
 * the counter, and getKey hex-encodes the parts, joins them and upper-cases the result.
 */
package PrireDex.PeakPerformance.CSS;

import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.net.InetAddress;
import java.util.Random;

/**
 * The UniqueKey class is used create a unique key value for identification. It
 * can be used to create unique key value of a socket connection.
 */

public class UniqueKey {
	private static UniqueKey uniqueKeyBuilder = null;
	private Random random = null;
	private long uniqueValue = 0;

	private UniqueKey() {
		if (random == null) {
			random = new Random(System.currentTimeMillis());
			random.nextLong();
		}
	}

	public static synchronized UniqueKey getInstance() {
		if (uniqueKeyBuilder == null) {
			uniqueKeyBuilder = new UniqueKey();
		}
		return uniqueKeyBuilder;
	}

	private synchronized String getIncreaseValue() {
		// Yields 1 to 99999, then restarts at 1; 99999 is 1869f in hex, so the five-character
		// padding always fits, and the lock keeps concurrent callers from getting the same value.
		if (uniqueValue >= 99999) {
			uniqueValue = 0;
		}

		uniqueValue += 1;

		return getStringLength(5, Long.toHexString(uniqueValue));
	}

	private String getIPAddress() {
		String IPAddress = null;

		try {
			IPAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			IPAddress = InetAddress.getLoopbackAddress().getHostAddress();
		}

		String[] data = IPAddress.split("[.]");
		String retVal = "";
		long hexVal = 0;

		for (int i = 0; i < data.length; i++) {
			retVal += getStringLength(3, data[i]);
		}
		try {
			hexVal = Long.parseLong(retVal);
		} catch (Exception e) {
			e.getMessage();
		}

		return Long.toHexString(hexVal);
	}

	private String getStringLength(int length, String val) {
		String data = val;

		if (val.length() > length) {
			data = data.substring(0, length);
		} else {
			for (int i = val.length(); i < length; i++) {
				data = "0" + data;
			}
		}
		return data;
	}

	public String getKey() {
		long dateHex = 0;
		String strDateHex = null;

		try {
			dateHex = Long.parseLong(DateHandler.getDateString("yyMMddHHmmssSSS"));

			strDateHex = Long.toHexString(dateHex);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		double randomVal = 0;

		try {
			randomVal = random.nextDouble() * 1000000000;
		} catch (Exception e) {
		}

		// Keeps the first ten characters of the decimal text and drops the point: 1234567.891
		// gives 123456789, hex 75bcd15, padded with one underscore to 8 characters.
		String keyval = getStringLength(10, Double.toString(randomVal));
		keyval = keyval.replaceAll("[.]", "");
		keyval = Long.toHexString(Long.parseLong(keyval));

		if (keyval.length() != 8) {
			if (keyval.length() > 8) {
				keyval = keyval.substring(0, 8);
			} else {
				int padCount = 8 - keyval.length();
				for (int i = 0; i < padCount; i++)
					keyval += "_";
			}
		}

		String formatValue[] = new String[4];
		formatValue[0] = getIPAddress();
		formatValue[1] = strDateHex;
		formatValue[2] = keyval;
		formatValue[3] = getIncreaseValue();

		keyval = StringHandler.format("{0}{1}{2}{3}", formatValue);

		return keyval.toUpperCase();
	}
}
