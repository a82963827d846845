/*
 * Helpers for a FilterGrid over sim_original_bill. They list the header field keys it may filter
 * on, bind those keys and an entity number to a grid, and serialize the grid's current condition
 * to JSON. They also pass a filter string from one step to a later one on the same thread through
 * a ThreadLocal.
 */
package kd.imc.bdm.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.FilterGrid;

/**
 * 方案过滤条件
 */
public class SchemeHelper {

    /**
     * 从编辑数据加载到绑定数据之间传递过滤条件
     */
    private static final ThreadLocal<String> LOCAL = new ThreadLocal<>();

    public static String getFilterStr(FilterGrid filterGrid) {
        return SerializationUtils.toJsonString(filterGrid.getFilterGridState().getFilterCondition());
    }

    /**
     * 原始单据表头可作过滤的字段
     */
    public static List<String> getFieldKeys() {
        List<String> keys = new ArrayList<>();
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType("sim_original_bill").getProperties()) {
            if (!"id".equals(property.getName()) && !(property instanceof EntryProp)) {
                keys.add(property.getName());
            }
        }
        return keys;
    }

    public static void initializeFilterGrid(FilterGrid filterGrid, List<String> fieldKeys, String entity) {
        filterGrid.setEntityNumber(entity);
        filterGrid.setFilterFieldKeys(fieldKeys);
    }

    /**
     * The value is visible only to getLocal on the same thread; any other thread sees null.
     */
    public static void setLocal(String filter) {
        LOCAL.set(filter);
    }

    /**
     * 取出并清除，之后打开的界面不会沿用
     */
    public static String getLocal() {
        String filter = LOCAL.get();
        // Removing after reading means a second getLocal returns null, and a pooled thread carries
        // no stale filter into later work.
        LOCAL.remove();
        return filter;
    }
}
