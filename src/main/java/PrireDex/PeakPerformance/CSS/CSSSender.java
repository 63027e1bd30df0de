package PrireDex.PeakPerformance.CSS;

/**
 * The CSSSender class is socket object to send and receive messages.
 */

public class CSSSender {

	/**
	 * An unique key to identify itself. This unique key is used when server request a data to a sender.
	 */
	private String uniqueKey = null;
	private CSSClientProxy clientProxy = null;
	private int tid = 0;

	/**
	 * The public constructor.
	 */
	public CSSSender() {
		createUniqueKey();
	}

	/**
	 * Takes the shared client proxy and polls isConnected() until it is ready. Any exception
	 * inside, including the ones thrown here, is rewrapped by the outer catch.
	 */
	public void open() throws CSSException {
		try {
			if (clientProxy == null) {
				clientProxy = CSSClientProxy.getClientProxy();

				int l_retryCount = 0;
				while (true) {
					if (clientProxy.isConnected()) {
						clientProxy.addSender(this);
						return;
					}

					l_retryCount++;

					try {
						Thread.sleep(500);
					} catch (InterruptedException ie) {
						clientProxy = null;
						throw new CSSException(ie, 1);
					} catch (Exception e) {
						// ignore
					}

					// The check comes after the sleep, so a proxy that never connects fails after
					// four 500 ms sleeps, about 2 seconds.
					if (l_retryCount == 4) {
						// Cleared so a later open() takes the fresh-proxy branch instead of
						// failing with "Previous open was not closed".
						clientProxy = null;
						throw new CSSException("Connection is not made. Please, retry to open again later. ", 0);
					}
				}
			} else {
				throw new CSSException("Previous open was not closed", 0);
			}
		} catch (Exception ex) {
			throw new CSSException(ex, 0);
		}
	}

	public void init() {
	}

	/**
	 * The finally block clears clientProxy even when removeSender throws, so open() can always be
	 * called again afterwards.
	 */
	public void close() throws CSSException {
		try {
			if (clientProxy != null)
				clientProxy.removeSender(this);
		} catch (Exception ex) {
			throw new CSSException(ex, 0);
		} finally {
			clientProxy = null;
		}
	}

	/**
	 * Publish a message.
	 * 
	 * @param p_destName
	 * @param p_message
	 * @throws CSSException
	 */
	public void send(String p_destName, String p_message) throws CSSException {
		send(p_destName, p_message, "");
	}

	/**
	 * Publish a message.
	 * 
	 * @param p_destName
	 * @param p_message
	 * @throws CSSException
	 */
	public void send(String p_destName, String p_message, String p_replyName) throws CSSException {
		// Before open() or after close() the message is silently dropped and no exception is
		// raised.
		if (clientProxy == null)
			return;

		try {
			if (p_destName == null) {
				throw new CSSException("Subject must be entered", 0);
			}

			if (p_message == null) {
				throw new CSSException("No message", 0);
			}
			clientProxy.send(uniqueKey, increaseTID(), p_destName, p_message, p_replyName);
		} catch (Exception ex) {
			throw new CSSException(ex, 0);
		}
	}

	/**
	 * Publish a message.
	 * 
	 * @param p_destName
	 * @param p_message
	 * @throws CSSException
	 */
	public CSSMessage sendWait(String p_destName, String p_message) throws CSSException {
		// Default timeout is 1000 * 60 = 60000 ms, one minute.
		return sendWait(p_destName, p_message, 1000 * 60);
	}

	public CSSMessage sendWait(String p_destName, String p_message, int p_timeOut) throws CSSException {
		try {
			if (p_destName == null) {
				throw new CSSException("Subject must be entered", 0);
			}

			if (p_message == null) {
				throw new CSSException("No message", 0);
			}

			return clientProxy.sendWait(uniqueKey, increaseTID(), p_destName, p_message, p_timeOut);
		} catch (Exception ex) {
			throw new CSSException(ex, 0);
		}
	}

	/**
	 * Create An unique key to identify itself. Using UniqueKey object creates
	 * it.
	 * 
	 * @see UniqueKey
	 */
	private void createUniqueKey() {
		// The generated key has variable length, so it is cut or padded with "_" to exactly 35
		// characters, as getUniqueKey promises.
		uniqueKey = UniqueKey.getInstance().getKey();

		if (uniqueKey.length() != 35) {// truncate or pad the key to 35 characters
			if (uniqueKey.length() > 35) {
				uniqueKey = uniqueKey.substring(0, 35);
			} else {
				int l_padCount = 35 - uniqueKey.length();
				for (int i = 0; i < l_padCount; i++) {
					uniqueKey += "_";
				}
			}
		}
	}

	/**
	 * It can get unique key of this sender.
	 * 
	 * @return unique key that has length as 35 characters.
	 */
	public String getUniqueKey() {
		return this.uniqueKey;
	}

	/**
	 * 
	 * @return the next transaction id, wrapping around after 10000
	 */
	private int increaseTID() {
		int l_tid = 0;

		synchronized (this) {
			if (tid > 9999)
				tid = 0;

			tid++;
			l_tid = tid;
		}

		return l_tid;
	}
}
