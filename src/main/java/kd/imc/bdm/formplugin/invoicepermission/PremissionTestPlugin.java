/*
 * Runs a fixed chain of helper calls whenever any item on the toolbarap toolbar is clicked. It
 * fills this form's model from a new sim_red_info object and fetches the permitted orgs for
 * bdm_unit_test under the view permission. It then saves a download-center entry and opens the
 * er_taxclasscode_queto list inside the taxtypecode container.
 */
package kd.imc.bdm.formplugin.invoicepermission;

import java.util.Date;
import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.DownLoadCenterHelper;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.ModelUtil;

@Deprecated
public class PremissionTestPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Any exception from the chain stops the remaining steps and shows its message as an error
        // notification.
        try {

            ModelUtil.setModelAndEntryValueFromDynamicObject(BusinessDataServiceHelper.newDynamicObject("sim_red_info"), this);
            PermissionHelper.getAllPermOrgs(getView(), "bdm_unit_test", ImcPermItemEnum.ITEM_VIEW.getPermId());
            DownLoadCenterHelper.saveDownLoadCenter(getView(), "id", 3, new Date());
            ListShowParameter showParameter = ShowFormHelper.createShowListForm("er_taxclasscode_queto",false);
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey("taxtypecode");
            // The list form's closing is reported back to this plugin under the action key
            // tax_close.
            CloseCallBack closeCallBack = new CloseCallBack(this,"tax_close");
            showParameter.setCloseCallBack(closeCallBack);
            getView().showForm(showParameter);
        }catch (Exception e){
            getView().showErrorNotification(e.getMessage());
        }
    }
}
