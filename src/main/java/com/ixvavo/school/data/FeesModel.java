/*
 * The whole answer of getStudentFee. Each list is filled from the JSON key with its field's name,
 * and a key missing from the body leaves that list null. StudentFeesActivity checks studentFees,
 * studentFeesBalance and miscellaneousFees for this.
 */
package com.ixvavo.school.data;

import java.util.List;

public class FeesModel {
    private List<StudentFee> studentFees;
    private List<StudentFeeBalance> studentFeesBalance;
    private List<RouteFees> routeFees;
    private List<HostelFees> hostelFees;
    private List<Miscellaneous> miscellaneousFees;

    public List<StudentFee> getStudentFees() {
        return studentFees;
    }

    public List<StudentFeeBalance> getStudentFeesBalance() {
        return studentFeesBalance;
    }

    public List<RouteFees> getRouteFees() {
        return routeFees;
    }

    public List<HostelFees> getHostelFees() {
        return hostelFees;
    }

    public List<Miscellaneous> getMiscellaneousFees() {
        return miscellaneousFees;
    }
}
