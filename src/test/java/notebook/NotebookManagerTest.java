/*
 * Tests NotebookManager's rules for ids and titles and Notebook's rules for secondary copies. It
 * covers generated ids that skip ids already in use, refused duplicates and missing parts, ids
 * that can be set only once, and adding, naming and removing secondary copies. Refusals show up
 * either as a null return or as a checked exception, and each test pins down which one.
 */
package notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NotebookManagerTest {
	private static final String url = "http://localhost:8080/dino";

	@Test
	public void generatedIdsSkipIdsInUse() throws Exception {
		NotebookManager mgr = new NotebookManager();
		String first = mgr.add("first", url).getId();
		// Splits the generated id into a prefix and a trailing number; if it were nb7, the prefix
		// would be nb and the number 7.
		String prefix = first.replaceAll("[0-9]+$", "");
		int number = Integer.parseInt(first.substring(prefix.length()));
		// Ids number+1 and number+2 are taken by explicit ids, so the next generated id has to
		// skip ahead to number+3.
		mgr.add("taken", url, prefix + (number + 1));
		mgr.add("late", url, null);
		mgr.addId("late", prefix + (number + 2));
		assertEquals(prefix + (number + 3), mgr.add("third", url).getId());
		assertSame(mgr.getById(first), mgr.getByTitle("first"));
	}

	@Test
	public void addRefusesDuplicatesAndMissingParts() throws Exception {
		NotebookManager mgr = new NotebookManager();
		mgr.add("one", url, "x1");
		// An empty title or a null URL gives null instead of an exception.
		assertNull(mgr.add("", url, "x2"));
		assertNull(mgr.add("two", null, "x2"));
		// A taken title or a taken id throws AlreadyExistsException.
		for (String[] clash : new String[][] {{"one", "x3"}, {"three", "x1"}}) {
			try {
				mgr.add(clash[0], url, clash[1]);
				fail(clash[0] + " " + clash[1]);
			} catch (AlreadyExistsException e) { }
		}
		mgr.remove("one");
		// Removing a notebook by title also frees its id for lookup.
		assertNull(mgr.getById("x1"));
	}

	@Test
	public void addIdSetsAnIdOnce() throws Exception {
		NotebookManager mgr = new NotebookManager();
		Notebook nb = mgr.add("plain", url, null);
		assertNull(nb.getId());
		// An empty title, a null id or an unknown title each throw NotFoundException.
		for (String[] missing : new String[][] {{"", "x1"}, {"plain", null}, {"unknown", "x1"}}) {
			try {
				mgr.addId(missing[0], missing[1]);
				fail(missing[0] + " " + missing[1]);
			} catch (NotFoundException e) { }
		}
		mgr.addId("plain", "x1");
		// Setting the same id again is accepted; only a different id is refused.
		mgr.addId("plain", "x1");
		assertEquals("x1", nb.getId());
		try {
			mgr.addId("plain", "x2");
			fail("an id is set once");
		} catch (InvalidChangeException e) {
			assertEquals("x1", nb.getId());
		}
		mgr.add("other", url, null);
		try {
			mgr.addId("other", "x1");
			fail("x1 is taken");
		} catch (AlreadyExistsException e) {
			// A taken id throws and leaves the other notebook without an id.
			assertNull(mgr.getByTitle("other").getId());
		}
	}

	@Test
	public void secondaryCopies() throws Exception {
		NotebookManager mgr = new NotebookManager();
		Notebook nb = mgr.add("copies", url, "p1");
		Copy s = nb.addSecondary("http://localhost:8081/dino");
		assertNotNull(s.getId());
		// This URL is refused with null, while the primary's own URL throws.
		assertNull(nb.addSecondary("http://x"));
		try {
			nb.addSecondary(url);
			fail("the primary's URL is taken");
		} catch (AlreadyExistsException e) { }
		// With false the copy is added without an id, to be named later.
		nb.addSecondary("http://localhost:8082/dino", false);
		assertNull(nb.getCopyByUrl("http://localhost:8082/dino").getId());
		nb.setSecondaryIdByUrl("s2", "http://localhost:8082/dino");
		// Giving the same id again and giving an empty id both leave s2 in place without an error.
		nb.setSecondaryIdByUrl("s2", "http://localhost:8082/dino");
		nb.setSecondaryIdByUrl("", "http://localhost:8082/dino");
		assertEquals("s2", nb.getCopyById("s2").getId());
		// Refused: the primary's id, another secondary's id, the primary's URL, an unknown URL and
		// a null URL.
		String[][] refused = {{"p1", "http://localhost:8082/dino"}, {s.getId(), "http://localhost:8082/dino"},
				{"s3", url}, {"s3", "http://localhost:9/none"}, {"s3", null}};
		for (String[] change : refused) {
			try {
				nb.setSecondaryIdByUrl(change[0], change[1]);
				fail(change[0] + " " + change[1]);
			} catch (InvalidChangeException e) { }
		}
		// The primary's URL and an unknown URL are not removed, so only 8081 goes, leaving the
		// primary first and 8082.
		nb.removeSecondary(url);
		nb.removeSecondary("http://localhost:9/none");
		nb.removeSecondary("http://localhost:8081/dino");
		assertEquals(2, nb.getCopies().size());
		assertTrue(nb.getCopies().get(0).isPrimary());
		try {
			nb.removeSecondary(null);
			fail("a null URL is refused");
		} catch (InvalidChangeException e) { }
		// A secondary copy added to an UnmanagedNotebook gets no id.
		assertNull(new UnmanagedNotebook("u", url, "u1").addSecondary("http://localhost:8081/dino").getId());
	}
}
