/*
 * Save validator for invoice title records. For each entity it checks the tax number, or the name
 * and ID code, for format and for duplicates among other titles under the org filter, then copies
 * the default items row into the header contact fields. A KDBizException from either step becomes
 * an error message on that entity, and the loop moves on to the next one.
 */
package kd.imc.bdm.formplugin.invoicetitle.strategy.op.validator;

import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.InvoiceBuyerTypeEnum;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

import org.apache.commons.lang3.StringUtils;

public class InvoiceTitleFormValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity invoiceTitle : this.dataEntities) {
            DynamicObject dynamicObject = invoiceTitle.getDataEntity();
            try {
                checkTaxNo(dynamicObject);
                // Because a throw skips this call, header fields are synced only for entities that
                // passed the duplicate check.
                setDefaultInfo(dynamicObject);
            }catch (KDBizException e){
                addErrorMessage(invoiceTitle,e.getMessage());
            }
        }
    }

    /***
     * 默认项同步主表
     * @param invoiceTitle
     */
    private void setDefaultInfo(DynamicObject invoiceTitle) {
        DynamicObjectCollection items = invoiceTitle.getDynamicObjectCollection("items");
        // With no item rows, the four header contact fields are cleared instead of copied.
        if(CollectionUtils.isEmpty(items)){
            invoiceTitle.set("openingbank", StringUtils.EMPTY);
            invoiceTitle.set("addr", StringUtils.EMPTY);
            invoiceTitle.set("mobilephone", StringUtils.EMPTY);
            invoiceTitle.set("email", StringUtils.EMPTY);
            return;
        }
        // With rows present, at least one must be marked default, or the save fails.
        if(items.stream().noneMatch(item ->item.getBoolean("isdefault"))){
            throw new KDBizException(ResManager.loadKDString("请设置一个默认的地址信息", "InvoiceTitleFormValidator_1", "imc-bdm-formplugin"));
        }
        // The first default row wins; the break stops before any later default rows.
        for (DynamicObject item : items) {
           if(!item.getBoolean("isdefault")){
               continue;
           }
           invoiceTitle.set("openingbank", item.getString("itemopeningbank"));
            invoiceTitle.set("addr", item.getString("itemaddr"));
            invoiceTitle.set("mobilephone", item.getString("itemmobilephone"));
            invoiceTitle.set("email", item.getString("itememail"));
            break;
        }
    }

    private void checkTaxNo(DynamicObject invoiceTitle) {
        String taxno = invoiceTitle.getString("taxno");
        // Excluding the record's own id keeps a re-save from counting itself as a duplicate.
        QFilter baseDataFilter = ImcBaseDataHelper.getInvTitleFilter(invoiceTitle.get("createorg"))
                .and("buyertype", "=",invoiceTitle.getString("buyertype"))
                .and("id","!=",invoiceTitle.getPkValue());
        // A company title with a blank tax number skips both checks and keeps its idcode.
        if (InvoiceBuyerTypeEnum.company.getTypeCode().equals(invoiceTitle.getString("buyertype"))
                && StringUtils.isNotBlank(taxno)) {
            // Only letters and digits are allowed, so a value such as "91A-1" is rejected for the
            // hyphen.
            if (!Pattern.matches("^[0-9a-zA-Z]+$", taxno)) {
                throw new KDBizException(ResManager.loadKDString("请按要求填写\"税号\"。税号只能填写数字和字母。", "InvoiceTitleFormValidator_2", "imc-bdm-formplugin"));
            }
            baseDataFilter.and("taxno", "=", taxno);
            if (QueryServiceHelper.exists("bdm_invice_title_strate", baseDataFilter.toArray())) {
                throw new KDBizException(String.format(ResManager.loadKDString("纳税人识别号[%s]已存在", "InvoiceTitleFormValidator_4", "imc-bdm-formplugin"), taxno));
            }
            // A company title passing both checks has its ID code cleared.
            invoiceTitle.set("idcode",StringUtils.EMPTY);
        } else if (InvoiceBuyerTypeEnum.person.getTypeCode().equals(invoiceTitle.getString("buyertype"))) {
            String idCode = invoiceTitle.getString("idcode");
            String name = invoiceTitle.getString("name");
            // A person title is a duplicate when another title has the same name and create org,
            // and also the same ID code when one is given. With a blank ID code, any same-named
            // person title in that org matches.
            baseDataFilter.and("name", "=", name);
            baseDataFilter.and("createorg", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoiceTitle.get("createorg")));
            if (StringUtils.isNotBlank(idCode)) {
                baseDataFilter.and("idcode", "=", idCode);
            }
            if (QueryServiceHelper.exists("bdm_invice_title_strate", baseDataFilter.toArray())) {
                throw new KDBizException(String.format(ResManager.loadKDString("购方名称[%1$s]，身份证号[%2$s]已存在", "InvoiceTitleFormValidator_6", "imc-bdm-formplugin"), name, idCode));
            }
        } else if (InvoiceBuyerTypeEnum.NO_COMPANY_PERSON.getTypeCode().equals(invoiceTitle.getString("buyertype"))) {

        }
    }

}
