/*
 * One timetable slot from getTimetable. Day, times and room all stay as strings as sent, so any
 * ordering by day or time has to parse them outside this class.
 */
package com.ixvavo.school.data;

public class TimetableData {
    private String day;
    private String subject;
    private String timeFrom;
    private String timeTo;
    private String roomNo;

    public String getDay() {
        return day;
    }

    public String getSubject() {
        return subject;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public String getRoomNo() {
        return roomNo;
    }
}
