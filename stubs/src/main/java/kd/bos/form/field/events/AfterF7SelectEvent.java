package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;

/** Stand-in of the host's after-F7 event: the picked row. */
public class AfterF7SelectEvent extends EventObject {
    private final ListSelectedRow listSelectedRow;

    public AfterF7SelectEvent(Object source, ListSelectedRow listSelectedRow) {
        super(source);
        this.listSelectedRow = listSelectedRow;
    }

    public ListSelectedRow getListSelectedRow() {
        return listSelectedRow;
    }

    public List<Object> getInputValues() {
        return null;
    }
}
