/*
 * Manages an Excel template on a config form. An upload through the toolbar stores the file's URL
 * in template_path. The download item fetches a built-in template named by template_type, and
 * download_custom opens the uploaded file through its full attachment URL.
 */
package kd.imc.bdm.formplugin.config;

import java.util.EventObject;

import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.url.UrlService;
import kd.imc.bdm.common.helper.ExcelHelper;

/**
 * Excel配置，模板上传与下载
 */
public class ExcelConfigPlugin extends AbstractFormPlugin implements UploadListener {

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("toolbarap");
        Toolbar toolbarap = (Toolbar) this.getView().getControl("toolbarap");
        toolbarap.addUploadListener(this);

    }


    public void afterUpload(UploadEvent evt) {
        // Each URL overwrites template_path, so after a multi-file upload only the last one is
        // kept.
        Object[] urls = evt.getUrls();
        for (Object url : urls) {
            this.getModel().setValue("template_path", String.valueOf(url));
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("download".equals(evt.getItemKey())) {
            downLoadDefault();
        }
        if ("download_custom".equals(evt.getItemKey())) {
            downLoadCustom();
        }
    }


    private void downLoadDefault() {
        String templateType = (String) this.getModel().getValue("template_type");
        if (templateType != null) {
            // template_type must hold two parts around a vertical bar: "a|b" passes a and b to the
            // helper. The bar is escaped because split takes a regex.
            String[] template = templateType.split("\\|");
            ExcelHelper.downloadTemplate(this, template[0], template[1]);
        }
    }

    private void downLoadCustom() {
        String templateType = (String) this.getModel().getValue("template_path");
        if (templateType != null) {
            this.getView().openUrl(UrlService.getAttachmentFullUrl(templateType));
        }
    }

}
