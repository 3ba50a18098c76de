package front;

/**
 * Thrown when a call from this service to another service (a directory or a notebook server)
 * fails.
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
	public ServiceException(Throwable cause) {
		super(cause);
	}
}
