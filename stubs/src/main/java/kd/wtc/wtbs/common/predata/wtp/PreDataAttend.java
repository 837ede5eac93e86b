// Stand-in for the attendance module's preset attendance tags (ids of wtbd_attendtag rows): on the
// job, shifted out, left.
package kd.wtc.wtbs.common.predata.wtp;

public interface PreDataAttend {
    Long PD_ON_JOB = 1001L;
    Long PD_SHIFT = 1002L;
    Long PD_LEAVE = 1003L;
}
