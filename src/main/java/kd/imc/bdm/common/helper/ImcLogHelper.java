/*
 * Builds and records business log text. compareDynamic lists the header fields whose displayed
 * text differs between two objects. addLog writes an entry with app id, entity, operation name and
 * description through the log service.
 */
package kd.imc.bdm.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * 业务日志
 */
public class ImcLogHelper {

    /**
     * 两个对象表头字段的差异，如“名称:[a]->[b]”，以“；”分隔
     */
    public static String compareDynamic(DynamicObject oldObject, DynamicObject newObject) {
        List<String> changes = new ArrayList<>();
        // Fields come from the new object's type. id is skipped, as is any field whose new value
        // is an entry collection.
        for (IDataEntityProperty property : newObject.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if ("id".equals(name) || newObject.get(name) instanceof DynamicObjectCollection) {
                continue;
            }
            String oldValue = text(oldObject.get(name));
            String newValue = text(newObject.get(name));
            // Values are compared as text from text(). So null and an empty string count as equal,
            // and BigDecimal 1.50 against 1.5 is no change.
            if (!oldValue.equals(newValue)) {
                changes.add(String.format("%s:[%s]->[%s]", property.getDisplayName().getLocaleValue(), oldValue, newValue));
            }
        }
        // With no differences the result is an empty string.
        return String.join("；", changes);
    }

    /**
     * Normalizes a value for comparison. null becomes "", a LocaleString becomes its
     * current-locale text, and a BigDecimal becomes its plain form without trailing zeros (1.2300
     * to 1.23, 1E+2 to 100). Anything else uses toString.
     */
    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value.toString();
    }

    public static void addLog(String appId, String entity, String opName, String desc) {
        AppLogInfo info = new AppLogInfo();
        info.setBizAppID(appId);
        info.setBizObjID(entity);
        info.setOpName(opName);
        info.setOpDescription(desc);
        LogServiceHelper.addLog(info);
    }
}
