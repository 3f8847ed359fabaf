/*
 * Holds one programme entry, either an event or a category, as read from a database table and from
 * JSON. The four date fields are kept as epoch-millisecond Long values behind Date getters and
 * setters. The string constants name the table and its columns. Fields marked @Expose are the ones
 * Gson writes and reads when it is set to honour that annotation. Entries nest through parentId
 * and childrenEvents. The long constructor takes the event type as text, so the structured
 * eventType field stays null unless setEventType is called.
 */
package com.obdelor.eurodermexcellence.datamodel.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Program extends DatabaseObject implements Serializable {
    public static final String DB_TABLE = "Program";
    public static final String DB_COL_DISPLAY_NAME = "displayName";
    public static final String DB_COL_DESCRIPTION = "description";
    public static final String DB_COL_LOCATION = "location";
    public static final String DB_COL_START_DATE = "startDate";
    public static final String DB_COL_END_DATE = "endDate";
    public static final String DB_COL_EVALUATION_URL = "evaluationUrl";
    public static final String DB_COL_POLLING_URL = "pollingUrl";
    public static final String DB_COL_EVALUATION_START_DATE = "evaluationStartDate";
    public static final String DB_COL_EVALUATION_END_DATE = "evaluationEndDate";
    public static final String DB_COL_DAY_ID = "dayId";
    public static final String DB_COL_PARENT_ID = "parentId";
    public static final String DB_COL_IS_CATEGORY = "isCategory";
    public static final String DB_COL_IS_EVALUATE = "isEvaluate";
    public static final String DB_COL_IS_EVALUABLE = "isEvaluable";
    public static final String DB_COL_ALLOWS_POLLING = "allowsPolling";
    /**
     * The column is named sortOrder while the field and its accessors use index, so column lookups
     * must use this constant rather than the field name.
     */
    public static final String DB_COL_INDEX = "sortOrder";
    public static final String DB_COL_HIDE_EVENT = "hideEvent";
    public static final String DB_COL_EVENT_TYPE = "eventType";
    public static final String DB_COL_HIDE_TIME = "hideTime";
    public static final String DB_COL_HIDE_END_TIME = "hideEndTime";

    @Expose
    private String displayName;

    @Expose
    private String description;

    @Expose
    private String location;

    /**
     * Dates are stored as epoch milliseconds, and both null and 0 mean no date, since each Date
     * getter returns null for either. Using Long rather than long lets the setters store null.
     */
    @Expose
    private Long startDate;

    @Expose
    private Long endDate;

    @Expose
    private String evaluationUrl;

    @Expose
    private String pollingUrl;

    @Expose
    private Long evaluationStartDate;

    @Expose
    private Long evaluationEndDate;

    private String dayId;

    private String parentId;

    private Boolean isCategory;

    private Boolean isEvaluate;

    @Expose
    private Boolean isEvaluable;

    @Expose
    private Boolean allowsPolling;

    /**
     * There is no setter for speakers or childrenEvents, and neither constructor assigns them, so
     * both stay null for constructed objects and callers must check before iterating.
     */
    @Expose
    private ArrayList<Speaker> speakers;

    @Expose
    private ArrayList<Program> childrenEvents;

    private String name;

    private String desc;

    /**
     * Structured type object, kept separate from eventTypeText, which only the long constructor
     * and setEventTypeText fill.
     */
    @Expose
    private EventType eventType;

    private String eventTypeText;

    /**
     * Sort position, stored under the sortOrder column; as a primitive it is 0 when never set.
     */
    @Expose
    private int index;

    @Expose
    private Boolean hideEvent;

    @Expose
    private Boolean hideTime;

    @Expose
    private Boolean hideEndTime;

    public Program(String uuid) {
        super(uuid);
    }

    /**
     * The primitive long dates are boxed on assignment, so a 0 passed here is read back as null by
     * the Date getters. The eventType string goes to eventTypeText, not to the EventType field.
     */
    public Program(String uuid, String displayName, String description, String location, long startDate, long endDate, String evaluationUrl,
                   String pollingUrl, long evaluationStartDate, long evaluationEndDate, String dayId, String parentId, Boolean isCategory,
                   Boolean isEvaluate, Boolean isEvaluable, Boolean allowsPolling, String eventType, int index, Boolean hideEvent,
                   Boolean hideTime, Boolean hideEndTime) {
        super(uuid);

        this.displayName = displayName;
        this.description = description;
        this.location = location;
        this.startDate = startDate;
        this.endDate = endDate;
        this.evaluationUrl = evaluationUrl;
        this.pollingUrl = pollingUrl;
        this.evaluationStartDate = evaluationStartDate;
        this.evaluationEndDate = evaluationEndDate;
        this.dayId = dayId;
        this.parentId = parentId;
        this.isCategory = isCategory;
        this.isEvaluate = isEvaluate;
        this.isEvaluable = isEvaluable;
        this.allowsPolling = allowsPolling;
        this.eventTypeText = eventType;
        this.index = index;
        this.hideEvent = hideEvent;
        this.hideTime = hideTime;
        this.hideEndTime = hideEndTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Example: a stored 1000L returns the instant one second after the epoch, while 0L or null
     * returns null. A new Date is built on each call, so changing the returned object leaves the
     * stored millis untouched.
     */
    public Date getStartDate() {
        if (startDate == null || startDate == 0) {
            return null;
        }

        return new Date(this.startDate);
    }

    /**
     * Passing null clears the field; passing new Date(0) stores 0, which getStartDate then reports
     * as null.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate != null ? startDate.getTime() : null;
    }

    public Date getEndDate() {
        if (endDate == null || endDate == 0) {
            return null;
        }

        return new Date(this.endDate);
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate != null ? endDate.getTime() : null;
    }

    public String getEvaluationUrl() {
        return evaluationUrl;
    }

    public void setEvaluationUrl(String evaluationUrl) {
        this.evaluationUrl = evaluationUrl;
    }

    public String getPollingUrl() {
        return pollingUrl;
    }

    public void setPollingUrl(String pollingUrl) {
        this.pollingUrl = pollingUrl;
    }

    public Date getEvaluationStartDate() {
        if (evaluationStartDate == null || evaluationStartDate == 0) {
            return null;
        }

        return new Date(this.evaluationStartDate);
    }

    public void setEvaluationStartDate(Date evaluationStartDate) {
        this.evaluationStartDate = evaluationStartDate != null ? evaluationStartDate.getTime() : null;
    }

    public Date getEvaluationEndDate() {
        if (evaluationEndDate == null || evaluationEndDate == 0) {
            return null;
        }

        return new Date(this.evaluationEndDate);
    }

    public void setEvaluationEndDate(Date evaluationEndDate) {
        this.evaluationEndDate = evaluationEndDate != null ? evaluationEndDate.getTime() : null;
    }

    public String getDayId() {
        return dayId;
    }

    public void setDayId(String dayId) {
        this.dayId = dayId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Returns the boxed flag as stored, possibly null, and the same holds for the other Boolean
     * getters; unboxing the result into a boolean without a check throws NullPointerException.
     */
    public Boolean getCategory() {
        return isCategory;
    }

    public void setCategory(Boolean category) {
        isCategory = category;
    }

    public Boolean getEvaluate() {
        return isEvaluate;
    }

    public void setEvaluate(Boolean evaluate) {
        isEvaluate = evaluate;
    }

    public Boolean getEvaluable() {
        return isEvaluable;
    }

    public void setEvaluable(Boolean evaluable) {
        isEvaluable = evaluable;
    }

    public Boolean getAllowsPolling() {
        return allowsPolling;
    }

    public void setAllowsPolling(Boolean allowsPolling) {
        this.allowsPolling = allowsPolling;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Never returns null: a missing text becomes the empty string, so callers can display or
     * compare it directly.
     */
    public String getEventTypeText() {
        return eventTypeText == null ? "" : eventTypeText;
    }

    public void setEventTypeText(String eventTypeText) {
        this.eventTypeText = eventTypeText;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<Speaker> getSpeakers() {
        return speakers;
    }

    public ArrayList<Program> getChildrenEvents() {
        return childrenEvents;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Non-static inner class with getters only; its no-arg constructor leaves uuid, displayName
     * and icon null, and nothing in this class assigns them.
     */
    public class EventType {
        @Expose
        private String uuid;

        @Expose
        private String displayName;

        @Expose
        private String icon;

        public EventType() {
        }

        public String getUuid() {
            return uuid;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getIcon() {
            return icon;
        }
    }

    public void setHideEvent(Boolean hideEvent) {
        this.hideEvent = hideEvent;
    }

    public Boolean getHideEvent() {
        return hideEvent;
    }

    public Boolean getHideEndTime() {
        return hideEndTime;
    }

    public void setHideEndTime(Boolean hideEndTime) {
        this.hideEndTime = hideEndTime;
    }

    public void setHideTime(Boolean hideTime) {
        this.hideTime = hideTime;
    }

    public Boolean getHideTime() {
        return hideTime;
    }
}
