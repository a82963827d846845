/*
 * Edits and saves a single bdm_drawer_strategy record. When the form opens, afterCreateNewData
 * uses the optional "id" custom parameter to choose between two paths. With an id it loads the
 * record into the model and marks edit mode in the page cache; without one it prepares a new
 * number and creator. The filter JSON passes through SchemeHelper.setLocal into afterBindData,
 * which sets it on a filter grid that beforeBindData has already configured. The toolbar save
 * checks permission and takes a per-org lock, then validates the model fields, rebuilds the record
 * and its organization rows, and saves it.
 */
package kd.imc.bdm.formplugin.issuesetting;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.enums.DrawerStrategyEnum;
import kd.imc.bdm.common.enums.PayeeStrategyEnum;
import kd.imc.bdm.common.enums.ReviewerStrategyEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.helper.SchemeHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.PropertieUtil;

/**
 * 开票人策略设置
 * 
 */
public class StrategyDetailPlugin extends AbstractFormPlugin {

    /**
     * Keys of the model fields read by save and its helpers; editStrategy writes several of the
     * same fields using literal names instead.
     */
    private String KEY_NAME = "name";
    private String KEY_NUMBER = "number";
    private String KEY_CREATOR = "creator";
    private String KEY_ORGS = "orgs";
    private String KEY_PRIORITY = "priority";

    private String KEY_DRAWERSTRATEGY = "drawerstrategy";
    private String KEY_APPOINTDRAWER = "appointdrawer";
    private String KEY_DRAWER_EDIT = "draweredit";
    private String KEY_PAYEE = "payee";
    private String KEY_APPOINTPAYEE = "appointpayee";
    private String KEY_PAYEE_EDIT = "payeeedit";
    private String KEY_REVIEWER = "reviewer";
    private String KEY_APPOINTREVIEWER = "appointreviewer";
    private String KEY_REVIEWER_EDIT = "revieweredit";

    private static final Log LOGGER = LogFactory.getLog(StrategyDetailPlugin.class);

    /**
     * Serves as both the page-cache key and its value; save treats any non-blank cached value as
     * edit mode.
     */
    private static final String EDIT = "EDIT";

    @Override
    public void registerListener(EventObject e) {
        // Routes clicks on the "toolbarap" toolbar to itemClick; without this registration, save
        // and exit never run.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        // 初始化过滤控件
        FilterGrid filterGrid = getView().getControl("filtercontrol");
        // Configures the grid against sim_original_bill fields before afterBindData puts a stored
        // condition into it.
        List<String> fieldKeys = SchemeHelper.getFieldKeys();
        SchemeHelper.initializeFilterGrid(filterGrid, fieldKeys, "sim_original_bill");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Item keys other than save and exit are ignored.
        switch (itemKey) {
            case "save":
                save();
                break;
            case "exit":
                getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 保存
     */
    private void save() {
        // 权限校验
        if (StringUtils.isNotBlank(getPageCache().get(EDIT))) {
            // 编辑权限
            PermissionHelper.checkPermission("bdm", "bdm_drawer_strategy", ImcPermItemEnum.ITEM_EDIT);
        } else {
            // 新增权限
            PermissionHelper.checkPermission("bdm", "bdm_drawer_strategy", ImcPermItemEnum.ITEM_NEW);
        }
        // The lock key includes the current org id, so concurrent saves under the same org run one
        // at a time through the checks and the save, while saves under different orgs take
        // different locks.
        String lockKey = "DrawerStrategy" + RequestContext.get().getOrgId();
        try (DLock lock = DLock.create(lockKey)) {
            // Waits up to 10,000 ms; on timeout the KDBizException is caught below and shown as a
            // tip, and try-with-resources releases the lock on every exit path.
            if (!lock.tryLock(10 * 1000)) {
                throw new KDBizException(
                        ResManager.loadKDString("保存失败，请稍后再试", "StrategyDetailPlugin_0", "imc-bdm-formplugin"));
            }
            // 编号
            Object number = getModel().getValue(KEY_NUMBER);
            // 策略主键
            Object pk = getModel().getValue("pk");
            // 编辑还是新增
            DynamicObject strategy;
            // The model's pk is "0" for a new strategy. Comparing through String.valueOf matches
            // both a numeric 0 and the string "0". A loaded record keeps its stored creator and
            // createtime.
            if (!"0".equalsIgnoreCase(String.valueOf(pk))) {
                strategy = BusinessDataServiceHelper.loadSingle(pk, "bdm_drawer_strategy");
            } else {
                strategy =
                    BusinessDataServiceHelper.newDynamicObject("bdm_drawer_strategy");
                strategy.set("creator", RequestContext.get().getUserId());
                strategy.set("createtime", new Date());
            }

            // 策略名称
            Object name = getModel().getValue(KEY_NAME);
            // checkEmpty throws KDBizException on a blank name, which ends the save with a tip
            // notification.
            checkEmpty(name, "策略名称");
            strategy.set("name", name);
            strategy.set("number", number);
            QFilter filter = new QFilter("number", "=", number);
            // The uniqueness check runs only for new records; an edited record keeps the number
            // loaded by editStrategy.
            if ("0".equalsIgnoreCase(String.valueOf(pk)) && QueryServiceHelper
                .exists("bdm_drawer_strategy", filter.toArray())) {
                throw new KDBizException(
                    ResManager.loadKDString("当前方案编码已存在。", "StrategyDetailPlugin_2", "imc-bdm-formplugin"));
            }
            // 适用组织
            HashMap<Object, Object> orgMap = new HashMap<>();
            // Fills orgMap with each selected org's pk mapped to the org, for the overlap check.
            // The returned collection is later copied into the item rows.
            DynamicObjectCollection itemsNew = dealOrgs(orgMap);

            // 优先级
            Object priority = getModel().getValue(KEY_PRIORITY);
            // The priority comes back as an Integer, so checkEmpty also enforces the range 0 to 9:
            // for example, 9 passes and 10 fails.
            checkEmpty(priority, "优先级");
            strategy.set("priority", priority);
            // 开票人策略(开票人策略+收款人策略+复核人策略)
            Object drawerStrategy = getModel().getValue(KEY_DRAWERSTRATEGY);
            // 指定开票人,手工录入开票人
            dealDrawer(strategy, drawerStrategy);

            // 收款人策略
            Object payee = getModel().getValue(KEY_PAYEE);
            // 指定收款人,手工录入收款人
            dealPayee(strategy, payee);

            // 复核人策略
            Object reviewer = getModel().getValue(KEY_REVIEWER);
            dealReviewer(strategy, reviewer);

            // 策略过滤条件
            dealFilter(strategy);

            // 开票人,收款人,复核人策略
            String strategyStr = String.format("%s,%s,%s", drawerStrategy, payee, reviewer);
            strategy.set("drawerstrategy", strategyStr);

            // 判断是否同一优先级下，策略适用组织有重复
            checkOrgsRepeatPriority(number, orgMap, priority);

            Object pkValue = strategy.getPkValue();
            // 删除原分录
            if (pkValue != null && !Objects.equals(pkValue, 0L)) {
                // Reloads the persisted record to get its current item rows, which are then
                // deleted by their primary keys before the new rows are written.
                DynamicObject obj = BusinessDataServiceHelper.loadSingle(pkValue, "bdm_drawer_strategy");
                DynamicObjectCollection collection = obj.getDynamicObjectCollection("item");
                DeleteServiceHelper.delete(collection.getDynamicObjectType(),
                    collection.stream().map(DataEntityBase::getPkValue).toArray());
            }

            // 添加适用组织
            DynamicObjectCollection dynamicObjectCollection = strategy.getDynamicObjectCollection("item");
            // Drops the rows loaded with the strategy, so only the organizations now selected on
            // the form are saved.
            dynamicObjectCollection.clear();
            for (DynamicObject object : itemsNew) {
                DynamicObject item = dynamicObjectCollection.addNew();
                // Each multi-basedata row holds the organization under "fbasedataid"; only its
                // primary key goes into useorg.
                DynamicObject sysOrg = object.getDynamicObject("fbasedataid");
                item.set("useorg", sysOrg.getPkValue());
            }

            DynamicObject result = (DynamicObject)ImcSaveServiceHelper.save(strategy);
            // Writing the saved pk back means a second save on the same form loads and updates
            // this record instead of creating another, and skips the number-exists check.
            getModel().setValue("pk", result.getPkValue());
            getView().showSuccessNotification(ResManager.loadKDString("保存成功", "StrategyDetailPlugin_4", "imc-bdm-formplugin"),
                3000);
        } catch (KDBizException e) {
            // Validation failures from checkEmpty, the lock timeout and the number check end here
            // as a tip.
            getView().showTipNotification(e.getMessage(), 3000);
        } catch (MsgException e) {
            // The org overlap conflict from checkOrgsRepeatPriority surfaces here as an error
            // notification.
            getView().showErrorNotification(e.getErrorMsg());
        } catch (Exception e) {
            // Any other failure is logged and shown with a generic message.
            LOGGER.error("strategySaveError:" + e.getMessage(), e);
            getView().showErrorNotification(
                ResManager.loadKDString("保存策略失败，请稍后再试", "StrategyDetailPlugin_5", "imc-bdm-formplugin"));
        }
    }

    /**
     * 判断是否同一优先级下，策略适用组织有重复
     * 
     * @param number 策略编号
     * @param orgMap 适用组织
     * @param priority 优先级
     */
    private void checkOrgsRepeatPriority(Object number, HashMap<Object, Object> orgMap, Object priority) {
        // 所有同一优先级的策略
        QFilter allFilter =
            new QFilter("priority", "=", Integer.parseInt(String.valueOf(priority))).and("number", "!=", number);
        // Loads all properties so the item collections are available. Excluding the current number
        // keeps an edited strategy from conflicting with itself.
        DynamicObject[] array =
            BusinessDataServiceHelper.load("bdm_drawer_strategy",
                PropertieUtil.getAllPropertiesSplitByComma("bdm_drawer_strategy", true), allFilter.toArray());

        for (DynamicObject object : array) {
            DynamicObjectCollection items = object.getDynamicObjectCollection("item");
            // Suppose org X sits in strategy No1 at priority 3. Saving No2 at priority 3 with X
            // selected throws; saving it at priority 4 passes.
            for (DynamicObject item : items) {
                DynamicObject org = item.getDynamicObject("useorg");
                // Rows with no organization are skipped.
                if (null == org) {
                    continue;
                }
                Object orgPk = org.getPkValue();
                if (orgMap.containsKey(orgPk)) {
                    // The message uses the name of the org selected on this form, taken from
                    // orgMap, together with the requested priority.
                    throw new MsgException(String.format(ResManager.loadKDString("组织%1$s已经存在优先级为%2$s的开票人策略",
                        "StrategyDetailPlugin_22", "imc-bdm-formplugin"), ((DynamicObject)orgMap.get(orgPk)).getString("name"), priority));
                }
            }
        }
    }

    private void dealFilter(DynamicObject strategy) {
        FilterGrid filterGrid = getView().getControl("filtercontrol");
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        if (filterCondition != null && filterCondition.getFilterRow().size() > 0) {
            // The condition is stored as JSON only when it has at least one row; editStrategy
            // later passes this text back to the grid.
            String filterStr = SerializationUtils.toJsonString(filterCondition);
            FilterBuilder builder =
                new FilterBuilder(EntityMetadataCache.getDataEntityType(filterGrid.getEntityNumber()), filterCondition);
            builder.buildFilter();
            strategy.set("filter_tag", filterStr);
        } else {
            // 为空时，清除原值
            strategy.set("filter_tag", "");
        }
    }

    /**
     * Sets reviewer fields by strategy code; every code other than the appoint and manual-entry
     * codes clears both fields.
     */
    private void dealReviewer(DynamicObject strategy, Object reviewer) {
        checkEmpty(reviewer, "复核人");
        // 指定复核人
        if (ReviewerStrategyEnum.APPOINT_REVIEWER.getCode().equals(reviewer)) {
            DynamicObject appointReviewer = (DynamicObject)getModel().getValue(KEY_APPOINTREVIEWER);
            if (appointReviewer != null) {
                strategy.set("reviewerid", appointReviewer);
                strategy.set("reviewer", appointReviewer.getString("name"));
            }

        }
        // 手工录入复核人
        else if (ReviewerStrategyEnum.PERSON_EDIT.getCode().equals(reviewer)) {
            String reviewerEdit = (String)getModel().getValue(KEY_REVIEWER_EDIT);
            // Manual reviewer and payee text is limited to 20 by GBKUtils.checkLength; manual
            // drawer text is limited to 50.
            GBKUtils.checkLength(reviewerEdit, "手工录入复核人", 20);
            strategy.set("reviewer", reviewerEdit);
        }
        // 不复核
        else {
            strategy.set("reviewerid", 0);
            strategy.set("reviewer", "");
        }
    }

    /**
     * Follows the same three-way pattern as dealReviewer, for the payee fields.
     */
    private void dealPayee(DynamicObject strategy, Object payee) {
        checkEmpty(payee, "收款人");
        // 指定收款人
        if (PayeeStrategyEnum.APPOINT_PAYEE.getCode().equals(payee)) {
            DynamicObject appointPayee = (DynamicObject)getModel().getValue(KEY_APPOINTPAYEE);
            if (appointPayee != null) {
                strategy.set("payeeid", appointPayee);
                strategy.set("payee", appointPayee.getString("name"));
            }
        }
        // 手工录入收款人
        else if (PayeeStrategyEnum.PERSON_EDIT.getCode().equals(payee)) {
            String payeeEdit = (String)getModel().getValue(KEY_PAYEE_EDIT);
            GBKUtils.checkLength(payeeEdit, "手工录入收款人", 20);
            strategy.set("payee", payeeEdit);
        }
        // 其他策略清空收款人
        else {
            strategy.set("payeeid", 0);
            strategy.set("payee", "");
        }

    }

    /**
     * The drawer branch requires a value in both the appoint and manual cases, checking each
     * through checkEmpty.
     */
    private void dealDrawer(DynamicObject strategy, Object drawerStrategy) {
        checkEmpty(drawerStrategy, "开票人");
        // 指定开票人
        if (DrawerStrategyEnum.APPOINT_DRAWER.getCode().equals(drawerStrategy)) {
            Object appointDrawer = getModel().getValue(KEY_APPOINTDRAWER);
            checkEmpty(appointDrawer, "指定开票人");
            strategy.set("DRAWERID", appointDrawer);
            // 开票人
            appointDrawer = ((DynamicObject)appointDrawer).getString("name");
            strategy.set("drawer", appointDrawer);
        }
        // 手工录入开票人
        else if (DrawerStrategyEnum.PERSON_EDIT.getCode().equals(drawerStrategy)) {
            Object drawerEdit = getModel().getValue(KEY_DRAWER_EDIT);
            checkEmpty(drawerEdit, "手工录入开票人");
            GBKUtils.checkLength(drawerEdit.toString(), "手工录入开票人", 50);
            strategy.set("DRAWERID", 0);
            strategy.set("drawer", drawerEdit);
        }
        // 其他策略清空开票人
        else {
            strategy.set("DRAWERID", 0);
            strategy.set("drawer", "");
        }
    }

    /**
     * checkEmpty rejects an empty multi-basedata selection. The map keys on org pk, so the same
     * org appearing twice takes one entry.
     */
    private DynamicObjectCollection dealOrgs(HashMap<Object, Object> orgMap) {
        Object orgs = getModel().getValue(KEY_ORGS);
        checkEmpty(orgs, "适用组织");
        DynamicObjectCollection orgCollections = (DynamicObjectCollection)orgs;
        for (DynamicObject org : orgCollections) {
            DynamicObject sysOrg = org.getDynamicObject("fbasedataid");
            orgMap.put(sysOrg.getPkValue(), sysOrg);
        }
        return orgCollections;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The caller passes "id" among the custom parameters only when opening an existing
        // strategy.
        FormShowParameter parameter = getView().getFormShowParameter();

        // 策略id
        Object id = parameter.getCustomParams().get("id");
        if (null != id) {
            // 修改策略
            getView().getPageCache().put(EDIT, EDIT);
            editStrategy(id);

        } else {
            // 新增策略
            newStrategy();
        }

    }

    /**
     * 编辑策略
     * 
     * @param id 策略id
     */
    private void editStrategy(Object id) {
        DynamicObject strategy = BusinessDataServiceHelper.loadSingle(id, "bdm_drawer_strategy");
        // 策略基本信息
        getModel().setValue("number", strategy.get("number"));
        getModel().setValue("name", strategy.get("name"));
        getModel().setValue("creator", strategy.get("creator"));
        // 适用组织
        DynamicObjectCollection collection = strategy.getDynamicObjectCollection("item");
        DynamicObjectCollection orgCollection = new DynamicObjectCollection();
        int rowIndex = 0;
        // Copies each row's useorg into the collection shown in the orgs field, keeping the row
        // order.
        for (DynamicObject object : collection) {
            orgCollection.add(rowIndex++, object.getDynamicObject("useorg"));
        }
        getModel().setValue("orgs", orgCollection);
        // 优先级
        getModel().setValue("priority", strategy.get("priority"));
        // Setting pk makes save load and update this record instead of creating one.
        getModel().setValue("pk", strategy.getPkValue());
        // 开票人策略(开票人策略+收款人策略+复核人策略)
        String strategyStr = strategy.getString("drawerstrategy");
        // Only a five-character value, as save writes from three single-character codes, is split
        // back into the three fields; any other length leaves them at their defaults. The
        // appointed and manual-entry fields are all filled whatever the code, and save reads only
        // those matching the code.
        if (strategyStr.length() == 5) {
            // 开票人策略
            getModel().setValue("drawerstrategy", new String(new char[] {strategyStr.charAt(0)}));
            // 指定开票人,手工录入开票人
            getModel().setValue("appointdrawer", strategy.get("DRAWERID"));
            getModel().setValue(KEY_DRAWER_EDIT, strategy.getString("drawer"));
            // 收款人策略
            getModel().setValue("payee", new String(new char[] {strategyStr.charAt(2)}));
            // 指定收款人,手工录入收款人
            getModel().setValue("appointpayee", strategy.get("payeeid"));
            getModel().setValue(KEY_PAYEE_EDIT, strategy.getString("payee"));
            // 复核人策略
            getModel().setValue("reviewer", new String(new char[] {strategyStr.charAt(4)}));
            getModel().setValue("appointreviewer", strategy.get("reviewerid"));
            getModel().setValue(KEY_REVIEWER_EDIT, strategy.getString("reviewer"));
        }
        // 过滤条件
        String filter = strategy.getString("filter_tag");
        // Hands the filter JSON to afterBindData, which runs after this method and applies it to
        // the grid.
        SchemeHelper.setLocal(filter);
    }

    @Override
    public void afterBindData(EventObject e) {
        FilterGrid filterGrid = getView().getControl("filtercontrol");
        FilterCondition filterCondition = null;
        String localFilter = SchemeHelper.getLocal();
        // A blank stored filter leaves the grid with its initial empty condition.
        if (StringUtils.isNotBlank(localFilter)) {
            filterCondition = SerializationUtils.fromJsonString(localFilter, FilterCondition.class);
        }
        if (filterCondition != null) {
            filterGrid.SetValue(filterCondition);
        }
    }

    private void newStrategy() {
        // 编号
        if (StringUtils.isBlank(getModel().getValue(KEY_NUMBER))) {
            // The number is "No" followed by a 14-digit timestamp down to the second. Two new
            // forms in the same second produce the same number, and save rejects the second as
            // already existing.
            String format = DateUtils.format(new Date(), "yyyyMMddHHmmss");
            String number = "No" + format;
            getModel().setValue(KEY_NUMBER, number);
        }
        // 创建人
        if (StringUtils.isBlank(getModel().getValue(KEY_CREATOR))) {
            getModel().setValue(KEY_CREATOR, RequestContext.get().getUserId());
        }
        // 设置不可编辑
        getView().setEnable(Boolean.FALSE, new String[] {KEY_NUMBER, KEY_CREATOR});
    }

    private void checkEmpty(Object value, String name) {
        // Checks run in this order: blank string, integer range, null, then empty org collection.
        if ((value instanceof String) && StringUtils.isBlank(value)) {
            throw new KDBizException(
                String.format(
                    ResManager.loadKDString("%s必填", "StrategyDetailPlugin_19", "imc-bdm-formplugin"),
                    name));
        }

        // Applies to any Integer argument, but the message always refers to priority. For example,
        // -1 and 10 are rejected, while 0 and 9 pass.
        if (value instanceof Integer && ((Integer)value < 0 || (Integer)value >= 10)) {
            throw new KDBizException(
                ResManager.loadKDString("优先级必须为0到9之间的整数", "StrategyDetailPlugin_20", "imc-bdm-formplugin"));
        }

        // Reached by non-string values, such as an unselected appointed drawer or an unset
        // priority.
        if (null == value) {
            throw new KDBizException(
                String.format(
                    ResManager.loadKDString("%s必填", "StrategyDetailPlugin_19", "imc-bdm-formplugin"),
                    name));
        }
        // 适用组织为空
        if (value instanceof MulBasedataDynamicObjectCollection
                && ((MulBasedataDynamicObjectCollection)value).isEmpty()) {
            throw new KDBizException(
                String.format(
                    ResManager.loadKDString("%s必填", "StrategyDetailPlugin_19", "imc-bdm-formplugin"),
                    name));
        }
    }

}
