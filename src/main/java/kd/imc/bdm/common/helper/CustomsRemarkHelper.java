/*
 * Saves a remark setting from the page cache against configuration records. The setting string is
 * read once, under a key made of settingRemark plus the current org id. Then, for each pk, the
 * existing bdm_customs_remark_setting rows with that configid are deleted and one new row holding
 * the setting is saved.
 */
package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 报关单备注字段设置
 */
public class CustomsRemarkHelper {

    /**
     * 把页面缓存中的备注设置保存到每个配置 pk 下（替换原有设置）
     */
    public static void saveSelectRemarkSetting(AbstractFormPlugin plugin, List<Object> pkList) {
        String setting = plugin.getPageCache().get("settingRemark" + RequestContext.get().getOrgId());
        // A blank setting or a null pk list leaves stored settings untouched.
        if (StringUtils.isBlank(setting) || pkList == null) {
            return;
        }
        for (Object pk : pkList) {
            DynamicObject[] old = BusinessDataServiceHelper.load("bdm_customs_remark_setting", "id",
                    new QFilter("configid", "=", pk).toArray());
            Object[] oldIds = new Object[old.length];
            for (int i = 0; i < old.length; i++) {
                oldIds[i] = old[i].getPkValue();
            }
            // Deleting before saving replaces rather than adds, so calling twice for the same pk
            // still leaves a single row written by this method.
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("bdm_customs_remark_setting"), oldIds);
            DynamicObject remark = BusinessDataServiceHelper.newDynamicObject("bdm_customs_remark_setting");
            remark.set("configid", pk);
            remark.set("setting", setting);
            SaveServiceHelper.save(new DynamicObject[]{remark});
        }
    }
}
