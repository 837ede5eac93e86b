// Stand-in for the attendance base module's base-data checks: an attendance card number is letters
// and digits, at most 30 of them, and must be given where the attendance mode needs a card.
package kd.wtc.wtbs.business.web;

public final class DataBaseValidatorService {

    private DataBaseValidatorService() {
    }

    /**
     * The message of what is wrong with the card number; empty when nothing is.
     */
    public static String checkCard(String card, Boolean mustInput) {
        if (card == null || card.isEmpty()) {
            return Boolean.TRUE.equals(mustInput) ? "请填写考勤卡号。" : "";
        }
        return card.matches("[A-Za-z0-9]{1,30}") ? "" : "考勤卡号只能由不超过30位的字母和数字组成。";
    }
}
