package kd.bos.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

/**
 * Host stand-in: the in-memory store, one table of records a entity. A record is kept as a plain map
 * (basedata as its pk, entries as lists of row maps) and every load builds fresh objects from it.
 */
public class Store {
    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000);
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    public static void clear() {
        TABLES.clear();
        IDS.set(100000);
    }

    /** Adds the records of a data file: {"entity": [{"id": 1, "field": value, "entry": [{row}]}]}. */
    public static void seed(String json) {
        JSONObject data = JSON.parseObject(json);
        for (String entity : data.keySet()) {
            for (Object rec : data.getJSONArray(entity)) {
                // Building the record checks its field names.
                build(meta(entity).type, (Map<String, Object>) rec, 3);
                snapshotInto(entity, (Map<String, Object>) rec);
                IDS.updateAndGet(v -> Math.max(v, ((Number) ((Map<?, ?>) rec).get("id")).longValue()));
            }
        }
    }

    private static void snapshotInto(String entity, Map<String, Object> rec) {
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            if (e.getValue() instanceof Collection && meta(entity).field(e.getKey()) != null
                    && "entry".equals(meta(entity).field(e.getKey()).getType())) {
                for (Object row : (Collection<?>) e.getValue()) {
                    ((Map<String, Object>) row).putIfAbsent("id", IDS.incrementAndGet());
                }
            }
        }
        table(entity).put(((Number) rec.get("id")).longValue(), new LinkedHashMap<>(rec));
    }

    private static Meta meta(String entity) {
        Meta meta = Meta.get(entity);
        if (meta == null) {
            throw new IllegalArgumentException("元数据不存在：" + entity);
        }
        return meta;
    }

    private static Map<Long, Map<String, Object>> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    public static DynamicObject newObject(String entity) {
        DynamicObject obj = new DynamicObject(meta(entity).type);
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            String def = ((FieldProp) p).defaultValue;
            if (def != null) {
                obj.set(p.getName(), "@org".equals(def) ? RequestContext.get().getOrgId()
                        : "@user".equals(def) ? RequestContext.get().getUserId() : def);
            }
        }
        return obj;
    }

    public static List<DynamicObject> load(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> rec : new ArrayList<>(table(entity).values())) {
            DynamicObject obj = build(meta(entity).type, rec, DEPTH.get());
            boolean ok = true;
            for (QFilter f : filters == null ? new QFilter[0] : filters) {
                ok &= f == null || f.matches(obj);
            }
            if (ok) {
                result.add(obj);
            }
        }
        return result;
    }

    public static DynamicObject loadOne(String entity, Object pk) {
        Map<String, Object> rec = pk == null ? null : table(entity).get(Long.valueOf(pk.toString()));
        return rec == null ? null : build(meta(entity).type, rec, DEPTH.get());
    }

    /** The referenced record of a basedata field, or null; loads go three references deep. */
    public static DynamicObject loadRef(String entity, Object pk) {
        if (pk == null || pk.toString().trim().isEmpty() || "0".equals(pk.toString())) {
            return null;
        }
        int depth = DEPTH.get();
        if (depth >= 3) {
            return null;
        }
        DEPTH.set(depth + 1);
        try {
            return loadOne(entity, pk);
        } finally {
            DEPTH.set(depth);
        }
    }

    private static DynamicObject build(DynamicObjectType type, Map<String, Object> rec, int depth) {
        DynamicObject obj = new DynamicObject(type);
        int old = DEPTH.get();
        DEPTH.set(depth);
        try {
            for (Map.Entry<String, Object> e : rec.entrySet()) {
                FieldProp p = (FieldProp) type.getProperty(e.getKey());
                if (p != null && "entry".equals(p.getType())) {
                    DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                    for (Object row : (Collection<?>) e.getValue()) {
                        rows.add(build(rows.getDynamicObjectType(), (Map<String, Object>) row, depth));
                    }
                } else if (p != null) {
                    obj.set(p.getName(), e.getValue());
                }
            }
        } finally {
            DEPTH.set(old);
        }
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }

    public static synchronized Object save(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", IDS.incrementAndGet());
        }
        table(obj.getDynamicObjectType().getName()).put(obj.getLong("id"), snapshot(obj));
        obj.getDataEntityState().setFromDatabase(true);
        return obj.getPkValue();
    }

    private static Map<String, Object> snapshot(DynamicObject obj) {
        Map<String, Object> rec = new LinkedHashMap<>();
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            Object v = obj.get(p.getName());
            String type = ((FieldProp) p).getType();
            if ("entry".equals(type)) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (row.getLong("id") == 0L) {
                        row.set("id", IDS.incrementAndGet());
                    }
                    rows.add(snapshot(row));
                }
                v = rows;
            } else if ("mulbasedata".equals(type)) {
                List<Object> pks = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    pks.add(row.getDynamicObject("fbasedataid").getPkValue());
                }
                v = pks;
            } else if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof LocaleString) {
                v = ((LocaleString) v).getLocaleValue();
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            rec.put(p.getName(), v);
        }
        return rec;
    }

    /** Deletes records of an entity, or entry rows of an entry type, by pk. */
    public static synchronized void delete(String typeName, Object[] pks) {
        List<String> keys = new ArrayList<>();
        for (Object pk : pks) {
            keys.add(String.valueOf(pk));
        }
        if (Meta.get(typeName) != null) {
            table(typeName).keySet().removeIf(id -> keys.contains(String.valueOf(id)));
            return;
        }
        for (Map<Long, Map<String, Object>> table : TABLES.values()) {
            for (Map<String, Object> rec : table.values()) {
                Object rows = rec.get(typeName);
                if (rows instanceof Collection) {
                    ((Collection<?>) rows).removeIf(row -> keys.contains(String.valueOf(((Map<?, ?>) row).get("id"))));
                }
            }
        }
    }

    /** The stored records of an entity as JSON. */
    public static String dump(String entity) {
        return JSON.toJSONString(new ArrayList<>(table(entity).values()));
    }
}
