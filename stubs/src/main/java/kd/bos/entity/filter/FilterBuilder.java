package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/** Stand-in of the host's filter builder: turns the condition rows into one QFilter (rows joined by and). */
public class FilterBuilder {
    private final MainEntityType type;
    private final FilterCondition condition;

    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.type = type;
        this.condition = condition;
    }

    /**
     * Builds the filter only to check the field names, then drops it; the host's builder keeps it
     * for getQFilter().
     */
    public void buildFilter() {
        QFilter filter = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            if (type.getProperty(row.getFieldName()) == null) {
                throw new KDBizException("过滤字段不存在：" + row.getFieldName());
            }
            QFilter f = new QFilter(row.getFieldName(), row.getCompareType(), row.getValue());
            filter = filter == null ? f : filter.and(f);
        }
    }
}
