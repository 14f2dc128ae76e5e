/*
 * One homework entry from getHomework. The dates stay as plain strings here, so any comparison by
 * submitDate has to parse the server's format somewhere else.
 */
package com.ixvavo.school.data;

public class Homework {
    private String description;
    private String homeworkDate;
    private String submitDate;
    private String subjectName;
    private String document;

    public String getDescription() {
        return description;
    }

    public String getHomeworkDate() {
        return homeworkDate;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getDocument() {
        return document;
    }
}
