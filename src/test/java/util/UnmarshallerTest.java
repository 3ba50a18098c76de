/*
 * Checks that each typed unmarshal method, from a string or a stream, returns an object only when
 * the document's root element matches its type, and null otherwise. It also checks that the
 * generic and typed forms return null instead of a result for null, empty, truncated or
 * unknown-root input, and for a document with an inline DTD entity.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class UnmarshallerTest {
	private static final String notebook = "<notebook><title>T</title></notebook>";
	/**
	 * Two notebook children, so a list parse must report a size of 2.
	 */
	private static final String list = "<notebooklist>" + notebook + notebook + "</notebooklist>";

	/**
	 * Encodes as UTF-8 so the stream forms see the same bytes as the string forms.
	 */
	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void typedFormsTakeTheirOwnRootOnly() {
		assertEquals("T", Unmarshaller.unmarshalNotebook(notebook).getTitle().getValue());
		assertEquals("T", Unmarshaller.unmarshalNotebook(stream(notebook)).getTitle().getValue());
		assertEquals(2, Unmarshaller.unmarshalNotebooklist(list).getNotebook().size());
		assertEquals(2, Unmarshaller.unmarshalNotebooklist(stream(list)).getNotebook().size());
		assertEquals("e", Unmarshaller.unmarshalErrorlist(stream("<errorlist><error>e</error></errorlist>")).getError().get(0));
		// A well-formed document with the wrong root still yields null.
		assertNull(Unmarshaller.unmarshalNotebook(list));
		assertNull(Unmarshaller.unmarshalNotebooklist(stream(notebook)));
		assertNull(Unmarshaller.unmarshalErrorlist(notebook));
	}

	@Test
	public void nothingForEmptyBrokenOrDtdInput() {
		assertNull(Unmarshaller.unmarshal((String) null));
		assertNull(Unmarshaller.unmarshal(""));
		assertNull(Unmarshaller.unmarshal((InputStream) null));
		assertNull(Unmarshaller.unmarshal(stream("")));
		assertNull(Unmarshaller.unmarshal("<notebook><title>"));
		assertNull(Unmarshaller.unmarshal("<unknown/>"));
		// An internal entity declaration yields null rather than a notebook whose title holds the
		// expanded text.
		assertNull(Unmarshaller.unmarshalNotebook(
				"<!DOCTYPE notebook [<!ENTITY x \"expanded\">]><notebook><title>&x;</title></notebook>"));
	}
}
