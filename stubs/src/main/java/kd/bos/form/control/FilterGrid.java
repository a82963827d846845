package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.entity.filter.FilterCondition;

/** Stand-in of the host's filter grid: an entity, the fields it offers and the condition rows. */
public class FilterGrid extends Control {
    private String entityNumber;
    private List<String> filterFieldKeys = new ArrayList<>();
    private final FilterGridState state = new FilterGridState();

    public FilterGrid(String key, IFormView view) {
        super(key, view);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setFilterFieldKeys(List<String> filterFieldKeys) {
        this.filterFieldKeys = filterFieldKeys;
    }

    public void SetValue(FilterCondition condition) {
        state.setFilterCondition(condition);
    }

    public FilterGridState getFilterGridState() {
        return state;
    }

    /** A user's condition row; only offered fields can be chosen. */
    public void addRow(String field, String compareType, String value) {
        if (!filterFieldKeys.contains(field)) {
            throw new KDBizException("字段不可选：" + field);
        }
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(field);
        row.setCompareType(compareType);
        row.setValue(value);
        state.getFilterCondition().getFilterRow().add(row);
    }

    @Override
    public Object state() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("entity", entityNumber);
        List<String> sorted = new ArrayList<>(filterFieldKeys);
        sorted.sort(null);
        map.put("fields", sorted);
        map.put("condition", state.getFilterCondition());
        return map;
    }
}
