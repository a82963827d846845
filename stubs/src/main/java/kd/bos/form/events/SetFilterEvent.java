package kd.bos.form.events;

import java.util.List;

import kd.bos.orm.query.QFilter;

/** Stand-in of the host's list set-filter event: the filters the list will query with. */
public class SetFilterEvent {
    private final List<QFilter> qFilters;

    public SetFilterEvent(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
