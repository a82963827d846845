/*
 * Builds a filter that matches createorg to the org id. A DynamicObject org contributes its
 * primary key, and a null org gives 0.
 */
package kd.imc.bdm.common.helper;

import kd.bos.orm.query.QFilter;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * 基础资料过滤
 */
public class ImcBaseDataHelper {

    /**
     * 组织（组织对象或组织 id）可用的开票抬头
     */
    public static QFilter getInvTitleFilter(Object org) {
        return new QFilter("createorg", "=", DynamicObjectUtil.getDynamicObjectLongValue(org));
    }
}
