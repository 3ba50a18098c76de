package util;

import java.util.List;

/**
 * Overloads are picked by static type, so a String or List held in an Object variable is checked
 * only for null, never for emptiness.
 */
public class Is
{
	/**
	 * Whether or not this String is "missing", meaning null or empty
	 */
	public static boolean missing(String s)
	{
		if (s == null || s.length() < 1) return true;
		
		return false;
	}
	
	/**
	 * Whether or not this List is missing
	 */
	public static boolean missing(List l)
	{
		if (l == null || l.size() == 0) return true;
		
		return false;
	}
	
	public static boolean missing(Object o)
	{
		if (o == null) return true;
		
		return false;
	}
	
	public static boolean present(String s)
	{
		return !missing(s);
	}
	
	public static boolean present(List l)
	{
		return !missing(l);
	}
	
	public static boolean present(Object o)
	{
		return !missing(o);
	}
}
