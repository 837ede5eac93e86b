/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package kd.wtc.wtp.business.newcoordination;

public class EmployeeUniqueConflictHandler {
}
