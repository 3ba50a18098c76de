/*
 * Checked exception thrown when a change to a notebook's copy ids or URLs would clash with another
 * copy or gets a null argument.
 */
package notebook;

public class InvalidChangeException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidChangeException() { }
	public InvalidChangeException(String message) {
		super(message);
	}
	public InvalidChangeException(Throwable cause) {
		super(cause);
	}
	public InvalidChangeException(String message, Throwable cause) {
		super(message, cause);
	}
}
