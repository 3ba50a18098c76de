/*
 * Checks how UriWrapper.factory parses notebook paths: which forms it accepts, that getUri writes
 * an accepted path back unchanged, and which forms it refuses by returning null.
 */
package front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UriWrapperTest {

	private static UriWrapper parse(String uri) {
		return UriWrapper.factory(UriWrapper.notebookToken, uri);
	}

	@Test
	public void acceptedFormsParseAndWriteBack() {
		String[] forms = {"/notebook", "/notebook/ab1", "/notebook/ab1/notes", "/notebook/ab1/notes/n1",
				"/notebook/ab1/secondary", "/notebook/ab1/secondary/s1", "/notebook/ab1/secondary/s1/notes/n1"};
		for (String form : forms) {
			UriWrapper uw = parse(form);
			// A round trip: each accepted form written back must equal the text it was parsed
			// from.
			assertEquals(form, uw.getUri());
		}
		UriWrapper uw = parse("/notebook/ab1/secondary/s1/notes/n1");
		assertTrue(uw.isSecondary() && uw.isNotes());
		assertEquals("ab1", uw.getNotebookId());
		assertEquals("s1", uw.getSecondaryId());
		assertEquals("n1", uw.getNoteId());
		uw = parse("/notebook/ab1/notes");
		assertTrue(uw.isNotes());
		assertNull(uw.getNoteId());
	}

	@Test
	public void slashesAreCollapsedAndSectionsDecoded() {
		// Doubled and trailing slashes are dropped before parsing.
		assertEquals("/notebook/ab1", parse("//notebook//ab1/").getUri());
		// A section name after /-/ is URL-decoded, so %20 becomes a space.
		assertEquals("My Part", parse("/notebook/ab1/-/My%20Part").getSectionName());
		assertEquals("/confirm/ab1", UriWrapper.factory("confirm", "/confirm/ab1").getUri("confirm"));
		// With a null token, any first segment is accepted and the next segment is read as the
		// notebook id.
		assertEquals("ab1", UriWrapper.factory(null, "/anything/ab1").getNotebookId());
	}

	@Test
	public void refusedForms() {
		// Refused: a wrong first segment, hyphens in ids, unknown or extra segments, secondary
		// notes without a note id, a section part that is empty or nested, and a malformed escape.
		String[] refused = {null, "", "/", "/directory/ab1", "/notebook/a-b", "/notebook/ab1/unknown",
				"/notebook/ab1/notes/n1/x", "/notebook/ab1/notes/n-1", "/notebook/ab1/secondary/s1/notes",
				"/notebook/ab1/secondary/s1/x/n1", "/notebook/ab1/-", "/notebook/ab1/-/a/b", "/notebook/ab1/-/a%u0041"};
		for (String uri : refused)
			assertNull(uri, parse(uri));
		assertNull(UriWrapper.factory("", "/notebook"));
	}

	@Test
	public void secondaryNotesWithoutSecondaryIdHaveNoUri() {
		// Secondary notes with no secondary id cannot be written, so getUri gives null.
		assertNull(new UriWrapper("ab1", true, null, true).getUri());
		// With a secondary id that holds a space, the wrapper is not secondary and writes only the
		// notebook path.
		UriWrapper uw = new UriWrapper("ab1", false, "bad id");
		assertFalse(uw.isSecondary());
		assertEquals("/notebook/ab1", uw.getUri());
	}
}
