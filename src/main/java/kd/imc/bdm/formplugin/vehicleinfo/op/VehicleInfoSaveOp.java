/*
 * Validates vehicle-information records on save and fills derived fields at the same time. For
 * each record it checks the GBK byte length of three text fields, copies the goods name from the
 * selected goods code, and stamps modifier or creator with the current user and time. When the
 * preferential flag is "1", it requires a policy content that TaxRateUtil.checkPrivilegeType
 * accepts for the goods' VAT special-management list and the rate.
 */
package kd.imc.bdm.formplugin.vehicleinfo.op;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.TaxRateUtil;

/**
 * 机动车信息保存插件
 *
 */
public class VehicleInfoSaveOp extends AbstractOperationServicePlugIn {
	
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The anonymous validator both reports errors and writes fields on each entity.
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject vehicleInfo = dataEntity.getDataEntity();
                    
                    // The three checks share one try, so the first failing field throws and only
                    // its message is added; later fields go unchecked for that record.
                    try{
                    	GBKUtils.CheckGBKLength(vehicleInfo.getString("producingarea") + "", "产地", 32);
                    	GBKUtils.CheckGBKLength(vehicleInfo.getString("producingname")+"", "生产企业名称", 40);
                    	GBKUtils.CheckGBKLength(vehicleInfo.getString("brandmodel")+"", "厂牌型号", 60);
                    }catch(KDBizException e){
                    	// A length error is recorded against this record, and processing continues
                    	// with the remaining steps.
                    	addErrorMessage(dataEntity, e.getMessage());
                    }
                    
                    
                    DynamicObject goodscode = vehicleInfo.getDynamicObject("goodscode");
                    if (goodscode != null) {
                        // goodsname is refreshed from the goods code on every save, so a
                        // hand-edited name is overwritten.
                        vehicleInfo.set("goodsname",goodscode.getString("name"));
                    }
                    // A record with a non-zero primary key counts as an update. A new record
                    // (pk 0) gets the creator fields.
                    if ((Long) vehicleInfo.getPkValue() != 0L) {
                        vehicleInfo.set("modifier", RequestContext.get().getUserId());
                        vehicleInfo.set("modifydate", new Date());
                    } else {
                        vehicleInfo.set("creater", RequestContext.get().getUserId());
                        vehicleInfo.set("createdate", new Date());
                    }
                    if ("1".equals(vehicleInfo.getString("taxpremark"))) {
                        // Flag "1" with a blank policy is rejected. A non-blank policy is checked
                        // only when a goods code is present.
                        if (StringUtils.isBlank(vehicleInfo.getString("zzstsgl"))) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写\"优惠政策内容\"。享受优惠政策时优惠政策内容不能为空", "VehicleInfoSaveOp_4", "imc-bdm-formplugin", new Object[0]));
                        } else if (goodscode != null) {
                            String s =
                                TaxRateUtil.checkPrivilegeType(goodscode.getString("vatspecialmanagement"), vehicleInfo.getString("zzstsgl"), vehicleInfo.getString("taxrate"));
                            // A non-blank return from checkPrivilegeType is treated as the error
                            // text.
                            if (StringUtils.isNotBlank(s)) {
                                addErrorMessage(dataEntity, s);
                            }
                        }
                        
                    }
                    
                    
                    
                    
                }
            }
        });

    }
}
