/*
 * Holds a student code and name; the no-argument constructor leaves both null until setters run.
 */
package com.dralaza.ourschoolbus.rxbus.events;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class StudentApprovedEvent {
  String studentCode;
  String studentName;

  public StudentApprovedEvent() {
  }


}
