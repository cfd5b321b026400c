package co.com.lordalin.atiempo;

/**
 * Base exception for ATiempo issues.
 */
public class ATiempoException extends Exception {

	/**
	 * Constructor.
	 * 
	 * @param   message
	 * @param   cause
	 */
	public ATiempoException(String message, Throwable cause) {
		// Keeps the cause so callers can reach the underlying error through getCause.
		super(message, cause);
	}

}
