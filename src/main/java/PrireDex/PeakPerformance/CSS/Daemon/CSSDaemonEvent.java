/*
 * Wraps one socket connection and relays framed messages between peer daemons and clients.
 * initialize starts a receive thread that runs CSSDaemonEventThread.TReceive. That loop reads a
 * one-byte target length and then the target string. Frames addressed to the daemon target carry a
 * two-byte length, a command byte and a type byte, and handle ping, subject registration and
 * daemon identification through EventPoolManager and CSSDaemon. Any other frame is forwarded to
 * the events registered for that subject. Writes are serialized on lockWrite. Any I/O failure in
 * reading or writing calls close, which removes the event from the pool and closes the streams and
 * the socket once.
 */
package PrireDex.PeakPerformance.CSS.Daemon;

import PrireDex.PeakPerformance.CSS.CSSConfiguration;
import PrireDex.PeakPerformance.CSS.CSSLog;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

public class CSSDaemonEvent {
	/**
	 * TReceive compares each frame's target with this string to tell daemon control frames from
	 * subject frames that it forwards.
	 */
	private static String daemonTarget = "\u007f\u007f\u007fCSS\u007f\u007f\u007f";
	private static byte[] pingRequestMessage = {0x09, 0x7f, 0x7f, 0x7f, 0x43, 0x53, 0x53, 0x7f, 0x7f, 0x7f, 0x00, 0x02, 0x0a, 0x51};
	private static byte[] pingReplyMessage = {0x09, 0x7f, 0x7f, 0x7f, 0x43, 0x53, 0x53, 0x7f, 0x7f, 0x7f, 0x00, 0x02, 0x0a, 0x52};
	private static String myClassName = "CSSDaemonEvent";

	/**
	 * Modulus of 2^30 ms used to fold currentTimeMillis into an int. Gaps are later taken with
	 * floorMod, so wrap-around still gives a small non-negative difference.
	 */
	private static final int DIVIDED_MODE_TIME = 1024 * 1024 * 1024;
	/**
	 * Time of the last successful write or fully processed received frame, in ms modulo
	 * DIVIDED_MODE_TIME.
	 */
	private int lastSentTime = 0;
	   
	private String uniqueKey;
	private final Socket socket;
	private InputStream streamReader;
	private OutputStream streamWriter;
	protected boolean isDaemonEvent;
	private CSSDaemon cssDaemon =null;
	private EventPoolManager eventManager = null;
	private Thread recvThread = null;

	/**
	 * Only the three instances below can exist because the constructor is private, so close and
	 * TReceive compare types with ==.
	 */
	public static class DaemonEventType {
		public static final int NOT_DEFINED_TYPE = 0;
		public static final int CSSDAEMON_TYPE = 1;
		public static final int CSSCLIENT_TYPE = 2;

		public static final DaemonEventType NOT_DEFINED = new DaemonEventType(NOT_DEFINED_TYPE);
		public static final DaemonEventType CSSDAEMON = new DaemonEventType(CSSDAEMON_TYPE);
		public static final DaemonEventType CSSCLIENT = new DaemonEventType(CSSCLIENT_TYPE);

		private static final String NOT_DEFINED_TYPE_STR = "NOT_DEFINED";
		private static final String CSSDAEMON_TYPE_STR = "CSSDAEMON";
		private static final String CSSCLIENT_TYPE_STR = "CSSCLIENT";

		private final int type;

		private DaemonEventType(int p_type) {
			type = p_type;
		}

		public int getType() {
			return type;
		}

		/**
		 * Any unknown value falls back to the NOT_DEFINED label.
		 */
		public String getTypeString() {
			switch (type) {
			case NOT_DEFINED_TYPE:
				return DaemonEventType.NOT_DEFINED_TYPE_STR;
			case CSSDAEMON_TYPE:
				return DaemonEventType.CSSDAEMON_TYPE_STR;
			case CSSCLIENT_TYPE:
				return DaemonEventType.CSSCLIENT_TYPE_STR;
			default:
				break;
			}
			return DaemonEventType.NOT_DEFINED_TYPE_STR;
		}
	}

	/**
	 * Set to CSSDAEMON on identify or confirm, or to CSSCLIENT on the first client subject
	 * registration. close removes the event from the daemon pool only when this is CSSDAEMON, and
	 * from the client pool otherwise.
	 */
	private DaemonEventType eventType = DaemonEventType.NOT_DEFINED;
    /**
     * Holds the buffer and offset stored by setSubjectTemporary; an offset of -1 means nothing is
     * stored.
     */
    private byte[] subjects = null;
    private int offset = -1;
	/**
	 * Subject strings, guarded by the instance monitor in addSubject and removeSubject but
	 * returned directly by getSubjectList.
	 */
	private ArrayList subjectList = new ArrayList();
	private Object lockWrite = new Object();
	/**
	 * Makes close return early on a second call, and stops the read loops in readData and
	 * TReceive.
	 */
	private boolean closed = false;

	/**
	 * The streams are buffered, so every write must flush. Receiving does not begin until
	 * initialize is called.
	 */
	public CSSDaemonEvent(CSSDaemon p_daemon,String p_key, Socket p_socket)
			throws IOException {
		socket = p_socket;
		streamReader = new BufferedInputStream(socket.getInputStream());
		streamWriter = new BufferedOutputStream(socket.getOutputStream());

		uniqueKey = p_key;
		eventManager = EventPoolManager.getInstance();
		cssDaemon = p_daemon;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public Socket getSocket() {
		return socket;
	}

	public DaemonEventType getEventType() {
		return eventType;
	}

	public void setEventType(DaemonEventType p_eventType) {
		eventType = p_eventType;
	}

	public ArrayList getSubjectList() {
		return subjectList;
	}

	/**
	 * Returns true only when the subject was not already listed; for example, adding "A" twice
	 * gives true and then false.
	 */
	public synchronized boolean addSubject(String p_subject) {
		boolean l_result = false;
		if (!subjectList.contains(p_subject)) {
			subjectList.add(p_subject);
			l_result = true;
		}
		return l_result;
	}

	public synchronized void removeSubject(String p_subject) {
		subjectList.remove(p_subject);
	}

	/**
	 * On IOException the connection is closed before the exception is rethrown, which lets the
	 * forwarding loops in TReceive collect the failed event. Other exceptions are only logged. A
	 * successful flush refreshes lastSentTime.
	 */
	public void write(byte[] p_byteBuffer,int p_length) throws IOException {
		synchronized (lockWrite) {
			try {
				streamWriter.write(p_byteBuffer, 0, p_length);
				streamWriter.flush();
				checkedAlive();
			} catch (IOException e) {
				CSSLog.writeToLog(myClassName, "Write", "["+ uniqueKey +"][IOException]", e);
				close();
				throw e;
			} catch (Exception e) {
				CSSLog.writeToLog(myClassName, "Write", "["+ uniqueKey +"][Exception]", e);
			} 
		}
	}

	/**
	 * Behaves like the length-limited overload but writes the whole array.
	 */
	public void write(byte[] p_byteBuffer) throws IOException{
		synchronized (lockWrite) {
			try {
				streamWriter.write(p_byteBuffer, 0, p_byteBuffer.length);
				streamWriter.flush();
				checkedAlive();
			} catch (IOException e) {
				CSSLog.writeToLog(myClassName, "Write", "["+ uniqueKey +"]",
						e);
				close();
				throw e;
			} catch (Exception e) {
				CSSLog.writeToLog(myClassName, "Write", "["+ uniqueKey +"]",
						e);
			}
		}
	}

	public void setSubjectTemporary(byte[]p_subjects,int p_offset)
	{
		subjects = p_subjects;
		offset = p_offset;
	}
	
	public void ClearSubjectTemporary()
	{
		subjects =null;
		offset = -1;
	}
	
	public byte[] getSubjects()
	{
		return subjects;
	}
	
	public int GetOffSet()
	{
		return offset;
	}
	
	/**
	 * Serializes readData calls so that two reads on this connection never interleave.
	 */
	private Object lockRead = new Object();
	/**
	 * Clears closed before starting the thread, because the receive loop exits as soon as closed
	 * is true.
	 */
	public void initialize() {
		closed = false;
		recvThread = new Thread(new ThreadStart(new CSSDaemonEventThread(this),"TReceive"));
        recvThread.setName("CSSDaemonEventThread.TReceive");
        recvThread.start();
	}

	private boolean isPingReplied = false;
	private Object lockPingReply = new Object();

	/**
	 * Sends a ping request, then waits in 500 ms slices until TReceive sets isPingReplied for a
	 * reply or p_timeOut ms have passed. With p_timeOut 2000 that is up to about five waits. A
	 * failed write is logged, and the method returns the current flag.
	 */
	public boolean checkAlive(long p_timeOut) {
		isPingReplied = false;
		synchronized (lockPingReply) {
			try {
				write(pingRequestMessage);
				
				long l_startTime = System.currentTimeMillis();
				try {
					do {
						if (isPingReplied) {
							break;
						}
						lockPingReply.wait(500);
					} while ((System.currentTimeMillis() - l_startTime) <= p_timeOut);
				} catch (InterruptedException ie) {
					//ignore interrupted exception.
				}
			}catch(IOException ioe){
				CSSLog.writeToLog(myClassName, "checkAlive", "["+ uniqueKey +"]", ioe);				
			}
		}
		// When the configuration's alive test mode is on, the result is forced to false whether or
		// not a reply arrived.
		if(CSSConfiguration.getInstance().isTestModeAlive()) return false;
		return isPingReplied;
	}

	/**
	 * For example, lastSentTime 1073741820 and a folded current time of 5 give floorMod(5 -
	 * 1073741820, 2^30) = 9, which is below 30, so the check passes across the wrap.
	 */
	public boolean validLastCheckedAlive() {
		int l_curTime = (int) (System.currentTimeMillis() % DIVIDED_MODE_TIME);
		//마지막 성공 기록이 30ms 이내이면 성공 한 것으로 한다. 
		return  Math.floorMod(l_curTime - lastSentTime, DIVIDED_MODE_TIME) < 30;
	}

	public void checkedAlive() {
		lastSentTime = (int) (System.currentTimeMillis() % DIVIDED_MODE_TIME);
	}
	
	/**
	 * Interrupts the receive thread, removes the event from its pool, then closes the writer, the
	 * reader and the socket. Each step swallows or logs its own failure so that the later steps
	 * still run.
	 */
	public void close() {
		if (closed) {
			return;
		}
		closed = true;		
		try {
			if(recvThread != null)
				recvThread.interrupt();
		} catch (Exception e) {
			CSSLog.writeToLog(myClassName, "close", "["+ uniqueKey +"]", e);
		} 
		try {
			if (eventType == DaemonEventType.CSSDAEMON) {
				eventManager.removeDaemonEvent(this);
				if(CSSLog.isTraceEnabled()) CSSLog.writeToLog(myClassName, "close", "TRACE", "["+ uniqueKey +"] Daemon Event Removed.", (short) 40);
			} else {
				eventManager.removeClientEvent(this);
				if(CSSLog.isTraceEnabled()) CSSLog.writeToLog(myClassName, "close", "TRACE", "["+ uniqueKey +"] Client Event Removed.", (short) 40);
			}
		} catch (Exception e) {
			CSSLog.writeToLog(myClassName, "close", "["+ uniqueKey +"]", e);
		} 
		try {
			if (streamWriter != null){
				streamWriter.close();
			}
		} catch (Exception e) {
		} 
		try {
			if (streamReader != null){
				streamReader.close();
			}
		} catch (Exception e) {
		} 
		try {
			if (socket != null){
				socket.close();
			}
		} catch (Exception e) {
		} 
		
		CSSLog.writeToLog(myClassName, "close", "INFORM", "["+ uniqueKey +"] closed", (short) 10);
	}

	/**
	 * Holds the receive loop and reads the outer event's fields (streamReader, closed, lockRead)
	 * directly.
	 */
	public class CSSDaemonEventThread {
		private final CSSDaemonEvent cssDaemonEvent;

		private CSSDaemonEventThread(CSSDaemonEvent p_daemonEvent) {
			cssDaemonEvent = p_daemonEvent;
		}

		/**
		 * Blocks until exactly p_length bytes have been placed at p_position, looping over partial
		 * reads; for example, a 43-byte read may arrive as 30 and then 13 bytes. End of stream
		 * raises SocketException, which ends TReceive. The loop also stops when the thread is
		 * interrupted or closed is set.
		 */
		private void readData(InputStream p_stream, byte[] p_buffer, int p_position,int p_length)
				throws SocketException, IOException {
			// The receive buffer holds 10299 bytes. A two-byte length of up to 65535 that would
			// run past it throws here, and TReceive then closes the connection.
			if (p_position < 0 || p_length < 0 || p_length > p_buffer.length - p_position) {
				throw new IOException("Invalid message length: position=" + p_position + ", length=" + p_length);
			}
			synchronized (lockRead) {
				int l_readSize = -1;
				int l_totalSize = 0;
				while (!Thread.currentThread().isInterrupted() && !closed) {
					if(CSSLog.isTraceEnabled()){
						StackTraceElement[] l_stackTrace = Thread.currentThread().getStackTrace();
						// Stack index 2 is the method that called readData.
						CSSLog.writeToLog(myClassName, "TReceive", "TRACE", "["+ cssDaemonEvent.uniqueKey +"] Read start. from " + l_stackTrace[2].getMethodName() + ":" + l_stackTrace[2].getLineNumber() + ", EventTraceID="+this.hashCode(),
								(short) 40);
					}
					// Asks only for the bytes still missing, and writes them at the advancing
					// position.
					l_readSize = p_stream.read(p_buffer, p_position,p_length - l_totalSize);
					if (l_readSize == -1) {
						throw new SocketException("Returned '-1'.");
					}
					l_totalSize += l_readSize;
					p_position += l_readSize;
					if (l_totalSize == p_length)
						break;
				}
			}
		}

		/**
		 * Handles one frame per iteration. The position restarts at 0, so the buffer holds exactly
		 * one whole frame, which the forwarding code then sends as buffer[0..position).
		 */
		public void TReceive() {
			int l_targetLength = -1;
			byte[] l_buffer = new byte[1 + 255 + 43 + 10000]; // the longest target and packet
			String l_target = null;
			int l_position = 0;
			while (!Thread.currentThread().isInterrupted()) {
				try {
					if (closed)
						break;
					l_position = 0;

					readData(streamReader, l_buffer, l_position, 1);
					l_position += 1;

					// Masking makes the byte unsigned; for example, 0xFF becomes 255 rather than
					// -1.
					l_targetLength = l_buffer[0] & 0xff;
					if (l_targetLength == -1) {
						continue;
					}
					readData(streamReader, l_buffer, l_position, l_targetLength);
					// Decodes the target with the platform default charset.
					l_target = new String(l_buffer, l_position, l_targetLength);
					l_position += l_targetLength;

					if (closed){
						continue;
					}
					
					if(CSSLog.isTraceEnabled()) CSSLog.writeToLog(myClassName, "TReceive", "TRACE", "["+ cssDaemonEvent.uniqueKey +"] Target="+ l_target + ", EventTraceID="+this.hashCode(), (short) 40);
					//If the message is sent for daemon.
					if (daemonTarget.equals(l_target)) {
						readData(streamReader,l_buffer, l_position, 2);

						// Big-endian two-byte body length; for example, bytes 0x00 0x02 give 2.
						int l_length = ((l_buffer[l_position] << 8) & 0xFF00);
						l_length += (l_buffer[l_position + 1] & 0x00FF);
						l_position += 2;
						
						readData(streamReader, l_buffer, l_position, l_length);

						// The body begins with a command byte and then a type byte; the remaining
						// l_length - 2 bytes are the payload.
						byte l_isDaemon = l_buffer[l_position + 1];
						byte l_command = l_buffer[l_position];

						if(CSSLog.isTraceEnabled()) CSSLog.writeToLog(myClassName, "TReceive", "TRACE", "["+ cssDaemonEvent.uniqueKey +"] Command="+ 
																						   this.getCommandString(l_command) + ", Type="+
																						   this.getTypeString(l_isDaemon) + ", EventTraceID="+this.hashCode(), (short) 40);
						switch (l_command) {
						case 10: // PING
							// A type of 81 is answered with a reply. Any other type counts as a
							// reply and wakes the thread waiting in checkAlive.
							if(l_isDaemon == 81) // REQUEST
							{
								write(pingReplyMessage);
							}else
							{
								synchronized (lockPingReply) {
									isPingReplied = true;
									lockPingReply.notify();
								}							
							}
							break;
						case 20: // SUBJECT_IN
							if (l_isDaemon == 1) {
								// the first token is the daemon key, the rest are its subjects
								CSSDaemonEvent l_event = null;
								// Subjects are attached to the daemon event registered under that
								// key, not to this connection. An unknown key is ignored and empty
								// tokens are skipped.
								String l_tempSubject = new String(l_buffer, l_position + 2, l_length - 2);
								String[] l_subjects = l_tempSubject.split("\u007f");
								String l_key = l_subjects[0];
								l_event = eventManager.getDaemonEvent(l_key);
								if (l_event != null) {
									for (int i = 1; i < l_subjects.length; i++) {
										if (l_subjects[i] != null&& !l_subjects[i].equals("")) {
											l_event.addSubject(l_subjects[i]);
											eventManager.addSubjectEvent(l_subjects[i], l_event);
										}
									}
								}
							}else{
								 
								InetSocketAddress l_socketAddress = (InetSocketAddress) socket
										.getRemoteSocketAddress();
								// A client is keyed by its remote host:port. The first
								// registration marks this connection CSSCLIENT and adds it to the
								// client pool.
								String l_key = l_socketAddress.getAddress().getHostAddress() + ":" + l_socketAddress.getPort() ;
								if(!eventManager.hasClientEvent(l_key)){
									setEventType(DaemonEventType.CSSCLIENT);
									eventManager.addClientEvent(cssDaemonEvent);
								}

								String l_tempSubject = new String(l_buffer, l_position + 2,l_length - 2);
								String[] l_subjects = l_tempSubject.split("\u007f");
								StringBuffer l_changedSubject = new StringBuffer();
								l_changedSubject.append("\u007f");
								for (int i = 0; i < l_subjects.length; i++) {
									if (l_subjects[i] != null&& !l_subjects[i].equals("")) {
										addSubject(l_subjects[i]);
										eventManager.addSubjectEvent(l_subjects[i], cssDaemonEvent);
										
										if(!cssDaemon.hasInterestedSubject(l_subjects[i])){
											if(cssDaemon.addInterestedSubject(l_subjects[i])){
												l_changedSubject.append(l_subjects[i]).append("\u007f");
											}
										}
									}
								}
								if(l_changedSubject.length()>1){
									cssDaemon.sendSubjectList(l_changedSubject.toString());//new subject added send other cssDaemos
								}
							}
							
							break;
						case 50: // IDENTIFY_DAEMON
							if (l_isDaemon == 1) {
								// The payload key replaces this event's uniqueKey. If that key is
								// already registered, the tie-break compares the local daemon key
								// with the peer key. When the local key sorts first, this
								// connection replaces the old one and the old socket is closed;
								// otherwise this connection's socket is closed.
								String l_key = new String(l_buffer, l_position + 2, l_length - 2);
								if(!uniqueKey.equals(l_key)){
									uniqueKey = l_key;
								}
								//that daemon request is comming more twice.
								if (eventManager.hasDaemonEvent(l_key)) {
									if (cssDaemon.getUniqueKey().compareTo(l_key) < 0) {
										CSSDaemonEvent l_event = eventManager.getDaemonEvent(l_key);
										eventType = DaemonEventType.CSSDAEMON;
										eventManager.replaceDaemonEvent(cssDaemonEvent);
										l_event.getSocket().close();
										cssDaemon.sendConfirmReply(cssDaemonEvent);
										cssDaemon.sendAllSubjectList(cssDaemonEvent);
									}else{
										CSSLog.writeToLog("CSSDaemonEventThread","replaceDaemonEvent", "INFORM", "[" + getUniqueKey()+ "] Current Daemon Event is invalid."+" EventTraceID="+this.hashCode(),
												(short) 20);
										socket.close();
									}
								} else {
									// First identification from this peer: register it, then send
									// the confirmation and the full subject list.
									eventType = DaemonEventType.CSSDAEMON;
									eventManager.addDaemonEvent(cssDaemonEvent);
									cssDaemon.sendConfirmReply(cssDaemonEvent);
									cssDaemon.sendAllSubjectList(cssDaemonEvent);
								}
							}
							break;								
						case 60: // CONFIRM_IDENTIFY_DAEMON

							if (l_isDaemon == 1) {
								// Uses the same tie-break as identify but sends no confirmation,
								// and it leaves uniqueKey unchanged.
								String l_key = new String(l_buffer, l_position + 2, l_length - 2);
								cssDaemonEvent.setEventType(DaemonEventType.CSSDAEMON);								
								if (eventManager.hasDaemonEvent(l_key)) {
									if (cssDaemon.getUniqueKey().compareTo(l_key) < 0) {
										eventManager.replaceDaemonEvent(cssDaemonEvent);
										cssDaemon.sendAllSubjectList(cssDaemonEvent);
									}else{
										socket.close();
									}
								} else {
									eventType = DaemonEventType.CSSDAEMON;
									eventManager.addDaemonEvent(cssDaemonEvent);
									cssDaemon.sendAllSubjectList(cssDaemonEvent);
								}
							}
							break;
						default:
							break;
						}
					} else {
						// Reads a 43-byte header after the target and skips its first 41 bytes;
						// the last two bytes give the big-endian payload length.
						readData(streamReader, l_buffer, l_position, 43);
						l_position += 41;
						int l_length = ((l_buffer[l_position++] << 8) & 0xFF00);
						l_length += (l_buffer[l_position++] & 0x00FF);

						readData(streamReader, l_buffer, l_position, l_length);
						// The position now marks the end of the frame, so write relays the target,
						// header and payload unchanged.
						l_position += l_length;
						ArrayList l_list = eventManager.getSubjectEvent(l_target);
						ArrayList l_errorList = new ArrayList();
						if (l_list != null) {
							if(CSSLog.isTraceEnabled()) CSSLog.writeToLog(myClassName, "TReceive", "TRACE", 
									"["+ cssDaemonEvent.uniqueKey +"] Type="+ 
									getEventType().getTypeString() + ", EventTraceID="+this.hashCode(),(short) 40);
							
							CSSDaemonEvent l_event = null;
							// A frame from a daemon goes only to client connections. A frame from
							// a client goes to every daemon event and to other events whose key
							// differs from this one's.
							if (getEventType() == DaemonEventType.CSSDAEMON) {
								for (int i = 0; i < l_list.size(); i++) {
									try{
										l_event = (CSSDaemonEvent) l_list.get(i);
										if (l_event.getEventType() == DaemonEventType.CSSCLIENT) {
											l_event.write(l_buffer, l_position);
										}
									}catch(IOException ioe){
										// Failed targets are removed after the loop, so the list
										// being walked is not changed mid-iteration. write has
										// already closed them, and close returns early on repeat.
										l_errorList.add(l_event);										
									}
								}
								if (l_errorList.size() > 0) {
									for (int i = 0; i < l_errorList.size(); i++) {
										l_event = (CSSDaemonEvent) l_errorList.get(i);
										eventManager.removeClientEvent(l_event);
										l_event.close();
									}
								}
							} else {
								for (int i = 0; i < l_list.size(); i++) {
									try{
										l_event = (CSSDaemonEvent) l_list.get(i);
										if (l_event.getEventType() == DaemonEventType.CSSDAEMON || !l_event.getUniqueKey().equals(uniqueKey))
										{
											l_event.write(l_buffer, l_position);
										}
									}catch(IOException ioe){
										l_errorList.add(l_event);										
									}
									
								}
								if (l_errorList.size() > 0) {
									for (int i = 0; i < l_errorList.size(); i++) {
										l_event = (CSSDaemonEvent) l_errorList.get(i);
										eventManager.removeClientEvent(l_event);
										// The failing event is removed from both pools because it
										// may be either a daemon or a client.
										eventManager.removeDaemonEvent(l_event);
										l_event.close();
									}
								}
							}
						}
					}
					// A fully handled frame counts as activity for validLastCheckedAlive.
					checkedAlive();
				} catch (java.net.SocketException se) {
					CSSLog.writeToLog(myClassName, "TReceive", "["+ cssDaemonEvent.uniqueKey +"][SocketException] Communication is not good status. EventTraceID="+this.hashCode(), se);				
					close();
					break;
				} catch(IOException ioe){
					CSSLog.writeToLog(myClassName, "TReceive", "["+ cssDaemonEvent.uniqueKey +"][IOException] Communication is not good status. EventTraceID="+this.hashCode(), ioe);				
					close();
					break;
				} catch (Exception e) {
					CSSLog.writeToLog(myClassName, "TReceive", "["+ cssDaemonEvent.uniqueKey +"] EventTraceID="+this.hashCode(), e);				
				}
			}
			// Reached after a break or an interrupt. close returns early if it has already run.
			close();
		}
		
		/**
		 * Used only to label commands in trace logs.
		 */
		public String getCommandString(int command)
		{
			switch(command)
			{
				case 10:
					return "PING:"+command;
				case 20:
					return "RESIGTER:"+command;
				case 30:
					return "UNRESIGTER:"+command;
				case 40:
					return "CHECK_SUBJECT:"+command;
				case 50:
					return "IDENTIFY_DAEMON:"+command;
				case 60:
					return "CONFIRM_IDENTIFY_DAEMON:"+command;
				default:
					return "UNKNOWN:"+command;				
			}
		}
		
		/**
		 * Used only to label the type byte in trace logs.
		 */
		public String getTypeString(int type)
		{
			switch(type)
			{
				case 0:
					return "CLIENT:"+type;
				case 1:
					return "DAEMON:"+type;
				case 81:
					return "REQUEST:"+type;
				case 82:
					return "REPLY:"+type;
				default:
					return "UNKNOWN:"+type;
			}
		}
		
	}
}
