/*
 * Runs copy and note lookups against one shared sample notebook. The sample has three copies, of
 * which two are marked primary, and two notes, one of them without an id.
 */
package xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import util.Unmarshaller;

public class NotebookToolsTest {
	private static final Notebook nb = Unmarshaller.unmarshalNotebook("<notebook><copies>"
			+ "<copy><id>s1</id><uri>http://b</uri></copy>"
			+ "<copy isPrimary=\"true\"><id>p1</id><uri>http://a</uri></copy>"
			+ "<copy isPrimary=\"true\"><id>p2</id><uri>http://c</uri></copy></copies>"
			+ "<title>T</title><notes><note><title>no id</title></note><note><id>n1</id></note></notes></notebook>");

	@Test
	public void copies() {
		// Expects p1, not p2: the first primary copy in document order wins, and the non-primary
		// s1 before it is skipped.
		assertEquals("p1", NotebookTools.getId(nb));
		// The host is the uri of that same first primary copy.
		assertEquals("http://a", NotebookTools.getPrimaryHost(nb));
		assertEquals("s1", NotebookTools.getCopyByUri(nb, "http://b").getId());
		assertEquals("http://b", NotebookTools.getCopyById(nb, "s1").getUri());
		assertNull(NotebookTools.getCopyByUri(nb, "http://d"));
		assertNull(NotebookTools.getCopyById(nb, "s9"));
		// A notebook with copies but none marked primary has no id.
		Notebook noPrimary = Unmarshaller.unmarshalNotebook("<notebook><copies><copy><id>s1</id></copy></copies></notebook>");
		assertNull(NotebookTools.getId(noPrimary));
		assertNull(NotebookTools.getPrimaryHost(null));
	}

	@Test
	public void notes() {
		assertEquals("n1", NotebookTools.getNoteById(nb, "n1").getId());
		assertNull(NotebookTools.getNoteById(nb, "n2"));
		// The note lacking an id must not match an empty id.
		assertNull(NotebookTools.getNoteById(nb, ""));
		// A notebook with no notes and a null notebook both give null rather than failing.
		assertNull(NotebookTools.getNoteById(new Notebook(), "n1"));
		assertNull(NotebookTools.getNoteById(null, "n1"));
	}
}
