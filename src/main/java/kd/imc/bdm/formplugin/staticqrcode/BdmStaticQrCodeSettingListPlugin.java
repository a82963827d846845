/*
 * Drives the static QR code setting list: after the createqrcode operation succeeds it checks
 * permission, the mobile cloud URL and that exactly one record was processed, then checks that
 * record's generated flag, audit status and enable flag before opening the generation dialog.
 * Clicking the qrcodestatus hyperlink runs similar checks on the current row's record and opens a
 * preview dialog with its organisation and enterprise names. Closing either dialog refreshes the
 * list.
 */
package kd.imc.bdm.formplugin.staticqrcode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.ViewUtil;

public class BdmStaticQrCodeSettingListPlugin extends AbstractListPlugin {

    /**
     * Acts only on createqrcode; every failed check shows a notification and returns without
     * opening anything.
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("createqrcode".equals(operateKey)) {

            // The permission check comes first, before the config lookup and the record checks.
            PermissionHelper.checkPermission(this, ImcPermItemEnum.CREATE_QRCODE);

            //生成静态二维码前，需要判断移动云参数是否已初始化
            String baseUrl = ImcConfigUtil.getValue("bdm_ismc_config_move", "bdm_ismc_config_move_cloud_url");
            // An empty mobile cloud URL means that config has not been set up, so generation stops
            // with a message telling the user where to set it.
            if (StringUtils.isEmpty(baseUrl)) {
                this.getView().showErrorNotification(ResManager.loadKDString("未初始化移动云，请前往发票云->系统管理->云应用参数配置-移动云参数配置 进行初始化", "QrCodeListPlugin_0", "imc-bdm-formplugin", new Object[0]));
                return;
            }
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            // If the operation failed, nothing further is shown or opened here.
            if (operationResult.isSuccess()) {
                Map<String, Object> customParams = new HashMap<>(8);
                // The successful primary keys stand for the ticked rows: none gives the "no record
                // ticked" error and two or more give the "only one record" error.
                List<Object> pks = operationResult.getSuccessPkIds();
                if (pks == null || pks.isEmpty()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("还未勾选相关的记录", "BdmStaticQrCodeSettingFormPlugin_7",
                            "imc-bdm-formplugin", new Object[0]));
                    return;
                }

                // 只能勾选一条记录
                if (pks.size() > 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("只能够勾选一条记录生成静态二维码。", "BdmStaticQrCodeSettingFormPlugin_3",
                            "imc-bdm-formplugin", new Object[0]));
                    return;
                }

                //当前单据不能生成二维码的情形
                DynamicObject staticQrCodeObject = BusinessDataServiceHelper.loadSingle(pks.get(0), "bdm_static_qrcode_setting");
                if (staticQrCodeObject != null) {
                    // 如果当前单据中，已经生成过静态二维码，那么应该提示用户
                    String qrcodestatus = staticQrCodeObject.getString("qrcodestatus");
                    // qrcodestatus "1" marks a record that already has a QR code; the form
                    // plugin's save writes "0".
                    if ("1".equals(qrcodestatus)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("当前记录已生成静态二维码", "BdmStaticQrCodeSettingFormPlugin_4",
                                "imc-bdm-formplugin", new Object[0]));
                        return;
                    }

                    // 如果当前单据状态，不是已审核状态，那么也不能生成二维码
                    String status = staticQrCodeObject.getString("status");
                    // Only status "C" may generate; any other value gets the not-yet-audited
                    // message.
                    if (!"C".equals(status)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("当前记录还未审核，不能生成静态二维码", "BdmStaticQrCodeSettingFormPlugin_5",
                                "imc-bdm-formplugin", new Object[0]));
                        return;
                    }

                    // 如果当前的启用状态，不是启用，则也不能够生成二维码
                    String enable = staticQrCodeObject.getString("enable");
                    // Only enable "1" counts as enabled.
                    if (!"1".equals(enable)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("当前记录未启用，不能生成静态二维码", "BdmStaticQrCodeSettingFormPlugin_6",
                                "imc-bdm-formplugin", new Object[0]));
                        return;
                    }
                }
                // The dialog gets the record key and its table name; the action id
                // "bdm_add_qrcode" is matched in closedCallBack to refresh the list.
                customParams.put("pkId", pks.get(0));
                customParams.put("tableName", "bdm_static_qrcode_setting");
                //静态二维码参数
                ViewUtil.openDialog(this, "生成静态二维码", customParams, "bdm_add_qrcode", "bdm_add_qrcode");
            }

        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if ("qrcodestatus".equals(args.getFieldName())) {
            // Cancels the default hyperlink handling so this method decides what the click opens.
            args.setCancel(true);
            BillList billList = this.getView().getControl("billlistap");
            // Loads the record of the row currently selected in the billlistap grid by its primary
            // key.
            ListSelectedRow row = billList.getCurrentSelectedRowInfo();
            Object primaryKeyValue = row.getPrimaryKeyValue();
            DynamicObject staticQrCodeObject = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "bdm_static_qrcode_setting");
            HashMap<String, Object> map = new HashMap<>();
            // A record with no organisation or no enterprise throws, with the same message the
            // form's save uses.
            final DynamicObject orgObject = staticQrCodeObject.getDynamicObject("org");
            if (orgObject == null) {
                throw new KDBizException(ResManager.loadKDString("组织、企业对象或税号不能为空！", "BdmStaticQrCodeSettingFormPlugin_1",
                        "imc-bdm-formplugin", new Object[0]));
            }
            final DynamicObject epInfoObject = staticQrCodeObject.getDynamicObject("epinfo");
            if (epInfoObject == null) {
                throw new KDBizException(ResManager.loadKDString("组织、企业对象或税号不能为空！", "BdmStaticQrCodeSettingFormPlugin_1",
                        "imc-bdm-formplugin", new Object[0]));
            }
            // The same audit and enable checks as createqrcode, but qrcodestatus is not checked,
            // so a record that already has a code can still be previewed.
            String status = staticQrCodeObject.getString("status");
            if (!"C".equals(status)) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前记录还未审核，不能生成静态二维码", "BdmStaticQrCodeSettingFormPlugin_5",
                        "imc-bdm-formplugin", new Object[0]));
                return;
            }

            String enable = staticQrCodeObject.getString("enable");
            if (!"1".equals(enable)) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前记录未启用，不能生成静态二维码", "BdmStaticQrCodeSettingFormPlugin_6",
                        "imc-bdm-formplugin", new Object[0]));
                return;
            }
            // Preview parameters: organisation name and number, enterprise name, the record key
            // and a fixed rowIndex of "1".
            map.put("orgName", orgObject.getString("name"));
            map.put("epName", epInfoObject.getString("name"));
            map.put("rowIndex", "1");
            map.put("orgNumber", orgObject.getString("number"));
            map.put("pkId", primaryKeyValue);
            ViewUtil.openDialog(this, null, map, "bdm_createqrcode", "bdm_previewqrcode");
        }
    }

    /**
     * Either dialog's action id triggers a refresh so the list shows the updated qrcodestatus;
     * other action ids are ignored.
     */
    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        if (closedCallBackEvent.getActionId().equals("bdm_add_qrcode")) {
            this.getView().invokeOperation("refresh");
        } else if (closedCallBackEvent.getActionId().equals("bdm_previewqrcode")) {
            this.getView().invokeOperation("refresh");
        }
    }
}
