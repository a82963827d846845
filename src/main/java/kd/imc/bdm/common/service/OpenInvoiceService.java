/*
 * Queries companies by name from an open API. The base URL comes from system property
 * imc.invoicecloud.url, with a local default. The name is posted as JSON, and the data array of
 * the reply is mapped to CompanyInfo by field name.
 */
package kd.imc.bdm.common.service;

import java.io.IOException;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.model.CompanyInfo;
import kd.imc.bdm.common.util.HttpUtil;

/**
 * 发票云开放接口
 */
public class OpenInvoiceService {

    private final String baseUrl;

    public OpenInvoiceService() {
        this.baseUrl = System.getProperty("imc.invoicecloud.url", "http://localhost:18090");
    }

    /**
     * 按名称模糊查询企业名称与税号
     */
    public List<CompanyInfo> queryCompany(String name) {
        JSONObject body = new JSONObject();
        body.put("name", name);
        try {
            // No headers or query parameters are sent, so the request carries only the JSON body
            // and HttpUtil's content type.
            String result = HttpUtil.doPostJson(baseUrl + "/openapi/company/query", null, null, body.toJSONString());
            return JSONObject.parseObject(result).getJSONArray("data").toJavaList(CompanyInfo.class);
        } catch (IOException e) {
            throw new KDBizException("查询企业信息失败：" + e.getMessage());
        }
    }
}
