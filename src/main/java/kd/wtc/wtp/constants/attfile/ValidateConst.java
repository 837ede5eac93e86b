/*
 * Constants shared by the validation steps of attendance-file operations.
 */
package kd.wtc.wtp.constants.attfile;

public interface ValidateConst {
}
