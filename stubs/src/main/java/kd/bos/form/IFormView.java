/*
 * Declares only some of the host's form view methods.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/** Stand-in of the host's form view. */
public interface IFormView {

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    String getPageId();

    void showTipNotification(String message);

    void showTipNotification(String message, int millis);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int millis);

    void showErrorNotification(String message);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void close();

    void returnDataToParent(Object data);

    OperationResult invokeOperation(String operateKey);

    void openUrl(String url);

    void updateView(String key);

    void addClientCallBack(String name);

    void showForm(FormShowParameter parameter);
}
