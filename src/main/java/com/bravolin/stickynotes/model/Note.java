/*
 * Mutable note record with field-for-field access and six static comparator factories for sorting.
 * Creation date, modification date and content can each sort up or down. Each factory returns a
 * new anonymous comparator on every call. id, alarmID and dateCreated have no setters, so they
 * keep the values given to the constructor.
 */
package com.bravolin.stickynotes.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One sticky note as stored in the Notes table. The reminder and both dates are epoch
 * milliseconds; postNoteType indexes AppController.colorSets and fontStyle indexes fontFiles.
 */
public class Note implements Serializable {
    /**
     * Fixed at construction, along with alarmID and dateCreated.
     */
    private int id;
    private String content;
    private int postNoteType;
    private int fontColor;
    private int fontStyle;
    private int fontSize;
    private int alarmID;
    private long reminder;
    private long dateCreated;
    private long dateModification;

    public Note(int id, String content, int postNoteType, int fontColor, int fontStyle, int fontSize,
                int alarmID, long reminder, long dateCreated, long dateModification) {
        this.id = id;
        this.content = content;
        this.postNoteType = postNoteType;
        this.fontColor = fontColor;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        this.alarmID = alarmID;
        this.reminder = reminder;
        this.dateCreated = dateCreated;
        this.dateModification = dateModification;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPostNoteType() {
        return postNoteType;
    }

    public void setPostNoteType(int postNoteType) {
        this.postNoteType = postNoteType;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getAlarmID() {
        return alarmID;
    }

    public long getReminder() {
        return reminder;
    }

    public void setReminder(long reminder) {
        this.reminder = reminder;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public long getDateModification() {
        return dateModification;
    }

    public void setDateModification(long dateModification) {
        this.dateModification = dateModification;
    }

    /**
     * Long.compare avoids the overflow that subtracting two epoch times cast to int could cause.
     */
    public static Comparator<Note> getDateCreatedAscendComparator() {
        return new Comparator<Note>() {
            @Override
            public int compare(Note n1, Note n2) {
                // Earlier creation sorts first: a note from time 1000 comes before one from time
                // 2000.
                return Long.compare(n1.getDateCreated(), n2.getDateCreated());
            }
        };
    }

    /**
     * Swaps the two arguments of the ascending order, so the newest creation comes first.
     */
    public static Comparator<Note> getDateCreatedDecendComparator() {
        return new Comparator<Note>() {
            @Override
            public int compare(Note n1, Note n2) {
                // For times 1000 and 2000 this returns positive, so the note from 2000 sorts
                // first.
                return Long.compare(n2.getDateCreated(), n1.getDateCreated());
            }
        };
    }

    /**
     * Uses the modification time, which setDateModification can change, so a list needs sorting
     * again after edits.
     */
    public static Comparator<Note> getDateUpdatedAscendComparator() {
        return new Comparator<Note>() {
            @Override
            public int compare(Note n1, Note n2) {
                return Long.compare(n1.getDateModification(), n2.getDateModification());
            }
        };
    }

    /**
     * Most recently modified first, by reversing the arguments.
     */
    public static Comparator<Note> getDateUpdatedDecendComparator() {
        return new Comparator<Note>() {
            @Override
            public int compare(Note n1, Note n2) {
                return Long.compare(n2.getDateModification(), n1.getDateModification());
            }
        };
    }

    /**
     * Titles sort by content, ignoring case as the search filter does.
     */
    public static Comparator<Note> getNameAscendComparator() {
        return new Comparator<Note>() {
            @Override
            public int compare(Note n1, Note n2) {
                // "apple" against "Banana" gives a negative result, so "apple" comes first
                // whatever the case.
                return n1.getContent().compareToIgnoreCase(n2.getContent());
            }
        };
    }

    public static Comparator<Note> getNameDecendComparator() {
        return new Comparator<Note>() {
            @Override
            public int compare(Note n1, Note n2) {
                // The reverse of the name order: "Banana" comes before "apple".
                return n2.getContent().compareToIgnoreCase(n1.getContent());
            }
        };
    }
}
