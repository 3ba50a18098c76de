/*
 * Runs the real web applications in two embedded Jetty servers and drives them over plain HTTP,
 * checking status codes and XML bodies end to end. start brings up both servers, then sets the
 * second server's directory to the first server's /dino-dir through its /directory resource, so
 * notebooks created on a can be copied to b. Helpers build notebook and note XML by joining
 * strings, send it with call and read ids back through Unmarshaller and NotebookTools. The servers
 * and every notebook they hold last for the whole class, and posting a title a second time gets
 * 409, so the tests that create notebooks each use a title of their own.
 */
package front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import util.Unmarshaller;
import xml.NotebookTools;

/**
 * Every job of the two services over HTTP, in Jetty 9.4: a primary server with /dino, /dino-dir and
 * /dino-dir2, and a second notebook server with /dino that shares the first one's directory. Each
 * context is a web application of its own, made from the project's descriptors, whose class loader
 * loads the project's classes itself, as the start does.
 */
public class ServicesTest {
	private static Server primary, second;
	private static String a, b, dir, dir2;

	/**
	 * The status code and body text of one reply; the body is "" when the server sent none.
	 */
	record Reply(int code, String body) {}

	@BeforeClass
	public static void start() throws Exception {
		int portA = freePort(), portB = freePort();
		// The primary server holds the notebook application and two directory applications built
		// from the same base, so the mirroring between dir and dir2 can be checked inside one
		// server.
		primary = server(portA, webapp("/dino", "src/main/webapp"),
				webapp("/dino-dir", "src/main/directory"), webapp("/dino-dir2", "src/main/directory"));
		second = server(portB, webapp("/dino", "src/main/webapp"));
		// Cleared once both servers are up, after each web application has read its port, so later
		// code in the same JVM does not see the last value set.
		System.clearProperty(Params.portParamName);
		a = "http://localhost:" + portA + "/dino";
		dir = a + "-dir";
		dir2 = a + "-dir2";
		b = "http://localhost:" + portB + "/dino";
		// as the README does: the second server shares the first one's directory
		assertEquals(200, call("DELETE", b + "/directory", null).code);
		// The DELETE clears whatever directory b started with, so after this POST dir is the one b
		// uses.
		assertEquals(200, call("POST", b + "/directory", dir).code);
	}

	@AfterClass
	public static void stop() throws Exception {
		// The null checks let stop run even when start failed before a server was made.
		if (primary != null) primary.stop();
		if (second != null) second.stop();
	}

	/** A local port that nothing listens on once this returns. */
	static int freePort() throws IOException {
		// Port 0 asks the system for any free port, and closing the socket in try-with-resources
		// frees that port again before it is returned.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Params in each web application reads the port when the servlets start. */
	private static Server server(int port, WebAppContext... webapps) throws Exception {
		// This has to happen before s.start(), because starting the server starts the web
		// applications that read the port.
		System.setProperty(Params.portParamName, String.valueOf(port));
		Server s = new Server(port);
		// Each WebAppContext carries its own context path, and the collection sends each request
		// to the context whose path matches.
		s.setHandler(new ContextHandlerCollection(webapps));
		s.start();
		return s;
	}

	private static WebAppContext webapp(String contextPath, String base) {
		WebAppContext w = new WebAppContext(base, contextPath);
		// Puts the compiled project classes on each web application's own class path.
		w.setExtraClasspath("target/classes");
		return w;
	}

	static Reply call(String method, String url, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		// Only a null body sends nothing; "" is still sent as an empty body, which the 400 checks
		// rely on.
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws from getInputStream for codes of 400 and above, so error bodies
		// are read from getErrorStream, which can be null when there is no body.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new Reply(c.getResponseCode(),
				in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	static String notebook(String title, String description, String... authors) {
		// The primary copy's id and uri are left empty for the server to fill in.
		StringBuilder sb = new StringBuilder("<notebook><copies><copy isPrimary=\"true\"><id></id><uri></uri></copy></copies><title>")
				.append(title).append("</title><description>").append(description).append("</description>");
		// Each author becomes an author element through Tools.tag; with no authors the notebook
		// has none.
		for (String author : authors) sb.append(Tools.tag("author", author));
		return sb.append("</notebook>").toString();
	}

	static String note(String title, String content) {
		return "<note><title>" + title + "</title><content>" + content + "</content><author>Ann</author></note>";
	}

	private static String create(String title) throws IOException {
		Reply r = call("POST", a + "/notebook", notebook(title, "about " + title, "Ann"));
		assertEquals(201, r.code);
		// The id the server gave the notebook is read back from the notebook XML in the 201 reply.
		return NotebookTools.getId(Unmarshaller.unmarshalNotebook(r.body));
	}

	private static String addNote(String server, String id, String title) throws IOException {
		Reply r = call("POST", server + "/notebook/" + id + "/notes", note(title, "first"));
		assertEquals(201, r.code);
		// The 201 reply carries the new note, whose id names it in later URLs.
		return ((xml.Note) Unmarshaller.unmarshal(r.body)).getId();
	}

	private static int copies(String server, String id) throws IOException {
		Reply r = call("GET", server + "/notebook/" + id, null);
		assertEquals(200, r.code);
		// Counts the copy elements: 1 while only the primary exists and 2 once b holds a
		// secondary.
		return Unmarshaller.unmarshalNotebook(r.body).getCopies().getCopy().size();
	}

	private static String secondary(String id) throws IOException {
		// Asks b to take a secondary copy of the notebook, which b finds through dir; the reply
		// body is the notebook XML, which lists b's uri.
		Reply r = call("POST", b + "/notebook/" + id + "/secondary", null);
		assertEquals(201, r.code);
		return r.body;
	}

	@Test
	public void urlIsReadAndChanged() throws IOException {
		assertEquals("<url>" + a + "</url>", call("GET", a + "/url", null).body);
		// A port that is not a number is refused with 400.
		assertEquals(400, call("PUT", a + "/url?port=eighty", null).code);
		try {
			assertEquals(200, call("PUT", a + "/url?contextRoot=elsewhere", null).code);
			assertTrue(call("GET", a + "/url", null).body.endsWith("/elsewhere</url>"));
		} finally {
			// Restores the dino context root in finally, because the server keeps the change and
			// later tests build their URLs from a.
			call("PUT", a + "/url?contextRoot=dino", null);
		}
	}

	@Test
	public void directoryIsReplacedAtRunTime() throws IOException {
		String id = create("Directory swap");
		try {
			assertEquals(200, call("DELETE", b + "/directory", null).code);
			// With no directory, b cannot find the notebook, so asking for a secondary copy gives
			// 404.
			assertEquals(404, call("POST", b + "/notebook/" + id + "/secondary", null).code);
		} finally {
			// In finally, so that later tests still reach notebooks through dir even when the 404
			// check fails.
			assertEquals(200, call("POST", b + "/directory", dir).code);
		}
		secondary(id);
		// The primary's copy count rising to 2 shows the secondary made after the swap was
		// registered.
		assertEquals(2, copies(a, id));
	}

	@Test
	public void notebookIsCreatedMirroredListedAndRead() throws IOException {
		assertEquals(400, call("POST", a + "/notebook", "").code);
		String id = create("Recipes");
		// Ids handed out through the directory are d followed by digits.
		assertTrue(id, id.matches("d[0-9]+"));
		// The same title with another description still conflicts.
		assertEquals(409, call("POST", a + "/notebook", notebook("Recipes", "again")).code);
		// The notebook shows up in both directory applications, dir2 as well as dir.
		assertEquals(1, copies(dir, id));
		assertEquals(1, copies(dir2, id));
		assertTrue(call("GET", dir + "/notebook", null).body.contains("<id>" + id + "</id>"));
		assertTrue(call("GET", a + "/notebook", null).body.contains("<title>Recipes</title>"));
		Reply r = call("GET", a + "/notebook/" + id, null);
		assertTrue(r.body, r.body.contains("<description>about Recipes</description>")
				&& r.body.contains("<author>Ann</author>") && r.body.contains("<uri>" + a + "</uri>"));
		assertEquals(404, call("GET", a + "/notebook/zz404", null).code);
	}

	@Test
	public void descriptionAndAuthorsChange() throws IOException {
		String id = create("Travel");
		Reply r = call("PUT", a + "/notebook/" + id, notebook("Travel", "trips", "Ann", "Bob"));
		assertEquals(200, r.code);
		r = call("GET", a + "/notebook/" + id, null);
		assertTrue(r.body, r.body.contains("<description>trips</description>")
				&& r.body.contains("<author>Ann</author>") && r.body.contains("<author>Bob</author>"));
		// Description and authors can change through PUT, but a different title is refused with
		// 409.
		assertEquals(409, call("PUT", a + "/notebook/" + id, notebook("Other title", "x")).code);
	}

	@Test
	public void notesAreAddedReadChangedAndDeleted() throws IOException {
		String id = create("Garden");
		assertEquals(400, call("POST", a + "/notebook/" + id + "/notes", "not xml").code);
		String noteId = addNote(a, id, "Roses");
		String noteUrl = a + "/notebook/" + id + "/notes/" + noteId;
		assertTrue(call("GET", noteUrl, null).body.contains("<title>Roses</title>"));
		assertTrue(call("GET", a + "/notebook/" + id + "/notes", null).body.contains("<id>" + noteId + "</id>"));
		assertEquals(200, call("PUT", noteUrl, note("Roses", "prune in March")).code);
		assertTrue(call("GET", noteUrl, null).body.contains("<content>prune in March</content>"));
		assertEquals(200, call("DELETE", noteUrl, null).code);
		assertEquals(404, call("GET", noteUrl, null).code);
	}

	@Test
	public void secondaryCopyStaysInStepWithThePrimary() throws IOException {
		String id = create("Shared");
		String first = addNote(a, id, "Kept");
		assertTrue(secondary(id).contains("<uri>" + b + "</uri>"));
		// A second request for a secondary copy from the same server is a conflict.
		assertEquals(409, call("POST", b + "/notebook/" + id + "/secondary", null).code);
		assertEquals(2, copies(dir, id));
		assertEquals(2, copies(dir2, id));
		assertEquals(2, copies(a, id));
		// b can read a note that was added on a before b's copy existed.
		assertEquals(200, call("GET", b + "/notebook/" + id + "/notes/" + first, null).code);

		// Notes added, edited or described on either server must then read the same on both, which
		// the loops below check.
		String added = addNote(b, id, "From the secondary");
		for (String server : new String[] {a, b})
			assertTrue(call("GET", server + "/notebook/" + id + "/notes/" + added, null).body.contains("From the secondary"));
		assertEquals(200, call("PUT", a + "/notebook/" + id + "/notes/" + first, note("Kept", "changed on A")).code);
		assertEquals(200, call("PUT", b + "/notebook/" + id + "/notes/" + added, note("Renamed", "changed on B")).code);
		assertEquals(200, call("PUT", b + "/notebook/" + id, notebook("Shared", "described on B")).code);
		for (String server : new String[] {a, b}) {
			assertTrue(call("GET", server + "/notebook/" + id + "/notes/" + first, null).body.contains("changed on A"));
			assertTrue(call("GET", server + "/notebook/" + id + "/notes/" + added, null).body.contains("changed on B"));
			assertTrue(call("GET", server + "/notebook/" + id, null).body.contains("described on B"));
		}
		assertEquals(200, call("PUT", a + "/notebook/" + id, notebook("Shared", "described on A")).code);
		assertTrue(call("GET", b + "/notebook/" + id, null).body.contains("described on A"));
		assertEquals(200, call("DELETE", b + "/notebook/" + id + "/notes/" + added, null).code);
		assertEquals(200, call("DELETE", a + "/notebook/" + id + "/notes/" + first, null).code);
		for (String server : new String[] {a, b})
			assertFalse(call("GET", server + "/notebook/" + id + "/notes", null).body.contains("<note>"));
	}

	@Test
	public void deletingTheSecondaryCopyKeepsThePrimary() throws IOException {
		String id = create("Secondary goes");
		secondary(id);
		// Deleting on b removes only b's copy, and a repeat gives 404; the primary and both
		// directories drop back to one copy.
		assertEquals(200, call("DELETE", b + "/notebook/" + id, null).code);
		assertEquals(404, call("DELETE", b + "/notebook/" + id, null).code);
		assertEquals(1, copies(a, id));
		assertEquals(1, copies(dir, id));
		assertEquals(1, copies(dir2, id));
	}

	@Test
	public void deletingOnThePrimaryRemovesEveryCopy() throws IOException {
		String id = create("All goes");
		secondary(id);
		// Deleting on the primary removes the notebook from every server and both directories, and
		// a second delete gives 404.
		assertEquals(200, call("DELETE", a + "/notebook/" + id, null).code);
		for (String server : new String[] {a, b, dir, dir2})
			assertEquals(server, 404, call("GET", server + "/notebook/" + id, null).code);
		assertEquals(404, call("DELETE", a + "/notebook/" + id, null).code);
	}

	@Test
	public void directoryHandsOutAndMirrorsIds() throws IOException {
		// An identity with a primary uri but no id, so the directory itself hands out the id.
		String identity = "<notebook><copies><copy isPrimary=\"true\"><uri>http://localhost:1/dino</uri></copy>"
				+ "</copies><title>Directory only</title></notebook>";
		assertEquals(400, call("POST", dir + "/notebook", "").code);
		Reply r = call("POST", dir + "/notebook", identity);
		assertEquals(201, r.code);
		assertEquals(409, call("POST", dir + "/notebook", identity).code);
		String id = NotebookTools.getId(Unmarshaller.unmarshalNotebook(r.body));
		assertEquals(1, copies(dir2, id));

		// A body with no copies, and so no secondary uri, is refused with 400.
		assertEquals(400, call("POST", dir + "/notebook/" + id + "/secondary", "<notebook><title>Directory only</title></notebook>").code);
		String withSecondary = identity.replace("</copies>",
				"<copy isPrimary=\"false\"><uri>http://localhost:2/dino</uri></copy></copies>");
		r = call("POST", dir + "/notebook/" + id + "/secondary", withSecondary);
		assertEquals(201, r.code);
		String secondaryId = NotebookTools.getCopyByUri(Unmarshaller.unmarshalNotebook(r.body), "http://localhost:2/dino").getId();
		// Secondary ids handed out by a directory are sd followed by digits, and dir2 shows the
		// same id.
		assertTrue(secondaryId, secondaryId.matches("sd[0-9]+"));
		assertEquals(secondaryId, NotebookTools.getCopyByUri(Unmarshaller.unmarshalNotebook(
				call("GET", dir2 + "/notebook/" + id, null).body), "http://localhost:2/dino").getId());

		assertEquals(200, call("DELETE", dir + "/notebook/" + id + "/secondary/" + secondaryId, null).code);
		// Removing the secondary from dir leaves dir2 with only the primary copy.
		assertEquals(1, copies(dir2, id));
		assertEquals(200, call("DELETE", dir + "/notebook/" + id, null).code);
		assertEquals(404, call("GET", dir2 + "/notebook/" + id, null).code);
		assertEquals(404, call("DELETE", dir + "/notebook/" + id, null).code);
	}

	@Test
	public void notebookAgentReadsFromARunningService() throws IOException {
		String id = create("Agent");
		String noteId = addNote(a, id, "Read me");
		assertEquals("Agent", NotebookAgent.getNotebook(a, id).getTitle().getValue());
		assertEquals("Read me", NotebookAgent.getNote(a, id, noteId).getTitle().getValue());
		// An unknown id gives null from the agent rather than an exception.
		assertNull(NotebookAgent.getNotebook(a, "zz404"));
	}
}
