package co.com.lordalin.atiempo;

/**
 * Exception for text issues.
 */
public class TextException extends ATiempoException {

	/**
	 * Constructor.
	 * 
	 * @param   message
	 * @param   cause
	 */
	public TextException(String message, Throwable cause) {
		// Message and cause are handed to ATiempoException as given.
		super(message, cause);
	}

}
