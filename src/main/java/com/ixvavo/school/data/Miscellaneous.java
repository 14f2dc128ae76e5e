/*
 * One miscellaneous row, with its titles and its fees each arriving as a single string.
 * StudentFeesActivity only checks whether the list is non-empty.
 */
package com.ixvavo.school.data;

public class Miscellaneous {
    private String concatenatedMiscellaneousTitle;
    private String concatenatedMiscellaneousFees;

    public String getConcatenatedMiscellaneousTitle() {
        return concatenatedMiscellaneousTitle;
    }

    public String getConcatenatedMiscellaneousFees() {
        return concatenatedMiscellaneousFees;
    }
}
