package co.com.lordalin.atiempo;

/**
 * Exception for XML issues.
 */
public class XMLException extends ATiempoException {

	/**
	 * Constructor.
	 * 
	 * @param   message
	 * @param   cause
	 */
    public XMLException(String message, Throwable cause) {
        // XMLUtilities throws this for any mapping or marshalling failure, passing the original
        // exception as cause.
        super(message, cause);
    }

}
