/*
 * Serves a notebook directory over HTTP: GET returns the identity list of all notebooks or one
 * notebook by id, POST creates a notebook or assigns ids to its secondary copies, and DELETE
 * removes a notebook or one secondary copy. A URI that parses with the directory token acts on
 * DirectoryAgent's list of peer directories instead. A URI that parses only with the confirm token
 * marks a confirming request; it skips the outgoing DirectoryAgent notification, and for
 * secondaries it keeps the ids supplied in the body. Every handler reads and changes the one
 * NotebookManager built in init, and converts XML through a NotebookMapper created per request.
 */
package front;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import mapper.NotebookMapper;

import notebook.AlreadyExistsException;
import notebook.Copy;
import notebook.InvalidChangeException;
import notebook.Notebook;
import notebook.NotebookManager;

import util.Is;

public class DirectoryServlet extends HttpServlet implements Servlet {
	/**
	 * The only notebook store the handlers use; assigned in init, which the servlet container runs
	 * before any request.
	 */
	private NotebookManager allNotebooks;

	private static final long serialVersionUID = 1L;

	@Override
	protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Checked first because a directory-token URI addresses the peer directory list rather
		// than a notebook, and no further parsing applies.
		UriWrapper uw = Tools.parseUri(request, UriWrapper.directoryToken);

		if (Is.present(uw)) { // erase all known directories
			DirectoryAgent.removeAllDirectories();
			log("removing all directories");
			return;
		}

		boolean confirming = false;
		// The plain notebook URI is tried first; only if that fails is the confirm-token form
		// tried, and success there sets confirming.
		uw = Tools.parseUri(request);
		if (Is.missing(uw)) {
			uw = Tools.parseUri(request, UriWrapper.confirmToken);
			if (!Is.present(uw)) {
				Tools.respondToBadRequest(response, "cannot parse URI");
				return;
			}
			confirming = true;
		}

		if (Is.missing(uw.getNotebookId())) {
			Tools.respondToBadRequest(response, "notebookId is required in a DELETE operation");
			return;
		}

		if (uw.isNotes()) {
			Tools.respondToBadRequest(response, "The directory knows nothing about notes");
			return;
		}

		if (!Is.missing(uw.getSectionName())) {
			Tools.respondToBadRequest(response, "The directory knows nothing about sections");
			return;
		}

		// Lookup is by id but removal below is by title, so this lookup both finds the title and
		// turns an unknown id into a 404.
		Notebook nb = allNotebooks.getById(uw.getNotebookId());
		if (Is.missing(nb)) {
			Tools.respondToNotFound(response, "Notebook with id=" + uw.getNotebookId() + " not found");
			return;
		}
		
		if (!uw.isSecondary()) {
			try {
				// Notification comes before removal, so if notifying throws, the notebook stays in
				// place and the exception becomes the response.
				if (!confirming) {
					DirectoryAgent.deleteNotebookNotification(nb.getId());
				}
				allNotebooks.remove(nb.getTitle());
			}
			catch (Exception e) {
				Tools.respondToException(response, e);
			}
			return;
		}
		
		// remove secondary copy
		
		if (Is.missing(uw.getSecondaryId())) {
			Tools.respondToBadRequest(response, "Deleting a secondary copy requires a secondaryId");
			return;
		}
		
		// The copy is found by its secondary id, but removeSecondary below takes its URL.
		Copy c = nb.getCopyById(uw.getSecondaryId());
		if (Is.missing(c)) {
			Tools.respondToNotFound(response, "Secondary copy with id=" + uw.getSecondaryId()
				+ " in notebook " + nb.getId() + " not found");
			return;
		}
			
		try {
			if (!confirming) {
				// As with whole notebooks, a confirming request skips the notification, and a
				// failed notification leaves the copy in place.
				DirectoryAgent.deleteSecondaryNotification(nb.getId(), uw.getSecondaryId());
			}
			nb.removeSecondary(c.getUrl());
			Tools.responseFromString(response, null);
		}
		catch (Exception e) {
			Tools.respondToException(response, e);
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		UriWrapper uw = Tools.parseUri(request, UriWrapper.directoryToken); 
		if (Is.present(uw)) { // add a directory given in the request body
			// The whole request body is taken as one directory address.
			String dir = Tools.stringFromRequest(request);
			DirectoryAgent.addDirectory(dir);
			log("adding directory " + dir);
			return;
		}
		
		boolean confirming = false;
		uw = Tools.parseUri(request);
		if (Is.missing(uw)) {
			uw = Tools.parseUri(request, UriWrapper.confirmToken);
			if (!Is.present(uw)) {
				Tools.respondToBadRequest(response, "cannot parse URI");
				return;
			}
			confirming = true;
		}
		
		NotebookMapper map = new NotebookMapper();
		
		if (uw.isNotes()) {
			Tools.respondToBadRequest(response, "The directory knows nothing about notes");
			return;
		}
		
		if (!Is.missing(uw.getSectionName())) {
			Tools.respondToBadRequest(response, "The directory knows nothing about sections");
			return;
		}
		
// Create a secondary copy request
		
		if (uw.isSecondary()) {
			// Assigning means the server creates the ids, so a URI that already names a secondary
			// id is rejected.
			if (!Is.missing(uw.getSecondaryId())) {
				Tools.respondToBadRequest(response, "Secondary id is not allowed when assigning a secondary id");
				return;
			}
			if (Is.missing(uw.getNotebookId())) {
				Tools.respondToBadRequest(response, "Notebook id is required to assign a secondary id");
				return;
			}
			
			Notebook nb = allNotebooks.getById(uw.getNotebookId());
			if (Is.missing(nb)) {
				Tools.respondToNotFound(response, "Notebook with id=" + uw.getNotebookId() + " not found");
				return;					
			}
			
			Object o = Tools.contentFromRequest(request);
			if (o == null || !(o instanceof xml.Notebook)) {
				Tools.respondToBadRequest(response, "cannot parse incoming content");
				return;
			}
			
			xml.Notebook xmlNb = (xml.Notebook)o;
			// The body's notebook is mapped first only to get its title and copies; its identity
			// must then match the notebook named in the URI.
			Notebook incomingNb = map.consumePrimaryCopy(xmlNb);
	
			if (Is.missing(incomingNb.getTitle())) {
				Tools.respondToBadRequest(response, "Notebook title is required when creating a secondary copy");
				return;
			}
			
			Notebook existingNb = allNotebooks.getByTitle(incomingNb.getTitle());
			if (Is.missing(existingNb)) {
				Tools.respondToNotFound(response, "Notebook with title=" + incomingNb.getTitle() + " not found");
				return;					
			}
						
			// For example, if the URI names N1, titled A, but the body's title B belongs to N2,
			// the request gets 409 Conflict.
			if (!nb.equals(existingNb)) {
				Tools.respondToConflict(response, "Notebook " + nb.getId() + " is titled " + nb.getTitle() + " but notebook titled " +
					existingNb.getTitle() + " has id " + existingNb.getId());
				return;	
			}

			try {
				// Fills incomingNb with the secondary copies listed in the XML; a copy the mapper
				// rejects or finds already present makes the whole request a conflict.
				map.consumeSecondaryCopies(xmlNb, incomingNb);
			} catch (InvalidChangeException e) {
				Tools.respondToConflict(response, e.getMessage());
				return;
			} catch (AlreadyExistsException e) {
				Tools.respondToConflict(response, e.getMessage());
				return;
			}
						
			int successCount = 0;
			int errorCount = 0;
			String errorMessage = "";
			// Copies without a URL are skipped. When confirming, only copies that carry an id are
			// added, and their given id is kept. When assigning, only copies without an id are
			// added, and the id that addSecondary produces is read back.
			for (Copy c : incomingNb.getCopies()) {
				if (Is.missing(c.getUrl())) {
					continue; // ignore, can't add
				}
				if (!c.isPrimary()) {
					if (confirming) {
						if (Is.missing(c.getId())) {
							continue; // ignore, no id
						}						
						try {
							nb.addSecondary(c.getUrl(), false);
							nb.setSecondaryIdByUrl(c.getId(), c.getUrl());
							successCount++;
						} catch (Exception e) {
							errorCount++;
							// Messages accumulate numbered, e.g. "1: problem with secondary id s7:
							// ...  2: ...", so every failing copy is reported in one conflict.
							errorMessage += errorCount + ": problem with secondary id " + c.getId() + ": " + e.getMessage() + "  ";
						}
					} else { // assigning, a secondary shouldn't have an id yet
						if (Is.present(c.getId())) {
							continue;
						}
						// Set only once addSecondary has succeeded, so the rollback below removes
						// a copy only if this request added it, such as when the notification
						// fails afterwards.
						String newSecondaryId = null; // track new assignments in case of failure
						try {
							nb.addSecondary(c.getUrl());
							newSecondaryId = nb.getCopyByUrl(c.getUrl()).getId();
							DirectoryAgent.newSecondaryNotification(nb, map);
							successCount++;
						} catch (Exception e) {
							errorCount++;
							errorMessage += errorCount + ": Cannot assign secondary id: "  + e.getMessage() + "  ";
							if (Is.present(newSecondaryId)) {
								try {
									nb.removeSecondary(c.getUrl());								
								} catch (InvalidChangeException e2) {
									log(e2.getMessage());
									// don't bother with exception, already have one
								}
							}
						}
					}
				}
			}
			
			// Any success wins: with two successes and one error, the reply is 201 and the
			// notebook's identity, and the error text is dropped. Only when nothing succeeded do
			// errors give 409, and with neither the reply is 400.
			if (successCount > 0) { // got some successes
				String responseText = null;
				try {
					responseText = map.produceIdentity(nb);
				} catch (JAXBException e) {
					Tools.respondToInternalError(response, "JAXB exception while creating response: " + e);
					return;
				}
				Tools.responseFromString(response, responseText);
				response.setStatus(ResultType.Created.getHttpResultCode());
			} else if (errorCount > 0) {
				Tools.respondToConflict(response, errorMessage);
			} else if (confirming) {
				Tools.respondToBadRequest(response, "No secondary copies with ids were provided");
			} else {
				Tools.respondToBadRequest(response, "No secondary copies requiring ids were provided");
			}
			return;
		}
		
// If you're here, then we have a primary copy creation request

		if (Is.present(uw.getNotebookId())) {
			Tools.respondToBadRequest(response, "when creating a notebook, the URI must not contain a notebook id");
			return;
		}
		
		Object o = Tools.contentFromRequest(request);
		if (o == null || !(o instanceof xml.Notebook)) {
			Tools.respondToBadRequest(response, "cannot parse incoming content");
			return;
		}
		
		Notebook nb = null;
		try {
			// An AlreadyExistsException from the mapper becomes 409; a null result means the body
			// was not usable as a notebook.
			nb = map.consumePrimaryCopy((xml.Notebook)o, allNotebooks, true);
		} catch (AlreadyExistsException e) {
			Tools.respondToConflict(response, e.getMessage());
			return;
		}
		if (Is.missing(nb)) {
			Tools.respondToBadRequest(response, "request content is not a Notebook");
			return;
		}
		String responseText = null;
		try {
			if (!confirming) {
				DirectoryAgent.newNotebookNotification(nb, map);
			}
			responseText = map.produceIdentity(nb);
		} catch (Exception e) {
			// Rolls back by title when notifying or building the response fails, so a notebook the
			// caller was told nothing about is not left registered.
			allNotebooks.remove(nb.getTitle()); // let's not leave it as a created notebook
			Tools.respondToException(response, e);
			return;
		}
		response.setStatus(ResultType.Created.getHttpResultCode());
		Tools.responseFromString(response, responseText);		
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET accepts only the plain notebook URI form; the directory and confirm tokens are not
		// tried.
		UriWrapper uw = Tools.parseUri(request);
		if (Is.missing(uw)) {
			Tools.respondToBadRequest(response, "cannot parse URI");
			return;
		}
		
		if (uw.isSecondary()) {
			Tools.respondToBadRequest(response, "You must request a whole notebook or notebook list");
			return;
		}
		if (uw.isNotes()) {
			Tools.respondToBadRequest(response, "The directory knows nothing about notes");
			return;
		}
		if (Is.present(uw.getSectionName())) {
			Tools.respondToBadRequest(response, "The directory knows nothing about sections");
			return;			
		}
		
		NotebookMapper map = new NotebookMapper();
		String responseText = null;
		
		// With no notebook id, the reply is the identity list of every notebook in the manager.
		if (Is.missing(uw.getNotebookId())) { // request for list of all notebooks
			try {
				responseText = map.produceIdentityList(allNotebooks);
			} catch (JAXBException e) {
				Tools.respondToInternalError(response, "JAXB exception while creating response: " + e);
				return;
			}
			Tools.responseFromString(response, responseText);
			return;
		}
			
		Notebook nb = allNotebooks.getById(uw.getNotebookId());
		if (Is.missing(nb)) {
			Tools.respondToNotFound(response, "Notebook with id=" + uw.getNotebookId() + " not found");
			return;
		}
		
		try {
			responseText = map.produceIdentity(nb);
		} catch (JAXBException e) {
			Tools.respondToInternalError(response, "JAXB exception while creating response: " + e);
			return;
		}
		Tools.responseFromString(response, responseText);
	}

	@Override
	public void init() throws ServletException {
		super.init();
		String idPrefix = this.getInitParameter("idPrefix");
		// The three id kinds share one prefix: idPrefix "x" gives notebook ids prefixed "x",
		// secondaries "sx" and notes "nx". The prefixes are set on enum constants, so they are
		// shared across the class loader.
		NotebookManager.IdType.NOTEBOOK.setPrefix(idPrefix);
		NotebookManager.IdType.SECONDARY.setPrefix("s" + idPrefix);
		NotebookManager.IdType.NOTE.setPrefix("n" + idPrefix);
		allNotebooks = new NotebookManager();
		// register the second directory
		
		DirectoryAgent.addDirectory(Params.getHost() + ":" +Params.getPort() + "/" + Params.getDirectoryContextRoot() + "2");
	}
}
