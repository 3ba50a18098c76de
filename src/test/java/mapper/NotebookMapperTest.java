/*
 * Converts notebooks and notes between the xml classes and the notebook model through
 * NotebookMapper and back, with the XML text read by Unmarshaller. Each test builds input XML,
 * consumes it into the model, produces XML again and checks that titles, ids, copies, authors and
 * dates survive.
 */
package mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import notebook.Note;
import notebook.Notebook;
import notebook.NotebookManager;
import util.Marshaller;
import util.Unmarshaller;

public class NotebookMapperTest {
	private final NotebookMapper map = new NotebookMapper();
	private static final String primary = "http://localhost:8080/dino";
	private static final String secondary = "http://localhost:8081/dino";

	private static xml.Notebook parse(String xml) {
		return Unmarshaller.unmarshalNotebook(xml);
	}

	@Test
	public void notebookRoundTrip() throws Exception {
		// The secondary copy is listed first, so the primary has to be picked by isPrimary rather
		// than by its place in the list.
		xml.Notebook in = parse("<notebook><copies>"
				+ "<copy isPrimary=\"false\"><id>s1</id><uri>" + secondary + "</uri></copy>"
				+ "<copy isPrimary=\"true\"><id>p1</id><uri>" + primary + "</uri></copy></copies>"
				+ "<title>Trip</title><description>Maps</description><author>Ann</author><author>Bob</author></notebook>");
		Notebook nb = map.consumeNotebook(in, new NotebookManager(), false);
		assertEquals("p1", nb.getId());
		assertEquals(primary, nb.getUrl());
		assertEquals(secondary, nb.getCopyById("s1").getUrl());

		String out = map.produceNotebook(nb);
		assertTrue(out, out.contains("<author>Ann</author>") && out.contains("<author>Bob</author>"));
		Notebook again = map.consumeNotebook(parse(out), new NotebookManager(), false);
		assertEquals("Trip", again.getTitle());
		assertEquals("Maps", again.getDescription());
		assertEquals("s1", again.getCopyByUrl(secondary).getId());

		// The identity carries the title but leaves the authors out.
		String identity = map.produceIdentity(nb);
		assertTrue(identity, identity.contains("<title>Trip</title>") && !identity.contains("author"));
		// A notebook with no copies has no primary, so consumePrimaryCopy gives null.
		assertNull(map.consumePrimaryCopy(parse("<notebook><copies/><title>No primary</title></notebook>"),
				new NotebookManager(), true));
	}

	@Test
	public void noteRoundTripAndReplace() throws Exception {
		Notebook nb = new NotebookManager().add("Notes", primary, "p1");
		xml.Note in = (xml.Note) Unmarshaller.unmarshal("<note><created>2020-01-02T03:04:05Z</created>"
				+ "<section>a</section><section>b</section><title>First</title><content>Text</content>"
				+ "<author>Ann</author></note>");
		Note n = map.consumeNote(in, nb);
		// Consuming a note gives it an id and stores it in the notebook under that id.
		assertTrue(n.getId() != null && nb.getNote(n.getId()) == n);
		assertEquals(Arrays.asList("a", "b"), n.getSections());

		xml.Note out = (xml.Note) Unmarshaller.unmarshal(map.produceNote(n));
		assertEquals(n.getId(), out.getId());
		assertEquals("First", out.getTitle().getValue());
		// Dates are compared as milliseconds, so the written form of created may differ from the
		// input and still pass.
		assertEquals(in.getCreated().toGregorianCalendar().getTimeInMillis(),
				out.getCreated().toGregorianCalendar().getTimeInMillis());
		assertTrue(Marshaller.marshal(out).contains("<author>Ann</author>"));

		xml.Note change = (xml.Note) Unmarshaller.unmarshal("<note><section>c</section><title>Second</title></note>");
		// A replacement clears what the change leaves out: content becomes null, authors empty and
		// sections just c.
		map.consumeNote(change, nb, n.getId());
		assertEquals("Second", n.getTitle());
		assertNull(n.getContent());
		assertEquals(Arrays.asList("c"), n.getSections());
		assertTrue(n.getAuthors().isEmpty());
		// An unknown note id gives null and changes nothing.
		assertNull(map.consumeNote(change, nb, "unknown"));

		String list = map.produceNoteList(nb);
		// The note list names the note ids but not the notebook's own title.
		assertTrue(list, list.contains("<id>" + n.getId() + "</id>") && !list.contains("<title>Notes</title>"));
	}

	@Test
	public void errorlist() throws Exception {
		// An empty message gives an empty string rather than an errorlist element.
		assertEquals("", map.produceErrorlist(""));
		assertEquals(Arrays.asList("one"), Unmarshaller.unmarshalErrorlist(map.produceErrorlist("one")).getError());
	}
}
