/*
 * Drives the settings form for matching red-letter info tables to original invoices. Two buttons
 * open the same field-picker dialog, bdm_merge_field_config, with different parameters. When it
 * closes, the returned keys and display names are routed by eventName into either the item pair or
 * the invoice pair of fields. New records are seeded with defaults. Changing the deviation type or
 * time range clears the fields that depend on it.
 */
package kd.imc.bdm.formplugin.matchoriinvsetting;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.util.ViewUtil;

/**
 * 红字信息表匹配原发票规则设置插件
 */
public class MatchOriInvSettingFormPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        // These keys must match the cases in click and the branches in openFieldConfigPage, or the
        // buttons do nothing.
        this.addClickListeners("itemmatchconfig", "invoicematchconfig");
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case "itemmatchconfig":
                this.openFieldConfigPage(control.getKey());
                break;
            case "invoicematchconfig":
                this.openFieldConfigPage(control.getKey());
                break;
        }
    }

    /**
     * isBill is false for item matching and true for invoice matching. selectFields passes the
     * current comma-separated keys to the dialog. closedCallBack later routes the result by an
     * eventName equal to this key.
     */
    private void openFieldConfigPage(String key) {
        Map<String, Object> customParam = new HashMap<>();
        if ("itemmatchconfig".equals(key)) {
            customParam.put("isBill", false);
            customParam.put("selectFields", this.getModel().getValue("itemmatchkey"));
            customParam.put("eventName", key);
            ViewUtil.openDialog(this, "匹配明细字段选择", customParam, "bdm_merge_field_config", "bdm_merge_field_config");
        } else if ("invoicematchconfig".equals(key)) {
            customParam.put("isBill", true);
            customParam.put("selectFields", this.getModel().getValue("invoicematchkey"));
            customParam.put("eventName", key);
            ViewUtil.openDialog(this, "匹配发票字段选择", customParam, "bdm_merge_field_config", "bdm_merge_field_config");
        }
    }

    /**
     * 设置默认渲染字段
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Keys are joined with commas and display names with underscores, in the same order. For
        // example, itemmatchkey becomes "goodsname,goodscode" and itemmatchfield becomes
        // "商品名称_税收分类合并编码".
        this.getModel().setValue("itemmatchkey", String.join(",", "goodsname", "goodscode"));
        this.getModel().setValue("itemmatchfield", String.join("_", "商品名称", "税收分类合并编码"));
        this.getModel().setValue("invoicematchkey", String.join(",", "invoicetype"));
        this.getModel().setValue("invoicematchfield", String.join("_", "发票种类"));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        switch (name) {
            case "deviation":
                // With no deviation type chosen nothing is checked. Only the percent type is
                // range-checked; other types keep the entered value as is.
                if (StringUtils.isBlank(this.getModel().getValue("deviationtype"))) {
                    return;
                }

                if ("percent".equals(this.getModel().getValue("deviationtype"))
                        && StringUtils.isNotBlank(this.getModel().getValue("deviation"))) {
                    // Rounds half-up to two places. For example, "12.345" is stored back as
                    // "12.35". "100.004" rounds to 100.00 and is accepted, while "100.005" rounds
                    // to 100.01, is rejected with a notification, and the entered value is left in
                    // place.
                    BigDecimal number = new BigDecimal(this.getModel().getValue("deviation").toString()).setScale(2,
                            BigDecimal.ROUND_HALF_UP);
                    if (number.compareTo(new BigDecimal("100")) > 0) {
                        this.getView().showErrorNotification(ResManager.loadKDString("百分百不能大于100%",
                                "MatchOriInvSettingFormPlugin_0", "imc-bdm-formplugin", new Object[0]));
                    } else {
                        this.getModel().setValue("deviation", number.toPlainString());
                    }
                }
                break;
            case "deviationtype":
                // A value entered under the old type is cleared so it is not read under the new
                // one.
                this.getModel().setValue("deviation", null);
                break;
            case "timerange":
                // Both bounds are cleared together when the range changes, so a stale start or end
                // date never survives.
                this.getModel().setValue("starttime", null);
                this.getModel().setValue("endtime", null);
                break;

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // Return data is null when the dialog closes without returning anything; the fields are
        // then left unchanged.
        if (returnData == null) {
            return;
        }
        // selectKeys goes to the key field and selectNames to the display field of the pair that
        // eventName identifies.
        if ("itemmatchconfig".equals(returnData.get("eventName"))) {
            this.getModel().setValue("itemmatchkey", returnData.get("selectKeys"));
            this.getModel().setValue("itemmatchfield", returnData.get("selectNames"));
        }
        if ("invoicematchconfig".equals(returnData.get("eventName"))) {
            this.getModel().setValue("invoicematchkey", returnData.get("selectKeys"));
            this.getModel().setValue("invoicematchfield", returnData.get("selectNames"));
        }
    }
}
