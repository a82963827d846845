/*
 * Writes an audit log entry when an existing merge rule strategy is saved. Inside the save
 * transaction, each entity is compared against its stored copy, and the organization name, rule
 * number and field differences are logged. New records produce no entry.
 */
package kd.imc.bdm.formplugin.mergeconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcLogHelper;

/**
 * 单据合并规则插件
 */
public class BillMergeConfigSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // getFromDatabase is true only for records already persisted, so newly created ones
            // are skipped.
            if (dataEntity.getDataEntityState().getFromDatabase()) {
                // The stored copy is loaded by primary key, giving the previous values to compare
                // with the incoming entity.
                DynamicObject mergeRule = BusinessDataServiceHelper.loadSingle(dataEntity.getPkValue(), "bdm_merge_rule_strategy");
                String desc = String.format("组织[%s]，规则编号[%s]修改：[%s]"
                        , mergeRule.getDynamicObject("org").get("name")
                        , mergeRule.getString("number")
                        , ImcLogHelper.compareDynamic(mergeRule, dataEntity));
                ImcLogHelper.addLog("bdm", "bdm_merge_rule_strategy", "修改合并规则", desc);
            }
        }
    }
}
