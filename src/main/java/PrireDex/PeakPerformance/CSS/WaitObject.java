package PrireDex.PeakPerformance.CSS;

import PrireDex.PeakPerformance.Utility.StringHandler;

/**
 * Holds one pending request. retVal stays "#?#" until a reply is set or the wait ends.
 */
public class WaitObject {
	private String keyName = "";
	private String data = null;
	private int timeout = 0;
	private String retVal = "#?#";
	private String defaultValue = "Timeout";
	private boolean isError = false;
	private String errorMessage = "";

	public WaitObject(String p_KeyName, String p_tid, String p_data, int p_timeout) {
		// The key joins the name and the transaction id with "_".
		this.keyName = StringHandler.format("{0}_{1}", p_KeyName, p_tid);
		this.data = p_data;
		this.timeout = p_timeout;
	}

	public WaitObject(String p_KeyName, String p_tid, String p_data, int p_timeout, String p_defaultValue) {
		this.keyName = StringHandler.format("{0}_{1}", p_KeyName, p_tid);
		this.data = p_data;
		this.timeout = p_timeout;
		this.defaultValue = p_defaultValue;
	}

	public boolean getError() {
		return this.isError;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setError(boolean p_error) {
		this.isError = p_error;
	}

	public void setErrorMessage(String p_errorMessage) {
		this.errorMessage = p_errorMessage;
	}

	public String getKeyName() {
		return this.keyName;
	}

	public String getData() {
		return this.data;
	}

	public int getTimeout() {
		return this.timeout;
	}

	public String getRetVal() {
		return this.retVal;
	}

	/**
	 * Wakes a thread blocked in lockObject().
	 */
	public void setRetVal(String p_value) {
		synchronized (this) {
			this.retVal = p_value;
			this.notifyAll();
		}
	}

	/**
	 * Checks before waiting so a reply already set is not missed. It waits once for up to timeout
	 * ms; a timeout of 0 waits with no limit. If no reply came, defaultValue ("Timeout" unless
	 * given) is returned. An interruption marks the object as errored, and the thread keeps its
	 * interrupt status.
	 */
	public void lockObject() {
		synchronized (this) {
			try {
				if (this.retVal.equals("#?#")) {
					wait(this.timeout);

					if (this.retVal.equals("#?#"))
						this.retVal = this.defaultValue;
				}
			} catch (Exception e) {
				Thread.currentThread().interrupt();
				if (this.retVal.equals("#?#"))
					this.retVal = this.defaultValue;
				this.isError = true;
				this.errorMessage = e.getMessage();
			}
		}
	}

}
