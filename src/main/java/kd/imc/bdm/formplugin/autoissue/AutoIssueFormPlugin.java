/*
 * Edits an automatic invoicing scheme whose filter grid works on sim_original_bill fields and
 * whose schedule is a set of day or week checkboxes. Before binding, the grid's selectable fields
 * are built from a preset list, a configured comma list and extension fields. After binding, the
 * filter JSON in filter_tag and the comma list in day are turned back into grid and checkbox
 * state. On save, the grid is serialized back into filter_tag, while AutoIssueSaveOpPlugin
 * rebuilds day from the checkboxes.
 */
package kd.imc.bdm.formplugin.autoissue;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.helper.SchemeHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.MetadataUtil;

/**
 * 自动开票方案
 */
public class AutoIssueFormPlugin extends AbstractFormPlugin {

    /**
     * Fields offered in the grid regardless of configuration. beforeBindData copies this set and
     * never changes it in place.
     */
    public static final ImmutableSet<String> SYS_PRESET = new ImmutableSet.Builder<String>()
            .add("orgid")
            .add("systemsource")
            .add("billsource")
            .add("invoicetype")
            .add("drawer")
            .add("buyername")
            .add("buyertaxno")
            .add("totalamount")
            .add("invoiceamount")
            .add("totaltax")
            .add("textfield1")
            .add("textfield2")
            .add("textfield3")
            .add("textfield4")
            .add("textfield5")
            .build();

    @Override
    public void beforeBindData(EventObject e) {
        FilterGrid filterGrid = (FilterGrid) this.getView().getControl("filtergridap");
        filterGrid.setEntityNumber("sim_original_bill");

        // The HashSet merges duplicates, so a configured field already in the preset appears once.
        // The grid receives the fields in set iteration order.
        Set<String> fieldList = new HashSet<>(SYS_PRESET);
        addConfigField(fieldList);

        addExtField(fieldList);

        filterGrid.setFilterFieldKeys(new ArrayList<>(fieldList));
    }


    /**
     * 配置自定义的字段
     *
     * @param fieldList
     */
    private void addConfigField(Set<String> fieldList) {
        // The config value is a comma list, so "a,b" adds a and b. Pieces are not trimmed; empty
        // pieces such as the middle of "a,,b" are skipped. Any exception is swallowed, which
        // leaves only the other fields.
        String addFields = ImcConfigUtil.getValue("bdm_auto_issue", "extField");
        try {
            if (StringUtils.isNotBlank(addFields)) {
                List<String> config = Splitter.on(",").omitEmptyStrings().splitToList(addFields);
                fieldList.addAll(config);
            }
        } catch (Exception ex) {
            //忽略错误
        }
    }

    /**
     * 增加原始订单字段
     *
     * @param fieldList
     */
    private void addExtField(Set<String> fieldList) {
        // A field from getIsvEntityItems is added only when the sim_original_bill_item entry row
        // type has no property of that name, so entry-row fields are left out.
        List<String> isvEntityItems = MetadataUtil.getIsvEntityItems("sim_original_bill");
        DynamicObjectType billItemObjectType = ((EntryProp) EntityMetadataCache.getDataEntityType("sim_original_bill").getProperty("sim_original_bill_item")).getDynamicCollectionItemPropertyType();

        for (String isvEntityItem : isvEntityItems) {
            if (billItemObjectType.getProperty(isvEntityItem) == null) {
                fieldList.add(isvEntityItem);
            }
        }

    }


    @Override
    public void afterBindData(EventObject e) {
        setFilterGrid();

        String repeatMode = (String) this.getModel().getValue("repeatmode");
        if ("month".equals(repeatMode)) {
            setSelect("day_");
        } else if ("week".equals(repeatMode)) {
            setSelect("week_");
        }
        // Ticking the checkboxes above changes the model, and clearing the flag keeps the freshly
        // loaded form from counting as edited.
        this.getModel().setDataChanged(false);

    }


    /**
     * 过滤条件显示
     */
    private void setFilterGrid() {
        String filter = (String) this.getModel().getValue("filter_tag");
        FilterCondition filterCondition = null;
        if (StringUtils.isNotBlank(filter)) {
            // filter_tag holds the JSON that beforeDoOperation writes on save. A blank value
            // leaves the grid unset.
            filterCondition = SerializationUtils.fromJsonString(filter, FilterCondition.class);
        }
        if (filterCondition != null) {
            FilterGrid filterGrid = (FilterGrid) this.getView().getControl("filtergridap");
            filterGrid.SetValue(filterCondition);
        }
    }

    /**
     * 获取已有的数据
     *
     * @param prefix
     */
    private void setSelect(String prefix) {
        // day holds a comma list such as "1,15", which with prefix day_ ticks day_1 and day_15. A
        // piece with no matching control is skipped.
        String dayStr = (String) this.getModel().getValue("day");
        String[] dayArr = dayStr.split(",");
        IDataModel model = this.getModel();
        for (String day : dayArr) {
            if (this.getControl(prefix + day) != null) {
                model.setValue(prefix + day, true);
            }

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        // The operation key is compared ignoring case. Writing the grid here puts the current
        // conditions into filter_tag before the save runs, and setFilterGrid reads them back
        // later.
        if (StringUtils.equalsIgnoreCase("save", formOperate.getOperateKey())) {
            FilterGrid filterGrid = (FilterGrid) this.getView().getControl("filtergridap");
            this.getModel().setValue("filter_tag", SchemeHelper.getFilterStr(filterGrid));
        }

    }

}
