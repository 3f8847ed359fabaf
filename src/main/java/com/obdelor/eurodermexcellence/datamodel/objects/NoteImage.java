/*
 * Holds an image attached to a note as a database row: a Date, a url and the owning noteId. Its
 * own exposed id field is separate from the id given to DatabaseObject. The long constructor turns
 * epoch milliseconds into a Date, while the other keeps the given Date.
 */
package com.obdelor.eurodermexcellence.datamodel.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

public class NoteImage extends DatabaseObject implements Serializable {

	public static final String DB_TABLE = "NoteImage";

	public static final String DB_COL_DATE = "date";
	private Date date;

	@Expose
	private String id;

	public static final String DB_COL_URL = "url";
	@Expose
	private String url;
	public static final String DB_COL_NOTE_ID = "noteId";
	private String noteId;


	/**
	 * The Date reference is stored directly, and idWS goes only to DatabaseObject.
	 */
	public NoteImage(String idWS, Date date, String url, String noteId) {

		super(idWS);
		this.date = date;
		this.url = url;
		this.noteId = noteId;

	}

	/**
	 * For example, a date of 0 becomes the epoch instant.
	 */
	public NoteImage(String idWS, long date, String url, String noteId) {
		super(idWS);
		this.date = new Date(date);
		this.url = url;
		this.noteId = noteId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Reads this class's own id field, not the value passed to super(idWS). It stays null until
	 * setIdWS or Gson fills it.
	 */
	public String getIdWS() {
		return id;
	}

	public void setIdWS(String idWS) {
		this.id = idWS;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}
}
