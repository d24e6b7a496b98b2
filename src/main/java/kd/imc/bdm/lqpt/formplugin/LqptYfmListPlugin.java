/*
 * A list plugin for collecting invoice number segments. Clicking the collectinvoiceno toolbar item
 * checks permission, then opens the bdm_lqpt_invoicenocollect dialog with a close callback, and
 * closing that dialog refreshes the list. The btnok click reads taxno and collectsize from this
 * plugin's model and validates them in order: count range, blank tax number, then channel. It then
 * asks InvoiceNoService to collect that many numbers. Choosing an orginfo value fills taxno from
 * the organization's sale info, so the tax number used by btnok normally comes from that lookup.
 */
package kd.imc.bdm.lqpt.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.model.SaleInfo;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.lqpt.service.InvoiceNoService;

public class LqptYfmListPlugin extends AbstractListPlugin {

    @Override
    public void registerListener(EventObject evt) {
        // Only btnok is registered, so click receives events for that control alone; without this
        // line the confirm handler never runs.
        this.addClickListeners("btnok");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Any other operation key is ignored here, so no dialog opens for it.
        if ("collectinvoiceno".equals(evt.getOperationKey())) {
            // The permission check comes before the dialog parameters are built.
            PermissionHelper.checkPermission(this, ImcPermItemEnum.LQPT_COLLECT_INVOICENO);
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("bdm_lqpt_invoicenocollect");
            //设置弹出页面打开方式为模式对话框
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The callback targets this plugin and uses the clicked item key as its action id,
            // which is what makes closedCallBack run once the dialog closes.
            CloseCallBack closeCallBack = new CloseCallBack(this, evt.getItemKey());
            formShowParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(formShowParameter);
        }
    }


    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        if ("btnok".equals(source.getKey())) {
            String taxNo = (String) this.getModel().getValue("taxno");
            int collectsize = (int) this.getModel().getValue("collectsize");
            // The accepted count is 1 to 1000. Values below 1 and above 1000 stop here, before any
            // service call.
            if (collectsize < 1 || collectsize > 1000) {
                this.getView().showErrorNotification(ResManager.loadKDString("领用张数范围1-1000", "LqptYfmListPlugin_1", "imc-bdm-lqpt"));
                return;
            }
            // Null, empty and whitespace-only tax numbers all stop here, before the channel lookup
            // that needs a real tax number.
            if (StringUtils.isBlank(taxNo)) {
                this.getView().showErrorNotification(ResManager.loadKDString("纳税人识别号不能为空", "LqptYfmListPlugin_2", "imc-bdm-lqpt"));
                return;
            }
            // The channel lookup is the last check before the service call, so an organization
            // without this channel never reaches the collect request.
            boolean isLqpt = EnterpriseHelper.isLqptChannel(taxNo);
            if (!isLqpt) {
                this.getView().showErrorNotification(ResManager.loadKDString("该组织没有乐企开票通道", "LqptYfmListPlugin_0", "imc-bdm-lqpt"));
                return;
            }
            InvoiceNoService invoiceNoService = new InvoiceNoService();
            // The service reports only success or failure. On false the view stays open with a
            // retry message so the user can try again. On true the view is closed.
            boolean collectFlag = invoiceNoService.collectInvoiceNoByHandler(taxNo, collectsize);
            if (!collectFlag) {
                this.getView().showErrorNotification(ResManager.loadKDString("号段领用失败稍后重试", "LqptYfmListPlugin_3", "imc-bdm-lqpt"));
            } else {
                this.getView().close();
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only orginfo changes are handled, so edits to other fields do not touch taxno.
        String name = e.getProperty().getName();
        if ("orginfo".equals(name)) {
            DynamicObject orginfo = (DynamicObject) this.getModel().getValue("orginfo");
            // Clearing the organization returns early and leaves the previous taxno in place.
            if (orginfo == null) {
                return;
            }
            // The organization's primary key selects the sale info, and its sale tax number
            // overwrites taxno, which btnok then reads.
            SaleInfo saleInfo = TaxUtils.getSaleInfoByOrg(orginfo.getLong("id"));
            this.getModel().setValue("taxno",saleInfo.getSaleTaxNo());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // The refresh runs for every close callback, whatever the action id or returned data.
        this.getView().invokeOperation("refresh");
    }
}
