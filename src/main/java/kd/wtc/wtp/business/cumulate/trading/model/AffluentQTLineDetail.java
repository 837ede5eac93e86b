/*
 * Wraps a quota line detail with an extra amount that starts at zero and can be set freely. It
 * also works out how much of that extra amount is usable once a negative usable value on the
 * wrapped detail is taken into account.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;

import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;

/**
 * 拓展出的QTLineDetail，可以额外存储额度
 */
public class AffluentQTLineDetail {
    private BigDecimal extraValue = BigDecimal.ZERO;

    /**
     * 实际的引用
     */
    private QTLineDetail src;

    public AffluentQTLineDetail(QTLineDetail src) {
        this.src = src;
    }

    public BigDecimal getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(BigDecimal extraValue) {
        this.extraValue = extraValue;
    }

    public QTLineDetail getSrc() {
        return src;
    }

    /**
     * 考虑某些场景中，usableValue为负的特殊情况
     *
     * @return 实际能使用的额度
     */
    public BigDecimal getActualCanBeUseExtraValue() {
        // usableValue为负时，实际能使用的额度 = 额外的值 + usable负数
        // 否则直接返回额外的值
        if (CheckUtils.isNegative(src.getUsableValue())) {
            // Example: extra 5 with usable -2 gives 3. With a usable value of 0 or more, the extra
            // value is returned unchanged.
            return extraValue.add(src.getUsableValue());
        } else {
            return extraValue;
        }
    }

    @Override
    public String toString() {
        return "AffluentQTLineDetail{" +
                "extraValue=" + extraValue +
                ", src=" + src +
                '}';
    }
}
