/*
 * Edits a customs configuration record and the remark fields linked to it. Saving happens in two
 * steps: the record is saved first to get its primary keys, and then a helper stores the remark
 * selection against those keys. A button opens a field-selection dialog, passing the chosen keys,
 * the record id and any cached selection map. When the dialog closes, the returned keys and names
 * are written to the model and the map is cached in the page cache under a per-organisation key,
 * which the next dialog opening reads back.
 */
package kd.imc.bdm.formplugin.customsconfig;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.helper.CustomsRemarkHelper;
import kd.imc.bdm.common.util.ViewUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomsConfigFormPlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(CustomsConfigFormPlugin.class);

    /**
     * Key of the button that opens the field-selection dialog; click() matches on it.
     */
    private static final String FIELD_SETTING_BTN = "fieldsettingbtn";

    @Override
    public void afterCreateNewData(EventObject e) {

    }

    @Override
    public void registerListener(EventObject e) {
        // Toolbar "tbmain" items are sent to itemClick, which handles only "bar_save".
        this.addItemClickListeners("tbmain");
        this.addClickListeners(FIELD_SETTING_BTN);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case FIELD_SETTING_BTN : openFieldConfigPage();break;
            default:
                break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case "bar_save" : saveCustomsConfig(); break;
            default:
                break;
        }
    }

    /**
     * 先保存自身数据，拿到对应的pkId再保存关联数据
     */
    private void saveCustomsConfig() {
        // The record must be saved first, because the helper needs its primary key to link the
        // remark settings.
        OperationResult result = this.getView().invokeOperation("save");
        List<Object> pkList = result.getSuccessPkIds();
        CustomsRemarkHelper.saveSelectRemarkSetting(this, pkList);
    }

    /**
     * 打开配置关联信息页面，与关联的功能
     */
    private void openFieldConfigPage() {
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("selectFields", this.getModel().getValue("remarkselectkeys"));
        // An unsaved record has primary key 0, so it sends an empty configId.
        if((Long)this.getView().getModel().getDataEntity().getPkValue() != 0L){
            customParam.put("configId", this.getView().getModel().getDataEntity().getPkValue().toString());
        }else{
            customParam.put("configId", "");
        }

        // Uses the same "settingRemark" + org id key that closedCallBack writes, so the selection
        // made in an earlier dialog is restored.
        String cache = this.getPageCache().get("settingRemark" + RequestContext.get().getOrgId());
        if(StringUtils.isNotBlank(cache)) {
            customParam.put("setSelectedMap", cache);
        }

        ViewUtil.openDialog(this, "报关单备注字段选择", customParam, "bdm_customs_field_config", "bdm_customs_field_config");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Matches the action id passed to openDialog; callbacks from other dialogs are ignored.
        if(actionId.equals("bdm_customs_field_config")) {
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // A null return, e.g. the dialog closed without confirming, leaves the model and the
            // cache unchanged.
            if(returnData == null) {
                return;
            }

            // If a key is absent, String.valueOf turns the null into the text "null".
            String selectKeys = String.valueOf(returnData.get("displaySelectKeys"));
            String selectNames = String.valueOf(returnData.get("displaySelectNames"));
            this.getModel().setValue("remarkselectkeys", selectKeys);
            this.getModel().setValue("remarkselectnames",selectNames);
            // Stores the map as JSON so that openFieldConfigPage can pass it straight back as
            // "setSelectedMap".
            this.getPageCache().put("settingRemark" + RequestContext.get().getOrgId(), SerializationUtils.toJsonString(returnData.get("setSelectedMap")));

        }
    }
}
