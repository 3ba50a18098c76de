package xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Class to represent an element of the schema - the JAXB version of &lt;author&gt;
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"value",})
@XmlRootElement(name = "author")
public class Author
{
	// The text content of the author element, kept so that it is written back out unchanged.
	@XmlValue
	protected String value;
}
