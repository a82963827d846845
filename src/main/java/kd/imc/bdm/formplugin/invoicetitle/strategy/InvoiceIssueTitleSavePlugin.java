/*
 * Form plugin for the invoice title edit page. It drives the embedded "epnamequery" control, which
 * searches company names, and copies name and tax number back from that control's events. It also
 * fills customer columns from the chosen customer and keeps the "items" entry of address, bank and
 * contact rows through a dialog. A name search takes two steps: customEvent stores the typed name
 * and asks for a client callback, then clientCallBack reads the name back from the model, queries
 * companies through OpenInvoiceService and pushes the list to the control. The rows dialog returns
 * a TitleOtherItem to closedCallBack, which writes it into a new row or the edited one.
 */
package kd.imc.bdm.formplugin.invoicetitle.strategy;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.table.InvIssueTitleConstant;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.model.CompanyInfo;
import kd.imc.bdm.common.model.TitleOtherItem;
import kd.imc.bdm.common.service.OpenInvoiceService;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.ViewUtil;

/**
 * Implements BeforeF7SelectListener so it can narrow the customer picker in the "cust" entry.
 */
public class InvoiceIssueTitleSavePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    /**
     * 查询发票抬头事件key
     */
    private static final String EVENT_QUERY_TITLE = "queryTitle";
    /**
     * 自定义事件标识
     */
    private static final String CUSTOM_EVENT = "eventkey";
    /**
     * 更新企业名称及税号事件key
     */
    private static final String EVENT_UPDATE_BUYER_TAX_NO = "updateBuyerTaxNo";

    @Override
    public void afterBindData(EventObject e) {
        // Seeds the name search control with display settings and the current title name.
        Map<String, Object> showDataMap = new HashMap<>();
        CustomControl control = this.getControl("epnamequery");
        // 设置抬头查询控件整体样式(不显示icon)
        showDataMap.put("showSearchIcon", "none");
        // 设置输入框样式
        showDataMap.put("inputStyle", "border: none; border-bottom: 1px solid #999;");
        // The name field holds an OrmLocaleValue, so the control gets the text for the current
        // locale.
        showDataMap.put("buyerNameTxt", ((OrmLocaleValue) this.getModel().getValue("name")).getLocaleValue());

        // 设置pageId
        showDataMap.put("pageId", this.getView().getPageId());
        // Each push to the control carries the current time, so no two data sets are identical.
        showDataMap.put("time", System.currentTimeMillis());
        control.setData(showDataMap);
        // "eleschedule" is shown only when the stored value under ELE_SCHEDULE_CONFIG's type and
        // key equals that type string itself.
        boolean visible =
            CacheKeyEnum.ELE_SCHEDULE_CONFIG.getConfigType().equals(ImcConfigUtil.getValue(CacheKeyEnum.ELE_SCHEDULE_CONFIG.getConfigType(), CacheKeyEnum.ELE_SCHEDULE_CONFIG.getConfigKey()));
        this.getView().setVisible(visible, new String[] {"eleschedule"});
        // The plain name field stays hidden, because the name is typed in the epnamequery control
        // and written back through customEvent.
        this.getView().setVisible(Boolean.FALSE, new String[] {"name"});
    }

    /**
     * For queryTitle the arguments are the raw name text; for updateBuyerTaxNo they are JSON with
     * "name" and "tax".
     */
    public void customEvent(final CustomEventArgs e) {
        String event = e.getEventName();
        final String eventArgs = e.getEventArgs();
        if (EVENT_QUERY_TITLE.equals(event)) {
            this.getModel().setValue("name", eventArgs);
            // The company query runs later in clientCallBack, which reads the name from the model,
            // so setValue has to happen before this call.
            this.getView().addClientCallBack(EVENT_QUERY_TITLE);
        } else if (EVENT_UPDATE_BUYER_TAX_NO.equals(event)) {
            JSONObject argsJson = JSONObject.parseObject(eventArgs);
            IDataModel model = this.getModel();
            model.setValue("name", argsJson.getString("name"));
            String tax = argsJson.getString("tax");
            // A blank tax value leaves the existing taxno as it is.
            if (StringUtils.isNotBlank(tax)) {
                model.setValue("taxno", argsJson.getString("tax"));
            }
        }
    }

    public void clientCallBack(ClientCallBackEvent e) {
        if (EVENT_QUERY_TITLE.equals(e.getName())) {
            //第一步 从界面获取参数
            String buyerName = ((OrmLocaleValue) this.getModel().getValue("name")).getLocaleValue();
            //第二步 执行查询任务
            Map<String, Object> showDataMap = new HashMap<>(4);
            // The event key tells the control which request this data answers.
            showDataMap.put(CUSTOM_EVENT, EVENT_QUERY_TITLE);
            OpenInvoiceService openInvoiceService = new OpenInvoiceService();
            List<CompanyInfo> companyInfos = openInvoiceService.queryCompany(buyerName);
            showDataMap.put("companyInfos", companyInfos);
            CustomControl control = this.getControl("epnamequery");
            showDataMap.put("time", System.currentTimeMillis());
            showDataMap.put("pageId", this.getView().getPageId());
            control.setData(showDataMap);
        }
    }

    @Override
    public void registerListener(final EventObject e) {
        // Registers the toolbar, the four row buttons of the items entry, and the picker hook on
        // the customer field.
        this.addItemClickListeners("toolbarap");
        this.addClickListeners("otheradd", "setotherdefault", "otheredit", "delother");
        BasedataEdit custom = this.getView().getControl("custom");
        custom.addBeforeF7SelectListener(this);
    }

    @Override
    public void click(final EventObject evt) {
        Control control = (Control)evt.getSource();
        switch (control.getKey()) {
            // The dialog opens without parameters, so its result has no "edit" operate and
            // closedCallBack appends a new row.
            case "otheradd":
                ViewUtil.openDialog(this, null, InvIssueTitleConstant.OTHER_FORM, InvIssueTitleConstant.OTHER_FORM);
                break;
            case "setotherdefault":
                setOtherDefaultOrDeleteOrEdit(0);
                break;
            case "otheredit":
                setOtherDefaultOrDeleteOrEdit(2);
                break;
            case "delother":
                setOtherDefaultOrDeleteOrEdit(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        if ("custom".equals(e.getProperty().getName())) {
            // Only the first change in the change set is handled, and its row index picks the cust
            // row to update.
            ChangeData changeData = e.getChangeSet()[0];
            DynamicObject custom = (DynamicObject)changeData.getNewValue();

            int rowIndex = changeData.getRowIndex();
            IDataModel model = this.getModel();
            // Clearing the customer also blanks the three derived columns in the same row.
            if (custom == null) {
                model.setValue("customerno", "", rowIndex);
                model.setValue("customername", "", rowIndex);
                model.setValue("customertaxno", "", rowIndex);
                return;
            }
            model.setValue("customerno", custom.get("number"), rowIndex);
            model.setValue("customername", custom.get("name"), rowIndex);
            model.setValue("customertaxno", custom.get("tx_register_no"), rowIndex);

            DynamicObjectCollection items = this.getModel().getEntryEntity("cust");
            // Header fields are filled only while the cust entry has exactly one row, and only
            // when they are blank. For example, picking the first customer on a title with an
            // empty name sets the name and tells the control through "updateTitle".
            if (items.getRowCount() == 1) {
                if (StringUtils.isBlank(this.getModel().getValue("taxno"))) {
                    this.getModel().setValue("taxno", custom.get("tx_register_no"));
                }

                if (StringUtils.isBlank(((OrmLocaleValue) this.getModel().getValue("name")).getLocaleValue())) {
                    this.getModel().setValue("name", custom.get("name"));
                    // 设置抬头查询控件，名称默认值
                    Map<String, Object> showDataMap = new HashMap<>();
                    showDataMap.put("buyername", custom.getString("name"));
                    showDataMap.put(CUSTOM_EVENT, "updateTitle");
                    ViewUtil.bindDataToHtml(this, showDataMap, "epnamequery");
                }
            }
        }
        // 买方身份变更时，清空税号和身份证号字段填写内容。
        if ("buyertype".equals(e.getProperty().getName())) {
            this.getModel().setValue("taxno", "");
            this.getModel().setValue("idcode", "");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Collects customer ids already used on this form and on every invoice title the org
        // filter returns, so they can be left out of the picker.
        Set<Long> custNumberSet = Sets.newHashSet();
        DynamicObjectCollection custOrders = this.getModel().getEntryEntity("cust");
        custOrders.forEach(o -> {
            custNumberSet.add(DynamicObjectUtil.getDynamicObjectLongValue(o.get("custom")));
        });

        long orgId = DynamicObjectUtil.getDynamicObjectLongValue(this.getModel().getValue("createorg"));
        // A missing create org (id 0) falls back to the org of the current request.
        orgId = orgId == 0 ? RequestContext.get().getOrgId() : orgId;
        QFilter filter = ImcBaseDataHelper.getInvTitleFilter(orgId);
        DynamicObject[] issueArray = BusinessDataServiceHelper.load("bdm_invice_title_strate", PropertieUtil.getAllPropertiesSplitByComma("bdm_invice_title_strate", true), filter.toArray());

        // The title being edited may be among these records; its customers fall into the same set,
        // where duplicates collapse.
        for (DynamicObject issue : issueArray) {
            DynamicObjectCollection custArray = issue.getDynamicObjectCollection("cust");
            custArray.forEach(o -> {
                custNumberSet.add(DynamicObjectUtil.getDynamicObjectLongValue(o.get("custom")));
            });
        }

        Control control = (Control)event.getSource();
        // The exclusion filter is set only for the "custom" field, replacing the org filter used
        // to load the titles.
        if (control.getKey().equals("custom")) {
            filter = new QFilter("id", "not in", custNumberSet.toArray());
            List<QFilter> filterList = Lists.newArrayListWithExpectedSize(1);
            filterList.add(filter);
            event.setCustomQFilters(filterList);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        if (InvIssueTitleConstant.OTHER_FORM.equals(event.getActionId())) {
            TitleOtherItem otherItem = (TitleOtherItem)event.getReturnData();
            // A dialog closed without return data changes nothing.
            if (Objects.nonNull(otherItem)) {
                setOtherItemToCache(otherItem);
            }
        }
    }

    private void setOtherItemToCache(TitleOtherItem otherItem) {
        // "edit" writes back over the row stored in selectRow when the dialog was opened; any
        // other operate appends a new row.
        if ("edit".equals(otherItem.getOperate())) {
            setItem(otherItem, otherItem.getSelectRow());
        } else {
            int newEntryRow = getModel().createNewEntryRow("items");
            setItem(otherItem, newEntryRow);
        }
    }

    private void setItem(TitleOtherItem otherItem, int row) {
        getModel().setValue("otherid", otherItem.getId(), row);
        // A blank address or bank is stored as the literal "无" rather than left empty.
        getModel().setValue("itemaddr", StringUtils.isBlank(otherItem.getAddr()) ? "无" : otherItem.getAddr(), row);
        getModel().setValue("itemopeningbank", StringUtils.isBlank(otherItem.getOpeningBank()) ? "无" : otherItem.getOpeningBank(), row);
        getModel().setValue("itemcontacts", otherItem.getContacts(), row);
        getModel().setValue("itemmobilephone", otherItem.getMobilePhone(), row);
        getModel().setValue("itememail", otherItem.getEmail(), row);
        getModel().setValue("priority", Integer.valueOf(otherItem.getPriority()), row);
        getModel().setValue("filter_tag", otherItem.getFilter(), row);
        // The default flag is stored as "1" or "0" text and set only on this row, so other rows
        // keep theirs. The validator later copies the first default row it finds.
        getModel().setValue("isdefault", otherItem.getIsDefault() ? "1" : "0", row);
    }

    /**
     * flag 0 makes the selected row the only default, 1 deletes it and 2 opens it for editing. A
     * row must be selected in the items grid; with none, a tip asks for one.
     */
    private void setOtherDefaultOrDeleteOrEdit(int flag) {
        DynamicObjectCollection collection = getView().getModel().getEntryEntity("items");
        EntryGrid entryGrid = this.getControl("items");
        if (entryGrid.getSelectRows().length == 0) {
            getView().showTipNotification("请选择一行数据");
            return;
        }
        // With several rows selected, only the first one is acted on.
        int row = entryGrid.getSelectRows()[0];
        DynamicObject object = collection.get(row);

        if (0 == flag) {
            // Makes the selected row the only default. For example, with three rows and row 1
            // selected, the flags become 0, 1, 0.
            for (int i = 0; i < collection.size(); i++) {
                getModel().setValue("isdefault", row == i ? "1" : "0", i);
            }
        } else if (1 == flag) {
            getModel().deleteEntryRow("items", row);
        } else {
            Map<String, Object> map = new HashMap<>(1);
            TitleOtherItem otherItem = (TitleOtherItem) DynamicObjectUtil.dynamicObject2Bean(TitleOtherItem.class, object);
            // The bean's default flag is set from the row's stored "1"/"0" text.
            otherItem.setIsDefault(object.getString("isdefault").equals("1"));
            // The row index travels through the dialog, so closedCallBack's edit path overwrites
            // this same row.
            otherItem.setSelectRow(row);
            map.put("operate", "edit");
            map.put("row", row);
            map.put("otherItem", otherItem);
            ViewUtil.openDialog(this, map, InvIssueTitleConstant.OTHER_FORM, InvIssueTitleConstant.OTHER_FORM);
        }
    }
}
