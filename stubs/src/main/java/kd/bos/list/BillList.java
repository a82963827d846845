package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.stub.View;

/** Stand-in of the host's bill list control. */
public class BillList extends Control {

    public BillList(String key, IFormView view) {
        super(key, view);
    }

    public void clearSelection() {
        ((View) view).getSelectedRows().clear();
    }

    public void refresh() {
        ((View) view).refreshList();
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return ((View) view).currentRow;
    }
}
