package kd.bos.entity.property;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Store;

/**
 * Stand-in of the host's field property. Types: text, combo, checkbox, integer, long, decimal, date,
 * mtext (multi-language), basedata and mulbasedata (ref names the entity), entry.
 */
public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String type;
    private final LocaleString displayName;
    public String ref;
    public String defaultValue;
    public boolean isv;
    public final List<String[]> items = new ArrayList<>();
    protected DynamicObjectType rowType;

    public FieldProp(String name, String type, String displayName) {
        this.name = name;
        this.type = type;
        this.displayName = new LocaleString(displayName);
        if ("mulbasedata".equals(type)) {
            rowType = new DynamicObjectType(name);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    /** Whether the field is an extension (ISV) field. */
    public boolean isIsv() {
        return isv;
    }

    public DynamicObjectType getRowType() {
        return rowType;
    }

    /** The value a new record holds. */
    public Object emptyValue() {
        switch (type) {
            case "text":
            case "combo":
                return "";
            case "checkbox":
                return Boolean.FALSE;
            case "integer":
                return 0;
            case "long":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            case "mtext":
                return new OrmLocaleValue("");
            case "mulbasedata":
                return new MulBasedataDynamicObjectCollection(rowType);
            case "entry":
                return new DynamicObjectCollection(rowType);
            default:
                return null;
        }
    }

    /** Converts a value to this field's type; a basedata pk loads the record. */
    public Object convert(Object v) {
        switch (type) {
            case "text":
            case "combo":
                return v == null ? "" : v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : v.toString();
            case "mtext":
                return new OrmLocaleValue(v == null ? "" : v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : v.toString());
            case "checkbox":
                return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
            case "integer":
                return blank(v) ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
            case "long":
                return blank(v) ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
            case "decimal":
                return blank(v) ? null : v instanceof BigDecimal ? v : new BigDecimal(v.toString().trim());
            case "date":
                return blank(v) || v instanceof Date ? v : parseDate(v.toString());
            case "basedata":
                return v == null || v instanceof DynamicObject ? v : Store.loadRef(ref, v);
            case "mulbasedata":
                return toRows(v);
            default:
                return v;
        }
    }

    private MulBasedataDynamicObjectCollection toRows(Object v) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(rowType);
        Collection<?> items = v == null ? new ArrayList<>() : v instanceof Collection ? (Collection<?>) v
                : v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : java.util.Arrays.asList(v.toString().split(","));
        for (Object item : items) {
            Object target = item;
            if (item instanceof DynamicObject && ((DynamicObject) item).getDynamicObjectType().getProperty("fbasedataid") != null) {
                target = ((DynamicObject) item).get("fbasedataid");
            }
            DynamicObject ref = target instanceof DynamicObject ? (DynamicObject) target : Store.loadRef(this.ref, target);
            if (ref != null) {
                rows.addNew().set("fbasedataid", ref);
            }
        }
        return rows;
    }

    private static boolean blank(Object v) {
        return v == null || v.toString().trim().isEmpty();
    }

    private static Date parseDate(String s) {
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式错误：" + s);
        }
    }
}
