/*
 * Holds the production and test addresses of the customs declaration interface and picks one per
 * tax number from the bdm_customs_declaration configuration.
 */
package kd.imc.bdm.common.constant.customsdeclarationconstant;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 报关单接口常量
 */
public class CustomsDeclarationConstant {

    public static final String URL = "http://api.customs.example";

    public static final String TEST_URL = "http://test.customs.example:8082";

    /**
     * 税号对应配置的接口地址：环境为 "1" 时正式地址，否则测试地址；无配置时为 "error"
     */
    public static String getURL(String taxNumber) {
        QFilter filter = new QFilter("taxnumber", "=", taxNumber);
        DynamicObject config = BusinessDataServiceHelper.loadSingle("bdm_customs_declaration", "environment", filter.toArray());
        // With no configuration row for the tax number, the literal "error" is returned instead of
        // an address. Any environment value other than "1", including null, selects the test
        // address.
        if (config == null) {
            return "error";
        }
        return "1".equals(config.getString("environment")) ? URL : TEST_URL;
    }
}
