package xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Class to represent an element of the schema - the JAXB version of &lt;notebook&gt;
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "",
		propOrder =
		{"copies", "updated", "created", "title", "description", "author", "notes",}
)
@XmlRootElement(name = "notebook")
public class Notebook
{
	// Wrapper element holding the copy list. Null means no copies element is written, which
	// differs from an empty one.
	protected Copies copies;

	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar updated;

	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar created;

	protected Title title;

	protected String description;

	// Author elements sit directly under notebook, unlike copies and notes, which have wrapper
	// elements.
	protected List<Author> author;

	// Null when the document has no notes element; NotebookTools.getNoteById then returns null.
	protected Notes notes;

	/**
	 * Gets the value of the copies property.
	 *
	 * @return possible object is {@link Copies }
	 */
	public Copies getCopies()
	{
		return copies;
	}

	/**
	 * Sets the value of the copies property.
	 *
	 * @param value allowed object is {@link Copies }
	 */
	public void setCopies(Copies value)
	{
		this.copies = value;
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
		// Created on first call, so never null; the returned list is the one marshalled.
		if (author == null)
		{
			author = new ArrayList<Author>();
		}
		return this.author;
	}

	/**
	 * Gets the value of the notes property.
	 *
	 * @return possible object is {@link Notes }
	 */
	public Notes getNotes()
	{
		return notes;
	}

	/**
	 * Sets the value of the notes property.
	 *
	 * @param value allowed object is {@link Notes }
	 */
	public void setNotes(Notes value)
	{
		this.notes = value;
	}

	/**
	 * <p/>
	 * The following schema fragment specifies the expected content contained within this class.
	 * <p/>
	 * <pre>
	 * &lt;complexType name="">
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{}copy" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder =
			{"copy",})
	public static class Copies
	{
		// required only shapes a generated schema. Without schema validation, an empty copies
		// element still unmarshals, and getCopy then returns an empty list.
		@XmlElement(required = true)
		protected List<Copy> copy;

		/**
		 * Gets the value of the copy property.
		 * <p/>
		 * <p/>
		 * This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object.
		 * This is why there is not a <CODE>set</CODE> method for the copy property.
		 * <p/>
		 * <p/>
		 * For example, to add a new item, do as follows:
		 * <pre>
		 *    getCopy().add(newItem);
		 * </pre>
		 * <p/>
		 * <p/>
		 * <p/>
		 * Objects of the following type(s) are allowed in the list
		 * {@link Copy }
		 */
		public List<Copy> getCopy()
		{
			// Created on first call, so callers can add copies without first checking for null.
			if (copy == null)
			{
				copy = new ArrayList<Copy>();
			}
			return this.copy;
		}

		/**
		 * <p/>
		 * The following schema fragment specifies the expected content contained within this class.
		 * <p/>
		 * <pre>
		 * &lt;complexType name="">
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element ref="{}id"/>
		 *         &lt;element ref="{}uri"/>
		 *       &lt;/sequence>
		 *       &lt;attribute ref="{}isPrimary"/>
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder =
				{"id", "uri",})
		public static class Copy
		{
			// The id and uri child elements are written in this order, and both are plain strings.
			protected String id;

			// anyURI only labels the schema type; the text is kept as given and never parsed as a
			// URI.
			@XmlSchemaType(name = "anyURI")
			protected String uri;

			// Written as an attribute on copy rather than a child element. The boxed type keeps an
			// absent attribute as null, so it is not written back out.
			@XmlAttribute
			protected Boolean isPrimary;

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
			 * Gets the value of the uri property.
			 *
			 * @return possible object is {@link String }
			 */
			public String getUri()
			{
				return uri;
			}

			/**
			 * Sets the value of the uri property.
			 *
			 * @param value allowed object is {@link String }
			 */
			public void setUri(String value)
			{
				this.uri = value;
			}

			/**
			 * Gets the value of the isPrimary property, false when not set.
			 */
			public boolean isIsPrimary()
			{
				// An absent attribute reads as false, so a notebook whose copies all lack it has
				// no primary copy.
				if (isPrimary == null)
				{
					return false;
				}
				else
				{
					return isPrimary;
				}
			}

			/**
			 * Sets the value of the isPrimary property.
			 *
			 * @param value allowed object is {@link Boolean }
			 */
			public void setIsPrimary(Boolean value)
			{
				this.isPrimary = value;
			}
		}
	}

	/**
	 * Explicit indicator that this is an array.
	 * <p/>
	 * <br /><br />
	 * <p/>
	 * <p/>
	 * <p/>
	 * The following schema fragment specifies the expected content contained within this class.
	 * <p/>
	 * <pre>
	 * &lt;complexType name="">
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{}note" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder =
			{"note",})
	public static class Notes
	{
		// The entries are direct note children of the notes wrapper, kept in document order.
		protected List<Note> note;

		/**
		 * Gets the value of the note property.
		 * <p/>
		 * <p/>
		 * This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object.
		 * This is why there is not a <CODE>set</CODE> method for the note property.
		 * <p/>
		 * <p/>
		 * For example, to add a new item, do as follows:
		 * <pre>
		 *    getNote().add(newItem);
		 * </pre>
		 * <p/>
		 * <p/>
		 * <p/>
		 * Objects of the following type(s) are allowed in the list
		 * {@link Note }
		 */
		public List<Note> getNote()
		{
			// A notes element with no note children gives an empty list here, not null.
			if (note == null)
			{
				note = new ArrayList<Note>();
			}
			return this.note;
		}
	}
}
