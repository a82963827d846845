/*
 * Turns bdm_excel_config records on and off from their list. Enable writes status 1 and disable
 * writes status 0 on every selected row, then the rows are saved and the list is reloaded.
 */
package kd.imc.bdm.formplugin.config;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Excel配置列表，启用/禁用
 */
public class ExcelConfigListPlugin extends AbstractListPlugin {

    @Override
    public void registerListener(EventObject e) {
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("enable".equals(evt.getItemKey()) || "disable".equals(evt.getItemKey())) {
            IListView view = (IListView) this.getView();
            ListSelectedRowCollection selectCollection = view.getSelectedRows();
            // With no row selected, nothing is loaded or saved.
            if (selectCollection.size() > 0) {
                // Whole records are loaded by the selected primary keys so the changed status can
                // be saved as full objects.
                DynamicObject[] dataList = BusinessDataServiceHelper.load(selectCollection.getPrimaryKeyValues(), EntityMetadataCache.getDataEntityType("bdm_excel_config"));
                for (DynamicObject obj : dataList) {
                    if ("disable".equals(evt.getItemKey())) {
                        obj.set("status", "0");
                    } else {
                        obj.set("status", "1");
                    }
                }
                SaveServiceHelper.save(dataList);
                BillList billlist = getControl("billlistap");
                // Clearing the selection before refreshing drops rows picked before the reload
                // while the list shows the new status.
                billlist.clearSelection();
                billlist.refresh();
            }
        }
    }

}
