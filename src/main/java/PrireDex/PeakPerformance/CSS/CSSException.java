/*
 * A checked exception that carries an int error code and is built either around another exception
 * or from a message.
 */
package PrireDex.PeakPerformance.CSS;

public class CSSException extends java.lang.Exception {
    private static final long serialVersionUID = -5437204592109200298L;
    protected int errorCode = 0;
    private Exception ex = null;

    /**
     * Keeps the wrapped exception both as the cause and in ex; the message constructor leaves ex
     * null.
     */
    public CSSException(Exception e, int p_errorCode) {
        super(e);
        this.ex = e;
        this.errorCode = p_errorCode;
    }

    public CSSException(java.lang.String p_message, int p_errorCode) {
        super(p_message);
        this.errorCode = p_errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Exception getException() {
        return ex;
    }

}
