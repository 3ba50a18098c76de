/*
 * Serializes objects to XML with JAXB using the "xml" context path, either into a returned string
 * or onto a caller's PrintWriter. Each call builds a new context and marshaller, and JAXB errors
 * are printed rather than thrown.
 */
package util;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class Marshaller
{
	public static String marshal(Object o)
	{
		StringWriter sw = new StringWriter();
		
		try
		{
			JAXBContext jaxbctx = JAXBContext.newInstance("xml");
			javax.xml.bind.Marshaller marshaller = jaxbctx.createMarshaller();
			
			marshaller.marshal(o, sw);
		}
		catch (JAXBException e)
		{
			e.printStackTrace();
		}
		
		// After a JAXBException this returns whatever had been written so far, possibly an empty
		// string.
		return sw.toString();
	}
	
	public static void marshal(Object o, PrintWriter pw)
	{
		try
		{
			JAXBContext jaxbctx = JAXBContext.newInstance("xml");
			javax.xml.bind.Marshaller marshaller = jaxbctx.createMarshaller();
			
			marshaller.marshal(o, pw);
		}
		catch(JAXBException e)
		{
			e.printStackTrace();
		}
	}
}
