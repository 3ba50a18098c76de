/*
 * Parses XML from a stream or a string into objects of the "xml" JAXB package, and the typed
 * variants narrow that result to Notebook, Notebooklist or Errorlist. Both general methods read
 * through a StAX reader with DTD support and external entities turned off. They return null when
 * the input is missing or anything fails, so callers cannot tell those cases apart.
 */
package util;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.stream.XMLInputFactory;

import xml.Errorlist;
import xml.Notebook;
import xml.Notebooklist;

public class Unmarshaller
{
	/**
	 * Broad unmarshaller method. Uses the "xml" context path.
	 */
	public static Object unmarshal(InputStream stream)
	{
		// A null stream returns null before any JAXB work, since the Object overload of Is.missing
		// only checks for null.
		if (Is.missing(stream)) return null;
		
		Object o = null;
		
		try
		{
			JAXBContext jaxbctx = JAXBContext.newInstance("xml");
			javax.xml.bind.Unmarshaller unm = jaxbctx.createUnmarshaller();
			
			// parser without DTD and external entity processing
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
	
			o = unm.unmarshal(xif.createXMLStreamReader(stream));
		}
		catch (Exception e) {}
		
		// Any exception from context creation, parsing or binding is swallowed, so null here means
		// no object was produced.
		return o;
	}
	
	public static Object unmarshal(String xmlText)
	{
		// Null and empty text both return null, because the String overload of Is.missing also
		// checks length.
		if (Is.missing(xmlText)) return null;
		
		Object o = null;
		
		try
		{
			JAXBContext jaxbctx = JAXBContext.newInstance("xml");
			javax.xml.bind.Unmarshaller unm = jaxbctx.createUnmarshaller();
			
			// parser without DTD and external entity processing
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			
			o = unm.unmarshal(xif.createXMLStreamReader(new StringReader(xmlText)));
		}
		catch (Exception e) {}
		
		return o;
	}
	
	//Typed unmarshallers
	
	public static Notebook unmarshalNotebook(InputStream stream)
	{
		Object o = unmarshal(stream);

		// A well-formed document of another root type, such as a notebooklist, yields null here
		// just as a parse failure does.
		if (o instanceof Notebook) return (Notebook)o;		
		
		return null;
	}
	
	public static Notebook unmarshalNotebook(String notebookText)
	{
		Object o = unmarshal(notebookText);
		
		if (o instanceof Notebook) return (Notebook)o;
		
		return null;
	}
	
	public static Notebooklist unmarshalNotebooklist(InputStream stream)
	{
		Object o = unmarshal(stream);
		
		if (o instanceof Notebooklist) return (Notebooklist)o;
		
		return null;
	}
	
	public static Notebooklist unmarshalNotebooklist(String notebookText)
	{
		Object o = unmarshal(notebookText);
		
		if (o instanceof Notebooklist) return (Notebooklist)o;		
		
		return null;
	}
	
	public static Errorlist unmarshalErrorlist(InputStream stream)
	{
		Object o = unmarshal(stream);
		if (o instanceof Errorlist) return (Errorlist)o;
		
		return null;
	}
	
	public static Errorlist unmarshalErrorlist(String errorText)
	{
		Object o = unmarshal(errorText);
		if (o instanceof Errorlist) return (Errorlist)o;
		
		return null;
	}
}
