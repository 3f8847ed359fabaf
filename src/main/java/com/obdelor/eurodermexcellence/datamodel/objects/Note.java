/*
 * Holds a note as a database row: its text, a timestamp kept as epoch milliseconds in a Long, and
 * an event id. It also carries an image list that only Gson fills. The getter and setter convert
 * between Date and milliseconds and treat null and 0 alike as no date.
 */
package com.obdelor.eurodermexcellence.datamodel.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Note extends DatabaseObject implements Serializable {

	/**
	 * Neither constructor sets this list, so it is null for notes built in code until Gson fills
	 * it.
	 */
	@Expose
	private ArrayList<NoteImage> eurodermImages;

	public ArrayList<NoteImage> getEurodermImages() {
		return eurodermImages;
	}

	@Expose
	private String notes;
	public static final String DB_TABLE = "Note";

	public static final String DB_COL_NOTES = "notes";

	public static final String DB_COL_NOTES_DATE = "notesDate";
	@Expose
	private Long notesDate;

	public static final String DB_COL_EVENT_ID = "eventId";
	@Expose
	private String eventId;


	/**
	 * notesDate must not be null, since getTime() is called on it directly.
	 */
	public Note(String idWS, String notes, Date notesDate, String eventId) {
		super(idWS);
		this.notes = notes;
		this.notesDate = notesDate.getTime();
		this.eventId = eventId;
	}

	/**
	 * A notesDate of 0 is stored as is, but getNotesDate later reports it as null.
	 */
	public Note(String idWS, String notes, long notesDate, String eventId) {
		super(idWS);
		this.notes = notes;
		this.notesDate = notesDate;
		this.eventId = eventId;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * 0 or null gives null; 1000 gives a Date one second after the epoch.
	 */
	public Date getNotesDate() {
		if (notesDate != null && notesDate != 0) {
			return new Date(notesDate);
		}
		return null;
	}

	/**
	 * A null Date is stored as a null Long, which getNotesDate maps back to null.
	 */
	public void setNotesDate(Date notesDate) {
		this.notesDate = notesDate != null ? notesDate.getTime() : null;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
}
