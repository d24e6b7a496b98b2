// Stand-in of the host platform's query filter: =, !=, <>, >, <, >=, <=, in, not in, like (%), and.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /**
     * Only and-chaining is kept; the platform's QFilter also offers or, which this stub lacks.
     */
    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp).append(' ')
                .append(value instanceof String ? "'" + value + "'" : String.valueOf(value));
        ands.forEach(f -> sb.append(" and ").append(f));
        return sb.toString();
    }

    public static boolean matches(QFilter[] filters, DynamicObject obj) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * This checks the filter against objects already in memory; the platform's QFilter is turned
     * into a database query condition instead.
     */
    public boolean test(DynamicObject obj) {
        return testSelf(obj) && ands.stream().allMatch(f -> f.test(obj));
    }

    private boolean testSelf(DynamicObject obj) {
        List<Object> actuals = values(obj, property);
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp);
        return negative ? actuals.stream().allMatch(this::compare) : actuals.stream().anyMatch(this::compare);
    }

    /** the values of a path; an entry field gives one value per entry row */
    private static List<Object> values(DynamicObject obj, String path) {
        int dot = path.indexOf('.');
        if (dot > 0 && obj.get(path.substring(0, dot)) instanceof DynamicObjectCollection) {
            List<Object> result = new ArrayList<>();
            for (DynamicObject row : obj.getDynamicObjectCollection(path.substring(0, dot))) {
                result.addAll(values(row, path.substring(dot + 1)));
            }
            return result;
        }
        return Collections.singletonList(obj.get(path));
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=": return same(actual, value);
            case "!=":
            case "<>": return !same(actual, value);
            case "in": return items().stream().anyMatch(v -> same(actual, v));
            case "not in": return items().stream().noneMatch(v -> same(actual, v));
            case "like": return actual != null && normal(actual).toString()
                    .matches(("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
            default:
                int c = order(actual, value);
                return c != Integer.MIN_VALUE && (">".equals(cp) ? c > 0 : "<".equals(cp) ? c < 0 : ">=".equals(cp) ? c >= 0 : c <= 0);
        }
    }

    private Collection<?> items() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    private static Object normal(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v;
    }

    private static boolean same(Object a, Object b) {
        return order(a, b) == 0;
    }

    private static int order(Object a, Object b) {
        a = normal(a);
        b = normal(b);
        if (a == null || b == null) {
            return a == b ? 0 : Integer.MIN_VALUE;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        String x = a.toString();
        String y = b.toString();
        if ((a instanceof Number || b instanceof Number) && x.matches("-?\\d+(\\.\\d+)?") && y.matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(x).compareTo(new BigDecimal(y));
        }
        return x.compareTo(y);
    }
}
