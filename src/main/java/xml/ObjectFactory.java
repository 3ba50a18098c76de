package xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in this package.
 * <p/>
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. Factory methods for the classes and
 * element declarations are provided in this class.
 */
@XmlRegistry
public class ObjectFactory
{
	private final static QName _Created_QNAME = new QName("", "created");
	private final static QName _Section_QNAME = new QName("", "section");
	private final static QName _Description_QNAME = new QName("", "description");
	private final static QName _Content_QNAME = new QName("", "content");
	private final static QName _Updated_QNAME = new QName("", "updated");
	private final static QName _Id_QNAME = new QName("", "id");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of the classes for package: xml
	 */
	public ObjectFactory()
	{
	}

	/**
	 * Create an instance of {@link Errorlist }
	 */
	public Errorlist createErrorlist()
	{
		return new Errorlist();
	}

	/**
	 * Create an instance of {@link Note }
	 */
	public Note createNote()
	{
		return new Note();
	}

	/**
	 * Create an instance of {@link Author }
	 */
	public Author createAuthor()
	{
		return new Author();
	}

	/**
	 * Create an instance of {@link Notebook.Notes }
	 */
	public Notebook.Notes createNotebookNotes()
	{
		// Notes and Copies are nested wrapper types without a root element annotation, so they
		// only appear inside a notebook.
		return new Notebook.Notes();
	}

	/**
	 * Create an instance of {@link Notebook.Copies }
	 */
	public Notebook.Copies createNotebookCopies()
	{
		return new Notebook.Copies();
	}

	/**
	 * Create an instance of {@link Notebooklist }
	 */
	public Notebooklist createNotebooklist()
	{
		return new Notebooklist();
	}

	/**
	 * Create an instance of {@link Notebook }
	 */
	public Notebook createNotebook()
	{
		return new Notebook();
	}

	/**
	 * Create an instance of {@link Title }
	 */
	public Title createTitle()
	{
		return new Title();
	}

	/**
	 * Create an instance of {@link Notebook.Copies.Copy }
	 */
	public Notebook.Copies.Copy createNotebookCopiesCopy()
	{
		return new Notebook.Copies.Copy();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}
	 *
	 * @param value Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}
	 */
	@XmlElementDecl(namespace = "", name = "created")
	public JAXBElement<XMLGregorianCalendar> createCreated(XMLGregorianCalendar value)
	{
		// A null scope makes the declaration global, so a created or updated element can be
		// marshalled on its own, outside a note or notebook.
		return new JAXBElement<XMLGregorianCalendar>(_Created_QNAME, XMLGregorianCalendar.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 *
	 * @param value Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	@XmlElementDecl(namespace = "", name = "section")
	public JAXBElement<String> createSection(String value)
	{
		// Wrapping a plain value in JAXBElement supplies the element name that a bare String
		// lacks, since a String marshalled alone has no root element.
		return new JAXBElement<String>(_Section_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 *
	 * @param value Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	@XmlElementDecl(namespace = "", name = "description")
	public JAXBElement<String> createDescription(String value)
	{
		return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 *
	 * @param value Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	@XmlElementDecl(namespace = "", name = "content")
	public JAXBElement<String> createContent(String value)
	{
		return new JAXBElement<String>(_Content_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}
	 *
	 * @param value Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}
	 */
	@XmlElementDecl(namespace = "", name = "updated")
	public JAXBElement<XMLGregorianCalendar> createUpdated(XMLGregorianCalendar value)
	{
		return new JAXBElement<XMLGregorianCalendar>(_Updated_QNAME, XMLGregorianCalendar.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 *
	 * @param value Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	@XmlElementDecl(namespace = "", name = "id")
	public JAXBElement<String> createId(String value)
	{
		// id here is the same element name used inside note and copy, and both read it as a plain
		// string.
		return new JAXBElement<String>(_Id_QNAME, String.class, null, value);
	}
}
