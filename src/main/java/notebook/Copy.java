/*
 * Holds one location of a notebook: its URL, an optional id and whether it is the primary copy.
 * The protected constructor and setters mean only this package and subclasses, such as Notebook's
 * Primary and Secondary, can fill it in.
 */
package notebook;

public class Copy {
	private Notebook notebook;
	private boolean primary = false;
	private String url;
	private String id;

	protected Copy() { }
	
	public Notebook getNotebook() { return notebook; }
	public String getId() { return id; }
	public boolean isPrimary() { return primary; }
	public String getUrl() { return url; }
	
	protected void setNotebook(Notebook value) { notebook = value; }
	protected void setId(String value) { id = value; }
	protected void setPrimary(boolean value) { primary = value; }
	protected void setUrl(String value) { url = value; }
}
