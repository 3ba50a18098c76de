/*
 * Parses and builds paths for notebooks, their notes, named sections and secondary entries under a
 * prefix. factory normalises a path, splits it into segments and fills in the fields, and getUri
 * rebuilds a path from those fields through the chained createUri overloads. The id setters keep
 * only ids that pass validateId and ignore any other value. Setting a note id or a secondary id
 * also switches on the matching flag, and getUri relies on those flags.
 */
package front;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UriWrapper {

	public static final String notebookToken = "notebook";
	public static final String confirmToken = "confirm";
	public static final String secondaryToken = "secondary";
	public static final String notesToken = "notes";
	public static final String sectionToken = "-";
	public static final String directoryToken = "directory";
	public static final String urlToken = "url";

	/**
	 * An id is one or more ASCII letters or digits, so empty ids and ids with "-", "%" or spaces
	 * fail.
	 */
	private static final String validIdPattern = "^[a-zA-Z0-9]+$";

	private String notebookId = null;
	private boolean secondary = false;
	private String secondaryId = null;
	private boolean notes = false;
	private String noteId = null;
	private String sectionName = null;

	// Accepted forms: prefix[/id[/-/section | /notes[/noteId]
	// | /secondary[/secondaryId[/notes/noteId]]]]
	public static UriWrapper factory(String prefix, String uri) {
		// Runs of slashes are collapsed and one leading slash is removed, so
		// "//notebook//abc/notes" becomes the parts notebook, abc, notes, which sets notebookId
		// "abc" and notes true.
		if (uri == null)
			return null;
		uri = uri.replaceAll("//+", "/");
		uri = uri.replaceAll("^/", "");
		if (uri.length() < 1)
			return null;
		// An empty prefix is rejected, while a null prefix skips the check on the first segment
		// altogether.
		if (prefix != null && prefix.length() < 1)
			return null;
		UriWrapper uw = new UriWrapper();
		String[] uriParts = uri.split("/");
		if (uriParts.length == 0 || (prefix != null && !prefix.equals(uriParts[0])))
			return null;
		// The prefix alone gives a wrapper with no ids; split drops trailing empty strings, so
		// "notebook/abc/" parses like "notebook/abc".
		if (uriParts.length < 2)
			return uw;
		if (uriParts[1] != null && uriParts[1].length() > 0) {
			if (!validateId(uriParts[1]))
				return null;
			uw.setNotebookId(uriParts[1]);
		}
		if (uriParts.length < 3)
			return uw;
		// A section needs exactly four parts; its name is URL-decoded with Params.encoding and is
		// not checked against the id pattern, and a decoding failure yields null.
		if (sectionToken.equals(uriParts[2])) {
			if (uriParts.length < 4 || uriParts[3] == null
					|| uriParts[3].length() < 1)
				return null;
			if (uriParts.length > 4)
				return null;
			try {
				uw.setSectionName(URLDecoder.decode(uriParts[3], Params.encoding));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				e.printStackTrace();
				uw = null;
			}
			return uw;
		}
		// Three parts mean the notes collection, four parts mean one note with a valid id, and
		// more parts are rejected.
		if (notesToken.equals(uriParts[2])) {
			if (uriParts.length < 4) {
				uw.setNotes(true);
				return uw;
			}
			if (uriParts[3] == null || uriParts[3].length() < 1)
				return null;
			if (uriParts.length > 4)
				return null;
			if (validateId(uriParts[3])) {
				uw.setNoteId(uriParts[3]);
				return uw;
			} else {
				return null;
			}
		}
		// Accepts three parts for the collection, four for one secondary id, or exactly six for
		// secondary/id/notes/noteId; five parts, or more than six, give null.
		if (secondaryToken.equals(uriParts[2])) {
			if (uriParts.length < 4) {
				uw.setSecondary(true);
				return uw;
			}
			if (uriParts[3] == null || uriParts[3].length() < 1)
				return null;
			if (uriParts.length > 4) {
				if (notesToken.equals(uriParts[4]) && uriParts.length > 5
						&& uriParts.length < 7 && uriParts[5] != null
						&& uriParts[5].length() > 0 && validateId(uriParts[3])
						&& validateId(uriParts[5])) {
					uw.setSecondaryId(uriParts[3]);
					uw.setNoteId(uriParts[5]);
					return uw;
				}
				return null;
			}
			if (validateId(uriParts[3])) {
				uw.setSecondaryId(uriParts[3]);
				return uw;
			} else {
				return null;
			}
		}
		// Any other third segment is rejected.
		return null;
	}

	/**
	 * Branch order matters: secondary is checked before notes, so a note id together with a
	 * secondary id gives "/notebook/a/secondary/b/notes/c", and notes on a secondary with no
	 * secondaryId gives null; the section name is written back without being re-encoded.
	 */
	public String getUri(String prefix) {
		if (getNotebookId() == null) {
			return createUri(prefix);
		} else if (!isNotes() && !isSecondary() && getSectionName() == null) {
			return createUri(prefix, getNotebookId());
		} else if (isSecondary()) {
			if (isNotes()) {
				if (getSecondaryId() == null) {
					return null;
				} else if (getNoteId() != null) {
					return createUri(prefix, getNotebookId(), secondaryToken,
							getSecondaryId(), notesToken, getNoteId());
				} else {
					return createUri(prefix, getNotebookId(), secondaryToken,
							getSecondaryId(), notesToken);
				}
			} else {
				if (getSecondaryId() == null) {
					return createUri(prefix, getNotebookId(), secondaryToken);
				} else {
					return createUri(prefix, getNotebookId(), secondaryToken,
							getSecondaryId());
				}
			}
		} else if (isNotes()) {
			if (getNoteId() != null) {
				return createUri(prefix, getNotebookId(), notesToken,
						getNoteId());
			} else {
				return createUri(prefix, getNotebookId(), notesToken);
			}
		} else if (getSectionName() != null) {
			return createUri(prefix, getNotebookId(), sectionToken,
					getSectionName());
		}
		return null;
	}

	public String getUri() {
		return getUri(UriWrapper.notebookToken);
	}

	public UriWrapper(String notebookId, boolean secondary, String secondaryId,
			boolean notes, String noteId) {
		// The flags are assigned before the ids so that a valid non-null id turns its flag on
		// whatever boolean was passed; an invalid id just leaves the field null.
		super();
		setNotebookId(notebookId);
		this.secondary = secondary;
		this.notes = notes;
		setSecondaryId(secondaryId);
		setNoteId(noteId);
	}

	public UriWrapper() {
	}

	public UriWrapper(String notebookId) {
		this(notebookId, false, null, false, null);
	}

	public UriWrapper(String notebookId, boolean secondary) {
		this(notebookId, secondary, null, false, null);
	}

	public UriWrapper(String notebookId, boolean secondary, String secondaryId) {
		this(notebookId, secondary, secondaryId, false, null);
	}

	public UriWrapper(String notebookId, boolean secondary, String secondaryId,
			boolean notes) {
		this(notebookId, secondary, secondaryId, notes, null);
	}

	public String getNotebookId() {
		return notebookId;
	}

	public void setNotebookId(String notebookId) {
		if (!validateId(notebookId))
			return;
		this.notebookId = notebookId;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		// Because null fails validation, setNoteId(null) keeps the current note id, so an id
		// cannot be cleared through this setter or setSecondaryId.
		if (!validateId(noteId))
			return;
		this.noteId = noteId;
		if (this.noteId != null)
			this.notes = true;
	}

	public boolean isNotes() {
		return notes;
	}

	public void setNotes(boolean notes) {
		this.notes = notes;
	}

	public boolean isSecondary() {
		return secondary;
	}

	public void setSecondary(boolean secondary) {
		this.secondary = secondary;
	}

	public String getSecondaryId() {
		return secondaryId;
	}

	public void setSecondaryId(String secondaryId) {
		if (!validateId(secondaryId))
			return;
		this.secondaryId = secondaryId;
		if (this.secondaryId != null)
			this.secondary = true;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	/**
	 * Each overload builds on the one with one fewer segment, and a null segment becomes an empty
	 * one, so createUri("notebook", null) gives "/notebook/".
	 */
	public static String createUri(String segment) {
		return new StringBuilder("/").append(segment == null ? "" : segment)
				.toString();
	}

	public static String createUri(String parent, String segment) {
		return new StringBuilder(createUri(parent)).append("/")
				.append(segment == null ? "" : segment).toString();
	}

	public static String createUri(String ancestor, String parent,
			String segment) {
		return new StringBuilder(createUri(ancestor, parent)).append("/")
				.append(segment == null ? "" : segment).toString();
	}

	public static String createUri(String top, String ancestor, String parent,
			String segment) {
		return new StringBuilder(createUri(top, ancestor, parent)).append("/")
				.append(segment == null ? "" : segment).toString();
	}

	public static String createUri(String root, String top, String ancestor,
			String parent, String segment) {
		return new StringBuilder(createUri(root, top, ancestor, parent))
				.append("/").append(segment == null ? "" : segment).toString();
	}

	public static String createUri(String origin, String root, String top,
			String ancestor, String parent, String segment) {
		return new StringBuilder(createUri(origin, root, top, ancestor, parent))
				.append("/").append(segment == null ? "" : segment).toString();
	}

	public static boolean validateId(String id) {
		if (id == null || !id.matches(validIdPattern))
			return false;
		return true;
	}

}
