package notebook;

import util.Is;

/** 
 * A Notebook that is not attached to a NotebookManager, so no ids are
 * generated for its secondary copies.
 */
public class UnmanagedNotebook extends Notebook {
	
	/**
	 * This uses a placeholder title and URL. No manager is ever set, so secondaries get no ids.
	 */
	public UnmanagedNotebook() {
		super("FAKE TITLE", "http://fake.url:0000/artificial");
	}
	
	public UnmanagedNotebook(String title, String url, String id) {
		super(title, url);
		try {
			// A missing id leaves the primary without one.
			if (!Is.missing(id)) this.setId(id);
		} catch (InvalidChangeException e) {
			// a new notebook has no secondary copies, so the id cannot clash
		}
	}
}
