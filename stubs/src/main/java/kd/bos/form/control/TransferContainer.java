package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.transfer.TransferNode;

/** Stand-in of the host's transfer container: the offered items, the preselected and the chosen ones. */
public class TransferContainer extends Control {
    private List<TransferNode> data = new ArrayList<>();
    private List<String> preselected = new ArrayList<>();
    private final List<Object> selected = new ArrayList<>();

    public TransferContainer(String key, IFormView view) {
        super(key, view);
    }

    public void setTransferListData(List<TransferNode> data, List<String> selectedIds) {
        this.data = data;
        this.preselected = selectedIds;
    }

    /** The items the user chose, each a map of id and text. */
    public List<Object> getSelectedData() {
        return selected;
    }

    public void choose(List<String> ids) {
        selected.clear();
        for (String id : ids) {
            for (TransferNode node : data) {
                if (node.getId().equals(id)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", node.getId());
                    item.put("text", node.getText());
                    selected.add(item);
                }
            }
        }
    }

    @Override
    public Object state() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("data", data);
        map.put("selected", preselected);
        return map;
    }
}
