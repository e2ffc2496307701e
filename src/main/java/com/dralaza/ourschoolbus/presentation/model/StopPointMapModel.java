/*
 * Lombok data holder grouping a list of children, a school and a step count, with generated
 * accessors, equality and both constructors.
 */
package com.dralaza.ourschoolbus.presentation.model;

import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class StopPointMapModel {
    private ArrayList<ChildModel> children;
    private SchoolModel school;
    private int numberOfStep;
}
