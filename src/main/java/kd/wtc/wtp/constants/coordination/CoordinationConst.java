/*
 * The preset HR change events (hpfs_chgevent ids) that attendance files follow.
 */
package kd.wtc.wtp.constants.coordination;

public interface CoordinationConst {

    Long ENTRY_EVENT = 1010L;
    Long TRANSFER_EVENT = 1020L;
    Long TERMINATE_EVENT = 1030L;
    Long BECOME_FORMAL_EVENT = 1040L;
    Long MODIFY_EVENT = 1050L;
    Long PART_TIME_EVENT = 1060L;
    Long EXPATRIATE_EVENT = 1070L;
    Long ARCLSEO_EVENT = 1080L;
}
