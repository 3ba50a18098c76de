package xml;

import util.Is;
import xml.Notebook.Copies.Copy;

/**
 * Functions for getting parts of a notebook
 */
public class NotebookTools
{
	/**
	 * Gets for you the primary copy information (primary id, primary url, etc.)
	 */
	public static Copy getPrimaryCopy(Notebook nb)
	{
		// Returns the first copy whose isPrimary attribute is true; later copies marked primary
		// are never reached.
		if (Is.missing(nb)) return null;
		
		for (Copy c : nb.getCopies().getCopy())
		{
			if (c.isIsPrimary()) return c;
		}
		
		return null;
	}
	
	public static String getId(Notebook nb)
	{
		if (Is.missing(nb)) return null; //Notebook does not exist
		
		Copy primary = getPrimaryCopy(nb);
		
		if (Is.missing(primary)) return null; //Notebook does not contain any copy marked primary
		
		return primary.getId();
	}
	
	public static String getPrimaryHost(Notebook nb)
	{
		if (Is.missing(nb)) return null;
		
		Copy primary = getPrimaryCopy(nb);
		
		if (Is.missing(primary)) return null;
		
		return primary.getUri();
	}
	
	/**
	 * Gets the Copy object that has the uri specified. Important to note that this does not validate URIs to see if they are what they are supposed to be.
	 * @return Copy model object or null if not found and NOT EXCEPTION
	 */
	public static Copy getCopyByUri(Notebook nb, String uri)
	{
		Copy result = null;
		
		for (Copy c : nb.getCopies().getCopy())
		{
			// The comparison runs on each copy's uri, so a null uri argument simply matches
			// nothing.
			if (c.getUri().equals(uri)) {result = c; break;}
		}
		
		return result;
	}
	
	/**
	 * Gets the Copy object that has the id specified
	 * @return Copy model object or null if notebook does not have a copy with the specified id
	 */
	public static Copy getCopyById(Notebook nb, String id)
	{
		Copy result = null;
		
		for (Copy c : nb.getCopies().getCopy())
		{
			if (c.getId().equals(id)) {result = c; break;}
		}
		
		return result;
	}
	
	/**
	 * Gets the Note from this notebook that has the specified ID
	 * @return the Note or null if the notebook, its notes or the id are missing or no note has the id
	 */
	public static Note getNoteById(Notebook nb, String id)
	{
		Note result = null; //Set default for non-existant to null
		// Notes is not a List, so the Object overload applies and an empty notes element passes on
		// to the loop.
		if (Is.missing(nb) || Is.missing(nb.getNotes()) || Is.missing(id)) return null; //Notebook, its notes or the id missing
		
		for (Note n : nb.getNotes().getNote())
		{
			// Calling equals on the argument lets notes without an id be skipped rather than
			// compared.
			if (id.equals(n.getId()))
			{
				result = n;
				break;
			}
		}
		
		return result;
	}
}
