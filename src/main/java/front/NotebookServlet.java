package front;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import mapper.NotebookMapper;

import notebook.Copy;
import notebook.InvalidChangeException;
import notebook.Note;
import notebook.Notebook;
import notebook.NotebookManager;

import util.Is;
import util.Marshaller;

public class NotebookServlet extends HttpServlet implements Servlet {
	
	private NotebookManager allNotebooks;
       
	private static final long serialVersionUID = 1L;

	/**
	 * Handle delete requests.
	 */
	protected void doDelete(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		// look first for a directory request
		UriWrapper uw = Tools.parseUri(request, UriWrapper.directoryToken);
		if (Is.present(uw)) {
			DirectoryAgent.removeAllDirectories();
			log("removing all directories");
			return;
		}
		
		uw = Tools.parseUri(request);
		if (Is.missing(uw)) {
			Tools.respondToBadRequest(response, "cannot parse URI");
			return;
		}
		
		if ( Is.present(uw.getSectionName()) ) {
			Tools.respondToBadRequest(response, "URI with a section name cannot be used with DiNo update requests");
			return;
		}
		
		if (Is.missing(uw.getNotebookId())) {
			Tools.respondToBadRequest(response, "notebookId is required in a DELETE operation");
			return;
		}
		
		Notebook nb = allNotebooks.getById(uw.getNotebookId());
		if (Is.missing(nb)) {
			Tools.respondToNotFound(response, "Notebook with id="+uw.getNotebookId()+" not found");
			return;
		}
		
		/* 
		 * Purpose of all cases in the following:
		 * - update local state if possible
		 * - broadcast update if applicable and possible
		 * - note errors and return them at the end if possible
		 */
		
		if (uw.isNotes()) {
			if (Is.missing(uw.getNoteId())) {
				Tools.respondToBadRequest(response, "noteId is required to DELETE a note");
				return;
			}
			Note n = nb.getNote(uw.getNoteId());
			if (Is.missing(n)) {
				Tools.respondToNotFound(response, "note "+uw.getNoteId()+" not found in notebook "+nb.getId());
				return;
			}
			
			
			if (uw.isSecondary()) {
				
				// need to set secondary id to DELETE it
				
				if (Is.missing(uw.getSecondaryId())) {
					Tools.respondToBadRequest(response, "secondary id is required");
					return;
				}
				
				if (Params.getUrl().equals(nb.getUrl())) {
					Tools.respondToBadRequest(response, "cannot delete a secondary copy of a note from the primary");
					return;
				}
				
				Copy c = nb.getCopyById(uw.getSecondaryId());
				if (Is.missing(c)) {
					Tools.respondToNotFound(response, "secondary copy "+uw.getSecondaryId()+" of notebook "+nb.getId()+" not found on server "+Params.getUrl());
					return;
				}
				
				// this next test must be carried out because a service can be both the primary of a notebook
				// and the secondary for a different copy
				if (! c.getUrl().equals(Params.getUrl())) {
					Tools.respondToConflict(response, "secondary copy "+uw.getSecondaryId()+" of notebook "+nb.getId()+" has url "+c.getUrl()+" which is different from "+Params.getUrl());
					return;
				}
				
				nb.removeNote(n.getId());

			} else {  // not secondary
				if (Params.getUrl().equals(nb.getUrl())) {
					// I am the primary
					nb.removeNote(n.getId());
					
					StringBuffer sbErrors = new StringBuffer();
					
					for (Copy c: nb.getCopies()) {
						if (c.isPrimary()) continue;
						// send DELETE to secondaries
						Result rPropagate = Tools.call(c.getUrl(), new UriWrapper(nb.getId(), true, c.getId(), true, n.getId()).getUri(), "DELETE");
						if (rPropagate.getType().isFailure())
							sbErrors.append(rPropagate.getMessage()).append("\n");
					}
					if (sbErrors.length() > 0) {
						Tools.respondToInternalError(response, sbErrors.toString());
						return;
					}
				} else {  // I am not the primary
					// forward to primary

					UriWrapper uwForPrimary = new UriWrapper(nb.getId(), false, null, true, n.getId());

					Result rForwarded = Tools.call(nb.getUrl(), uwForPrimary.getUri(), "DELETE");
					if (rForwarded.getType().isFailure()) {
						Tools.respondToInternalError(response, rForwarded.getMessage());
						return;
					}
				}
				
			}
			
			return;
		}  // DELETE notes
		
		// -----------------------------------------------------------------
		
		// DELETE whole notebook or one secondary copy
		
		if (! uw.isSecondary()) {
			 /*
			 * This code only updates this server's internal state and propagates
			 * the DELETE request to all secondary copies.
			 */       
			if (Params.getUrl().equals(nb.getUrl())) {
				// I am the primary copy
				for (Copy c: nb.getCopies()) {
					if (c.isPrimary()) continue;  // I am the primary
					// notify secondary
					Result r = Tools.call(c.getUrl(), uw.getUri(), "DELETE");
					if ( r.getType().isFailure() ) {
						Tools.respondToInternalError(response, r.getMessage());
						return;
					}			
				}
				
				// remove local state of primary
				try {
					DirectoryAgent.deleteNotebook(nb.getId(), getServletContext());
				} catch (Exception e) {
					// directory failures are ignored
				}
				allNotebooks.remove(nb.getTitle());
				
			} else {
				
				// I am only a secondary copy

				Copy c = nb.getCopyByUrl(Params.getUrl());
				if (Is.missing(c)) {
					Tools.respondToNotFound(response, "secondary copy of "+uw.getNotebookId()+" not found on server "+Params.getUrl());
					return;
				}

				// send DELETE to primary copy
				UriWrapper uwNotify = new UriWrapper(uw.getNotebookId(), true, c.getId());
				Result r = Tools.call(nb.getUrl(), uwNotify.getUri(), "DELETE");
				if ( r.getType().isFailure() ) {
					Tools.respondToInternalError(response, r.getMessage());
					return;
				}			

				// delete local state
				try {
					DirectoryAgent.deleteSecondaryCopy(nb.getId(), c.getId(), getServletContext());
				} catch (Exception e) {
					// directory failures are ignored
				}

				allNotebooks.remove(nb.getTitle());				
				
			}
			return;
		}   // deleting a Notebook
		
		// deleting a secondary copy
		
		if (Is.missing(uw.getSecondaryId())) {
			Tools.respondToBadRequest(response, "Deleting a secondary copy requires a secondaryId");
			return;
		}
		
		Copy c = nb.getCopyById(uw.getSecondaryId());
		if (Is.missing(c)) {
			Tools.respondToNotFound(response, "Secondary copy with id="+uw.getSecondaryId()+" in notebook "+nb.getId()+" not found");
			return;
		}
		
		try {
			nb.removeSecondary(c.getUrl());
			Tools.responseFromString(response, null);
		} catch (InvalidChangeException e) {
			Tools.respondToBadRequest(response, "Deleting a secondary copy: "+e.getMessage());
		}
	}

	/**
	 * POST requests are used to
	 * <ul>
	 * <li>add a directory
	 * <li>create a new Notebook on this service
	 * <li>create a note in this Notebook or a copy of this Notebook
	 * <li>create a secondary copy of a Notebook
	 * </ul>
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		UriWrapper uw = Tools.parseUri(request, UriWrapper.directoryToken);
		if (Is.present(uw)) {
			String dir = Tools.stringFromRequest(request);
			DirectoryAgent.addDirectory(dir);
			log("adding directory "+dir);
			return;
		}
		
		uw = Tools.parseUri(request);
		if (Is.missing(uw)) {
			Tools.respondToBadRequest(response, "cannot parse URI");
			return;
		}
		
		if ( Is.present(uw.getSectionName()) ) {
			Tools.respondToBadRequest(response, "URI with a section name cannot be used with DiNo update requests");
			return;
		}
		
		NotebookMapper map = new NotebookMapper();
		
		if (! (uw.isNotes() || uw.isSecondary()) ) {
			// INCOMING NOTEBOOK
			
			if (Is.present(uw.getNotebookId())) {
				Tools.respondToBadRequest(response, "URI for notebook creation cannot contain a notebook Id");
				return;
			}
			
			Object o = Tools.contentFromRequest(request);
	
			if ( (o == null) || !(o instanceof xml.Notebook) ) {
				Tools.respondToBadRequest(response, "cannot parse incoming content");
				return;
			}
			
			/*
			 * Set the primary copy's url to the current service.
			 */
			boolean urlSet = false;
			Notebook nb = null;
			xml.Notebook xmlNb = (xml.Notebook) o;
			if ( Is.missing(xmlNb.getCopies()) ) {
				Tools.respondToBadRequest(response, "incoming notebook contains no copies");
				return;
			}
			for (xml.Notebook.Copies.Copy xc: xmlNb.getCopies().getCopy()) {
				if (xc.isIsPrimary()) {
					xc.setUri(Params.getUrl());
					urlSet = true;
					break;
				}
			}
			if (! urlSet) {
				Tools.respondToBadRequest(response, "incoming notebook contains no primary copy");
				return;
			}
			
			try {
				// 'false' means do NOT expect a notebook id on the incoming notebook
				nb = map.consumeNotebook(xmlNb, allNotebooks, false);
			} catch (Exception e) {
				Tools.respondToException(response, e);
				return;
			}
			
			if ( Is.missing(nb) ) {
				Tools.respondToBadRequest(response, "request content is not a Notebook");
				return;
			}
			
			try {
				DirectoryAgent.assignId(nb, allNotebooks, map, getServletContext());
			} catch (Exception e) {
				Tools.respondToException(response, e);
				allNotebooks.remove(nb.getTitle());
				return;
			} finally {
				if ( Is.missing(nb.getId()) ) {
					// no id was assigned, so drop the local notebook
					allNotebooks.remove(nb.getTitle());
					return;
				}
			}
						
			String responseText = null;
			try {
				responseText = map.produceNotebook(nb);
			} catch (JAXBException e) {
				Tools.respondToInternalError(response, "JAXB exception while creating response: "+e);
				return;
			}
			
			response.setStatus(HttpServletResponse.SC_CREATED);
			Tools.responseFromString(response, responseText);
			
			return;
		}   // incoming notebook
		
		// *********************************************************************
		
		if (uw.isNotes()) {
			// NOTE REQUEST
			
			if (uw.isSecondary()) {
				Tools.respondToBadRequest(response, "Cannot make sense of URI '"+uw.getUri()+"'");
				return;
			}
			
			if (Is.present(uw.getSectionName()) ) {
				Tools.respondToBadRequest(response, "URI with section names can only be used in GET requests");
				return;
			}
			
			if (Is.missing(uw.getNotebookId())) {
				Tools.respondToBadRequest(response, "Creating a note requires a notebook id");
				return;
			}
			
			Notebook nb = allNotebooks.getById(uw.getNotebookId());
			if (Is.missing(nb)) {
				Tools.respondToNotFound(response, "Notebook with id="+uw.getNotebookId()+" not found");
				return;
			}
			
			// POST /notebook/{nb.id}/note/{n.id} --- the note is fetched from the primary and created in this notebook
			if (Is.present(uw.getNoteId())) {
				
				// GET directly to primary for the new note
				Result rGetNote = Tools.call(nb.getUrl(), new UriWrapper(nb.getId(), false, null, true, uw.getNoteId()).getUri(), "GET", null);
				if (rGetNote.getType().isFailure()) {
					Tools.respondToInternalError(response, rGetNote.getMessage());
				} else {
					if (! (rGetNote.getContent() instanceof xml.Note)) {
						Tools.respondToInternalError(response, "primary "+nb.getUrl()+" returned a non-note for note "+uw.getNoteId()+" in notebook "+nb.getId());
					} else {
						Note n = map.consumeNote((xml.Note) rGetNote.getContent(), nb);
						if (Is.missing(n)) {
							Tools.respondToBadRequest(response, "cannot read note from primary "+nb.getUrl()+" for note "+uw.getNoteId()+" in notebook "+nb.getId());
							return;
						}
						nb.addNote(n);
						
						String noteContent = null;
						try {
							noteContent = map.produceNote(n);
						} catch (JAXBException e) {
							Tools.respondToInternalError(response, "JAXB exception while marshalling note content: "+e);
							return;
						}
						
						response.setStatus(HttpServletResponse.SC_CREATED);
						Tools.responseFromString(response, noteContent);
					}
				}
				return;
			}
			
			Object o = Tools.contentFromRequest(request);
			if ( (o == null) || !(o instanceof xml.Note) ) {
				Tools.respondToBadRequest(response, "cannot parse incoming content");
				return;
			}
			
			if ( Params.getUrl().equals(nb.getUrl()) ) {
				// this service is the primary

				Note n = map.consumeNote((xml.Note) o, nb);
				
				if ( Is.missing(n) ) {
					Tools.respondToBadRequest(response, "request content is not a Note");
					return;
				}
				
				// assign id at the top level, before propagating to secondaries
				nb.addNote(n);
				
				String noteContent = null;
				try {
					noteContent = map.produceNote(n);
				} catch (JAXBException e) {
					Tools.respondToInternalError(response, "JAXB exception while marshalling note content: "+e);
					return;
				}
				
				// propagate it
				
				StringBuffer sbErrors = new StringBuffer();
				
				for (Copy c: nb.getCopies()) {
					if (c.isPrimary()) continue;   // skip the primary
					// send POST to secondaries
					Result rPropagate = Tools.call(c.getUrl(), (new UriWrapper(nb.getId(), false, null, true, n.getId())).getUri(), "POST", null);  // leave the body empty -- the secondary will GET it from me
					if (rPropagate.getType().isFailure())
						sbErrors.append(rPropagate.getMessage()).append("\n");
				}
				if (sbErrors.length() > 0) {
					Tools.respondToInternalError(response, sbErrors.toString());
					return;
				}
				
				response.setStatus(HttpServletResponse.SC_CREATED);
				Tools.responseFromString(response, noteContent);
				return;
			}
			
			// Params.getUrl() is not the primary
			
			Result r = Tools.call(nb.getUrl(), new UriWrapper(nb.getId(), false, null, true).getUri(), "POST", Marshaller.marshal(o));
			if (r.getType().isFailure()) {
				Tools.respondToInternalError(response, r.getMessage());
				return;
			}
			
			xml.Note newNote = (xml.Note) r.getContent();
			String responseText = Marshaller.marshal(newNote);
			if (Is.missing(responseText)) {
				Tools.respondToInternalError(response, "Cannot marshal note "+newNote.getId()+" in notebook "+nb.getId()+" from primary server "+nb.getUrl());
			} else {
				response.setStatus(HttpServletResponse.SC_CREATED);
				Tools.responseFromString(response, responseText);
			}
			
			return;
		} // if note request

		
		// *********************************************************************
		
		if (uw.isSecondary()) {
			
			// NOTEBOOK COPY METADATA
			
			// a secondary request

			if ( Is.present(uw.getSecondaryId()) ) {
				// secondaryId set on URI
				
				// The notebook must already be present on this server. The url of the secondary copy is looked up
				// in the DiNo directory by its secondary id and added to the local copies.
				
				if (Is.missing(uw.getNotebookId())) {
					Tools.respondToBadRequest(response, "Notebook id is required to create a secondary copy");
					return;
				}
				
				Notebook nb = allNotebooks.getById(uw.getNotebookId());
				if (Is.missing(nb)) {
					Tools.respondToNotFound(response, "Notebook "+uw.getNotebookId()+" is not present on this server");
					return;
				}

				Copy secondary = nb.getCopyById(uw.getSecondaryId());
				if (Is.present(secondary)) {
					Tools.respondToConflict(response, "Secondary copy "+uw.getSecondaryId()+" of notebook "+nb.getId()+" is already present on this server");
					return;
				}
				
				Notebook directoryNb = null;
				try {
					directoryNb = DirectoryAgent.get(uw.getNotebookId(), map, getServletContext());
				} catch (Exception e) {
					Tools.respondToException(response, e);
					return;
				}
				
				if (Is.missing(directoryNb)) {
					Tools.respondToNotFound(response, "Notebook "+uw.getNotebookId()+" not found in the directory service");
					return;
				}

				String secondaryUrl = null;
				for (Copy c: directoryNb.getCopies()) {
					if (uw.getSecondaryId().equals(c.getId())) {
						secondaryUrl = c.getUrl();
						break;
					}
				}
				if (Is.missing(secondaryUrl)) {
					Tools.respondToNotFound(response, "Secondary copy "+uw.getSecondaryId()+" not found in notebook "+nb.getId()+" in the directory service");
					return;
				}

				Copy secondaryCopy = null;
				try {
					log("primary adding secondary url "+secondaryUrl);
					secondaryCopy = nb.addSecondary(secondaryUrl, false);
				} catch (Exception e) {
					Tools.respondToException(response, e);
					return;
				}
				
				if (Is.missing(secondaryCopy)) {
					Tools.respondToInternalError(response, "Notebook.addSecondary returned null");
					return;
				}
				
				try {
					nb.setSecondaryIdByUrl(uw.getSecondaryId(), secondaryUrl);
				} catch (Exception e) {
					Tools.respondToException(response, e);
					return;
				}
				
				response.setStatus(HttpServletResponse.SC_CREATED);
				
				try {
					Tools.responseFromString(response, map.produceIdentity(nb));
				} catch (Exception e) {
					Tools.respondToException(response, e);
					return;
				}
				
				return;  // done with POST /notebook/{nb.id}/secondary/{s.id}

			}
			
			// secondaryId is null.  All cases considered here have the current host as the secondary.
			
			if (Is.missing(uw.getNotebookId())) {
				Tools.respondToBadRequest(response, "Notebook id is required to create a secondary copy");
				return;
			}
			
			Notebook nb = allNotebooks.getById(uw.getNotebookId());
			
			if (Is.present(nb)) {
				// the notebook is currently being managed on this service
				Tools.respondToConflict(response, "Notebook "+uw.getNotebookId()+" is already present on this server");
				return;
			}
			
			try {
				nb = DirectoryAgent.get(uw.getNotebookId(), 
				                              map, 
				                              this.getServletContext());
			} catch (Exception e) {
				Tools.respondToException(response, e);
				return;
			}
			
			if (Is.missing(nb)) {
				Tools.respondToNotFound(response, "Notebook "+uw.getNotebookId()+" not found");
				return;
			}
			
			// get secondary id and add myself to copies
			
			String secondaryId;
			try {
				log("secondary adding secondary url "+Params.getUrl());
				nb.addSecondary(Params.getUrl(), false);
			} catch (Exception e) {
				Tools.respondToException(response, e);
				return;
			}
			
			try {
				secondaryId = DirectoryAgent.assignSecondaryId(nb, map, getServletContext());
			} catch (Exception e) {
				Tools.respondToException(response, e);
				return;
			}
			
			// notify the primary of the new secondary copy

			UriWrapper uriForNotify = new UriWrapper(nb.getId(), true, secondaryId);
			Result notifyResult = Tools.call(nb.getUrl(), uriForNotify.getUri(), "POST");

			if (notifyResult.getType().isFailure()) {
				Tools.respondToInternalError(response, notifyResult.getMessage());
				return;
			}
			
			if (! (notifyResult.getContent() instanceof xml.Notebook) ) {
				Tools.respondToInternalError(response, "notebook service at "+nb.getUrl()+" did not return a notebook to POST "+uriForNotify.getUri());
				return;
			}
			
			UriWrapper uriForPrimary = new UriWrapper(nb.getId());
			
			Result metaDataResult = Tools.call(nb.getUrl(), uriForPrimary.getUri(), "GET");
			
			if (metaDataResult.getType().isFailure()) {
				Tools.respondToInternalError(response, metaDataResult.getMessage());
				return;
			}
			
			if (! (metaDataResult.getContent() instanceof xml.Notebook) ) {
				Tools.respondToInternalError(response, "notebook service at "+nb.getUrl()+" did not return a notebook to GET "+uriForPrimary.getUri());
				return;
			}
			
			Notebook managedNb = null;
			
			try {
				managedNb = map.consumeNotebook((xml.Notebook) metaDataResult.getContent(), allNotebooks, false);
				
			} catch (Exception e) {
				Tools.respondToException(response, e);
				return;
			}
			
			if (Is.missing(managedNb)) {
				Tools.respondToInternalError(response, "null notebook returned by consumeNotbeook after GET "+uriForPrimary.getUri());
				return;
			}
			
			// fetch all notes of the notebook from the primary at once
			UriWrapper uriForNotes = new UriWrapper(nb.getId(), false, null, true);
			Result notesResult = Tools.call(nb.getUrl(), uriForNotes.getUri(), "GET");
			
			if (notesResult.getType().isFailure()) {
				Tools.respondToInternalError(response, notesResult.getMessage());
				allNotebooks.remove(nb.getTitle());  // delete from map if I can't acquire local state
				return;
			}
			
			if (! (notesResult.getContent() instanceof xml.Notebook) ) {
				Tools.respondToInternalError(response, "notebook service at "+nb.getUrl()+" did not return a notebook to GET "+uriForNotes.getUri());
				return;
			}
			
			xml.Notebook xmlNotes = (xml.Notebook) notesResult.getContent();
			
			// consumeNote not only consumes it -- it adds it to the Notebook object
			if ( Is.present(xmlNotes.getNotes()) ) {
				for (xml.Note xn: xmlNotes.getNotes().getNote()) {
					map.consumeNote(xn, managedNb);
				}
			}
			
			response.setStatus(HttpServletResponse.SC_CREATED);
			
			try {
				Tools.responseFromString(response, map.produceNotebook(managedNb));
			} catch (Exception e) {
				Tools.respondToException(response, e);
				return;
			}
			
			return;
			
		} // secondary
		
			
	} // doPost

	/**
	 * <pre>
	 * 
	 * PUT /url changes the port, host and context root of this server
	 * PUT /notebook/{id} updates the metadata of a notebook
	 * PUT /notebook/{id}/notes/{id} updates a note
	 * PUT /notebook/{id}/secondary/{id} updates a secondary copy of a notebook on this server
	 * </pre>
	 */
	protected void doPut(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		UriWrapper uw0 = Tools.parseUri(request, UriWrapper.urlToken);
		if (Is.present(uw0)) {
			String portText = request.getParameter(Params.portParamName);
			if (Is.present(portText)) {
				try {
					int port = Integer.parseInt(portText);
					Params.setPort(port);
					log("changing port to '"+Params.getPort()+"'");
				} catch (Exception e) {
					Tools.respondToBadRequest(response, "attempt to change port with non-numeric text '"+portText+"'");
					return;
				}
			}
			String host = request.getParameter(Params.hostParamName);
			if (Is.present(host)) {
				Params.setHost(host);
				log("changing host to '"+Params.getHost()+"'");
			}
			String contextRoot = request.getParameter(Params.contextRootParamName);
			if (Is.present(contextRoot)) {
				Params.setContextRoot(contextRoot);
				log("changing context root to '"+Params.getContextRoot()+"'");
			}
			return;
		}
		
		UriWrapper uw = Tools.parseUri(request);
		if (Is.missing(uw)) {
			Tools.respondToBadRequest(response, "cannot parse URI");
			return;
		}
		
		if ( Is.present(uw.getSectionName()) ) {
			Tools.respondToBadRequest(response, "URI with a section name cannot be used with DiNo update requests");
			return;
		}
		
		if (Is.missing(uw.getNotebookId())) {
			Tools.respondToBadRequest(response, "notebookId is required in all PUT operations");
			return;
		}
		
		Notebook nb = allNotebooks.getById(uw.getNotebookId());
		if (Is.missing(nb)) {
			Tools.respondToNotFound(response, "Notebook with id="+uw.getNotebookId()+" not found");
			return;
		}
		
		NotebookMapper map = new NotebookMapper();
		
		Object content = Tools.contentFromRequest(request);

		// *** PUT NOTE
		
		if (uw.isNotes()) {
			
			if (Is.missing(uw.getNoteId())) {
				Tools.respondToBadRequest(response, "NoteId is required to update a note");
				return;
			}
			
			Note n = nb.getNote(uw.getNoteId());
			if (Is.missing(n)) {
				Tools.respondToNotFound(response, "note "+uw.getNoteId()+" not found in notebook "+nb.getId());
				return;
			}
			
			if (uw.isSecondary()) {
				
				// special case -- PUT /notebook/<id>/<note>/<sec id> means update from the primary's current contents
				if (Is.missing(uw.getSecondaryId())) {
					Tools.respondToBadRequest(response, "secondary id is required");
					return;
				}
				
				Copy c = nb.getCopyById(uw.getSecondaryId());
				if (Is.missing(c)) {
					Tools.respondToNotFound(response, "secondary copy "+uw.getSecondaryId()+" of notebook "+nb.getId()+" not found on "+Params.getUrl());
					return;
				}
				
				// the primary must not accept update requests by secondary id
				
				if (c.isPrimary()) {
					Tools.respondToConflict(response, "secondary update request PUT "+uw.getUri()+" sent to primary copy at "+Params.getUrl());
					return;
				}
				
				// further checks -- the copy with id uw.getSecondaryId() should have URL equal to this URL
				
				if (! Params.getUrl().equals(c.getUrl())) {
					Tools.respondToConflict(response, "secondary update request PUT "+uw.getUri()+" sent to wrong server: "+Params.getUrl()+" instead of "+c.getUrl());
					return;
				}
				
				// get the new note from the primary ourselves by GET /notebook/{this.id}/note/{noteId}
				
				content = NotebookAgent.getNote(nb.getUrl(), nb.getId(), uw.getNoteId());
				if (Is.missing(content)) {
					Tools.respondToInternalError(response, "cannot get content for note "+uw.getNoteId()+" in notebook "+nb.getId()+" from server "+nb.getTitle());
					return;
				}
				
				if (! (content instanceof xml.Note)) {
					Tools.respondToInternalError(response, "non-note content retrieved for note "+uw.getNoteId()+" in notebook "+nb.getId()+" from server "+nb.getTitle());
					return;
				}
			}
			
			if ( Is.missing(content) || !(content instanceof xml.Note) ) {
				Tools.respondToBadRequest(response, "incoming note is missing or not a Note");
				return;
			}
			
			xml.Note incomingXML = (xml.Note) content;
			
			if (! Params.getUrl().equals(nb.getUrl())  && (! uw.isSecondary()) ) {
				// proxy to the host for this notebook
				Result r = Tools.call(nb.getUrl(), uw.getUri(), "PUT", content);
				if (! r.getType().isOk())
					Tools.respondToInternalError(response, r.getMessage());
				else {
					// forward the response from primary to caller
					Tools.responseFromString(response, Marshaller.marshal(r.getContent()));
				}
				return;
			}
			
			// this notebook is managed by this server
			// or this is a secondary just updated by the primary
			
			Note updatedNote = map.consumeNote(incomingXML, nb, uw.getNoteId());
			String updatedXML = null;
			try {
				updatedXML = map.produceNote(updatedNote);
			} catch (JAXBException e) {
				Tools.respondToException(response, e);
				return;
			}
			
			// share with other servers
			try {
				NotebookAgent.propagateNote(nb, updatedNote.getId(), "PUT");
			} catch (ServiceException e) {
				Tools.respondToException(response, e);
				return;
			}
			
			Tools.responseFromString(response, updatedXML);	
			
			return;
		} // PUT note
		

		
		/* Requirement for all of the following:  changes are made only to state managed by this server.
		* All manipulation of the "xml.Notebook" object received as the HTTP body is done in 
		* the nb created from the xml.Notebook, not in the xml.Notebook object.
		*/
		
		if ( Is.missing(content) || !(content instanceof xml.Notebook)) {
			Tools.respondToBadRequest(response, "Request did not contain a notebook");
			return;
		}
		
		xml.Notebook incomingXML = (xml.Notebook) content;
		
		Notebook incomingPrimary = map.consumePrimaryCopy(incomingXML);
		if (! nb.getTitle().equals(incomingPrimary.getTitle())) {
			Tools.respondToConflict(response, "Title in request, '"+incomingPrimary.getTitle()+" does not match existing title '"+nb.getTitle()+" for notebook "+nb.getId());
			return;
		}
		
		// *** PUT TO NOTEBOOK COPY, either
		// 1. PUT request without a secondary id (uriwrapper isSecondary() == false) -- proxied to the primary unless this is the primary
		// 2. PUT request goes to the secondary (uriwrapper isSecondary() == true)
		
		if (uw.isSecondary()) {
			
			// PUT /notebook/{this.id}/secondary/{this.secondary.id} -- update this secondary copy
			
			if ( Is.missing(uw.getSecondaryId()) ) {
				Tools.respondToBadRequest(response, "secondary id is required");
				return;
			}
			
			Copy c = nb.getCopyById(uw.getSecondaryId());
			if (Is.missing(c)) {
				Tools.respondToNotFound(response, "secondary copy "+uw.getSecondaryId()+" of notebook "+uw.getNotebookId()+" not found on "+Params.getUrl());
				return;
			}
			
			if (c.isPrimary()) {
				Tools.respondToConflict(response, uw.getSecondaryId()+" is the primary copy of notebook "+nb.getId());
				return;
			}
			
			if (! Params.getUrl().equals(c.getUrl())) {
				Tools.respondToConflict(response, "attempt to update secondary copy "+uw.getSecondaryId()+" of notebook "+uw.getNotebookId()+" at wrong server: "+Params.getUrl()+" instead of "+c.getUrl());
				return;
			}
			
			// write the changes from the incoming xml.Notebook into the existing notebook
			
			map.consumeBiblio(incomingXML, nb);
			
			try {
				NotebookAgent.propagate(nb, "PUT", incomingXML);
			} catch (ServiceException e) {
				Tools.respondToException(response, e);
				return;
			}
			
			try { 
				Tools.responseFromString(response, map.produceNotebook(nb));
			} catch (JAXBException e) {
				Tools.respondToException(response, e);
			}
			return;
		}  // updating a secondary
		
		/* 1. PUT request without a secondary id.
		 * If this is the primary, it must broadcast changes.
		 */
		
		if (! (uw.isSecondary() || Params.getUrl().equals(nb.getUrl())) ) {
			// proxy to the primary, since I am not the primary
			UriWrapper uwForPrimary = new UriWrapper(nb.getId());
			Result rForwarded = Tools.call(nb.getUrl(), uwForPrimary.getUri(), "PUT", incomingXML);
			if (rForwarded.getType().isFailure()) {
				Tools.respondToInternalError(response, rForwarded.getMessage());
				return;
			}
			if (! (rForwarded.getContent() instanceof xml.Notebook)) {
				Tools.respondToInternalError(response, "PUT /notebook/"+nb.getId()+" did not return a notebook to "+Params.getUrl());
				return;
			}
			
			Tools.responseFromString(response, Marshaller.marshal(rForwarded.getContent()));

			return;

		}
		
		// change the bibliographic metadata of this notebook
		map.consumeBiblio(incomingXML, nb);
		
		// propagate the update to all secondaries of nb.
		try {
			NotebookAgent.propagate(nb, "PUT", incomingXML);
		} catch (ServiceException e) {
			Tools.respondToException(response, e);
			return;
		}
		
		try {

			Tools.responseFromString(response, map.produceNotebook(nb));

		} catch (JAXBException e) {
			Tools.respondToException(response, e);
		}
		
	}  // doPut
	
	/**
	 * <pre>
	 * GET /url -- return this service's URL
	 * GET /notebook -- return the list of notebooks
	 * GET /notebook/{id} -- return notebook metadata
	 * GET /notebook/{id}/note -- return a list of notes
	 * GET /notebook/{id}/note/{id} -- get a note
	 * Section queries are not supported.
	 * </pre>
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		
		UriWrapper uw0 = Tools.parseUri(request, UriWrapper.urlToken);
		if (Is.present(uw0)) {
			Tools.responseFromString(response, Tools.tag("url", Params.getUrl()));
			return;
		}
		
		UriWrapper uw = Tools.parseUri(request);
		if (Is.missing(uw)) {
			Tools.respondToBadRequest(response, "cannot parse URI");
			return;
		}
		
		if ( uw.isSecondary() ) {
			Tools.respondToBadRequest(response, "You must request a whole notebook or notebook list");
			return;
		}
		
		if ( Is.present(uw.getSectionName()) ) {
			Tools.respondToBadRequest(response, "Sorry, section queries are not implemented yet");
			return;
		}
		
		NotebookMapper map = new NotebookMapper();
		String responseText = null;
		

		
		if ( Is.missing(uw.getNotebookId()) ) {
			// assemble whole notebook list from the notebooks that I know about -- notebookManager
			try {
				responseText = map.produceNotebookList(allNotebooks);
			} catch (JAXBException e) {
				Tools.respondToInternalError(response, "JAXB exception while creating response: "+e);
				return;
			}
			Tools.responseFromString(response, responseText);
			return;
		}
		
		Notebook nb = allNotebooks.getById(uw.getNotebookId());
		if (Is.missing(nb)) {
			Tools.respondToNotFound(response, "Notebook with id="+uw.getNotebookId()+" not found");
			return;
		}
		
		if ( uw.isNotes() && Is.present(uw.getNoteId()) ) {
			// Get metadata for a specific note.
			Note n = nb.getNote(uw.getNoteId());
			if (Is.missing(n)) {
				Tools.respondToNotFound(response, "Notebook with id="+uw.getNotebookId()+" does not contain a note with id="+uw.getNoteId());
				return;
			}
			try {
				responseText = map.produceNote(n);
			} catch (JAXBException e) {
				Tools.respondToInternalError(response, "JAXB exception while creating response: "+e);
				return;
			}
			Tools.responseFromString(response, responseText);
			return;
		}
		
		try {
			if (uw.isNotes()) {
				// assemble notebook and notes
				responseText = map.produceNoteList(nb);
			} else
				responseText = map.produceNotebook(nb);
		} catch (JAXBException e) {
			Tools.respondToInternalError(response, "JAXB exception while creating response: "+e);
			return;
		}
		
		Tools.responseFromString(response, responseText);
	}


	@Override
	public void init() throws ServletException {
		super.init();  
		allNotebooks = new NotebookManager();
		DirectoryAgent.addDirectory(Params.getHost()+":"+Params.getPort()+"/"+Params.getDirectoryContextRoot());
	}
	
}  // class
