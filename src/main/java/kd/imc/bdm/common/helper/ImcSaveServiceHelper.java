/*
 * Saves one DynamicObject through the array-based save service and returns the first entry of the
 * returned array.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 保存服务
 */
public class ImcSaveServiceHelper {

    /**
     * 保存单个对象，返回保存后的对象
     */
    public static Object save(DynamicObject object) {
        return SaveServiceHelper.save(new DynamicObject[]{object})[0];
    }
}
