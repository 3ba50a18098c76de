package front;

import notebook.Copy;

import util.Is;

import xml.Note;
import xml.Notebook;

/** An HTTP service client class for basic access to notebooks.
 */

public class NotebookAgent {
	/** Retrieves the identity of a notebook, returning null on any exception*/
	public static Notebook getNotebook(String urlText, String id) {
		Notebook retrieved = null;
		try {
			retrieved = getNotebookWithExceptions(urlText, id);
		}
		catch (ServiceException e) {
			// ignore, just return null
		}
		return retrieved;
	}

	/** Retrieves the identity of a notebook, throwing an exception on any kind of error */
	public static Notebook getNotebookWithExceptions(String urlText, String id) throws ServiceException {

		if (Is.missing(urlText) || Is.missing(id)) {
			return null;
		}

		UriWrapper uw = new UriWrapper(id);
		Result r = Tools.call(urlText, uw.getUri(), "GET");
		
		if (!r.getType().isOk()) {
			throw new ServiceException(r.getMessage());
		}
		
		if (!(r.getContent() instanceof Notebook)) {
			throw new ServiceException(urlText + " returned a non-notebook for id " + id);
		}
		return (Notebook)r.getContent();
	}

	/** Retrieves the identity of a note, returning null on any exception*/

	public static Note getNote(String urlText, String notebookId, String noteId) {
		Note retrieved = null;
		try {
			retrieved = getNoteWithExceptions(urlText, notebookId, noteId);
		}
		catch (ServiceException e) {
			// ignore, just return null
		}
		return retrieved;
	}

	/** Retrieves the identity of a note, throwing an exception on any kind of error */
	public static Note getNoteWithExceptions(String urlText, String notebookId, String noteId) throws ServiceException {

		UriWrapper uw = new UriWrapper(notebookId, false, null, true, noteId);
		Result r = Tools.call(urlText, uw.getUri(), "GET");
		
		if (!r.getType().isOk()) {
			throw new ServiceException(r.getMessage());
		}
		
		if (!(r.getContent() instanceof Note)) {
			throw new ServiceException(urlText + " returned a non-note for notebook/" + notebookId + "/notes/" + noteId);
		}
		return (Note)r.getContent();

	}

	/** Propagates non-note changes to the other copies of the notebook, if this server holds the primary copy. */
	public static void propagate(notebook.Notebook nb, String method, Object content) throws ServiceException {
		if (Is.missing(nb) || Is.missing(method)) { 
			return;
		}
		
		if (!Params.getUrl().equals(nb.getUrl())) {
			return; // doesn't propagate
		}
		
		StringBuffer sbErrors = new StringBuffer();
		for (Copy c : nb.getCopies()) {
			if (!c.isPrimary()) {
				Result rPropagate = Tools.call(c.getUrl(), new UriWrapper(nb.getId(),true, c.getId()).getUri(), method, content);
				if (rPropagate.getType().isFailure()) {
					sbErrors.append(rPropagate.getMessage()).append("\n");
				}
			}
		}
		if (sbErrors.length() > 0) {
			throw new ServiceException(sbErrors.toString());
		}
	}
	
	/** Propagates note-level request changes to the other copies, if this server holds the primary copy.
	 */
	
	public static void propagateNote(notebook.Notebook nb, String noteId, String method) throws ServiceException {
		if (Is.missing(nb) || Is.missing(method) || Is.missing(noteId)) { 
			return;
		}
		
		if (!Params.getUrl().equals(nb.getUrl())) {
			return; // doesn't propagate
		}
		
		StringBuffer sbErrors = new StringBuffer();
		for (Copy c : nb.getCopies()) {
			if (!c.isPrimary()) {
				Result rPropagate = Tools.call(c.getUrl(), new UriWrapper(nb.getId(),true, c.getId(),true,noteId).getUri(), method);
				if (rPropagate.getType().isFailure()) {
					sbErrors.append(rPropagate.getMessage()).append("\n");
				}
			}
		}
		if (sbErrors.length() > 0) {
			throw new ServiceException(sbErrors.toString());
		}		
	}
}
