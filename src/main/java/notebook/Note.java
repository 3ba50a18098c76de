/*
 * Stores a note's text fields, sections and authors. Every setter and add or remove method stamps
 * the updated date with the current time, except setCreated, which copies the created date into
 * it.
 */
package notebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.Is;

import xml.Author;

public class Note {
	
	private String id;
	private List<String> sections = new ArrayList<String>();
	private String title;
	private String content;
	private String description;
	private List<Author> authors = new ArrayList<Author>();
	private Date created = new Date();
	/**
	 * Null until the first change, since construction sets only created.
	 */
	private Date updated;

	public Note() { }
	
	public String getContent() { return content; }
	public void setContent(String value) {
		content = value;
		setUpdated();
	}
	
	public String getDescription() { return description; }
	public void setDescription(String value) {
		description = value;
		setUpdated();
	}
	
	public String getId() { return id; }
	public void setId(String value) {
		id = value;
		setUpdated();
	}
	
	public String getTitle() { return title; }
	public void setTitle(String value) {
		title = value;
		setUpdated();
	}
	
	public Date getCreated() { return created; }
	public void setCreated(Date value) {
		created = value;
		setUpdated(created); 
	}
	
	public Date getUpdated() { return updated; }
	public void setUpdated(Date value) { updated = value; }
	public void setUpdated() { setUpdated(new Date()); }
	
	/**
	 * Both getters return the live lists, so adding to them directly skips the duplicate check and
	 * leaves updated unchanged.
	 */
	public List<Author> getAuthors() { return authors; }
	public List<String> getSections() { return sections; }
	
	public void addSection(String section) {
		if (Is.missing(section)) return;
		// A duplicate is ignored and does not stamp updated.
		if (sections.contains(section)) return;
		sections.add(section);
		setUpdated();
	}
	
	public void removeSection(String section) {
		if (Is.missing(section)) return;
		else sections.remove(section);
		// Runs even when the section was not in the list, so a removal that changes nothing still
		// moves updated.
		setUpdated();
	}
	
	public void addAuthor(Author author) {
		if (Is.missing(author)) return;
		// Relies on Author's equals to spot duplicates.
		if (authors.contains(author)) return;
		authors.add(author);
		setUpdated();
	}
	
	public void removeAuthor(Author author) { 
		if (Is.missing(author)) return;
		authors.remove(author);
		setUpdated();
	}
}
