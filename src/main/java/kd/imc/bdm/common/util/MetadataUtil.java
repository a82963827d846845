/*
 * Reads entity metadata from EntityMetadataCache. It reports whether an entity exists, lists the
 * names of its extension fields across header and entries, and builds a per-field description map
 * of its header properties.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;

/**
 * 元数据工具
 */
public class MetadataUtil {

    /**
     * 实体元数据是否存在
     */
    public static boolean exists(String entity) {
        // Null or blank names return false without touching the cache.
        if (entity == null || entity.trim().isEmpty()) {
            return false;
        }
        try {
            return EntityMetadataCache.getDataEntityType(entity) != null;
        } catch (KDBizException e) {
            return false;
        }
    }

    /**
     * 实体的扩展字段（表头和分录）
     */
    public static List<String> getIsvEntityItems(String entity) {
        List<String> items = new ArrayList<>();
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
            // Each header property is checked itself, and an entry property's row properties are
            // checked as well. So extension fields at both levels are collected in property order.
            List<IDataEntityProperty> properties = new ArrayList<>();
            properties.add(property);
            if (property instanceof EntryProp) {
                properties.addAll(((EntryProp) property).getDynamicCollectionItemPropertyType().getProperties());
            }
            for (IDataEntityProperty p : properties) {
                if (((FieldProp) p).isIsv()) {
                    items.add(p.getName());
                }
            }
        }
        return items;
    }

    /**
     * 表头字段信息：字段键 -> {fieldKey, fieldName, fieldType, fieldValue}；基础资料字段本身不是引用Id字段，不标 isRefId
     */
    public static Map<String, Map<String, Object>> getFieldMap(String entity) {
        // LinkedHashMap keeps the metadata's property order, so iteration over the result sees
        // fields in that order.
        Map<String, Map<String, Object>> fieldMap = new LinkedHashMap<>();
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
            FieldProp field = (FieldProp) property;
            Map<String, Object> subMap = new HashMap<>();
            subMap.put("fieldKey", field.getName());
            subMap.put("fieldName", field.getDisplayName().getLocaleValue());
            // Each field map holds four keys: fieldKey, fieldName (the current-locale display
            // name), fieldType and fieldValue. fieldValue is taken from the property's default
            // value.
            subMap.put("fieldType", field.getType());
            subMap.put("fieldValue", field.defaultValue);
            fieldMap.put(field.getName(), subMap);
        }
        return fieldMap;
    }
}
