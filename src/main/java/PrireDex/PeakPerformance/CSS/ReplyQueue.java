/*
 * Pairs replies with waiting requests by key name. A requester registers its WaitObject with
 * addRequestData and then blocks in checkReply; the reply path calls addReplyData with an object
 * carrying the same key, whose data becomes the waiter's return value and wakes it.
 */
package PrireDex.PeakPerformance.CSS;

import java.util.HashMap;

public class ReplyQueue {
	/**
	 * Maps key name to the waiting WaitObject; every access locks the map.
	 */
	HashMap waitObjectHash = new HashMap();

	private static String myClassName = "ReplyQueue";

	public String checkReply(WaitObject p_waitObject) throws CSSException {
		// Blocks outside the map lock so replies can still arrive; lockObject first checks for an
		// existing value, so a reply that came earlier returns at once. The entry is removed
		// afterwards, whether or not it timed out.
		p_waitObject.lockObject();

		synchronized (waitObjectHash) {
			try {
				waitObjectHash.remove(p_waitObject.getKeyName());
			} catch (Exception e) {
				CSSLog.writeToLog(myClassName, "checkReply", "ERROR", "Unknown Exception caused by \n\r", (short) 10);
			}
		}

		return p_waitObject.getRetVal();
	}

	public void addRequestData(WaitObject p_waitObject) throws CSSException {
		synchronized (waitObjectHash) {
			try {
				waitObjectHash.put(p_waitObject.getKeyName(), p_waitObject);
			} catch (Exception ex) {
				p_waitObject.setRetVal(ex.getMessage());
				p_waitObject.setError(true);
				p_waitObject.setErrorMessage(ex.getMessage());
			}
		}

		if (p_waitObject.getError() == true) {
			synchronized (waitObjectHash) {
				try {
					waitObjectHash.remove(p_waitObject.getKeyName());
				} catch (Exception e) {
					CSSLog.writeToLog(myClassName, "addRequestData", "ERROR",
							"Unknown Exception caused by \n\r", (short) 10);
				}
			}

			return;
		}
	}

	public void addReplyData(WaitObject p_waitObject) {
		WaitObject waitobj = null;

		synchronized (waitObjectHash) {
			try {
				waitobj = (WaitObject) waitObjectHash.get(p_waitObject.getKeyName());
			} catch (Exception e) {
				CSSLog.writeToLog(myClassName, "addReplyData", "ERROR", "Unknown Exception caused by \n\r", (short) 10);
			}
		}

		// A reply with no registered waiter, such as one arriving after checkReply removed a
		// timed-out entry, is dropped.
		if (waitobj != null) {
			synchronized (waitobj) {
				try {
					waitobj.setRetVal(p_waitObject.getData());
					waitobj.notifyAll();
				} catch (Exception ex) {
					waitobj.setRetVal(ex.getMessage());
					waitobj.setError(true);
					waitobj.setErrorMessage(ex.getMessage());
				}
			}
		}
	}
}
