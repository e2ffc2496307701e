/*
 * Filter entry that is either one specific student or the single "all students" option, created
 * only through the two static factories because the constructor is private.
 */
package com.dralaza.ourschoolbus.presentation.model;

import com.dralaza.ourschoolbus.domain.model.ChildModel;

public class StudentFilter {
    ChildModel studentData;
    boolean allStudentItem;

    private StudentFilter() {

    }

    public static StudentFilter instanceOfStudent(ChildModel studentData) {
        StudentFilter studentFilter = new StudentFilter();
        studentFilter.studentData = studentData;
        return studentFilter;
    }

    /**
     * studentData stays null here, so getStudentData returns null for this entry;
     * instanceOfStudent leaves allStudentItem false instead.
     */
    public static StudentFilter instanceOfAllStudentItem() {
        StudentFilter studentFilter = new StudentFilter();
        studentFilter.allStudentItem = true;
        return studentFilter;
    }

    public ChildModel getStudentData() {
        return studentData;
    }

    public boolean isAllStudentItem() {
        return allStudentItem;
    }
}
