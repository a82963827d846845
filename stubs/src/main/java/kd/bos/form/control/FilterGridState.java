package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;

/** Stand-in of the host's filter grid state. */
public class FilterGridState {
    private FilterCondition filterCondition = new FilterCondition();

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }
}
