/*
 * Four int codes naming message kinds: command, reply, event and publish.
 */
package PrireDex.PeakPerformance.CSS;

public interface CSSMessageType
{
	public static final int Command  = 0;
	public static final int Reply    = 1;
	public static final int Event    = 2;
	public static final int Publish  = 3;
}
