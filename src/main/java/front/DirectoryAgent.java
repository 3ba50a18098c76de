/*
 * Keeps a process-wide list of directory service addresses and sends notebook id, lookup,
 * notification and delete requests to them through Tools.call, turning each Result into a return
 * value or an exception. Id assignment, deletion and lookup try directories in list order and stop
 * at the first one that succeeds, while the notification methods send to every directory and fail
 * if any reports a problem. Each directory's failure is appended as a new line to a string that
 * becomes the exception message. The list must be filled with addDirectory first; with an empty
 * list, assignId and the delete methods throw, notifications return quietly and get returns null.
 */
package front;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.xml.bind.JAXBException;

import mapper.NotebookMapper;

import notebook.AlreadyExistsException;
import notebook.Copy;
import notebook.InvalidChangeException;
import notebook.NotFoundException;
import notebook.Notebook;
import notebook.NotebookManager;

import util.Is;

import xml.NotebookTools;

public class DirectoryAgent {

	/**
	 * Shared by every method and every caller; insertion order decides which directory is asked
	 * first, and addDirectory keeps entries unique.
	 */
	private static List<String> directories = new ArrayList<String>();
	
	/**
	 * Gets a fresh id for a notebook that has a title but no id yet, and records the title-to-id
	 * pairing in nbMgr; throws InvalidChangeException when no directory replies OK with a
	 * notebook.
	 */
	public static void assignId(Notebook nb, NotebookManager nbMgr, NotebookMapper map, ServletContext sc) throws AlreadyExistsException, InvalidChangeException, NotFoundException, JAXBException {
		
		if (Is.missing(nb))
			throw new InvalidChangeException("null notebook passed to DirectoryAgent.assignId");
		
		if (Is.missing(nbMgr))
			throw new InvalidChangeException("null notebook manager passed to DirectoryAgent.assignId");
		
		if (Is.missing(map))
			throw new InvalidChangeException("null mapper passed to DirectoryAgent.assignId");
		
		if (Is.present(nb.getId()))
			throw new InvalidChangeException("notebook with id=" + nb.getId() + " passed to DirectoryAgent.assignId");
		
		if (Is.missing(nb.getTitle()))
			throw new InvalidChangeException("notebook with no title passed to DirectoryAgent.assignId");
		
		// Collects one line per failing directory so the final exception shows every reply, not
		// just the last.
		String failures = "";
		
		for (String dir : directories) {

			// Posts the notebook's identity XML, as produced by the mapper, to the notebook token
			// path of this directory.
			Result r = Tools.call(dir, UriWrapper.notebookToken, "POST", map.produceIdentity(nb));
			
			// An OK reply whose content is not a notebook adds nothing to failures; the loop
			// simply moves on to the next directory.
			if (r.getType().isOk()) {
				
				if (r.getContent() instanceof xml.Notebook) {
					xml.Notebook xmlNb = (xml.Notebook) r.getContent();
					String id = NotebookTools.getId(xmlNb);
					if (Is.present(id)) {
						// Runs only when the returned notebook carries an id; the method returns
						// right after an OK notebook reply either way, so later directories are
						// never asked.
						nbMgr.addId(nb.getTitle(), id);
						if (Is.present(sc))
							sc.log("assigning id "+id+" to notebook with title="+nb.getTitle()); 
					}
					return;
				}
				
			}
			else {
				failures = failures + "\nDirectory " + dir + " return code=" + r.getType() + " message=" + r.getMessage();
			}
			
		}
		
		// if we get here, no directory returned a notebook - throw an exception
		String errorMessage = "unable to get an id for notebook with title=" + nb.getTitle() + " from any directory";
		if (Is.present(failures))
			errorMessage = errorMessage + failures;
		
		throw new InvalidChangeException(errorMessage);
		
	}
	
	
	/**
	 * Needs exactly one secondary copy that has a URL but no id yet. For example, copies {primary,
	 * secondary with id, secondary with URL and no id} give one candidate; zero or two candidates
	 * throw before any directory is contacted.
	 */
	public static String assignSecondaryId(Notebook nb, NotebookMapper map, ServletContext sc) throws AlreadyExistsException, InvalidChangeException, NotFoundException, JAXBException {
		
		if (Is.missing(nb))
			throw new InvalidChangeException("null notebook passed to DirectoryAgent.assignSecondaryId");
		
		if (Is.missing(map))
			throw new InvalidChangeException("null mapper passed to DirectoryAgent.assignSecondaryId");
		
		if (Is.missing(nb.getId()))
			throw new InvalidChangeException("notebook with no id passed to DirectoryAgent.assignSecondaryId");
		
		if (Is.missing(nb.getTitle()))
			throw new InvalidChangeException("notebook with no title passed to DirectoryAgent.assignSecondaryId");
		
		List<String> copiesNeedingIds = new ArrayList<String>();
		// Primary copies and copies that already have ids are skipped, and a secondary without a
		// URL aborts at once.
		for (Copy c : nb.getCopies()) {
			if (c.isPrimary())
				continue;
			else if (Is.present(c.getId()))
				continue;
			else if (Is.missing(c.getUrl()))
				throw new InvalidChangeException("secondary copy with no URL passed to DirectoryAgent.assignSecondaryId");
			else
				copiesNeedingIds.add(c.getUrl());
		}
		
		if (copiesNeedingIds.size() == 0)
			throw new InvalidChangeException("notebook with no copies needing secondary ids passed to DirectoryAgent.assignSecondaryId");
		else if (copiesNeedingIds.size() > 1)
			throw new InvalidChangeException("notebook with multiple copies needing secondary ids passed to DirectoryAgent.assignSecondaryId");
			
		String secondaryUrl = copiesNeedingIds.get(0);
		String secondaryId = null;
		String failures = "";
		
		// Unlike assignId, this loop posts to every directory; the inner break only leaves the
		// copy loop, so secondaryId ends up holding the id from the last directory whose reply
		// lists the URL.
		for (String dir : directories) {

			// Built from the notebook id and the flag true, the same form newSecondaryNotification
			// posts to.
			UriWrapper uw = new UriWrapper(nb.getId(), true);
			
			Result r = Tools.call(dir, uw.getUri(), "POST", map.produceIdentity(nb));
			
			if (r.getType().isOk()) {
				
				if (r.getContent() instanceof xml.Notebook) {
					
					xml.Notebook xmlNb = (xml.Notebook) r.getContent();
					
					for (xml.Notebook.Copies.Copy xc : xmlNb.getCopies().getCopy()) {
						// Copies are matched by URI against the single URL collected above, so a
						// reply listing that URL with no id throws immediately instead of trying
						// later directories.
						if (secondaryUrl.equals(xc.getUri())) {
							if (Is.missing(xc.getId())) {
								throw new InvalidChangeException("directory service returned null secondary id for "+secondaryUrl+" in "+nb.getId());
							}
							else {
								secondaryId = xc.getId();
								break;
							}
						}
					}
					
					if (Is.present(sc))
						sc.log("assigning secondary id "+secondaryId+" for "+secondaryUrl+" in notebook "+nb.getId()); 
					
				}
				else {
					failures = failures + "\nDirectory " + dir + " did not return a notebook";
				}
				
			}
			else {
				failures = failures + "\nDirectory " + dir + " return code=" + r.getType() + " message=" + r.getMessage();
			}
		}
		
		// if we didn't find the secondary id in some directory, throw an exception
		if (Is.present(secondaryId))
			return secondaryId;
		
		// Reached when no directory's reply listed the URL with an id, including when all replies
		// were OK but lacked it.
		String errorMessage = "unable to get a secondary id for "+secondaryUrl+" in notebook "+nb.getId()+" from any directory";
		if (Is.present(failures))
			errorMessage = errorMessage + failures;
		
		throw new InvalidChangeException(errorMessage);
		
	}
	
	
	/**
	 * Tells every directory that a notebook is gone; OK and NotFound both count as success, so a
	 * directory that never had the notebook causes no error. A missing id returns without
	 * contacting anything.
	 */
	public static void deleteNotebookNotification(String id) throws ServiceException {
		
		if (Is.missing(id))
			return;
		
		UriWrapper uw = new UriWrapper(id);

		String failures = "";
		
		// look in all directories
		Iterator<String> its = directories.iterator();
		while (its.hasNext()) {
			
			String dir = its.next();
			
			Result r = Tools.call(dir, uw.getUri(UriWrapper.confirmToken), "DELETE");
			
			if (ResultType.OK.equals(r.getType()))
				continue;
			else if (ResultType.NotFound.equals(r.getType()))
				continue;
			else
				failures = failures + "\nDirectory " + dir + " return code=" + r.getType() + " message=" + r.getMessage();
			
		}
		
		// An empty failures string means every directory answered OK or NotFound.
		if (Is.missing(failures))
			return;
			
		String errorMessage = "unable to delete notebook " + id + " from one or more directories";
		if (Is.present(failures))
			errorMessage = errorMessage + failures;
		
		throw new ServiceException(errorMessage);
		
	}
	
	
	/**
	 * Deletes from the first directory that replies OK and returns; later directories are not
	 * contacted. Throws only when every directory fails, listing each reply.
	 */
	public static void deleteNotebook(String id, ServletContext sc) throws InvalidChangeException {
		
		if (Is.missing(id))
			throw new InvalidChangeException("missing notebook id in DirectoryAgent.deleteNotebook");
		
		String failures = "";
		
		// look in all directories
		Iterator<String> its = directories.iterator();
		while (its.hasNext()) {
			
			String dir = its.next();
			UriWrapper uw = new UriWrapper(id);
			Result r = Tools.call(dir, uw.getUri(), "DELETE");
			if (r.getType().isOk()) {
				if (Is.present(sc))
					sc.log("deleted notebook "+id);
				return;
			}
			else {
				failures = failures + "\nDirectory " + dir + " return code=" + r.getType() + " message=" + r.getMessage();
			}
			
		}
		
		String errorMessage = "unable to delete notebook "+id+" from all directories";
		if (Is.present(failures))
			errorMessage = errorMessage + failures;
		
		throw new InvalidChangeException(errorMessage);
		
	}
	
	
	/**
	 * Same first-success pattern as deleteNotebook, addressed by notebook id, the flag true and
	 * the secondary id.
	 */
	public static void deleteSecondaryCopy(String id, String secondaryId, ServletContext sc) throws InvalidChangeException {
		
		if (Is.missing(id))
			throw new InvalidChangeException("missing notebook id in DirectoryAgent.deleteNotebook");
		
		if (Is.missing(secondaryId))
			throw new InvalidChangeException("missing notebook id in DirectoryAgent.deleteNotebook");
		
		String failures = "";
		
		// look in all directories
		Iterator<String> its = directories.iterator();
		while (its.hasNext()) {
			
			String dir = its.next();
			UriWrapper uw = new UriWrapper(id, true, secondaryId);
			Result r = Tools.call(dir, uw.getUri(), "DELETE");
			if (r.getType().isOk()) {
				if (Is.present(sc))
					sc.log("deleted secondary copy "+secondaryId + " from notebook "+id);
				return;
			}
			else {
				failures = failures + "\nDirectory " + dir + " return code=" + r.getType() + " message=" + r.getMessage();
			}
			
		}
		
		String errorMessage = "unable to delete secondary copy "+secondaryId + " of notebook "+id+" from all directories";
		if (Is.present(failures))
			errorMessage = errorMessage + failures;
		
		throw new InvalidChangeException(errorMessage);
		
	}
	
	
	/**
	 * Counterpart of deleteNotebookNotification for one secondary copy; missing ids return
	 * quietly, and OK or NotFound from a directory both count as done.
	 */
	public static void deleteSecondaryNotification(String notebookId, String secondaryId) throws ServiceException {
		
		if (Is.missing(notebookId))
			return;
		
		if (Is.missing(secondaryId))
			return;
		
		UriWrapper uw = new UriWrapper(notebookId, true, secondaryId);

		String failures = "";
		
		// look in all directories
		Iterator<String> its = directories.iterator();
		while (its.hasNext()) {
			
			String dir = its.next();
			
			Result r = Tools.call(dir, uw.getUri(UriWrapper.confirmToken), "DELETE");
			
			if (ResultType.OK.equals(r.getType()))
				continue;
			else if (ResultType.NotFound.equals(r.getType()))
				continue;
			else
				failures = failures + "\nDirectory " + dir + " return code=" + r.getType() + " message=" + r.getMessage();
			
		}
		
		if (Is.missing(failures))
			return;
			
		String errorMessage = "unable to delete secondary copy " + secondaryId + " of notebook " + notebookId + " from one or more directories";
		if (Is.present(failures))
			errorMessage = errorMessage + failures;
		
		throw new ServiceException(errorMessage);
		
	}
	
	
	/**
	 * Announces a new notebook to every directory via the confirm token path. The identity XML is
	 * produced once and reused for each POST; a mapper exception is wrapped in ServiceException
	 * before any directory is contacted.
	 */
	public static void newNotebookNotification(Notebook nb, NotebookMapper map) throws ServiceException {
		
		if (Is.missing(nb))
			return;
		
		if (Is.missing(map))
			return;
		
		UriWrapper uw = new UriWrapper();
		
		String marshalled = null;
		try {
			marshalled = map.produceIdentity(nb);
		} catch (Exception e) {
			throw new ServiceException(e);
		}

		String failures = "";
		
		// look in all directories
		Iterator<String> its = directories.iterator();
		while (its.hasNext()) {
			
			String dir = its.next();
			
			Result r = Tools.call(dir, uw.getUri(UriWrapper.confirmToken), "POST", marshalled);
			
			// Only results whose type reports isFailure are recorded, so other non-OK types pass
			// without error.
			if (r.getType().isFailure())
				failures = failures + "\nDirectory " + dir + " return code=" + r.getType() + " message=" + r.getMessage();
			
		}
		
		if (Is.missing(failures))
			return;
			
		String errorMessage = "unable to propagate new notebook "+nb.getId()+" to one or more directories";
		if (Is.present(failures))
			errorMessage = errorMessage + failures;
		
		throw new ServiceException(errorMessage);
		
	}
	
	
	/**
	 * Same as newNotebookNotification but posts to the path built from the notebook id and the
	 * flag true.
	 */
	public static void newSecondaryNotification(Notebook nb, NotebookMapper map) throws ServiceException {
		
		if (Is.missing(nb))
			return;
		
		if (Is.missing(map))
			return;
		
		UriWrapper uw = new UriWrapper(nb.getId(), true);
		
		String marshalled = null;
		try {
			marshalled = map.produceIdentity(nb);
		} catch (Exception e) {
			throw new ServiceException(e);
		}

		String failures = "";
		
		// look in all directories
		Iterator<String> its = directories.iterator();
		while (its.hasNext()) {
			
			String dir = its.next();
			
			Result r = Tools.call(dir, uw.getUri(UriWrapper.confirmToken), "POST", marshalled);
			
			if (r.getType().isFailure())
				failures = failures + "\nDirectory " + dir + " return code=" + r.getType() + " message=" + r.getMessage();
			
		}
		
		if (Is.missing(failures))
			return;
			
		String errorMessage = "unable to propagate new secondary in notebook "+nb.getId()+" to one or more directories";
		if (Is.present(failures))
			errorMessage = errorMessage + failures;
		
		throw new ServiceException(errorMessage);
		
	}
	
	
	/**
	 * Builds a domain Notebook from the XML lookup: the primary copy first, then the secondary
	 * copies added onto it. If adding secondaries throws, the error is logged and null is returned
	 * rather than a partial notebook.
	 */
	public static Notebook get(String notebookId, NotebookMapper map, ServletContext sc) throws ServiceException {
		
		if (Is.missing(notebookId))
			return null;
		
		if (Is.missing(map))
			return null;
		
		xml.Notebook xmlNb = get(notebookId, sc);
		
		if (Is.missing(xmlNb))
			return null;
		
		Notebook nb = map.consumePrimaryCopy(xmlNb);
		try {
			map.consumeSecondaryCopies(xmlNb, nb);
		} catch (Exception e) {
			String errorMessage = "Directory agent failed to get secondary copies from request for notebook " + notebookId + "\n" + e.getMessage();
			if (Is.present(sc))
				sc.log(errorMessage);
			nb = null;
		}
		
		return nb;
		
	}
	
	
	/**
	 * Asks directories in order and returns the first notebook found. Returns null when no
	 * directory found it and none reported an error (including an empty list), and throws when
	 * none found it and at least one reported an error.
	 */
	public static xml.Notebook get(String notebookId, ServletContext sc) throws ServiceException {
		
		if (Is.missing(notebookId))
			return null;
		
		// look in all directories to get xml.Notebook with uris defined
		String failures = "";
		// Space-separated list of directories that answered NotFound before a hit. With
		// directories A and B, A NotFound and B OK, the warning says found in B but not in A.
		String notFoundIn = "";
		
		for (String dir : directories) {

			UriWrapper uw = new UriWrapper(notebookId);
			
			Result r = Tools.call(dir, uw.getUri(), "GET", null);
			
			if (r.getType().isOk()) {
				
				if (r.getContent() instanceof xml.Notebook) {
					xml.Notebook xmlNb = (xml.Notebook) r.getContent();
					if (Is.present(sc) && Is.present(notFoundIn))
						sc.log("***** warning: directory inconsistency: notebook id "+notebookId+" found in "+dir+" but not in"+notFoundIn);
					return xmlNb; // on success return XML notebook
				}
				else {
					failures = failures + "\nDirectory " + dir + " did not return a notebook";
				}
				
			}
			else if (ResultType.NotFound.equals(r.getType())) {
				notFoundIn = notFoundIn + " " + dir;
			}
			else {
				failures = failures + "\nDirectory " + dir + " return code=" + r.getType() + " message=" + r.getMessage();
			}
			
		}
		
		// No errors here means every directory answered NotFound, which is treated as an absent
		// notebook rather than a fault.
		if (Is.missing(failures))
			return null;
		
		// if we get here, there were no successful results - throw an exception
		String errorMessage = "errors attempting to get notebook " + notebookId + " from directory" + failures;
		
		throw new ServiceException(errorMessage);
		
	}
	
	
	/**
	 * Blank or already-listed addresses are ignored, so the list never holds duplicates.
	 */
	public static void addDirectory(String dir) {
		if (Is.present(dir)) {
			if (!directories.contains(dir)) {
				directories.add(dir);
			}
		}
	}
	
	
	public static void removeDirectory(String dir) {
		if (Is.present(dir)) {
			directories.remove(dir);
		}
	}
	
	
	/**
	 * Empties the shared list in place by repeatedly removing the first entry.
	 */
	public static void removeAllDirectories() {
		while (directories.size() > 0)
			directories.remove(0);
	}
	
	
	/**
	 * Returns an iterator over the live shared list, so its remove changes the directories every
	 * method uses, and modifying the list while iterating makes the iterator throw
	 * ConcurrentModificationException.
	 */
	public static Iterator<String> getDirectories() {
		return directories.iterator();
	}
	
}
