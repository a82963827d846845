package kd.bos.form.field;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;

/** Stand-in of the host's combo field editor: the items it offers. */
public class ComboEdit extends FieldEdit {
    private List<ComboItem> items;

    public ComboEdit(String key, IFormView view) {
        super(key, view);
    }

    public void setComboItems(List<ComboItem> items) {
        this.items = items;
    }

    @Override
    public Object state() {
        return items == null ? null : items.stream().map(ComboItem::getValue).collect(Collectors.toList());
    }
}
