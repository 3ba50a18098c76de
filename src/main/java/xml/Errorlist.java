package xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Class to represent an element of the schema - the container for an array of error messages - the JAXB version of &lt;errorlist&gt;
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"error",})
@XmlRootElement(name = "errorlist")
public class Errorlist
{
	// Error elements are direct children of errorlist, kept in document order.
	protected List<String> error;

	/**
	 * Gets the value of the error property.
	 * <p/>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 */
	public List<String> getError()
	{
		if (error == null)
		{
			error = new ArrayList<String>();
		}
		return this.error;
	}
}
