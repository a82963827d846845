package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/** Stand-in of the host's filter condition: the rows of a filter grid. */
public class FilterCondition {
    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }
}
