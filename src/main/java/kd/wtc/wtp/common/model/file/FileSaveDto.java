/*
 * The employment data from which an attendance file is built for one employee position relation.
 */
package kd.wtc.wtp.common.model.file;

import java.io.Serializable;

public class FileSaveDto implements Serializable {
}
