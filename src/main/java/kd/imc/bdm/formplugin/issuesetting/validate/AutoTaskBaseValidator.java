/*
 * Checks automated-task settings before they are saved. An empty submission throws at once and
 * stops the whole check. Otherwise each problem is added as an error message on its entity instead
 * of being thrown, so one pass collects every issue in every record. Which header fields are
 * required depends on the type code. Every item row, whatever the type, is checked for a valid
 * counterparty tax number and for the length of the counterparty name.
 */
package kd.imc.bdm.formplugin.issuesetting.validate;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.RegexUtil;

/**
 * 自动化任务设置校验基类
 */
public class AutoTaskBaseValidator extends AbstractValidator
{

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        if (null == dataEntities || 0 == dataEntities.length) {
            // Only this case throws; it aborts the validation, whereas every later check only
            // records a message and moves on.
            throw new KDBizException(ResManager.loadKDString("提交的数据不能为空", "AutoTaskBaseValidator_0",
                    "imc-bdm-formplugin", new Object[0]));
        }

        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject task = entity.getDataEntity();
            // 名称
            if (StringUtils.isBlank(task.getString("name"))) {
                this.addErrorMessage(entity, ResManager.loadKDString("名称不能为空", "AutoTaskBaseValidator_1",
                        "imc-bdm-formplugin", new Object[0]));
            }
            String type = task.getString("type");
            if (StringUtils.isBlank(type)) {
                this.addErrorMessage(entity, ResManager.loadKDString("任务类型不能为空", "AutoTaskBaseValidator_2",
                        "imc-bdm-formplugin", new Object[0]));
            }
            String source = task.getString("source");
            // Source is required only when the type is "0". A blank type already got its own
            // message above and skips this check.
            if ("0".equals(type) && StringUtils.isBlank(source)) {
                this.addErrorMessage(entity, ResManager.loadKDString("红字确认单来源不能为空",
                        "AutoTaskBaseValidator_3", "imc-bdm-formplugin", new Object[0]));
            }

            if ("1".equals(type)) {
                String taxNos = task.getString("taxnos");
                // The limit counts characters of the raw comma-separated string, commas included,
                // before it is split.
                if (taxNos.length() > 1000) {
                    this.addErrorMessage(entity, ResManager.loadKDString("对方纳税人识别号最长1000个字符",
                            "AutoTaskBaseValidator_4", "imc-bdm-formplugin", new Object[0]));
                }
                if (StringUtils.isNotBlank(taxNos)) {
                    // Blank pieces are dropped, so "a,,b," yields the two numbers "a" and "b".
                    // Each invalid number adds its own message, so two bad numbers produce two
                    // identical messages.
                    List<String> taxNoList = Arrays.stream(taxNos.split(",")).filter(StringUtils::isNotBlank)
                            .collect(Collectors.toList());
                    for (String taxNo : taxNoList) {
                        if (!RegexUtil.isNsrsbh(taxNo, true)) {
                            this.addErrorMessage(entity, ResManager.loadKDString("对方纳税人识别号格式有误",
                                    "AutoTaskBaseValidator_5", "imc-bdm-formplugin", new Object[0]));
                        }
                    }
                }
                String applierType = task.getString("appliertype");
                if (StringUtils.isBlank(applierType)) {
                    this.addErrorMessage(entity, ResManager.loadKDString("申请方不能为空",
                            "AutoTaskBaseValidator_6", "imc-bdm-formplugin", new Object[0]));
                }
            }
            // Entry date is required for types "1" and "2" only.
            if ("1".equals(type) || "2".equals(type)) {
                String timePeriod = task.getString("timeperiod");
                if (StringUtils.isBlank(timePeriod)) {
                    this.addErrorMessage(entity, ResManager.loadKDString("录入日期不能为空",
                            "AutoTaskBaseValidator_7", "imc-bdm-formplugin", new Object[0]));
                }
            }
            DynamicObjectCollection items = task.getDynamicObjectCollection("items");
            // Rows are numbered from one in messages (i + 1), so a failure in the third row reads
            // as row 3.
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    DynamicObject item = items.get(i);
                    if (StringUtils.isBlank(item.getString("confirmtaxno"))) {
                        // In the blank case the second placeholder prints the blank value itself.
                        this.addErrorMessage(entity,
                                String.format(ResManager.loadKDString("第%1$s行对方企业税号%2$s必填",
                                        "AutoTaskBaseValidator_8", "imc-bdm-formplugin", new Object[0]), i + 1, item.getString("confirmtaxno")));
                    } else if (!RegexUtil.isNsrsbh(item.getString("confirmtaxno"), true)) {
                        this.addErrorMessage(entity,
                                String.format(ResManager.loadKDString("第%1$s行对方企业税号%2$s格式有误",
                                        "AutoTaskBaseValidator_9", "imc-bdm-formplugin", new Object[0]), i + 1, item.getString("confirmtaxno")));
                    }
                    // Length is measured with GBKUtils.getGBKLength rather than String.length,
                    // matching the byte limit named in the message. A blank name skips the check.
                    if (StringUtils.isNotBlank(item.getString("confirmname")) && GBKUtils
                            .getGBKLength(item.getString("confirmname")) > 100) {
                        this.addErrorMessage(entity,
                                String.format(ResManager.loadKDString("第%1$s行对方企业名称%2$s超长（100字节）",
                                        "AutoTaskBaseValidator_10", "imc-bdm-formplugin", new Object[0]), i + 1, item.getString("confirmname")));
                    }
                }
            }
        }
    }

}
