package mapper;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeFactory;

import notebook.AlreadyExistsException;
import notebook.Copy;
import notebook.InvalidChangeException;
import notebook.Note;
import notebook.Notebook;
import notebook.NotebookManager;
import notebook.UnmanagedNotebook;

import util.Is;

import xml.Author;
import xml.Errorlist;
import xml.Notebooklist;
import xml.ObjectFactory;
import xml.Title;

public class NotebookMapper {

   /**
    * Stays null if the factory cannot be created, since the constructor prints the exception and
    * returns normally; every date conversion below calls it.
    */
   DatatypeFactory dfact;
   
   public NotebookMapper() {
      try {
         this.dfact = DatatypeFactory.newInstance();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Return an unmanaged Notebook whose title is taken from the incoming
    * notebook, and whose URL and id are taken from the incoming Primary Copy.
    * URL and id stay null if there's no Primary Copy.
    */
   public Notebook consumePrimaryCopy(xml.Notebook xmlNb) {

      if (Is.missing(xmlNb))
         return null;

      // A missing title element gives a null title, and a missing copies element a null URL and id.
      String title = Is.missing(xmlNb.getTitle()) ? null : xmlNb.getTitle().getValue();

      /*
       * Get the primary URI and id.
       */
      String url = null;
      String id = null;
      if (Is.missing(xmlNb.getCopies()))
         return new UnmanagedNotebook(title, url, id);
      // The first copy flagged primary wins; any later primary copies are ignored here.
      for (xml.Notebook.Copies.Copy c : xmlNb.getCopies().getCopy()) {
         if (c.isIsPrimary()) {
            url = c.getUri();
            id = c.getId();
            break;
         }
      }

      return new UnmanagedNotebook(title, url, id);
   }

   /**
    * Return a managed Notebook whose title is taken from the incoming 
    * notebook, and whose URL and id are taken from the incoming Primary Copy.
    * The notebook is added to allNotebooks.
    * MISSING if the title or the primary URL is missing.
    */
   public Notebook consumePrimaryCopy(
         xml.Notebook xmlNb, NotebookManager allNotebooks, boolean assignId) 
         throws AlreadyExistsException {

      if (Is.missing(xmlNb) || Is.missing(xmlNb.getTitle()))
         return null;
      
      Notebook identity = consumePrimaryCopy(xmlNb);
      // Rejecting here happens before anything is added to allNotebooks, so an incomplete identity
      // leaves the manager untouched.
      if (Is.missing(identity.getUrl()) || Is.missing(identity.getTitle()))
         return null;

      /*
       * Without an id in the xml, let the manager assign one only
       * if assignId is true.
       */
      Notebook nb = null;
      if (Is.missing(identity.getId())) {
         if (assignId) {
            nb = allNotebooks.add(identity.getTitle(), identity.getUrl());
         }
         else {
            nb = allNotebooks.add(identity.getTitle(), identity.getUrl(), null);
         }
      }
      else {
         /*
          * Honor the url and id as given in the xml.
          */
         nb = allNotebooks.add(identity.getTitle(), identity.getUrl(),
               identity.getId());
      }

      return nb;
   }

   /**
    * Construct a note out of the incoming XML and return it.
    * The note is added to nb, so the incoming parameter nb is updated.
    * 
    * Expects: A non-null xmlNote
    *          A non-null nb
    */
   public Note consumeNote(xml.Note xmlNote, Notebook nb) {
      
      if (Is.missing(xmlNote) || Is.missing(nb))
         return null;
      
      Note n = new Note();
      if (Is.present(xmlNote.getId()))
         n.setId(xmlNote.getId());
      if (Is.present(xmlNote.getTitle()))
         n.setTitle(xmlNote.getTitle().getValue());
      if (Is.present(xmlNote.getContent()))
         n.setContent(xmlNote.getContent());
      if (Is.present(xmlNote.getDescription()))
         n.setDescription(xmlNote.getDescription());
      if (Is.present(xmlNote.getSection())) {
         for (String s : xmlNote.getSection()) {
            n.addSection(s);
         }
      }
      if (Is.present(xmlNote.getAuthor())) {
         for (Author a : xmlNote.getAuthor()) {
            n.addAuthor(a);
         }
      }
      
      /*
       * Add the note to the notebook.
       */
      nb.addNote(n);
      
      // An updated time is honored only when a created time is also present; with no created time
      // the note is stamped with the current time and updated stays unset.
      if (Is.present(xmlNote.getCreated())) {
         // Going through epoch milliseconds keeps the instant but not the XML time zone.
         n.setCreated(new Date(xmlNote.getCreated().toGregorianCalendar().getTimeInMillis()));
         if (Is.present(xmlNote.getUpdated()))
            n.setUpdated(new Date(xmlNote.getUpdated().toGregorianCalendar().getTimeInMillis()));
      }
      else {
         n.setCreated(new Date());
      }
      return n;
   }
   
   /**
    * Update the note with the (matching) noteId, in the notebook, 
    * with the values of xmlNote, and return that note.
    * 
    * Expects:  A non-null xmlNote
    *           A non-null existing noteId and nb
    */
   public Note consumeNote(xml.Note xmlNote, Notebook nb, String noteId) {

      if (Is.missing(xmlNote) || Is.missing(nb) || Is.missing(noteId))
         return null;
      
      // Unlike the constructing overload, this one replaces content wholesale: absent title,
      // content and description become null, and sections and authors are rebuilt from the xml
      // only. Id and dates are left as they were.
      Note n = nb.getNote(noteId);
      if (Is.missing(n))
         return null;
      if (Is.present(xmlNote.getTitle()))
         n.setTitle(xmlNote.getTitle().getValue());
      else
         n.setTitle(null);
      n.setContent(xmlNote.getContent());
      n.setDescription(xmlNote.getDescription());
      // Each pass removes the current first entry by value, so the loop ends only if removeSection
      // shrinks the list every time.
      while (n.getSections().size() > 0)
         n.removeSection(n.getSections().get(0));
      if (Is.present(xmlNote.getSection())) {
         for (String s : xmlNote.getSection()) {
            n.addSection(s);
         }
      }
      while (n.getAuthors().size() > 0)
         n.removeAuthor(n.getAuthors().get(0));
      if (Is.present(xmlNote.getAuthor())) {
         for (Author a : xmlNote.getAuthor()) {
            n.addAuthor(a);
         }
      }
      return n;
   }

   /**
    * Construct a Notebook from the xml passed in: title, all the copies
    * and the bibliographic info.
    * 
    * Does not touch up the notes list or the status info.
    * 
    * @param allNotebooks The factory around which this notebook is generated
    * @param assignId whether the factory assigns an id when the xml has none
    */
   public Notebook consumeNotebook(
         xml.Notebook xmlNb, NotebookManager allNotebooks, boolean assignId) 
               throws AlreadyExistsException, InvalidChangeException {

      if (Is.missing(xmlNb) || Is.missing(xmlNb.getTitle()))
         return null;
      
      /*
       * First, extract the primary and see if we can generate 
       * a valid nb from that.
       */
      Notebook nb = consumePrimaryCopy(xmlNb, allNotebooks, assignId);
      // By this point the notebook is already in allNotebooks, so if the calls below throw, it
      // stays registered without its secondary copies or biblio.
      if (Is.missing(nb) || Is.missing(nb.getUrl()) || Is.missing(nb.getTitle()))
         return null;

      /*
       * Then the secondary copies and the biblio.
       */
      consumeSecondaryCopies(xmlNb, nb);
      consumeBiblio(xmlNb, nb);
      return nb;

   }

   /**
    * Copy the description and authors of xmlNb into the notebook.
    */
   public void consumeBiblio(xml.Notebook xmlNb, Notebook nb) {
      // Overwrites unconditionally, so a missing description or author list in the xml replaces
      // the current values.
      nb.setDescription(xmlNb.getDescription());
      nb.setAuthors(xmlNb.getAuthor());
   }

   public void consumeStatus(xml.Notebook xmlNb, Notebook nb) {
      if (Is.missing(xmlNb) || Is.missing(xmlNb.getTitle()))
         return;
      
      // Absent dates keep the notebook's existing values rather than clearing them.
      if (Is.present(xmlNb.getCreated()))
         nb.setCreated(xmlNb.getCreated().toGregorianCalendar().getTime());
      if (Is.present(xmlNb.getUpdated()))
         nb.setUpdated(xmlNb.getUpdated().toGregorianCalendar().getTime());
   }

   /**
    * Update the incoming nb with the secondary copies in the incoming
    * xmlNb.
    */
   public void consumeSecondaryCopies(xml.Notebook xmlNb, Notebook nb) throws InvalidChangeException, AlreadyExistsException {

      if (Is.missing(xmlNb) || Is.missing(xmlNb.getTitle()) || Is.missing(xmlNb.getCopies()))
         return;
      
      /*
       * Secondary entries in xmlNb are added to nb.
       * Copies absent from xmlNb are never removed.
       */
      for (xml.Notebook.Copies.Copy c : xmlNb.getCopies().getCopy()) {

         if (c.isIsPrimary())
            continue;

         // A null copy from addSecondary skips the id as well, so that entry leaves nb unchanged.
         Copy nbc = nb.addSecondary(c.getUri());
         if (nbc == null)
            continue;
            
         // The id is bound by the URL of the copy nb returned, not by the raw uri from the xml.
         nb.setSecondaryIdByUrl(c.getId(), nbc.getUrl());
      }
   }

   public String produceErrorlist(String message) throws JAXBException {
      // A missing message yields an empty string, whereas a null list below yields an empty
      // errorlist document.
      if (Is.missing(message))
         return "";
      
      List<String> l = new ArrayList<>();
      l.add(message);
      
      return produceErrorlist(l);
   }

   public String produceErrorlist(List<String> messages) throws JAXBException {
      
      if (messages == null)
         messages = new ArrayList<String>();
      Errorlist el = (new ObjectFactory()).createErrorlist();
      for (String message : messages) {
         el.getError().add(message);
      }

      return marshalIt(el);
   }

   public String produceIdentity(Notebook nb) throws JAXBException {
      if (Is.missing(nb))
         return "";

      xml.Notebook xmlNb = getXmlIdentity(nb);
      if (Is.missing(xmlNb))
         return "";

      return marshalIt(xmlNb);
   }

   public String produceIdentityList(NotebookManager nbl) throws JAXBException {
      if (Is.missing(nbl))
         return "";

      ObjectFactory ofact = new ObjectFactory();
      Notebooklist xmlNbl = ofact.createNotebooklist();
      List<Notebook> lnb = nbl.getNotebooks();
      for (Notebook nb : lnb) {
         xml.Notebook xmlNb = getXmlIdentity(nb);
         if (Is.present(xmlNb))
            xmlNbl.getNotebook().add(xmlNb);
      }
      
      return marshalIt(xmlNbl);
   }
   
   public String produceIdentityList(Notebook nb) throws JAXBException {
      if (Is.missing(nb))
         return "";
      
      ObjectFactory ofact = new ObjectFactory();
      Notebooklist xmlNbl = ofact.createNotebooklist();
      xml.Notebook xmlNb = getXmlIdentity(nb);
      // Returns an empty string rather than an empty notebooklist when there is no identity.
      if (Is.missing(xmlNb))
         return "";
      xmlNbl.getNotebook().add(xmlNb);
      
      return marshalIt(xmlNbl);
   }

   public String produceNote(Note n) throws JAXBException {
      if (Is.missing(n))
         return null;
      
      xml.Note xmlNote = getXmlNote(n);
      return marshalIt(xmlNote);
   }

   public String produceNoteList(Notebook nb) throws JAXBException {
      ObjectFactory ofact = new ObjectFactory();
      // nb is not checked for null in this method.
      xml.Notebook xmlNb = getXmlIdentity(nb);
      // Dates and title are stripped, so the output carries only the copies and the notes.
      xmlNb.setCreated(null);
      xmlNb.setUpdated(null);
      xmlNb.setTitle(null);
      
      if (Is.present(nb.getNotes())) {
         for (Note n : nb.getNotes()) {
            xml.Note xmlNote = getXmlNote(n);
            if (Is.present(xmlNote)) {
               // The notes wrapper is created lazily, so a notebook with no notes marshals with no
               // notes element at all.
               if (Is.missing(xmlNb.getNotes())) {
                  xmlNb.setNotes(ofact.createNotebookNotes());
               }
               xmlNb.getNotes().getNote().add(xmlNote);
            }
         }
      }
      
      return marshalIt(xmlNb);
   }
   
   public String produceNotebook(Notebook nb) throws JAXBException {
      if (Is.missing(nb))
         return "";

      xml.Notebook xmlNb = getXml(nb);
      if (Is.missing(xmlNb))
         return "";

      return marshalIt(xmlNb);
   }

   public String produceNotebookList(NotebookManager nbmgr) throws JAXBException {
      if (Is.missing(nbmgr))
         return "";

      ObjectFactory ofact = new ObjectFactory();
      Notebooklist xmlNbl = ofact.createNotebooklist();
      List<Notebook> notebooks = nbmgr.getNotebooks();
      for (Notebook nb : notebooks) {
         xml.Notebook xmlNb = getXml(nb);
         if (Is.present(xmlNb))
            xmlNbl.getNotebook().add(xmlNb);
      }
      
      return marshalIt(xmlNbl);
   }
   
   ///////////  Local Methods  ////////////

   /**
    * Make a fresh xml representation of the incoming notebook's identity
    * (title, dates and copies) and return it to the caller.
    */
   private xml.Notebook getXmlIdentity(Notebook nb) {
      if (Is.missing(nb))
         return null;

      ObjectFactory ofact = new ObjectFactory();
      xml.Notebook xmlNb = ofact.createNotebook();

      xmlNb.setTitle(ofact.createTitle());
      xmlNb.getTitle().setValue(nb.getTitle());

      // GregorianCalendar uses the default time zone, so the XML timestamps carry the local
      // offset.
      if (Is.present(nb.getCreated())) {
         GregorianCalendar gc = new GregorianCalendar();
         gc.setTime(nb.getCreated());
         xmlNb.setCreated(dfact.newXMLGregorianCalendar(gc));
      }
      if (Is.present(nb.getUpdated())) {
         GregorianCalendar gc = new GregorianCalendar();
         gc.setTime(nb.getUpdated());
         xmlNb.setUpdated(dfact.newXMLGregorianCalendar(gc));
      }
      // The copies element is always set, even when nb has no copies, so consumers always find it.
      xmlNb.setCopies(ofact.createNotebookCopies());
      for (Copy c : nb.getCopies()) {
         xml.Notebook.Copies.Copy xmlCopy = ofact.createNotebookCopiesCopy();
         xmlCopy.setId(c.getId());
         xmlCopy.setUri(c.getUrl());
         xmlCopy.setIsPrimary(c.isPrimary());
         xmlNb.getCopies().getCopy().add(xmlCopy);
      }
      
      return xmlNb;
   
   }

   /**
    * Get a reasonably comprehensive reconstruction of the incoming notebook.
    */
   private xml.Notebook getXml(Notebook nb) {
      if (Is.missing(nb))
         return null;
      
      xml.Notebook xmlNb = getXmlIdentity(nb);
      if (Is.missing(xmlNb))
         return null;
      
      if (Is.present(nb.getDescription()))
         xmlNb.setDescription(nb.getDescription());
      if (Is.present(nb.getAuthors())) {
         for (Author a : nb.getAuthors()) {
            xmlNb.getAuthor().add(a);
         }
      }
      
      return xmlNb;
   }

   /** 
    * Produce an XML representation of the incoming Note.
    */
   private xml.Note getXmlNote(Note n) {
      if (Is.missing(n))
         return null;
      ObjectFactory ofact = new ObjectFactory();
      xml.Note xmlNote = ofact.createNote();
      
      if (Is.present(n.getId()))
         xmlNote.setId(n.getId());
      if (Is.present(n.getTitle())) {
         Title t = ofact.createTitle();
         t.setValue(n.getTitle());
         xmlNote.setTitle(t);
      }
      if (Is.present(n.getContent()))
         xmlNote.setContent(n.getContent());
      if (Is.present(n.getDescription()))
         xmlNote.setDescription(n.getDescription());
      if (Is.present(n.getSections())) {
         for (String s : n.getSections()) {
            xmlNote.getSection().add(s);
         }
      }
      if (Is.present(n.getAuthors())) {
         for (Author a : n.getAuthors()) {
            xmlNote.getAuthor().add(a);
         }
      }
      if (Is.present(n.getCreated())) {
         GregorianCalendar gc = new GregorianCalendar();
         gc.setTime(n.getCreated());
         xmlNote.setCreated(dfact.newXMLGregorianCalendar(gc));
      }
      if (Is.present(n.getUpdated())) {
         GregorianCalendar gc = new GregorianCalendar();
         gc.setTime(n.getUpdated());
         xmlNote.setUpdated(dfact.newXMLGregorianCalendar(gc));
      }
      
      return xmlNote;
   }

   private String marshalIt(Object o) throws JAXBException {
      StringWriter sw = new StringWriter();
      // The context is built on each call from the "xml" package, so every type passed in must
      // belong to that package.
      JAXBContext jaxbctx = JAXBContext.newInstance("xml");
      Marshaller marshaller = jaxbctx.createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      marshaller.marshal(o, sw);
      
      return sw.toString();
   }
   
}
