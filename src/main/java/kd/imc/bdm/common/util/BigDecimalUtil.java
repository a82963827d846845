/*
 * Converts loosely typed values to BigDecimal.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * BigDecimal 转换工具
 */
public class BigDecimalUtil {

    /**
     * null 或空白为 0，BigDecimal 原样返回，其余按去空格后的文本解析
     */
    public static BigDecimal transDecimal(Object value) {
        if (value == null || StringUtils.isBlank(value.toString())) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Strings such as " 12.50 " become 12.50; text that is not a number throws
        // NumberFormatException.
        return new BigDecimal(value.toString().trim());
    }
}
