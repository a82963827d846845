/*
 * Builds a dual-list field picker and returns the user's chosen field ids to the form that opened
 * it. When the custom parameter "formkey" is non-blank, the candidates are a fixed list of invoice
 * fields. Otherwise they are the properties of entity sim_declaration_bill whose names appear in
 * BILL_INCLUDE_FIELD. afterCreateNewData must run first: it caches every candidate node in the
 * page cache, and click reads that cache back through getInitSelected when the user moves nothing.
 * On OK, the formkey case hands a comma-joined id string straight to the parent. The other case
 * opens the remark dialog, and closedCallBack passes that dialog's result up to the parent.
 */
package kd.imc.bdm.formplugin.customsconfig;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TransferContainer;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.transfer.TransferNode;
import kd.imc.bdm.common.util.ViewUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomsFieldConfigPlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(CustomsFieldConfigPlugin.class);

    /**
     * Whitelist of sim_declaration_bill property names offered as candidates. Matching uses exact,
     * case-sensitive contains(). The order of the resulting nodes follows the entity's property
     * order, not the order of this set.
     */
    private static ImmutableSet<String> BILL_INCLUDE_FIELD = new ImmutableSet.Builder<String>()
            .add("billno", "entryid", "ieport", "ddate", "ieportname", "custrafmodename")
            .add("transportinfo", "supvmodecddename", "cutModeName", "contractno", "curtradenationcodename")
            .add("custradecountryname", "distinateportname", "despportcodename", "wraptypename", "attadocucdstr", "markno")
            .add("packno", "transmodename", "tradecurr", "tradecurrcode", "issuefromamount", "dealexchangerate", "dealtotalfromamount")
            .add("dealtotalamount", "issuetotalamount", "feecurr", "feeexchangerate", "feerate", "feeMark")
            .add("feeamount", "insurcurr", "insurexchangerate")
            .add("insurrate", "insurlocalamount", "othercurr", "iedate").build();


    @Override
    public void afterCreateNewData(EventObject e) {
        // Only the presence of formkey matters here. A non-blank value selects the fixed invoice
        // field list below.
        Object formKey = this.getView().getFormShowParameter().getCustomParam("formkey");
        List<TransferNode> transferNodeListData;
        if (StringUtils.isNotBlank(formKey)) {
            // Each node id is the value returned to the parent, and the second argument is the
            // label shown in the list.
            transferNodeListData = new ArrayList<>(100);
            transferNodeListData.add(new TransferNode("invoicetype", "发票类型", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("invoicecode", "发票代码", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("invoiceno", "发票号码", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("issuetime", "开票日期", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("buyername", "购方名称", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("buyertaxno", "购方纳税人识别号", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("buyeraddr", "购方地址电话", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("buyerbank", "购方开户行及账号", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("buyerphone", "购方手机", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("buyeremail", "购方邮箱", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("salername", "销方名称", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("salertaxno", "销方纳税人识别号", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("saleraddr", "销方地址电话", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("salerbank", "销方开户行及账号", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("issuetype", "开票类型", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("inventorymark", "清单标识", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("invoiceamount", "合计金额", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("totaltax", "合计税额", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("totalamount", "价税合计", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("billno", "单据编号", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("fileurl", "ofd文件下载地址", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("pdffileurl", "pdf文件下载地址", Boolean.FALSE));
            transferNodeListData.add(new TransferNode("xmlfileurl", "xml文件下载地址", Boolean.FALSE));
            TransferContainer transfer = this.getControl("transfercontainerap");
            // selectFields is a comma-separated list of ids to preselect; for example,
            // "billno,invoiceno" preselects two nodes. When the parameter is missing or blank it
            // becomes "", which splits into one empty id that matches no node.
            String selectFields = StringUtils.trimToEmpty((String) this.getView().getFormShowParameter().getCustomParam("selectFields"));
            transfer.setTransferListData(transferNodeListData, Arrays.asList(selectFields.split(",")));
            // Stores the whole candidate list, not just the preselected ids, so getInitSelected
            // can later map each selectFields id back to its label.
            this.getPageCache().put("defaultSelected", SerializationUtils.toJsonString(transferNodeListData));
        } else {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType("sim_declaration_bill");
            List<IDataEntityProperty> properties = entityType.getProperties().stream().filter(property -> BILL_INCLUDE_FIELD.contains(property.getName()))
                    .collect(Collectors.toList());
            transferNodeListData = new ArrayList<>(100);
            for (IDataEntityProperty property : properties) {
                // The label is the property's display name in the current locale.
                transferNodeListData.add(new TransferNode(property.getName(), property.getDisplayName().getLocaleValue(), Boolean.FALSE));
            }
            TransferContainer transfer = this.getControl("transfercontainerap");
            String selectFields = StringUtils.trimToEmpty((String) this.getView().getFormShowParameter().getCustomParam("selectFields"));
            transfer.setTransferListData(transferNodeListData, Arrays.asList(selectFields.split(",")));
            this.getPageCache().put("defaultSelected", SerializationUtils.toJsonString(transferNodeListData));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // Only the OK button is registered, and click reacts to nothing else.
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        if ("btnok".equals(control.getKey())) {
            TransferContainer transfer = this.getControl("transfercontainerap");
            List<Object> selectedData = transfer.getSelectedData();
            // If the user leaves the right-hand list empty, the ids given in selectFields are used
            // as the selection instead.
            if (CollectionUtils.isEmpty(selectedData)) {
                selectedData = getInitSelected(selectedData);
            }
            // 如果都未选择，则默认为不选择，直接关闭
            if (CollectionUtils.isEmpty(selectedData)) {
                this.getView().close();
                return;
            }
            StringBuilder builder = new StringBuilder();
            List<String> selectKeys = new ArrayList<>(selectedData.size());
            List<String> selectNames = new ArrayList<>(selectedData.size());

            // Each entry, whether it comes from the transfer control or from getInitSelected, is a
            // map with "id" and "text". Ids are comma-joined with no leading separator; for
            // example, billno then ddate gives "billno,ddate". The key and name lists stay
            // parallel by index.
            for (Object selectedDatum : selectedData) {
                @SuppressWarnings("unchecked")
                Map<String, Object> selectData = (Map<String, Object>) selectedDatum;
                selectKeys.add((String) selectData.get("id"));
                if (builder.length() != 0) {
                    builder.append(',').append(selectData.get("id"));
                } else {
                    builder.append(selectData.get("id"));
                }
                selectNames.add((String) selectData.get("text"));
            }
            Object formKey = this.getView().getFormShowParameter().getCustomParam("formkey");
            // Invoice-field mode returns only the joined id string and skips the remark dialog.
            if (StringUtils.isNotBlank(formKey)) {
                String fields = builder.toString();
                this.getView().returnDataToParent(fields);
                this.getView().close();
                return;
            }
            // Parameters for the remark dialog: the keys and names as lists, keys joined with
            // commas, names joined with underscores, and the configId and setSelectedMap values
            // passed through unchanged.
            Map<String, Object> customParam = new HashMap<>();
            customParam.put("selectKeys", selectKeys);
            customParam.put("selectNames", selectNames);
            String remarkId = (String) this.getView().getFormShowParameter().getCustomParam("configId");
            String setSelectedMap = (String) this.getView().getFormShowParameter().getCustomParam("setSelectedMap");
            customParam.put("remarkId", remarkId);
            customParam.put("displaySelectKeys", String.join(",", selectKeys));
            customParam.put("displaySelectNames", String.join("_", selectNames));
            customParam.put("setSelectedMap", setSelectedMap);
            // The action id passed here is the one closedCallBack checks for when the dialog
            // closes.
            ViewUtil.openDialog(this, "报关单已选备注字段详情", customParam, "bdm_customs_remark_model", "bdm_customs_remark_model");
        }
    }

    /**
     * Rebuilds selection entries from selectFields and the cached candidate nodes, ignoring the
     * list passed in. The result is in selectFields order, ids with no matching node are dropped,
     * and a repeated id yields repeated entries. For example, "ddate,xyz,billno" gives entries for
     * ddate and then billno. With an empty selectFields, the single empty id matches nothing, so
     * the result is empty and click closes the view.
     */
    public List<Object> getInitSelected(List<Object> selectedData) {
        String selectedStr = this.getPageCache().get("defaultSelected");
        String selectFields = StringUtils.trimToEmpty((String) this.getView().getFormShowParameter().getCustomParam("selectFields"));
        List<String> selected = Arrays.asList(selectFields.split(","));
        if (CollectionUtils.isEmpty(selected)) {
            return Collections.emptyList();
        }
        // Reads back the JSON written in afterCreateNewData, so this depends on that cache entry
        // existing for the current page.
        List<TransferNode> selectedList = JSON.parseArray(selectedStr, TransferNode.class);
        selectedData = new ArrayList<>(selected.size());
        for (int j = 0; j < selected.size(); j++) {
            String selectKey = selected.get(j);
            for (int i = 0; i < selectedList.size(); i++) {
                // A new map is created on every inner pass but added only when the node id equals
                // the requested key.
                Map<String, String> map = new LinkedHashMap<>();
                TransferNode transferNode = selectedList.get(i);
                String id = transferNode.getId();
                if (selectKey.equals(id)) {
                    map.put("id", transferNode.getId());
                    map.put("text", transferNode.getText());
                    selectedData.add(map);
                }
            }
        }
        return selectedData;
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Handles only the remark dialog's close. It forwards that dialog's returned map to this
        // picker's parent and then closes the picker as well.
        String actionId = event.getActionId();
        if (StringUtils.equals(actionId, "bdm_customs_remark_model")) {
            log.info("关闭报关单已选备注字段详情...");
            Map returnData = (Map) event.getReturnData();
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }
}
