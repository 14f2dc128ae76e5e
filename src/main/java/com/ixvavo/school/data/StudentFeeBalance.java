/*
 * One carried-over balance, with its own id, name and whole-number amount.
 * studentFeesBalanceMaster nests StudentFee rows, which are parsed the same way as FeesModel's
 * studentFees.
 */
package com.ixvavo.school.data;

import java.util.List;

public class StudentFeeBalance {
    private int id;
    private String name;
    private int amount;
    private List<StudentFee> studentFeesBalanceMaster;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public List<StudentFee> getStudentFeesBalanceMaster() {
        return studentFeesBalanceMaster;
    }
}
