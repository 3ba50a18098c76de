/*
 * Keeps notebooks with unique titles and ids and issues prefixed ids from the three IdType
 * counters. Ids that are issued, passed to add or addId, or reported by a notebook through
 * incomingId all go into one set, and the counters skip any id in it. Each notebook created here
 * is attached to this manager so its secondaries draw SECONDARY ids.
 */
package notebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import util.Is;

public class NotebookManager {
	
	/**
	 * Enum constants exist once per class loader, so counters persist across managers, and each
	 * new manager points all three at its own set.
	 */
	public enum IdType {
		NOTEBOOK ("a", 101),
		SECONDARY ("s", 20001),
		NOTE ("n", 90001);
		
		private String prefix;
		private int nextValue;
		private Set<String> idsInUse;
		
		private IdType(String prefix, int nextValue) {
			this.prefix = prefix;
			this.nextValue = nextValue;
		}
		
		void setIdsInUse(Set<String> idsInUse) { this.idsInUse = idsInUse; }
		
		public synchronized String getNextId() {
			String id;
			// Example: NOTEBOOK at 101 with "a101" taken skips it, returns "a102" and leaves
			// nextValue at 103.
			while (true) {
				id = prefix;
				if (Is.missing(id)) { id = ""; }
				id += (nextValue++);
				if (idsInUse.contains(id)) continue;
				else break;
			} 
			idsInUse.add(id);
			return id;
		}
		
		public void setPrefix(String value) { this.prefix = value; }
	}
	
	public IdType getNotebookIdType() { return IdType.NOTEBOOK; }
	public IdType getSecondaryIdType() { return IdType.SECONDARY; }
	public IdType getNoteIdType() { return IdType.NOTE; }
	
	/** a Notebook whose primary id can be set by this manager */
	private class ManagedNotebook extends Notebook {
		ManagedNotebook(String title, String url) {
			super(title, url);
		}
		ManagedNotebook(String title, String url, String primaryId) {
			super(title, url, primaryId);
		}
		@Override
		protected void setId(String id) throws InvalidChangeException {
			super.setId(id);
		}
	}

	private List<ManagedNotebook> notebooks = new ArrayList<ManagedNotebook>();
	/**
	 * Synchronized because it is written under different locks: getNextId locks its enum constant,
	 * while manager methods lock the manager.
	 */
	private Set<String> idsInUse = Collections.synchronizedSet(new HashSet<String>());
	
	void incomingId(String id) {
		if (Is.missing(id)) return;
		idsInUse.add(id);
	}
	
	public NotebookManager() {
		for (IdType idt : IdType.values()) idt.setIdsInUse(idsInUse);
	}
	
	public synchronized List<Notebook> getNotebooks() {
		List<Notebook> clone = new ArrayList<Notebook>();
		for (Notebook lnb : notebooks) {
			clone.add(lnb);
		}
		return clone;
	}
	
	public synchronized Notebook getByTitle(String title) {
		if (Is.missing(title)) {
			return null;
		}
		for (Notebook nb : notebooks) {
			if (title.equals(nb.getTitle())) {
				return nb;
			}
		}
		return null;
	}
	
	public synchronized Notebook getById(String id) {
		if (Is.missing(id)) {
			return null;
		}
		for (Notebook nb : notebooks) {
			if (id.equals(nb.getId())) {
				return nb;
			}
		}
		return null;
	}
	
	public synchronized Notebook add(String title, String url) throws AlreadyExistsException {
		// The id is drawn and marked used before the title check, so a rejected add still consumes
		// it.
		return add(title, url, getNotebookIdType().getNextId());
	}
	
	public synchronized Notebook add(String title, String url, String primaryId) throws AlreadyExistsException {
		if (Is.missing(title) || Is.missing(url)) {
			return null;
		}
		Notebook nb = getByTitle(title);
		if (nb != null) {
			throw new AlreadyExistsException(
				"Notebook with id=" + nb.getId() + " already exists with title=" + title		
			);
		}
		ManagedNotebook mnb = null;
		// Registered before the duplicate-id check, so a rejected primaryId still stays marked in
		// use.
		incomingId(primaryId);
		if (Is.missing(primaryId)) {
			mnb = new ManagedNotebook(title, url);
		} else {
			nb = getById(primaryId);
			if (nb != null) throw new AlreadyExistsException(
					"Notebook with id=" + nb.getId() + " already exists");
			mnb = new ManagedNotebook(title, url, primaryId);
		}
		mnb.setManager(this);
		// Only the primary exists at this point, so this registers at most its id.
		for (Copy c : mnb.getCopies()) {
			if (Is.missing(c.getId())) continue;
			incomingId(c.getId());
		}
		notebooks.add(mnb);
		return mnb;
	}
	
	public synchronized void addId(String title, String id) 
			throws AlreadyExistsException, InvalidChangeException, NotFoundException {
		if (Is.missing(title)) throw new NotFoundException(
				"Null or zero-length title passed to NotebookList.addId");
		if (Is.missing(id)) throw new NotFoundException(
				"Null or zero-length id passed to NotebookList.addId");
		ManagedNotebook mnb = (ManagedNotebook) getByTitle(title);
		if (mnb == null) {
			throw new NotFoundException("Notebook with title=" + title + " not found");
		}
		// An id is set only on a notebook that has none; the same id again is ignored, and any
		// other id throws.
		if (mnb.getId() == null) {
			incomingId(id);
			if (getById(id) != null) throw new AlreadyExistsException(
					"Notebook with id=" + id + " already exists");
			mnb.setId(id);
		} else if (id.equals(mnb.getId())) {
			return; // this is a redundant request
		} else {
			throw new InvalidChangeException("Notebook with title=" + title + 
					" already has id=" + mnb.getId() + " - cannot change it. Requested id=" + id);
		}
	}
	
	public synchronized void remove(String title) {
		ManagedNotebook mnb = (ManagedNotebook) getByTitle(title);
		if (mnb == null) return;
		// Its ids stay in the id set, so they are not issued again.
		notebooks.remove(mnb);
	}
}
