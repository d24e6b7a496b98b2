/*
 * Runs goods-information queries and account-sync calls from toolbar buttons and shows each result
 * in the response field. The baritemap button builds a goods request from four string fields and
 * writes the matched goods as JSON, or the error description if the call fails. The syncaccount
 * and querysyncresult buttons parse the syncparam text as JSON and write the service result back
 * as a JSON string.
 */
package kd.imc.bdm.formplugin.issuesetting;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.model.GoodsInfoResponse;
import kd.imc.bdm.common.model.GoodsInfoRuquest;
import kd.imc.bdm.common.service.AllEleAccountSyncServiceImpl;
import kd.imc.bdm.common.service.OpenInvoiceService;

@Deprecated
public class ManualGoodsQueryFormPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Any item key other than the three handled cases falls to the empty default and does
        // nothing.
        switch (itemKey) {
            case "baritemap":
                String goodsName = (String) this.getModel().getValue("goodsname");
                String spbm = (String) this.getModel().getValue("spbm");
                String orgnumber = (String) this.getModel().getValue("orgnumber");
                String taxrate = (String) this.getModel().getValue("taxrate");
                // The request carries the goods name, spbm code, org number and tax rate exactly
                // as typed, with no checks.
                GoodsInfoRuquest request = new GoodsInfoRuquest();

                request.setSpbm(spbm);
                request.setOrgNumber(orgnumber);
                request.setGoodsName(goodsName);
                request.setTaxRate(taxrate);
                GoodsInfoResponse goodsInfoResponse = new OpenInvoiceService().queryGoodsInfoByFpyAndEpInfoRule(request);
                // Only the SUCCESS code fills both outputs: response gets the goods list as JSON
                // and response1 gets the smart infos. Any other code puts the description into
                // response and leaves response1 unchanged.
                if (ErrorType.SUCCESS.getCode().equals(goodsInfoResponse.getErrorCode())) {
                    this.getModel().setValue("response", JSONObject.toJSONString(goodsInfoResponse.getGoodsInfos()));
                    this.getModel().setValue("response1", goodsInfoResponse.getSmartInfos());
                } else {
                    this.getModel().setValue("response", goodsInfoResponse.getDescription());
                }
                // Only this branch refreshes the response control explicitly after setting it.
                this.getView().updateView("response");
                break;
            case "syncaccount":
                String syncparam = (String) this.getModel().getValue("syncparam");
                // syncparam must hold a JSON object, since it is parsed before the service is
                // called.
                JSONObject syncObject = JSONObject.parseObject(syncparam);
                AllEleAccountSyncServiceImpl sync = new AllEleAccountSyncServiceImpl();
                JSONObject result = sync.syncAccount(syncObject);
                this.getModel().setValue("response", result.toJSONString());
                break;
            case "querysyncresult":
                // Uses the same syncparam input as syncaccount but asks for the sync result
                // instead of starting a sync.
                String syncparam2 = (String) this.getModel().getValue("syncparam");
                JSONObject syncObject2 = JSONObject.parseObject(syncparam2);
                AllEleAccountSyncServiceImpl sync2 = new AllEleAccountSyncServiceImpl();
                JSONObject result2 = sync2.querySyncResult(syncObject2);
                this.getModel().setValue("response", result2.toJSONString());
                break;
            default:
        }
    }
}
