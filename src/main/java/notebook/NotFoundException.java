package notebook;

/**
 * Thrown when a notebook, title or id that a request names is not known.
 */
public class NotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotFoundException(String message) {
		super(message);
	}
}
