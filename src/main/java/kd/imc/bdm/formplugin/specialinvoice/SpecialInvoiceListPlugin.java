/*
 * Opens the special-invoice edit form in a new main tab when the "open_edit" operation finishes,
 * and refreshes this list once that form closes. The close callback ties the two steps together
 * through the action id "refreshSpecialInvoice".
 */
package kd.imc.bdm.formplugin.specialinvoice;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;

@Deprecated
public class SpecialInvoiceListPlugin extends AbstractListPlugin {


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("open_edit".equals(operateKey)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            // The form id must match the edit form's registered id exactly as spelled here.
            formShowParameter.setFormId("bdm_special_invocie_edit");
            String tipMsg = ResManager.loadKDString("税收分类编码可开票种设置","SpecialInvoiceListPlugin_0","imc-bdm-lqpt");
            formShowParameter.setCaption(tipMsg);
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setShowTitle(true);
            // This action id must equal the one tested in closedCallBack, or the list will not
            // refresh.
            CloseCallBack closeCallBack = new CloseCallBack(this, "refreshSpecialInvoice");
            formShowParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Callbacks from other forms carry other action ids and are ignored.
        if ("refreshSpecialInvoice".equals(actionId)) {
            IListView listView = (IListView)this.getView();
            // Reloads the rows so records saved in the edit form appear.
            listView.refresh();
        }
    }
}
