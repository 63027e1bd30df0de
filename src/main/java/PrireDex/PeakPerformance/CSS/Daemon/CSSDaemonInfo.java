/*
 * Immutable record of a daemon's key, host and port, with a socket address built once from the
 * host and port.
 */
package PrireDex.PeakPerformance.CSS.Daemon;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class CSSDaemonInfo {
	private final String address;
	private final int port;    
	private final String uniqueKey;  
	private final SocketAddress socketAddress;
     
     public CSSDaemonInfo(String p_uniqueKey, String p_address, int p_port){
    	 uniqueKey = p_uniqueKey;
         address = p_address;
         port = p_port;    
         // The InetSocketAddress constructor tries to resolve the host name right here, when the
         // object is built.
         socketAddress = new InetSocketAddress(address, port);
     }
     
    public String getAddress() {
		return address;
	}
 
	public SocketAddress getSocketAddress() {
		return socketAddress;
	}
 
	public int getPort() {
		return port;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}
     
 }
