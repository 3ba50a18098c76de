/*
 * Models a notebook as one primary copy, whose id is the notebook's id, plus secondary copies at
 * other URLs and a list of notes. Copies are looked up by URL or id, checking the primary first.
 * Adding a secondary requires an unused URL and, once a NotebookManager is attached, draws an id
 * for it from the manager and reports that id back so it is not issued again. Adding notes or
 * copies, removing a copy, setting an id, the description or the authors stamp the updated date.
 */
package notebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.Is;

import xml.Author;

public class Notebook {
	/**
	 * Primary and Secondary differ only in the primary flag; being private, they can only be
	 * created inside Notebook.
	 */
	private class Secondary extends Copy {
		Secondary(Notebook parent, String url) {
			super();
			setNotebook(parent);
			setUrl(url);
		}
	}
	
	private class Primary extends Copy {
		Primary(Notebook parent, String url) {
			super();
			setNotebook(parent);
			setUrl(url);
			setPrimary(true);
		}
	}
	
	private NotebookManager manager = null;
	
	private String title;
	private String description;
	/**
	 * Stays null until setAuthors is called, since the constructors create no list.
	 */
	private List<Author> authors;
	private Primary primary;
	private Date created;
	private Date updated;
	private List<Secondary> secondaries;
	private List<Note> notes;
	
	/**
	 * Static, so note numbering is shared by all notebooks: the first note added anywhere without
	 * an id becomes "n44444", the next "n44445".
	 */
	private static int noteIdSequence = 44444;
	private static String NoteIdPrefix = "n";
	
	public Notebook(String title, String url) {
		this.title = title;
		this.primary = new Primary(this, url);
		this.secondaries = new ArrayList<Secondary>();
		this.notes = new ArrayList<Note>();
		this.setCreated(new Date());
		this.setUpdated(this.getCreated());
	}
	
	public Notebook(String title, String url, String id) {
		this(title, url);
		this.primary.setId(id);
	}

	public String getTitle() { return title; }
	public String getUrl() { return primary.getUrl(); }
	public String getId() { return primary.getId(); }
	public Date getCreated() { return created; }

	public void setCreated(Date created) { this.created = created; }
	public Date getUpdated() { return updated; }
	public void setUpdated(Date updated) { this.updated = updated; }
	public void setUpdated() { this.setUpdated(new Date()); }
	public List<Author> getAuthors() { return authors; }
	public void setAuthors(List<Author> value) { 
		this.authors = value;
		setUpdated();
	}
	
	public String getDescription() { return description; }
	public void setDescription(String value) { 
		description = value;
		setUpdated();
	}
	
	public List<Note> getNotes() { return notes; }
	public Note getNote(String noteId) {
		if (Is.missing(noteId)) return null;
		for (Note n : notes) {
			if (noteId.equals(n.getId())) return n;
		}
		return null;
	}
	
	public void addNote(Note note) {
		if (Is.missing(note)) return;
		// Note does not override equals, so this catches only the same object added twice.
		if (notes.contains(note)) return;
		if (Is.missing(note.getId())) note.setId(NoteIdPrefix + (noteIdSequence++));
		notes.add(note);
		setUpdated();
	}
	
	public void removeNote(String noteId) {
		Note note = getNote(noteId);
		if (Is.missing(note)) return;
		notes.remove(note);
	}
	
	public List<Copy> getCopies() {
		// A new list each call, primary first, so changing it does not add or remove copies.
		List<Copy> clone = 
				new ArrayList<Copy>(secondaries.size() + 1);
		clone.add(primary);
		for(Secondary secondary : secondaries) {
			clone.add(secondary);
		}
		return clone;
	}
	
	public Copy getCopyByUrl(String url) {
		if (url == null) { return null; }
		// The primary is checked first, so a URL it holds is never reported as a secondary.
		if (url.equals(primary.getUrl())) return primary;
		for (Secondary copy : secondaries) {
			if (url.equals(copy.getUrl())) { return copy; }
		}
		return null;
	}
	
	public Copy getCopyById(String id) {
		if (id == null) return null;
		if (id.equals(primary.getId())) return primary;
		for (Secondary copy : secondaries) {
			if (id.equals(copy.getId())) { return copy; }
		}
		return null;
	}
	
	// Only the first manager set is kept; later calls are ignored.
	protected synchronized void setManager(NotebookManager mgr) {
		if (Is.present(this.manager)) { return; }
		this.manager = mgr;
	}
	
	protected synchronized void setId(String id) throws InvalidChangeException {
		if (id == null) 
			throw new InvalidChangeException(
					"Null id passed to setId in notebook '" + this.getId() + "'");
		Copy currentCopy = getCopyById(id);
		if (currentCopy != null) { 
			// Example: with primary id "a101", setId("a101") returns without stamping updated; if
			// a secondary holds "s20001", setId("s20001") throws.
			if(currentCopy.isPrimary()) return; // the request is redundant
			throw new InvalidChangeException(
					"Notebook.setId: cannot set id=" + id +
					" in notebook=" + this.getId() + 
					" because the secondary copy at url=" + currentCopy.getUrl() +
					" already has that id");
		} else {
			primary.setId(id);
			setUpdated();
		}
	}
	
	public synchronized Copy addSecondary(String url) throws AlreadyExistsException, InvalidChangeException {
		return addSecondary(url, true);
	}
	
	public synchronized Copy addSecondary(String url, boolean secondaryNeedsId) throws AlreadyExistsException, InvalidChangeException {
		if (url == null || url.length() < 10) {
			return null;
		}
		Copy existingCopy = getCopyByUrl(url);
		if (existingCopy != null) {
			throw new AlreadyExistsException(
				"URL '" + url +
				"' exists in copy '" + existingCopy.getId() +
				"' in notebook '" + this.getId() + "'"
			);
		}
		Secondary copy = new Secondary(this, url);
		// Added before the id is set because setSecondaryIdByUrl finds the copy by URL and throws
		// if it is absent.
		secondaries.add(copy);
		if (secondaryNeedsId && !Is.missing(manager)) {
			// Example: with the SECONDARY counter at 20001 and "s20001" unused, the copy gets
			// "s20001"; reporting it to the manager again then leaves the id set unchanged.
			setSecondaryIdByUrl(manager.getSecondaryIdType().getNextId(), url);
		}
		setUpdated();
		return copy;
	}

	public synchronized void setSecondaryIdByUrl(String id, String url) throws InvalidChangeException {
		if (Is.missing(id)) return;
		if (url == null)
			throw new InvalidChangeException(
					"Null url passed to setSecondaryIdByUrl in notebook '" + this.getId() + "'");
		Copy currentCopy = getCopyByUrl(url);
		// A URL owned by the primary is refused, so this method never changes the notebook's own
		// id.
		if (currentCopy == null || currentCopy.isPrimary()) {
			throw new InvalidChangeException(
				"setSecondaryIdByUrl: no secondary copy of notebook '" + this.getId() +
				"' has url '" + url + "'"
			);
		}
		Copy copyWithNewId = getCopyById(id);
		if (Is.present(copyWithNewId)) {
			if (currentCopy.equals(copyWithNewId)) return; // silently ignore redundant request. 
			if (copyWithNewId.isPrimary()) {
				throw new InvalidChangeException(
					"setSecondaryIdByUrl: id=" + copyWithNewId.getId() +
					" is the primary id of notebook " + this.getId()
				);
			} else {
				throw new InvalidChangeException(
					"setSecondaryIdByUrl: secondary id=" + copyWithNewId.getId() +
					" already exists with url=" + copyWithNewId.getUrl() + " in notebook " + this.getId()
				);
			}
		} else {
			currentCopy.setId(id);
			// Marks the id as in use so the manager's counters will not issue it.
			if (Is.present(manager)) manager.incomingId(id);
			setUpdated();
		}
	}
	
	public synchronized void removeSecondary(String url) throws InvalidChangeException {
		if (url == null) 
			throw new InvalidChangeException(
					"Null url passed to removeSecondary in notebook '" + this.getId() + "'");
		Copy unwantedCopy = getCopyByUrl(url);
		// An unknown URL or the primary's URL is a no-op.
		if (unwantedCopy == null || unwantedCopy.isPrimary()) return;
		secondaries.remove(unwantedCopy);
		setUpdated();
	}
}
