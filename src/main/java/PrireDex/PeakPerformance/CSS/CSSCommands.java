/*
 * Defines shared string constants: dollar-prefixed tokens for commands such as register, refresh
 * and synchronize, plus two lowercase role names. Each is a compile-time constant, so classes that
 * use it copy the value in when compiled.
 */
package PrireDex.PeakPerformance.CSS;

public class CSSCommands {
	public static final java.lang.String Advice = "$Advice";
	public static final java.lang.String Message = "$Message";
	public static final java.lang.String Register = "$Register";
	public static final java.lang.String Unregister = "$Unregister";
	public static final java.lang.String Refresh = "$Refresh";
	public static final java.lang.String Remove = "$Remove";
	public static final java.lang.String ServerInformation = "$ServerInformation";
	public static final java.lang.String Synchronize = "$Synchronize";
	public static final java.lang.String SetListenerPort = "$SetListenerPort";
	
	public static final java.lang.String IamHere = "$IamHere";
		
	/**
	 * The role names carry no dollar prefix, unlike the command tokens above.
	 */
	public static final java.lang.String Client = "client";
	public static final java.lang.String Server = "server";
}
