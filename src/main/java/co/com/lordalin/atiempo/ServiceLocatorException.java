package co.com.lordalin.atiempo;

/**
 * Exception for service locator issues.
 */
public class ServiceLocatorException extends ATiempoException {

	/**
	 * Constructor.
	 * 
	 * @param   message
	 * @param   cause
	 */
	public ServiceLocatorException(String message, Throwable cause) {
		// ServiceLocator throws this for any failed lookup, passing the original failure as cause.
		super(message, cause);
	}

}
