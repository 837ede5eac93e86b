// Stand-in for the attendance base module's preset attendance items of exceptions (ids of wtbd_attitem rows).
package kd.wtc.wtbs.common.predata.wtbd;

public interface PreDataAttItem {
    Long PD_EX_1010_S = 101010L;
    Long PD_EX_1020_S = 101020L;
    Long PD_EX_1030_S = 101030L;
    Long PD_EX_1040_S = 101040L;
    Long PD_EX_1050_S = 101050L;
    Long PD_EX_1060_S = 101060L;
    Long PD_EX_1070_S = 101070L;
    Long PD_EX_1080_S = 101080L;
    Long PD_EX_1090_S = 101090L;
    Long PD_EX_1100_S = 101100L;
    Long PD_EX_1110_S = 101110L;
    Long PD_EX_1120_S = 101120L;
    Long PD_EX_1130_S = 101130L;
}
