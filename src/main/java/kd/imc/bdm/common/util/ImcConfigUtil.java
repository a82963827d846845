/*
 * Reads one configuration value from bdm_config, matching both type and key and loading only the
 * value field. With no matching row the result is null.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 系统参数配置（bdm_config：类型、键、值）
 */
public class ImcConfigUtil {

    /**
     * 配置值，未配置时为 null
     */
    public static String getValue(String type, String key) {
        QFilter filter = new QFilter("type", "=", type).and("key", "=", key);
        DynamicObject config = BusinessDataServiceHelper.loadSingle("bdm_config", "value", filter.toArray());
        return config == null ? null : config.getString("value");
    }
}
