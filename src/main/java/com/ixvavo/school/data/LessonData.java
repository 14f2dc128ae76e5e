/*
 * One lesson from getLessons. Its times stay as strings and the LessonsActivity toast shows them
 * as given.
 */
package com.ixvavo.school.data;

public class LessonData {
    private String subname;
    private String timeFrom;
    private String timeTo;

    public String getSubname() {
        return subname;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }
}
