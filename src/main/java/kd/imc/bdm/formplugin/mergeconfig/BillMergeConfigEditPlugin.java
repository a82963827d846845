/*
 * Edit-form plugin for bill merge rule strategies. Three buttons open one shared field-picker
 * dialog, and the data it returns is written back into the matching key and name fields. New
 * records get a default set of item merge fields. Changing deviationrule switches which of two
 * dependent rule fields holds a value, so only one is set at a time.
 */
package kd.imc.bdm.formplugin.mergeconfig;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.util.ViewUtil;

/**
 * 单据合并规则策略页面插件
 */
public class BillMergeConfigEditPlugin extends AbstractFormPlugin {


    /**
     * 设置默认渲染字段
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Keys are comma-joined and display names underscore-joined, in the same order, so the key
        // at each position pairs with the name at that position.
        this.getModel().setValue("itemmergekey", String.join(",", new String[]{"specification", "unit", "price", "policylogo", "policycontants"}));
        this.getModel().setValue("itemmergename", String.join("_", new String[]{"规格型号", "单位", "单价", "是否享受优惠", "优惠政策内容"}));
    }


    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("headconfig", "itemconfig", "clearconfig");
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case "headconfig":
            case "itemconfig":
            case "clearconfig":
                this.openFieldConfigPage(control.getKey());
                break;
        }
    }

    private void openFieldConfigPage(String key) {
        Map<String, Object> customParam = new HashMap<>();

        // Only headconfig sends isBill true; itemconfig and clearconfig both send false.
        boolean isBill = "headconfig".equals(key);
        customParam.put("isBill", isBill);
        customParam.put("selectFields", this.getModel().getValue(isBill ? "billmergekey" : "itemmergekey"));
        // For clearconfig, selectFields is replaced with clearitemkey, and a marker entry is added
        // that closedCallBack uses to route the result.
        if ("clearconfig".equals(key)) {
            customParam.put("clearconfig", "clearconfig");
            customParam.put("selectFields", this.getModel().getValue("clearitemkey"));
        }
        ViewUtil.openDialog(this, "clearconfig".equals(key) ? "清空字段" : ("headconfig".equals(key) ? "单据合并字段选择" : "明细合并字段选择"), customParam,
                "bdm_merge_field_config", "bdm_merge_field_config");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if ("deviationrule".equals(name)) {
            // Only the first change-set entry is read. A new value of "1" clears
            // deviationrewriterule and sets nodeviationmergerule to "1". Any other value, null
            // included, does the reverse.
            if ("1".equals(e.getChangeSet()[0].getNewValue())) {
                this.getModel().setValue("deviationrewriterule", null);
                this.getModel().setValue("nodeviationmergerule", "1");
            } else {
                this.getModel().setValue("nodeviationmergerule", null);
                this.getModel().setValue("deviationrewriterule", "1");
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        // The clearconfig marker sends the result to the clear fields. Otherwise the returned
        // isBill decides between the bill pair and the item pair.
        if (StringUtils.isNotBlank(returnData.get("clearconfig"))) {
            this.getModel().setValue("clearitemkey", returnData.get("selectKeys"));
            this.getModel().setValue("clearitemname", returnData.get("selectNames"));
        } else {
            Boolean isBill = (Boolean) returnData.get("isBill");
            this.getModel().setValue(isBill ? "billmergekey" : "itemmergekey", returnData.get("selectKeys"));
            this.getModel().setValue(isBill ? "billmergename" : "itemmergename", returnData.get("selectNames"));
        }
    }

}
