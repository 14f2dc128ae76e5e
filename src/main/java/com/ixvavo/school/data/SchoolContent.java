/*
 * One content item from getSchoolContent, shown by SchoolContentAdapter. All three fields are
 * plain strings.
 */
package com.ixvavo.school.data;

public class SchoolContent {
    private String title;
    private String note;
    private String file;

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getFile() {
        return file;
    }
}
