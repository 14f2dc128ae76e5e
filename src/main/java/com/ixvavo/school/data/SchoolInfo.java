/*
 * One school's contact record inside SchoolInfoModel. Gson fills each string from the JSON key of
 * the same name and leaves it null when that key is missing.
 */
package com.ixvavo.school.data;

public class SchoolInfo {
    private String schoolName;
    private String address;
    private String phone;
    private String email;
    private String website;

    public String getSchoolName() {
        return schoolName;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }
}
