// Stand-in of the host platform's form view: what a plug-in asks the page to do.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void close();

    void invokeOperation(String operationKey);

    void updateView(String key);
}
