/*
 * Lists an entity's property names and joins them with commas. Optionally, each entry property is
 * followed by that entry's row fields, prefixed with the entry name.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;

/**
 * 实体属性工具
 */
public class PropertieUtil {

    /**
     * 实体的字段键；withEntry 时含分录字段（分录.字段）
     */
    public static List<String> addFieldKey(String entity, boolean withEntry) {
        List<String> keys = new ArrayList<>();
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
            keys.add(property.getName());
            // For example, properties billno and entry items with field amount give billno, items,
            // items.amount when withEntry is true, and billno, items otherwise. The entry name
            // itself is always listed.
            if (withEntry && property instanceof EntryProp) {
                for (IDataEntityProperty p : ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperties()) {
                    keys.add(property.getName() + "." + p.getName());
                }
            }
        }
        return keys;
    }

    /**
     * 逗号拼接的字段键
     */
    public static String getAllPropertiesSplitByComma(String entity, boolean withEntry) {
        return String.join(",", addFieldKey(entity, withEntry));
    }
}
