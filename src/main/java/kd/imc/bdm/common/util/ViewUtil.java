/*
 * Opens dialog forms from a form plugin and pushes data into custom controls on the plugin's view.
 * openDialog fills a FormShowParameter with the form id, caption and custom params, attaches a
 * CloseCallBack bound to the same plugin and action id, and shows it through the plugin's view.
 * The shorter overload passes a null caption. bindDataToHtml finds a control by key and sets a map
 * on it.
 */
package kd.imc.bdm.common.util;

import java.util.Map;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 界面工具
 */
public class ViewUtil {

    /**
     * 打开弹框，关闭时回调 plugin 的 closedCallBack（actionId）
     */
    public static void openDialog(AbstractFormPlugin plugin, String caption, Map<String, Object> customParam, String formId, String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCaption(caption);
        parameter.setCustomParams(customParam);
        // The callback names the calling plugin, so the dialog's result goes back to that plugin,
        // and actionId tells it which dialog closed.
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        plugin.getView().showForm(parameter);
    }

    public static void openDialog(AbstractFormPlugin plugin, Map<String, Object> customParam, String formId, String actionId) {
        // Delegates to the full overload with a null caption.
        openDialog(plugin, null, customParam, formId, actionId);
    }

    /**
     * 向自定义控件推送数据
     */
    public static void bindDataToHtml(AbstractFormPlugin plugin, Map<String, Object> data, String key) {
        CustomControl control = plugin.getView().getControl(key);
        control.setData(data);
    }
}
