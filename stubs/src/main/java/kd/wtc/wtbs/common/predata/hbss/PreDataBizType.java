// Stand-in for the HR base data's preset business fields (ids of their rows).
package kd.wtc.wtbs.common.predata.hbss;

public interface PreDataBizType {
    Long PD_104010L = 104010L;
}
