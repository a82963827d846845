/*
 * Archives or revokes a set of bills from a form. A click on the archive or revoke toolbar item
 * calls operate, which checks both entity keys against metadata, turns the billid text into ids
 * and hands everything to BillArchiveHelper. Picking a source entity fills the archive entity key
 * from the helper's configuration.
 */
package kd.imc.bdm.formplugin.archive;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.StringUtils;
import kd.imc.bdm.common.helper.BillArchiveHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.MetadataUtil;

/**
 * 单据归档界面插件
 */
public class BillArchivePlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {


    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("archive".equals(evt.getItemKey()) || "revoke".equals(evt.getItemKey())) {
            operate(evt.getItemKey());
        }
    }

    /**
     * type is the clicked item key. Checks run in order: source, target, then ids. The first
     * failure shows a tip and stops, so the helper never gets an unknown entity or an empty list.
     */
    private void operate(String type) {
        String sentityKey = (String) this.getModel().getValue("sentity_key");
        String tentityKey = (String) this.getModel().getValue("tentity_key");
        // 校验单据合法性
        if (!MetadataUtil.exists(sentityKey)) {
            getView().showTipNotification("原单据错误", 5000);
            return;
        }
        if (!MetadataUtil.exists(tentityKey)) {
            getView().showTipNotification("归档单据错误", 5000);
            return;
        }

        List<Long> pkList = getPks();
        if (pkList.isEmpty()) {
            getView().showTipNotification("归档数据为空", 5000);
            return;
        }

        if ("archive".equals(type)) {
            BillArchiveHelper.archive(sentityKey, tentityKey, pkList);
        } else if ("revoke".equals(type)) {
            BillArchiveHelper.revoke(sentityKey, tentityKey, pkList);
        }
    }

    private List<Long> getPks() {
        List<Long> list = new ArrayList<>();
        String billid = (String) this.getModel().getValue("billid");

        if (!StringUtils.isEmpty(billid)) {
            String[] array = null;
            // 含换行符时按行拆分，否则按逗号拆分
            if (billid.indexOf('\n') != -1) {
                array = billid.split("\n");
            } else {
                array = billid.split(",");
            }
            for (String str : array) {
                // longValue cuts the decimal from transDecimal to a long and drops any fraction.
                list.add(BigDecimalUtil.transDecimal(str).longValue());
            }
        }
        return list;
    }

    /**
     * Only a change to sentity_key is handled. A blank lookup result leaves tentity_key unchanged
     * and shows a tip.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        if ("sentity_key".equals(e.getProperty().getName())) {
            String tentity_key = BillArchiveHelper.getArchiveEnetity((String) this.getModel().getValue("sentity_key"));
            if (!StringUtils.isEmpty(tentity_key)) {
                this.getModel().setValue("tentity_key", tentity_key);
            } else {
                this.getView().showTipNotification("未配置归档单据", 5000);
            }
        }
    }
}
