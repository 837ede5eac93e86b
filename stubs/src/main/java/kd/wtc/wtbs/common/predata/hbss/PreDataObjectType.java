// Stand-in for the HR base data's preset business object types (ids of their rows).
package kd.wtc.wtbs.common.predata.hbss;

public interface PreDataObjectType {
    Long PD_1010L = 1010L;
}
