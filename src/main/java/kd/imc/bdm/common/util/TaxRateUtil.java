/*
 * Works with preferential-policy strings separated by 、. fillPrivilegeType turns a goods item's
 * policy list into combo items. checkPrivilegeType checks a chosen policy against that list and,
 * for simple levy policies, against the tax rate.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

/**
 * 税率与优惠政策工具，优惠政策之间以“、”分隔
 */
public class TaxRateUtil {

    private static final Pattern SIMPLE_RATE = Pattern.compile("按(\\d+(\\.\\d+)?)%简易征收");

    /**
     * 以商品的优惠政策填充下拉项
     */
    public static void fillPrivilegeType(String privilegeTypes, ComboEdit comboEdit) {
        List<ComboItem> items = new ArrayList<>();
        // Parts are trimmed and blank ones dropped, so "免税、 不征税、" gives two items.
        for (String type : privilegeTypes.split("、")) {
            if (StringUtils.isNotBlank(type)) {
                items.add(new ComboItem(new LocaleString(type.trim()), type.trim()));
            }
        }
        comboEdit.setComboItems(items);
    }

    /**
     * 校验优惠政策：须为商品的优惠政策之一，简易征收类须与税率一致；通过时返回空串
     */
    public static String checkPrivilegeType(String goodsPrivilegeTypes, String privilegeType, String taxRate) {
        // A blank goods list skips the membership test; otherwise the match must be exact against
        // the untrimmed parts.
        if (StringUtils.isNotBlank(goodsPrivilegeTypes) && !Arrays.asList(goodsPrivilegeTypes.split("、")).contains(privilegeType)) {
            return String.format("优惠政策内容[%s]不是商品的优惠政策[%s]之一", privilegeType, goodsPrivilegeTypes);
        }
        if (privilegeType.contains("简易征收")) {
            BigDecimal rate = null;
            Matcher matcher = SIMPLE_RATE.matcher(privilegeType);
            // The reduced levy case is tested first and fixed at 0.015. Other cases take the regex
            // percentage divided by 100, so 按3%简易征收 gives 0.03.
            if (privilegeType.contains("简易征收减按")) {
                rate = new BigDecimal("0.015");
            } else if (matcher.find()) {
                rate = new BigDecimal(matcher.group(1)).divide(new BigDecimal("100"));
            }
            // compareTo ignores scale, so 0.030 matches 0.03. A blank tax rate counts as a
            // mismatch, and simple levy text matching neither form passes.
            if (rate != null && (StringUtils.isBlank(taxRate) || rate.compareTo(new BigDecimal(taxRate)) != 0)) {
                return String.format("优惠政策内容[%s]与税率[%s]不匹配", privilegeType, taxRate);
            }
        }
        return "";
    }
}
