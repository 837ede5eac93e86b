// Stand-in for the HR base data's preset organisation classifications (ids of their rows).
package kd.wtc.wtbs.common.predata.hbss;

public interface PreDataOtClassify {
    Long OTCLASSIFY_ADMINORG = 1010L;
}
