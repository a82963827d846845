/*
 * Drives the vehicle-information edit form: it defaults the organization on new records, limits
 * the goods-code picker to a fixed set of mergecode values, and keeps the tax rate (taxrate), the
 * preferential flag (taxpremark) and the policy content (zzstsgl) consistent as fields change.
 * propertyChanged is the hub. A goods-code change resets the flag and policy and copies the goods'
 * rate. The flag decides whether the policy combo is enabled and which options it holds, and a
 * chosen simplified-collection policy rewrites the rate and locks it. The brand, origin and
 * manufacturer fields get a GBK byte-length check that only shows a notification.
 */
package kd.imc.bdm.formplugin.vehicleinfo;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.imc.bdm.common.constant.TaxRate;
import kd.imc.bdm.common.util.ComboEditUtil;
import kd.imc.bdm.common.util.TaxRateUtil;

/**
 * 机动车信息新增和编辑插件
 *
 */

public class VehicleInfoAddAndEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Used only to log an unsupported-encoding failure in CheckGBKLengthContent.
     */
    private final static Log LOGGER = LogFactory.getLog(VehicleInfoAddAndEditPlugin.class);

    private static final String ADVCONTOOLBARAP = "advcontoolbarap";//工具条


    /**
     * 创建新单据时，初始化当前组织
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // The new record's org defaults to the organization of the current request context.
        getModel().setValue("org", RequestContext.get().getOrgId());
    }

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("goodscode");
        this.addItemClickListeners(ADVCONTOOLBARAP);
        BasedataEdit product = this.getView().getControl("goodscode");
        // Registering this plugin as the F7 listener routes every goods-code picker opening
        // through beforeF7Select below.
        product.addBeforeF7SelectListener(this);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        switch (propertyName) {
            case "goodscode":
                // Only the first entry of the change set is read, so the form is treated as a
                // single-row edit.
                DynamicObject goodscodeValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
                // Clearing the goods code returns here and leaves the flag, policy and rate as
                // they were.
                if (StringUtils.isBlank(goodscodeValue)) {
                    return;
                }
                // Forcing the flag back to "0" means a new goods code always starts with no
                // preferential policy.
                getModel().setValue("taxpremark", "0");
                //一旦商品变更就清空优惠策略内容，还原成不享受政策状态
                getModel().setValue("zzstsgl", "");
                getView().setEnable(Boolean.FALSE, "zzstsgl");
                // The rate is copied from the goods before the policy options are rebuilt, so a
                // later policy choice can override it.
                setTaxRate(goodscodeValue);
                if (StringUtils.isNotBlank(goodscodeValue.getString("vatspecialmanagement"))) {
                    TaxRateUtil.fillPrivilegeType(goodscodeValue.getString("vatspecialmanagement"), (ComboEdit) this.getControl("zzstsgl"));
                }
                break;
            case "taxpremark":
                String flag = (String) e.getChangeSet()[0].getNewValue();
                // Flag "0" clears the policy and restores the goods' own rate, undoing any rate a
                // simplified-collection policy had set.
                if (flag.equals("0")) {
                    getModel().setValue("zzstsgl", "");
                    Object taxRateCode = getModel().getValue("goodscode");
                    if (null != taxRateCode) {
                        setTaxRate((DynamicObject) taxRateCode);
                    }
                    getView().setEnable(Boolean.FALSE, "zzstsgl");
                    return;
                }
                // Any value other than "0" goes to setZZSTSGL, which enables the combo only for
                // "1".
                setZZSTSGL(flag);
                break;
            case "taxrate":
                String rate = (String) e.getChangeSet()[0].getNewValue();
                if (StringUtils.isEmpty(rate)) {
                    return;
                }
                // Comparing with compareTo treats "0", "0.00" and "0E-2" alike, which equals would
                // not.
                if(BigDecimal.ZERO.compareTo(new BigDecimal(rate)) == 0){
                    // A zero rate without a preferential policy is shown as the single locked
                    // option 普通零税率.
                    if("0".equals(getModel().getValue("taxpremark"))){
                        ComboEdit comboEdit = (ComboEdit) this.getControl("zzstsgl");
                        comboEdit.setComboItems(Collections.singletonList(new ComboItem(new LocaleString("普通零税率"), "普通零税率")));
                        getModel().setValue("zzstsgl","普通零税率");
                        getView().setEnable(Boolean.FALSE, "zzstsgl");
                    }
                    break;
                } else {
                    // Moving off a zero rate drops the 普通零税率 policy, since it only fits a zero
                    // rate.
                    if("普通零税率".equals(getModel().getValue("zzstsgl"))){
                        getModel().setValue("zzstsgl", "");
                    }
                    break;
                }
            case "zzstsgl":
                Object taxcode = getModel().getValue("goodscode");
                String taxRate = (String) getModel().getValue("taxrate");
                String type = (String) e.getChangeSet()[0].getNewValue();
                // The rate passed in is the one currently on the model, read before setRate
                // changes anything.
                setRate(taxcode, type, taxRate);
                break;
            case "brandmodel":
                // Limits are in GBK bytes: 60 here, 32 for 产地, 40 for 生产企业名称, matching the
                // save-time checks.
                CheckGBKLengthContent(getModel().getValue("brandmodel")+"", "厂牌型号", 60);
                break;
            case "producingarea":
                CheckGBKLengthContent(getModel().getValue("producingarea")+"", "产地", 32);
                break;
            case "producingname":
                CheckGBKLengthContent(getModel().getValue("producingname")+"", "生产企业名称", 40);
                break;
            default:
                break;


        }
    }

    private void setTaxRate(DynamicObject goodscodeValue) {
        // stripTrailingZeros normalizes the stored decimal, for example 0.130 becomes "0.13".
        String taxRateStr = goodscodeValue.getBigDecimal("taxrate").stripTrailingZeros().toString();
        // A stored 0.10 strips to "0.1" and is replaced by the TaxRate.TEN_PERCENT string, so that
        // rate always uses the constant's format.
        if ("0.1".equals(taxRateStr)) {
            taxRateStr = TaxRate.TEN_PERCENT.getRateValue();
        }
        getModel().setValue("taxrate", taxRateStr);
    }

    private void setRate(Object taxcode, String type, String taxRate) {
        // Without a goods code or a current rate nothing is changed, and the taxrate field keeps
        // its enabled state.
        if (StringUtils.isBlank(taxcode)) {
            return;
        }
        if (StringUtils.isBlank(taxRate)) {
            return;
        }
        if (!StringUtils.isEmpty(type)) {
            getModel().setValue("taxrate", taxRate);
        }
        // Only a policy containing 简易征收 changes the rate here; any other policy keeps the current
        // rate.
        setTaxRateValueByPrivilegetype(type);
        // The rate is locked when a simplified-collection policy is chosen, because it then comes
        // from the policy text.
        if (String.valueOf(getModel().getValue("zzstsgl")).contains("简易征收")) {
            getView().setEnable(Boolean.FALSE, "taxrate");
        } else {
            getView().setEnable(Boolean.TRUE, "taxrate");
        }
    }

    /**
     * 根据简易征收类的优惠政策内容设置税率，如“按XX%简易征收”、“简易征收减按...”
     *
     * @param s
     * @return true 表示是简易征收，必须是简易征收类型
     */
    private boolean setTaxRateValueByPrivilegetype(String s) {
        // A cleared policy (null) changes nothing. Only entries containing "简易征收" change the rate.
        if (s != null && s.contains("简易征收")) {
            getModel().setValue("zzstsgl", s);
            if (s.contains("简易征收减按")) {
                s = "1.5";
            } else {
                // The entry must follow the 按N%简易征收 form for the parse to succeed, for example
                // "按3%简易征收" becomes "3", and 3 / 100 gives 0.03. Other text leaves non-numeric
                // characters and new BigDecimal throws.
                s = s.replace("按", "");
                s = s.replace("%简易征收", "");
            }
            // The "简易征收减按" branch gives 1.5 / 100 = 0.015.
            String rateValue = new BigDecimal(s).divide(new BigDecimal("100")).toPlainString();
            getModel().setValue("taxrate", rateValue);
            return true;
        }
        return false;
    }

    private void setZZSTSGL(String zzstsgl) {
        if ("1".equals(zzstsgl)) {
            getView().setEnable(Boolean.TRUE, "zzstsgl");
            DynamicObject dynamicObject = (DynamicObject) getModel().getValue("goodscode");
            if (null == dynamicObject || StringUtils.isBlank(dynamicObject.getString("vatspecialmanagement"))) {
                ComboEdit comboEdit = (ComboEdit)this.getControl("zzstsgl");
                // With no goods code, or no VAT special-management list on it, the combo falls
                // back to the default items from ComboEditUtil.
                comboEdit.setComboItems(ComboEditUtil.setDefaultComboItems(comboEdit));
            } else {
                String zzstsglTax = dynamicObject.getString("vatspecialmanagement");
                TaxRateUtil.fillPrivilegeType(zzstsglTax, (ComboEdit) this.getControl("zzstsgl"));
                // Choosing the goods' options also pre-applies the first simplified-collection
                // rate found among them.
                setJAJZ(zzstsglTax);
            }
        } else {
            //设置默认值并且置灰
            String taxRate = (String) getModel().getValue("taxrate");
            if (StringUtils.isNotBlank(taxRate)) {
                // With the flag off, a zero rate still gets the locked 普通零税率 option, mirroring the
                // taxrate branch of propertyChanged.
                if(BigDecimal.ZERO.compareTo(new BigDecimal(taxRate)) == 0){
                    ComboEdit comboEdit = (ComboEdit) this.getControl("zzstsgl");
                    comboEdit.setComboItems(Collections.singletonList(new ComboItem(new LocaleString("普通零税率"), "普通零税率")));
                    getModel().setValue("zzstsgl", "普通零税率");
                } else {
                    getModel().setValue("zzstsgl", "");
                }
            } else {
                getModel().setValue("zzstsgl", "");
            }
            getView().setEnable(Boolean.FALSE, "zzstsgl");
        }
    }

    /**
     * 根据税收优惠政策类型设置税率
     *
     * @param zzstsgl
     */
    private void setJAJZ(String zzstsgl) {
        if (StringUtils.isBlank(zzstsgl) || !zzstsgl.contains("简易征收")) {
            return;
        }
        // The special-management list is split on "、". Only the first entry that parses as
        // simplified collection is applied. Given "免税、按3%简易征收", the second entry sets zzstsgl to
        // it and the rate to 0.03.
        String[] arr = zzstsgl.split("、");
        for (String s : arr) {
            if (setTaxRateValueByPrivilegetype(s)) {
                break;
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("goodscode".equals(key)) {
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            //机动车限制选择商品编码与应税商品一致。类目额外关联商品类目表
            QFilter newFilter = new QFilter("mergecode", "like", "1090305%");
            newFilter.or("mergecode", "like", "1090306%");
            newFilter.or("mergecode", "like", "1090307%");
            newFilter.or("mergecode", QCP.equals, "1090308000000000000");
            newFilter.or("mergecode", QCP.equals, "1090308020000000000");
            newFilter.or("mergecode", "like", "1090309%");
            newFilter.or("mergecode", QCP.equals, "1090301000000000000");
            newFilter.or("mergecode", "like", "1090312%");
            newFilter.or("mergecode", "like", "1090315%");
            //机动车类目编码
            newFilter.or("mergecode", QCP.equals, "1090000000000000000");
            newFilter.or("mergecode", QCP.equals, "1000000000000000000");
            newFilter.or("mergecode", QCP.equals, "1090300000000000000");
            formShowParameter.getListFilterParameter().getQFilters().add(newFilter);
            //调整树型过滤条件
            formShowParameter.getTreeFilterParameter().getQFilters().add(newFilter);
            //表格控件过滤条件
            evt.addCustomQFilter(newFilter);

        }
    }
    
    
  //校验GBK字节长度
    public void CheckGBKLengthContent(String content, String propertyName, int maxLength){
    	// Empty content is never flagged.
    	if(null == content || content.length() == 0){
    		return;
    	}
    	
    	int gbkLength = 0;
		try {
			byte[] bs = content.getBytes("GBK");
			ByteBuffer buf = ByteBuffer.wrap(bs);
			// The buffer capacity equals the GBK byte count: an ASCII character takes one byte and
			// a Chinese character two, so 30 Chinese characters give 60 bytes.
			gbkLength = buf.capacity();
		} catch (UnsupportedEncodingException e) {
			// If GBK is unavailable the length stays 0 and no notification is shown.
			LOGGER.error("解码异常", e);
		}
    	
    	// Exceeding the limit only shows a notification; the value stays in the model and the save
    	// validator rejects it.
    	if(gbkLength > maxLength){
    		getView().showErrorNotification(String.format(ResManager.loadKDString("%s长度不能大于%d个字节,一个汉字占两个字节", "VehicleInfoAddAndEditPlugin_9", "imc-bdm-formplugin", new Object[0]), propertyName, maxLength));
    	}
    	
    }

}
