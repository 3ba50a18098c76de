package xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Class to represent an element of the schema - the container for an array of notebooks - the JAXB version of &lt;notebooklist&gt;
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;!DOCTYPE notebooklist [
 * &lt;!ELEMENT notebooklist (notebook+)&gt;
 * ]&gt;
 * &lt;notebooklist&gt;
 * &lt;!--   [..snip, see the notebook class ..]   --&gt;
 * &lt;/notebooklist&gt;
 * </pre>
 * <p/>
 * The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}notebook" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"notebook",})
@XmlRootElement(name = "notebooklist")
public class Notebooklist
{
	// Notebook elements are direct children of notebooklist, with no wrapper, kept in document
	// order. The DTD above requires at least one notebook, but this class also accepts zero.
	protected List<Notebook> notebook;

	/**
	 * Gets the value of the notebook property.
	 * <p/>
	 * <p/>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the notebook property.
	 * <p/>
	 * <p/>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getNotebook().add(newItem);
	 * </pre>
	 * <p/>
	 * <p/>
	 * <p/>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Notebook }
	 */
	public List<Notebook> getNotebook()
	{
		// Created on first call, so a list with no notebook elements reads as empty, not null.
		// Additions to it are marshalled.
		if (notebook == null)
		{
			notebook = new ArrayList<Notebook>();
		}
		return this.notebook;
	}
}
