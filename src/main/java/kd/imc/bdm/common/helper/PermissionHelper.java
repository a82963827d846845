/*
 * Checks a function permission for the current user and org. It throws KDBizException, naming the
 * entity and permission item, whenever the check does not return 1.
 */
package kd.imc.bdm.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;

/**
 * 功能权限校验，无权限时抛出 KDBizException
 */
public class PermissionHelper {

    public static void checkPermission(String appId, String entity, ImcPermItemEnum permItem) {
        RequestContext context = RequestContext.get();
        if (PermissionServiceHelper.checkFunctionPermission(context.getCurrUserId(), context.getOrgId(), appId, entity,
                permItem.getPermItemId()) != 1) {
            throw new KDBizException(String.format("无“%s”的“%s”权限，请联系管理员。", entity, permItem.getName()));
        }
    }

    /**
     * 校验插件所在界面的实体权限
     */
    public static void checkPermission(AbstractFormPlugin plugin, ImcPermItemEnum permItem) {
        String entity = plugin.getView().getFormShowParameter().getFormId();
        // The app id is the form id up to the first underscore, so bdm_customs_declaration gives
        // bdm. A form id without an underscore is used whole as the app id.
        checkPermission(entity.split("_")[0], entity, permItem);
    }
}
