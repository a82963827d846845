/*
 * Before the save transaction, rewrites each scheme's day field from its checkboxes. Month mode
 * collects the checked day_ keys, week mode the checked week_ keys, and any other mode clears day.
 */
package kd.imc.bdm.formplugin.autoissue.op;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public class AutoIssueSaveOpPlugin extends AbstractOperationServicePlugIn {

    /**
     * Only the part after the underscore is stored in day.
     */
    private static final String[] dayArr = {"day_1", "day_2", "day_3", "day_4", "day_5", "day_6", "day_7", "day_8", "day_9", "day_10",
            "day_11", "day_12", "day_13", "day_14", "day_15", "day_16", "day_17", "day_18", "day_19", "day_20",
            "day_21", "day_22", "day_23", "day_24", "day_25", "day_26", "day_27", "day_28", "day_29", "day_30",
            "day_31", "day_999"};

    private static final String[] weekArr = {"week_7", "week_1", "week_2", "week_3", "week_4", "week_5", "week_6"};

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] autoIssueArr = e.getDataEntities();
        for (DynamicObject autoIssue : autoIssueArr) {
            String repeatMode = autoIssue.getString("repeatmode");

            //根据选择保存勾选
            if ("month".equals(repeatMode)) {
                setSelectVal(autoIssue, dayArr);
            } else if ("week".equals(repeatMode)) {
                setSelectVal(autoIssue, weekArr);
            } else {
                autoIssue.set("day", "");
            }
        }
    }


    /**
     * 保存勾选的日期或周
     *
     * @param autoIssue 自动开票方案
     * @param keyArr    开票日期或者周
     */
    private void setSelectVal(DynamicObject autoIssue, String[] keyArr) {
        Set<String> daySet = new HashSet<>(keyArr.length);
        for (String key : keyArr) {
            if (autoIssue.getBoolean(key)) {
                // Example: with day_1 and day_15 checked, the pieces are 1 and 15. The joined
                // order follows the HashSet, not this array, and no checked box gives an empty
                // string.
                daySet.add(key.split("_")[1]);
            }
        }
        autoIssue.set("day", String.join(",", daySet));
    }

}
