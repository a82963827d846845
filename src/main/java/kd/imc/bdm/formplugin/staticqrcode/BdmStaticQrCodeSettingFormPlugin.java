/*
 * Backs the static QR code setting form, which pairs an organisation with its enterprise record
 * and tax number and keeps an entry of fields chosen in a dialog. Picking an organisation in the
 * org lookup loads that organisation and copies its linked enterprise id and number into epinfo
 * and taxno. Clicking fieldname opens a field picker that is given the keys already in the entry;
 * its close callback drops rows with blank keys, appends the returned fields and locks their key,
 * type and value cells. Two checkboxes show or hide the phone and email inputs, and save is
 * blocked unless org, enterprise and tax number are filled, entry keys are distinct and no other
 * setting has the same organisation and tax number.
 */
package kd.imc.bdm.formplugin.staticqrcode;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.MetadataUtil;
import kd.imc.bdm.common.util.ViewUtil;

/**
 * 静态二维码配置表单插件
 */
public class BdmStaticQrCodeSettingFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, AfterF7SelectListener {

    /**
     * Logs the field metadata read for the entry and the rows the field dialog returns.
     */
    private static final Log LOG = LogFactory.getLog(BdmStaticQrCodeSettingFormPlugin.class);

    /**
     * Wires the org lookup to this plugin's before/after selection handlers and the fieldname text
     * box to click(); each helper skips keys whose control is not on the form.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册f7选单控件选择前后监听器
        this.addBeforeAndAfterF7SelectListener("org");

        this.addTextEditClickListener("fieldname");
    }

    /**
     * 添加文本框控件的点击事件监听
     */
    private void addTextEditClickListener(String... keys) {
        for (String key : keys) {
            TextEdit textEdit = getView().getControl(key);
            if (textEdit != null) {
                textEdit.addClickListener(this);
            }
        }
    }

    /**
     * 添加f7选单选择前监听器与f7选单选择后监听器
     */
    private void addBeforeAndAfterF7SelectListener(String... keys) {
        for (String key : keys) {
            BasedataEdit basedataEdit = getView().getControl(key);
            if (null != basedataEdit) {
                basedataEdit.addBeforeF7SelectListener(this);
                basedataEdit.addAfterF7SelectListener(this);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

    }

    /**
     * Only a click on fieldname is handled; any other control key falls through the switch and
     * does nothing.
     */
    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            // 选择扩展字段
            case "fieldname":
                DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("static_qrcode_set_entry");
                // Collects the keys already in the entry and skips blank ones, so rows
                // ["buyername", "", "remark"] give ["buyername", "remark"].
                List<String> fieldKeyList = dynamicObjectCollection.stream().filter(item -> StringUtils.isNotBlank(item.getString("fieldkey")))
                        .map(item -> item.getString("fieldkey")).collect(Collectors.toList());
                Map<String, Object> customParams = new HashMap<>(fieldKeyList.size());
                // The picker receives these keys under "fieldKeyList"; the action id
                // "selectFieldCallBack" is what closedCallBack matches to take the picked fields
                // back.
                customParams.put("fieldKeyList", fieldKeyList);
                ViewUtil.openDialog(this, "选择扩展字段弹框", customParams, "bdm_static_select_field", "selectFieldCallBack");
                break;
        }
    }

    /**
     * Takes the primary key from the row picked in the list; if no row is given it uses the first
     * typed input value instead, and with neither it shows an error and loads nothing.
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent event) {
        Object pkId;
        ListSelectedRow listSelectedRow = event.getListSelectedRow();
        if (listSelectedRow == null) {
            List<Object> inputValues = event.getInputValues();
            if (inputValues == null || inputValues.size() == 0) {
                String tipMsg = ResManager.loadKDString("请在弹框中选择组织对象！", "BdmStaticQrCodeSettingFormPlugin_0",
                        "imc-bdm-formplugin", new Object[0]);
                this.getView().showErrorNotification(tipMsg);
                return;
            }
            pkId = inputValues.get(0);
        } else {
            pkId = listSelectedRow.getPrimaryKeyValue();
        }
        // Loads the chosen organisation as a bdm_org record so its linked enterprise can be read.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkId, "bdm_org");

        // If the organisation or its enterprise link is missing, epinfo and taxno keep whatever
        // they held before; save later rejects the bill if either is empty.
        if (dynamicObject != null) {
            final DynamicObject epInfoObject = dynamicObject.getDynamicObject("epinfo");
            if (epInfoObject != null) {
                // epinfo gets the enterprise's id and taxno its number; these two fields, with
                // org, are what the save check tests and the uniqueness query filters on.
                this.getModel().setValue("epinfo", epInfoObject.getLong("id"));
                this.getModel().setValue("taxno", epInfoObject.getString("number"));
            }
        }
    }

    /**
     * Runs only for a newly created bill, so loaded bills keep their stored number.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 初始化静态二维码单据编号
        this.initStaticQrCodeNumberMethod();
    }

    private void initStaticQrCodeViewMethod(DynamicObjectCollection fieldItemCollection) {
        String fieldValues = "buyername;buyertaxno;invoicetype;remark;address;invoicephone;bank;bankaccount;buyerphone;buyeremail;org;applydate;" +
                "status;buyerproperty;wxid;invoiceid;";
        String[] array = fieldValues.split(";");
        Set<String> fieldSet = new HashSet<>(8);
        for (int i = 0; i < array.length; i++) {
            fieldSet.add(array[i]);
        }

        //查询字段信息
        String entityName = "sim_scan_invoice";
        Map<String, Map<String, Object>> metaDataMap = MetadataUtil.getFieldMap(entityName);

        LOG.info("字段属性打印:{}", metaDataMap.toString());
        if (metaDataMap == null || metaDataMap.isEmpty()) {
            return;
        }
        this.getModel().beginInit();
        for (Map.Entry<String, Map<String, Object>> entryObject : metaDataMap.entrySet()) {
            String key = entryObject.getKey();
            Map<String, Object> subMap = entryObject.getValue();

            // 需要排除的字段
            if ("id".equals(key)
                    || "modifytime".equals(key)
                    || "createtime".equals(key)) {
                continue;
            }
            // 需要排除的字段---是引用Id的字段需要排除
            if (subMap.containsKey("isRefId")) {
                Object isRefId = subMap.get("isRefId");
                if (StringUtils.isNotBlank(isRefId)) {
                    boolean flag = Boolean.parseBoolean(isRefId.toString());
                    if (flag) {
                        continue;
                    }
                }
            }
            if (fieldSet.contains(key)) {
                //新增字段明细行
                DynamicObject fieldItemObject = fieldItemCollection.addNew();
                fieldItemObject.set("fieldname", subMap.get("fieldName"));
                fieldItemObject.set("fieldtype", subMap.get("fieldType"));
                fieldItemObject.set("fieldrequired", subMap.get("required"));
                fieldItemObject.set("fieldkey", subMap.get("fieldKey"));
                fieldItemObject.set("fieldvalue", subMap.get("fieldValue"));
                fieldItemObject.set("helptext", subMap.get("helpText"));
                fieldItemObject.set("bizcontrol", subMap.get("bizControl"));
            }
        }
    }

    /**
     * When phone_visable or email_visable changes, checking shows the matching input; unchecking
     * hides it and also writes the unchecked value (false) into it, so a hidden input carries no
     * earlier setting.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        if ("phone_visable".equals(key)) {
            // The value is unboxed in the if, so the checkbox must hold a non-null Boolean.
            Boolean phone_visable = (Boolean) getModel().getValue("phone_visable");
            if (phone_visable) {
                this.getView().setVisible(Boolean.TRUE, "phone_input");
            } else {
                this.getView().setVisible(Boolean.FALSE, "phone_input");
                this.getModel().setValue("phone_input", phone_visable);
            }
        } else if ("email_visable".equals(key)) {
            Boolean email_visable = (Boolean) getModel().getValue("email_visable");
            if (email_visable) {
                this.getView().setVisible(Boolean.TRUE, "email_input");
            } else {
                this.getView().setVisible(Boolean.FALSE, "email_input");
                this.getModel().setValue("email_input", email_visable);
            }
        }
    }

    /**
     * Only the save operation is checked; throwing KDBizException here stops the save.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if ("save".equals(operate.getOperateKey())) {
            String taxNo = (String) this.getModel().getValue("taxno");
            final DynamicObject orgObject = (DynamicObject) this.getModel().getValue("org");
            final DynamicObject epInfoObject = (DynamicObject) this.getModel().getValue("epinfo");
            if (orgObject == null || epInfoObject == null || StringUtils.isBlank(taxNo)) {
                throw new KDBizException(ResManager.loadKDString("组织、企业对象或税号不能为空！", "BdmStaticQrCodeSettingFormPlugin_1",
                        "imc-bdm-formplugin", new Object[0]));
            }

            // Rejects the entry on the first repeated key, so rows with keys [buyername, remark,
            // buyername] fail at the third row with buyername in the message.
            Set<String> fieldKeySet = new HashSet<>(8);
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("static_qrcode_set_entry");
            if (dynamicObjectCollection != null) {
                for (DynamicObject itemObject : dynamicObjectCollection) {
                    String fieldKey = itemObject.getString("fieldkey");
                    if (fieldKeySet.contains(fieldKey)) {
                        String errorMsg = String.format(ResManager.loadKDString("不能够出现重复的字段键:[%s]", "BdmStaticQrCodeSettingFormPlugin_8",
                                "imc-bdm-formplugin", new Object[0]), fieldKey);
                        throw new KDBizException(errorMsg);
                    }
                    fieldKeySet.add(fieldKey);
                }
            }

            // Id of the bill being saved, compared below with any existing setting for the same
            // organisation and tax number.
            long pkId = this.getView().getModel().getDataEntity().getLong("id");
            Long orgId = orgObject.getLong("id");
            // At most one setting is allowed per organisation id and tax number pair.
            QFilter qFilter = new QFilter("org.id", "=", orgId)
                    .and("taxno", "=", taxNo);
            DynamicObject staticQrCodeObject = BusinessDataServiceHelper.loadSingle("bdm_static_qrcode_setting", qFilter.toArray());
            if (staticQrCodeObject != null) {
                Long id = staticQrCodeObject.getLong("id");
                // 保存数据如果是同一个，那么需要添加字段静态二维码状态
                if (id.longValue() == pkId) {
                    this.getModel().setValue("qrcodestatus", "0");
                    return;
                }
                // Another bill already holds this organisation and tax number, so the save is
                // refused.
                throw new KDBizException(ResManager.loadKDString("当前组织税号对应的静态二维码配置数据已经存在！",
                        "BdmStaticQrCodeSettingFormPlugin_2",
                        "imc-bdm-formplugin", new Object[0]));
            }

            staticQrCodeObject = BusinessDataServiceHelper.newDynamicObject("bdm_static_qrcode_setting");
            // For a new pair, qrcodestatus starts at "0"; the list plugin treats "1" as already
            // generated.
            this.getModel().setValue("qrcodestatus", "0");

        }
    }

    /**
     * Applies the stored checkbox values to input visibility when data is bound; unlike
     * propertyChanged it only shows or hides and does not clear the inputs.
     */
    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        // 加载手机号和邮箱控件
        Boolean phone_visable = (Boolean) getModel().getValue("phone_visable");
        if (phone_visable) {
            this.getView().setVisible(Boolean.TRUE, "phone_input");
        } else {
            this.getView().setVisible(Boolean.FALSE, "phone_input");
        }

        Boolean email_visable = (Boolean) getModel().getValue("email_visable");
        if (email_visable) {
            this.getView().setVisible(Boolean.TRUE, "email_input");
        } else {
            this.getView().setVisible(Boolean.FALSE, "email_input");
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("selectFieldCallBack".equals(actionId)) {
            // The picker returns a list of maps keyed fieldName, fieldKey, required, fieldType,
            // helpText, bizControl and fieldValue; a null or empty list leaves the entry
            // unchanged.
            List<HashMap<String, Object>> returnList = (List<HashMap<String, Object>>) closedCallBackEvent.getReturnData();
            LOG.info("弹框返回的内容:{}", returnList);
            if (returnList == null || returnList.isEmpty()) {
                return;
            }
            // 在加入集合之前，现把已经存在的field_key为空的数据删除掉
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("static_qrcode_set_entry");
            if (dynamicObjectCollection != null) {
                // 倒序删除，避免删除后行号前移导致漏删
                for (int i = dynamicObjectCollection.size() - 1; i >= 0; i--) {
                    DynamicObject dynamicObject = dynamicObjectCollection.get(i);
                    String fieldKey = dynamicObject.getString("fieldkey");
                    if (StringUtils.isBlank(fieldKey)) {
                        this.getView().getModel().deleteEntryRow("static_qrcode_set_entry", i);
                    }
                }
            }
            // The new rows are added between beginInit and endInit, and the entry grid is then
            // refreshed explicitly with updateView.
            this.getModel().beginInit();
            for (int i = 0; i < returnList.size(); i++) {
                HashMap<String, Object> returnMap = returnList.get(i);
                this.initStaticQrCodeFieldEntryMethod(returnMap);
            }
            this.getModel().endInit();

            // 更新视图状态
            this.getView().updateView("static_qrcode_set_entry");


            // Locking runs after the rows exist and covers every row of the entry, including rows
            // added earlier.
            this.setFieldEnableMethod();

        }
    }

    /**
     * 字段的默认值应该是不能修改
     */
    private void setFieldEnableMethod() {
        // Disables the fieldkey, fieldtype and fieldvalue cells row by row; name, required flag,
        // help text and bizcontrol stay editable.
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("static_qrcode_set_entry");
        if (dynamicObjectCollection != null) {
            for (int row = 0; row < dynamicObjectCollection.size(); row++) {
                this.getView().setEnable(Boolean.FALSE, row, "fieldkey");
                this.getView().setEnable(Boolean.FALSE, row, "fieldtype");
                this.getView().setEnable(Boolean.FALSE, row, "fieldvalue");
            }
        }
    }

    /**
     * 初始化静态二维码明细行
     */
    private void initStaticQrCodeFieldEntryMethod(HashMap<String, Object> returnMap) {
        // createNewEntryRow returns the new row's index, which every setValue below targets; a key
        // absent from the map sets that cell to null.
        int row = this.getView().getModel().createNewEntryRow("static_qrcode_set_entry");

        this.getModel().setValue("fieldname", returnMap.get("fieldName"), row);
        this.getModel().setValue("fieldkey", returnMap.get("fieldKey"), row);
        this.getModel().setValue("fieldrequired", returnMap.get("required"), row);

        Object fieldType = returnMap.get("fieldType");
        this.getModel().setValue("fieldtype", fieldType, row);
        this.getModel().setValue("helptext", returnMap.get("helpText"), row);
        this.getModel().setValue("bizcontrol", returnMap.get("bizControl"), row);
        Object fieldValue = returnMap.get("fieldValue");
        this.getModel().setValue("fieldvalue", fieldValue, row);
    }

    /**
     * 初始化静态二维码单据编号
     */
    private void initStaticQrCodeNumberMethod() {
        // The bill number is the current time in milliseconds and is then made read-only, and the
        // phone input starts hidden.
        this.getView().getModel().setValue("number", System.currentTimeMillis());
        this.getView().setEnable(Boolean.FALSE, "number");

        this.getView().setVisible(Boolean.FALSE, "phone_input");
    }
}
