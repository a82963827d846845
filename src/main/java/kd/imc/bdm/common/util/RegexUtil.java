/*
 * Checks taxpayer identification numbers.
 */
package kd.imc.bdm.common.util;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 正则校验工具
 */
public class RegexUtil {

    private static final Pattern NSRSBH = Pattern.compile("[0-9A-Z]+");

    /**
     * 纳税人识别号由数字和大写字母组成；checkLength 为 true 时长度须为 15、17、18 或 20
     */
    public static boolean isNsrsbh(String taxNo, boolean checkLength) {
        // matches() requires the whole string to fit, so lowercase letters, spaces or hyphens
        // fail; blank input fails first.
        if (StringUtils.isBlank(taxNo) || !NSRSBH.matcher(taxNo).matches()) {
            return false;
        }
        if (!checkLength) {
            return true;
        }
        int length = taxNo.length();
        // For example, an 18-character value passes and a 16-character one fails.
        return length == 15 || length == 17 || length == 18 || length == 20;
    }
}
