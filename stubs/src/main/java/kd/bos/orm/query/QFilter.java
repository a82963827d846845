package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in of the host's query filter, evaluated in memory. Chained and/or are applied left to right;
 * a dotted property (org.id) walks basedata; basedata compares by pk, multi-language text by value.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{true, filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{false, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the record passes this filter and its nested ones. */
    public boolean matches(DynamicObject record) {
        boolean result = test(record);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).matches(record);
            result = (Boolean) nest[0] ? result && next : result || next;
        }
        return result;
    }

    private boolean test(DynamicObject record) {
        Object actual = resolve(record);
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "like":
                String regex = ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return actual != null && Pattern.compile(regex, Pattern.DOTALL).matcher(actual.toString()).matches();
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            case ">":
            case ">=":
            case "<":
            case "<=":
                int c = actual == null ? -1 : new BigDecimal(actual.toString()).compareTo(new BigDecimal(value.toString()));
                return cp.startsWith(">") ? c > 0 || c == 0 && cp.endsWith("=") : c < 0 || c == 0 && cp.endsWith("=");
            default:
                throw new IllegalArgumentException("不支持的比较符：" + cp);
        }
    }

    private Collection<?> values() {
        return value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
    }

    private Object resolve(DynamicObject record) {
        Object current = record;
        for (String part : property.split("\\.")) {
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            DynamicObject obj = (DynamicObject) current;
            current = "id".equalsIgnoreCase(part) ? obj.getPkValue() : obj.get(part);
        }
        return norm(current);
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : v;
    }

    private static boolean same(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return (a == null || a.toString().isEmpty()) && (b == null || b.toString().isEmpty());
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return a.toString().equals(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            sb.append((Boolean) nest[0] ? " and " : " or ").append('(').append(nest[1]).append(')');
        }
        return sb.toString();
    }
}
