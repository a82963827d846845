/*
 * Verifies credentials for every record in the operation, reusing the form plugin's static
 * helpers. Unlike the form, it picks the endpoint from the tax number rather than the environment
 * field. Each record gets validation "2" on a matching nsrsbh and "1" otherwise, and each failure
 * adds an Error-level message naming the record's number. All records are saved together at the
 * end.
 */
package kd.imc.bdm.formplugin.customsdeclaration;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.customsdeclarationconstant.CustomsDeclarationConstant;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.PropertieUtil;

public class CustomsDeclarationVerifyOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds the field keys that PropertieUtil builds for bdm_customs_declaration, so the fields
        // read below are loaded on the data entities.
        e.getFieldKeys().addAll(PropertieUtil.addFieldKey("bdm_customs_declaration", true));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // The endpoint comes from CustomsDeclarationConstant.getURL keyed by tax number,
            // rather than from the environment field used in the form.
            String url = CustomsDeclarationConstant.getURL(dataEntity.getString("taxnumber"));
            String result = CustomsDeclarationFormPlugin.verifyInfo(dataEntity.getString("appkey"), dataEntity.getString("secretkey"), dataEntity.getString("isvpublickey"), dataEntity.getString("taxnumber"), url);
            if (StringUtils.isNotBlank(result)) {
                JSONObject jsonObject = CustomsDeclarationFormPlugin.getJsonData(result);
                if ("1000".equals(jsonObject.get("code").toString())) {
                    JSONObject msg = CustomsDeclarationFormPlugin.getData(jsonObject);
                    // The same rule as in the form: code "1000" and an nsrsbh equal to the
                    // record's tax number mean verified. Each failure branch records a message
                    // such as "<number>：验证失败" against the record's primary key.
                    if (msg.get("nsrsbh").equals(dataEntity.getString("taxnumber"))) {
                        dataEntity.set("validation", "2");
                    } else {
                        dataEntity.set("validation", "1");
                        operationResult.addErrorInfo(new ValidationErrorInfo("", dataEntity.getPkValue(), 0, 0, ErrorType.FAIL.getCode(), "发票云",
                                String.format("%s：验证失败，税号不匹配", dataEntity.getString("number")), ErrorLevel.Error));
                    }
                } else {
                    dataEntity.set("validation", "1");
                    operationResult.addErrorInfo(new ValidationErrorInfo("", dataEntity.getPkValue(), 0, 0, ErrorType.FAIL.getCode(), "发票云",
                            String.format("%s：验证失败", dataEntity.getString("number")), ErrorLevel.Error));
                }
            } else {
                dataEntity.set("validation", "1");
                operationResult.addErrorInfo(new ValidationErrorInfo("", dataEntity.getPkValue(), 0, 0, ErrorType.FAIL.getCode(), "发票云",
                        String.format("%s：验证失败，接口返回为空", dataEntity.getString("number")), ErrorLevel.Error));
            }
        }
        // Saves every record in one call after the loop, so failed results ("1") are persisted
        // together with successful ones.
        SaveServiceHelper.save(dataEntities);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
