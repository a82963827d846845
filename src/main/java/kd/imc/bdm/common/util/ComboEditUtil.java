/*
 * Supplies the default preferential-policy combo items: one item per name in
 * DEFAULT_PRIVILEGE_TYPES, with the name used as both caption and value.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

/**
 * 下拉控件工具
 */
public class ComboEditUtil {

    private static final String[] DEFAULT_PRIVILEGE_TYPES = {"免税", "不征税", "普通零税率", "按3%简易征收", "按5%简易征收",
            "简易征收减按1.5%计征", "即征即退100%", "先征后退"};

    /**
     * 优惠政策的默认下拉项
     */
    public static List<ComboItem> setDefaultComboItems(ComboEdit comboEdit) {
        // A new list is built on each call, so callers may change it without affecting later
        // calls. The eight names keep their array order.
        List<ComboItem> items = new ArrayList<>(DEFAULT_PRIVILEGE_TYPES.length);
        for (String type : DEFAULT_PRIVILEGE_TYPES) {
            items.add(new ComboItem(new LocaleString(type), type));
        }
        return items;
    }
}
