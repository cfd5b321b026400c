package co.com.lordalin.atiempo;

/**
 * Exception for DAO service issues.
 */
public class DAOServiceException extends ATiempoException {

	/**
	 * Constructor.
	 * 
	 * @param   message
	 * @param   cause
	 */
    public DAOServiceException(String message, Throwable cause) {
        // Message and cause go to ATiempoException unchanged.
        super(message, cause);
    }

}
