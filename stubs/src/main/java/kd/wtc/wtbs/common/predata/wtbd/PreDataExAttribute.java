// Stand-in for the attendance base module's preset exception attributes (ids of wtbd_exattribute rows).
package kd.wtc.wtbs.common.predata.wtbd;

public interface PreDataExAttribute {
    /** 迟到 */
    Long PD_1010_S = 1010L;
    /** 早退 */
    Long PD_1020_S = 1020L;
    /** 旷工 */
    Long PD_1030_S = 1030L;
    /** 缺卡 */
    Long PD_1040_S = 1040L;
    /** 早到 */
    Long PD_1050_S = 1050L;
    /** 晚走 */
    Long PD_1060_S = 1060L;
}
