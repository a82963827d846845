/*
 * Conversion helpers for DynamicObject. One reduces an object, number or text to a long id. The
 * other fills a bean's annotated fields from the properties named in their BeanFieldAnnotation.
 */
package kd.imc.bdm.common.util;

import java.lang.reflect.Field;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * DynamicObject 工具
 */
public class DynamicObjectUtil {

    /**
     * 基础资料或数值的 long 值，空为 0
     */
    public static long getDynamicObjectLongValue(Object value) {
        if (value instanceof DynamicObject) {
            // A referenced object contributes its primary key, parsed from its string form.
            return Long.parseLong(String.valueOf(((DynamicObject) value).getPkValue()));
        }
        if (value instanceof Number) {
            // Non-integer numbers are truncated, so 12.9 gives 12.
            return ((Number) value).longValue();
        }
        // Text is trimmed first, so " 42 " gives 42. null or blank gives 0, and non-numeric text
        // throws NumberFormatException.
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    /**
     * 按 BeanFieldAnnotation 把 DynamicObject 的属性映射到 bean
     */
    public static Object dynamicObject2Bean(Class<?> clazz, DynamicObject object) {
        try {
            // clazz needs an accessible no-argument constructor; otherwise the reflective failure
            // is rethrown as IllegalStateException.
            Object bean = clazz.newInstance();
            // Only fields declared on clazz itself are mapped, not inherited ones. Fields without
            // the annotation keep their defaults.
            for (Field field : clazz.getDeclaredFields()) {
                BeanFieldAnnotation annotation = field.getAnnotation(BeanFieldAnnotation.class);
                if (annotation == null) {
                    continue;
                }
                String key = annotation.dynamicFiled();
                Class<?> type = field.getType();
                field.setAccessible(true);
                // The getter is chosen by field type, so Long, boolean and String fields receive
                // values of matching type. Any other type gets the raw property value.
                if (type == Long.class || type == long.class) {
                    field.set(bean, object.getLong(key));
                } else if (type == Boolean.class || type == boolean.class) {
                    field.set(bean, object.getBoolean(key));
                } else if (type == String.class) {
                    field.set(bean, object.getString(key));
                } else {
                    field.set(bean, object.get(key));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
