package PrireDex.PeakPerformance.CSS;

/**
 * Callback for incoming messages; each received CSSMessage is passed to onMessage.
 */
public interface ICSSEvent {
	/**
     * 
     * The onMessage method must be implemented.
     */
	void onMessage(CSSMessage p_message);
}
