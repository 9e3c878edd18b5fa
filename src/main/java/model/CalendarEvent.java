package model;

/**
 * One event of the CRM calendar. Times are epoch milliseconds, so the time zones only tell the
 * calendar provider how to show them; all-day events must be in UTC there.
 */
public class CalendarEvent {
    public String id;
    public String title;
    public String location;
    public String status;
    public String description;
    public boolean allDay;
    public long startTime;
    public long endTime;
    public long lastModified;
    public String timezone = "UTC";
    public String endTimezone = "UTC";
}
