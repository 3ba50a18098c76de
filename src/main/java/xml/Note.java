package xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Class to represent an element of the schema - the JAXB version of &lt;note&gt;
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "",
		propOrder =
		{"id", "updated", "created", "section", "title", "content", "description", "author",}
)
@XmlRootElement(name = "note")
public class Note
{
	// Field access means JAXB reads and writes these fields directly, bypassing the getters. The
	// field names must stay in step with propOrder, which fixes the output element order.
	protected String id;

	// Marshalled in xs:dateTime lexical form, carrying whatever time zone the calendar holds.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar updated;

	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar created;

	// Each entry becomes its own section element with no wrapping element, and the list keeps
	// document order.
	protected List<String> section;

	protected Title title;

	// Plain text; markup characters inside are escaped on output rather than written as elements.
	protected String content;

	protected String description;

	// Repeated author elements, direct children of note, like section.
	protected List<Author> author;

	/**
	 * Gets the value of the id property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Sets the value of the id property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setId(String value)
	{
		this.id = value;
	}

	/**
	 * Gets the value of the updated property.
	 *
	 * @return possible object is {@link XMLGregorianCalendar }
	 */
	public XMLGregorianCalendar getUpdated()
	{
		return updated;
	}

	/**
	 * Sets the value of the updated property.
	 *
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 */
	public void setUpdated(XMLGregorianCalendar value)
	{
		this.updated = value;
	}

	/**
	 * Gets the value of the created property.
	 *
	 * @return possible object is {@link XMLGregorianCalendar }
	 */
	public XMLGregorianCalendar getCreated()
	{
		return created;
	}

	/**
	 * Sets the value of the created property.
	 *
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 */
	public void setCreated(XMLGregorianCalendar value)
	{
		this.created = value;
	}

	/**
	 * Gets the value of the section property.
	 * <p/>
	 * <p/>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the section property.
	 * <p/>
	 * <p/>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getSection().add(newItem);
	 * </pre>
	 * <p/>
	 * <p/>
	 * <p/>
	 * Objects of the following type(s) are allowed in the list
	 * {@link String }
	 */
	public List<String> getSection()
	{
		// Created on first call, so the getter never returns null even when the field is null.
		// Adding to the result changes what is marshalled.
		if (section == null)
		{
			section = new ArrayList<String>();
		}
		return this.section;
	}

	/**
	 * Gets the value of the title property.
	 *
	 * @return possible object is {@link Title }
	 */
	public Title getTitle()
	{
		return title;
	}

	/**
	 * Sets the value of the title property.
	 *
	 * @param value allowed object is {@link Title }
	 */
	public void setTitle(Title value)
	{
		this.title = value;
	}

	/**
	 * Gets the value of the content property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getContent()
	{
		return content;
	}

	/**
	 * Sets the value of the content property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setContent(String value)
	{
		this.content = value;
	}

	/**
	 * Gets the value of the description property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Sets the value of the description property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setDescription(String value)
	{
		this.description = value;
	}

	/**
	 * Gets the value of the author property.
	 * <p/>
	 * <p/>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the author property.
	 * <p/>
	 * <p/>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getAuthor().add(newItem);
	 * </pre>
	 * <p/>
	 * <p/>
	 * <p/>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Author }
	 */
	public List<Author> getAuthor()
	{
		if (author == null)
		{
			author = new ArrayList<Author>();
		}
		return this.author;
	}
}
