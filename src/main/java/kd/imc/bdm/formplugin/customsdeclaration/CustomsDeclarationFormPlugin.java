/*
 * Maintains a customs-declaration connection record and lets the user test its credentials. A new
 * record takes its name and tax number from the creating org, and changing the use org reloads
 * both from the enterprise base info. The verify toolbar item posts a signed request to the
 * configured endpoint. It sets validation to "2" when the returned nsrsbh equals the record's tax
 * number, and to "1" otherwise. Editing the key, secret, environment or tax number resets
 * validation to "0". The static verifyInfo, getJsonData and getData helpers are also called by
 * CustomsDeclarationVerifyOp.
 */
package kd.imc.bdm.formplugin.customsdeclaration;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.customsdeclarationconstant.CustomsDeclarationConstant;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.declarationbill.SignUtil;

public class CustomsDeclarationFormPlugin extends AbstractFormPlugin {
    private static Log LOGGER = LogFactory.getLog(CustomsDeclarationFormPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        // Routes the items of toolbar tbmain to itemClick.
        this.addItemClickListeners("tbmain");
    }

    /**
     * 点击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case "verify": {
                // 获取url
                String url = CustomsDeclarationConstant.URL;
                // An environment value of "1" uses URL; any other value uses TEST_URL.
                if (!getModel().getValue("environment").toString().equals("1")) {
                    url = CustomsDeclarationConstant.TEST_URL;
                }
                String result = verifyInfo(getModel().getValue("appkey").toString(), getModel().getValue("secretkey").toString(), getModel().getValue("isvpublickey").toString(), getModel().getValue("taxnumber").toString(), url);
                // verifyInfo passes the url back unchanged when it equals "error", and here that
                // becomes a business exception that aborts the click.
                if (result.equals("error")) {
                    throw new KDBizException("税号为空或数据未保存");
                }
                if (StringUtils.isNotBlank(result)) {
                    // A successful reply has code "1000" inside its "data" object, and that
                    // object's own "data" array holds the record carrying nsrsbh.
                    JSONObject jsonObject = getJsonData(result);
                    if ("1000".equals(jsonObject.get("code").toString())) {
                        JSONObject msg = getData(jsonObject);
                        // 判断税号是否相同
                        if (msg.get("nsrsbh").equals(getModel().getValue("taxnumber").toString())) {
                            // Validation becomes "2" only when the code is "1000" and the returned
                            // nsrsbh matches the tax number; every other outcome sets "1".
                            this.getView().showSuccessNotification("验证成功,请及时保存");
                            getModel().setValue("validation", "2");
                        } else {
                            getModel().setValue("validation", "1");
                            this.getView().showErrorNotification("验证失败，税号不匹配");
                        }
                    } else {
                        getModel().setValue("validation", "1");
                        this.getView().showErrorNotification("验证失败");
                    }
                } else {
                    getModel().setValue("validation", "1");
                    this.getView().showErrorNotification("验证失败");
                }
            }
            break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Assumes createorg is already filled on a new record, and copies two of its fields into
        // name and taxnumber.
        DynamicObject dynamicObject = (DynamicObject) getModel().getValue("createorg");
        getModel().setValue("name", dynamicObject.getString("ffirmname"));
        getModel().setValue("taxnumber", dynamicObject.getString("uniformsocialcreditcode"));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        switch (name) {
            case "appkey":
            case "secretkey":
            case "environment":
            case "taxnumber": {
                // Resets only when the status is not already "0", so the tip shows once per
                // change. Setting validation does not loop back here, because "validation" is not
                // one of the handled cases.
                if (!getModel().getValue("validation").toString().equals("0")) {
                    getModel().setValue("validation", "0");
                    this.getView().showTipNotification("验证状态已更新为未验证，请重新验证");
                }
            }
            break;
            // Name and tax number are cleared first, so they stay empty when the org is cleared or
            // has no enterprise base info.
            case "useorg": {
                getModel().setValue("name", null);
                getModel().setValue("taxnumber", null);
                DynamicObject useOrg = (DynamicObject) getModel().getValue("useorg");
                if (useOrg == null) {
                    break;
                }
                QFilter filter = new QFilter("org", "=", useOrg.get("id"));
                // Loads only name and number from the base info of the chosen org.
                DynamicObject baseInfo = BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo", String.join(",", "name", "number"), filter.toArray());
                if (baseInfo == null) {
                    break;
                }
                getModel().setValue("name", baseInfo.getString("name"));
                getModel().setValue("taxnumber", baseInfo.getString("number"));
            }
            break;
        }
    }

    /**
     * 验证信息
     */
    public static String verifyInfo(String appKey, String secret, String publicKey, String taxNumber, String url) {
        // Signs a queryDeveloperInfo request and posts it as JSON, returning the raw response
        // body. An IOException is logged and rethrown as a business exception.
        String interfaceName = "queryDeveloperInfo";
        if (url.equals("error")) {
            return url;
        }
        HashMap<String, String> formData = getFormData(appKey, interfaceName, secret);
        try {
            // 返回的json数据
            String result = HttpUtil.doPostJson(url, null, null, JSONObject.toJSONString(formData));
            return result;
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new KDBizException("验证信息异常" + e.getMessage());
        }
    }

    /**
     * 获取json数据，验证信息
     */
    public static JSONObject getJsonData(String result) {
        // Returns the object under the top-level "data" key; the caller reads "code" from it.
        JSONObject jsonObject = JSONObject.parseObject(result);
        jsonObject = jsonObject.getJSONObject("data");
        return jsonObject;
    }

    /**
     * 获取data，验证信息
     */
    public static JSONObject getData(JSONObject jsonObject) {
        JSONArray data = jsonObject.getJSONArray("data");
        String s = data.toJSONString();
        // Strips the surrounding brackets from the array's JSON text, for example turning
        // [{"nsrsbh":"X"}] into {"nsrsbh":"X"}. This works when the array holds exactly one
        // object.
        s = s.substring(1, s.length() - 1);
        JSONObject msg = JSONObject.parseObject(s);
        return msg;
    }

    /**
     * 获取formData
     */
    private static HashMap<String, String> getFormData(String appKey, String interfaceName, String secret) {
        // 请求参数
        HashMap<String, String> formData = new HashMap<>();
        formData.put("access_token", "");
        // The inner payload carries the app key and an empty data field. It is serialized and
        // URL-encoded into the outer "data" field.
        JSONObject innerData = new JSONObject();
        innerData.put("app_key", appKey);
        innerData.put("data", "");
        String encodeFormData = getEncodeParam(innerData.toJSONString());
        formData.put("data", encodeFormData);
        formData.put("app_key", appKey);
        formData.put("format", "json");
        formData.put("name", interfaceName);
        formData.put("version", "1.0");
        String timeStamp = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        formData.put("timestamp", timeStamp);
        // The signature is computed over every field put so far and added last, so "sign" itself
        // is not part of the signed content.
        String sign = SignUtil.createSign(formData, secret);
        formData.put("sign", sign);
        return formData;
    }


    /**
     * 参数URL编码
     *
     * @param params 需要编码的参数
     */
    private static String getEncodeParam(String params) {
        try {
            // If encoding fails, the error is logged and the unencoded text is returned. Java
            // always supports UTF-8, however.
            params = URLEncoder.encode(params, "utf-8");
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return params;
    }

}
