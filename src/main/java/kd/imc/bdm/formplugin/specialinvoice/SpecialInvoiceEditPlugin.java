/*
 * Lets a user pick tax classification codes in the "entryentity" grid, each with a special-invoice
 * flag and a remark, and writes every filled row into a "bdm_special_invoice_cfg" record.
 * registerListener wires the confirm button and the taxcode picker. beforeF7Select keeps the
 * picker from offering codes the grid already holds. click first checks all rows for repeated
 * numbers, then creates or updates one record per row, and finally shows a notice and closes the
 * form.
 */
package kd.imc.bdm.formplugin.specialinvoice;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

@Deprecated
public class SpecialInvoiceEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {


    private static final Log LOGGER = LogFactory.getLog(SpecialInvoiceEditPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("btnok");
        // Registering here makes the filter in beforeF7Select run every time the taxcode lookup
        // opens; the cast assumes the control is a basedata field.
        BasedataEdit basedataEdit = (BasedataEdit)this.getView().getControl("taxcode");
        basedataEdit.addBeforeF7SelectListener(this);
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();

        if ("taxcode".equals(fieldKey)) {
            DynamicObjectCollection dynamicObjectCollection = this.getView().getModel().getEntryEntity("entryentity");
            // Rows with no code are skipped so no null number enters the list, e.g. rows A01,
            // empty, B02 give [A01, B02]; the row being edited also contributes its own current
            // code.
            List<String> taxCodeList = dynamicObjectCollection.stream().filter(item->item.getDynamicObject("taxcode") != null).map(item -> item.getString("taxcode.number")).collect(Collectors.toList());
            // Excludes numbers already in the grid and keeps only entries whose sumitem is "0".
            QFilter qFilter = new QFilter("number","not in",taxCodeList).and("sumitem","=","0");
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            // Appended to the list's existing filters, so it narrows the choices rather than
            // replacing other conditions.
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }


    @Override
    public void click(EventObject evt) {
        // Lower-casing the key makes the comparison with "btnok" independent of how the control
        // key is cased.
        String key = ((Control)evt.getSource()).getKey().toLowerCase();
        if ("btnok".equals(key)){
            // Only the keys (code numbers) are used for the duplicate check; the stored name is
            // never read back.
            Map<String,String> specialInvoiceMap = new HashMap<>(16);
            DynamicObjectCollection dynamicObjectCollection = this.getView().getModel().getEntryEntity("entryentity");

            //检查重复行
            int size = dynamicObjectCollection.size();
            // Every row is checked before anything is saved, so a repeated code throws and aborts
            // with no record written; rows A01, B02, A01 fail on the third row.
            for (int i = 0; i < size; i++) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(i);
                DynamicObject taxCodeObject = dynamicObject.getDynamicObject("taxcode");
                if(taxCodeObject!= null){
                    this.dealCheckRepeatSpecialInvoiceMethod(specialInvoiceMap, taxCodeObject);
                }
            }

            //保存或修改
            for (int i=0; i < size; i++) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(i);
                DynamicObject taxCodeObject = dynamicObject.getDynamicObject("taxcode");
                // Rows without a code are ignored, matching the duplicate check above.
                if (taxCodeObject == null) {
                    continue;
                }
                // Every record saved from this form gets status "C".
                String billStatus="C";
                QFilter qFilter = new QFilter("number", "=", taxCodeObject.getString("number")).and("enable", "=", "1");
                // Matching is by number among enabled records only, and only the id is fetched
                // here; a disabled record with the same number is not reused, so a new one is
                // created.
                DynamicObject specialInvoiceObject = BusinessDataServiceHelper.loadSingle("bdm_special_invoice_cfg", "id", qFilter.toArray());
                if (specialInvoiceObject == null) {
                    specialInvoiceObject = BusinessDataServiceHelper.newDynamicObject("bdm_special_invoice_cfg");
                }else {
                    // Reloads the full record by primary key so its other fields are kept when it
                    // is saved back.
                    specialInvoiceObject = BusinessDataServiceHelper.loadSingle(specialInvoiceObject.getPkValue(), "bdm_special_invoice_cfg");
                }
                specialInvoiceObject.set("taxcode", taxCodeObject);
                specialInvoiceObject.set("name", taxCodeObject.getString("name"));
                specialInvoiceObject.set("number", taxCodeObject.getString("number"));
                specialInvoiceObject.set("is_special_invoice", dynamicObject.getString("is_special_invoice"));
                specialInvoiceObject.set("remark", dynamicObject.getString("remark"));
                // Forcing enable to "1" keeps the record findable by the lookup above the next
                // time the same code is saved.
                specialInvoiceObject.set("enable", "1");
                specialInvoiceObject.set("status", billStatus);
                // Saved one row at a time, so if a later save fails, rows already saved stay
                // saved.
                SaveServiceHelper.save(new DynamicObject[]{specialInvoiceObject});
            }
            String tipMsg = ResManager.loadKDString("保存成功！","SpecialInvoiceEditPlugin_0","imc-bdm-lqpt");
            this.getView().showSuccessNotification(tipMsg);
            // Closing fires any close callback the opening form registered.
            this.getView().close();
        }
    }



    /**
     * Adds the code's number to the map, or throws a KDBizException whose message has the repeated
     * number filled into the %s placeholder when the number is already there.
     */
    private void dealCheckRepeatSpecialInvoiceMethod(Map<String, String> specialInvoiceMap, DynamicObject taxCodeObject) {
        String number = taxCodeObject.getString("number");
        if (specialInvoiceMap.containsKey(number)) {
            String tipMsg = String.format(ResManager.loadKDString("税收分类编码:%s,存在重复行记录数！","SpecialInvoiceEditPlugin_1","imc-bdm-lqpt"),number);
            throw new KDBizException(tipMsg);
        }
        specialInvoiceMap.put(number, taxCodeObject.getString("name"));
    }
}
