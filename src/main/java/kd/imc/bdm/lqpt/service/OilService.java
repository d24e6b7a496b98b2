/*
 * Keeps local copies of the platform's commodity codes (bdm_lqpt_spbm) and stock figures
 * (bdm_lqpt_oilstock) per tax number and adjusts them for invoices. Queries go through
 * LqptService. Each refresh deletes and saves the tax number's rows in one new transaction.
 * checkStock compares invoice quantities with local stock, refreshing from the platform when the
 * table is empty or holds only an expired placeholder, and then requests downloads through
 * operateStock. operateStock locks on tax number plus code and refreshes stock after a successful
 * call. updateStock lowers the local remaining figure by invoice quantities, with litre quantities
 * converted by changeSl and getConversionRatio.
 */
package kd.imc.bdm.lqpt.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.UUID;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.base.oil.OilSpbmRequest;
import kd.imc.bdm.lqpt.model.request.base.oil.OilStockOperateRequest;
import kd.imc.bdm.lqpt.model.request.base.oil.OilStockQueryRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.SpbmResponseItem;
import kd.imc.bdm.lqpt.model.response.base.oil.OilSpbmItem;
import kd.imc.bdm.lqpt.model.response.base.oil.OilSpbmResponse;
import kd.imc.bdm.lqpt.model.response.base.oil.OilStockQueryResponse;
import kd.imc.bdm.lqpt.model.response.base.oil.OilStockQueryResult;

public class OilService {
    /**
     * Requires a base-info row for the tax number and an enterprise-info row for that id, since
     * neither query result is checked before it is read.
     */
    public List<SpbmResponseItem> querySpbmFromLq(String taxNo) {
        List<SpbmResponseItem> spbmItemList = new ArrayList<>(16);
        OilSpbmRequest request = new OilSpbmRequest();
        request.setNsrsbh(taxNo);
        QFilter filter1 = new QFilter("number", "=", taxNo);
        DynamicObject epBaseInfo = QueryServiceHelper.queryOne("bdm_enterprise_baseinfo", "id", filter1.toArray());
        QFilter filter2 = new QFilter("epinfo", "=", epBaseInfo.get("id"));
        DynamicObject epInfo = QueryServiceHelper.queryOne("bdm_enterprise_info", "zgswskfjdm", filter2.toArray());
        request.setSjswjgdm(epInfo.getString("zgswskfjdm"));

        LqptService service = new LqptService();
        LqptResponse response = service.send(request);
        // When the platform returns no data, an empty list is returned and the local code table is
        // left as it is.
        OilSpbmResponse oilSpbmResponse = (OilSpbmResponse) response.getData();

        if (oilSpbmResponse != null) {
            List<OilSpbmItem> itemList = oilSpbmResponse.getResultList();
            DynamicObject[] array = new DynamicObject[itemList.size()];
            int count = 0;
            for (OilSpbmItem item : itemList) {
                DynamicObject slObject = BusinessDataServiceHelper.newDynamicObject("bdm_lqpt_spbm");
                slObject.set("nsrsbh", taxNo);
                slObject.set("create_time", new Date());
                slObject.set("number", item.getSpbm());
                slObject.set("name", item.getSpmc());
                slObject.set("sphfwfljc", item.getSpjc());
                // Every saved row and every returned item gets type "01", and the delete below
                // filters on the same value, so only rows of that type are replaced for this tax
                // number.
                slObject.set("tdyslxdm", "01");
                array[count++] = slObject;

                SpbmResponseItem spbmitem = new SpbmResponseItem();
                spbmitem.setTdyslxdm("01");
                spbmitem.setSphfwssflhbbm(item.getSpbm());
                spbmitem.setSphfwmc(item.getSpmc());
                spbmitem.setSphfwfljc(item.getSpjc());
                spbmItemList.add(spbmitem);
            }
            // An empty platform result deletes nothing, so the previously stored codes survive.
            if (array.length > 0) {
                // 编码保存前清空原先的
                try(TXHandle tx = TX.requiresNew()){
                    try{
                        QFilter qFilter1 = new QFilter("nsrsbh", "=", taxNo);
                        QFilter qFilter2 = new QFilter("tdyslxdm", "=", "01");
                        DeleteServiceHelper.delete("bdm_lqpt_spbm", new QFilter[] {qFilter1,qFilter2});
                        SaveServiceHelper.save(array);
                    }catch(Throwable e){
                        tx.markRollback();
                        throw e;
                    }
                }
            }
        }
        return spbmItemList;
    }

    /**
     * Adds up the invoice's line quantities per goods code, then lowers yxzwsycpykc on the
     * matching local stock rows, never below zero. For example, stock 10 with invoice total 3
     * becomes 7, and with total 12 becomes 0. Codes with no local stock row are ignored.
     */
    public void updateStock(String taxNo,String invoiceNo){
        QFilter filter1 = new QFilter("invoiceno", "=", invoiceNo);
        QFilter filter2 = new QFilter("salertaxno", "=", taxNo);
        // 查询发票明细的商品编码，数量和单位
        DynamicObjectCollection collect = QueryServiceHelper.query("sim_vatinvoice", "items.goodscode as goodscode,items.unit as unit,items.num as num", new QFilter[] {filter1,filter2});
        Map<String,BigDecimal> stockMap = new HashMap<>(8);
        for(DynamicObject item: collect){
            String spbm = item.getString("goodscode");
            BigDecimal stock = stockMap.get(spbm);
            BigDecimal num = item.getBigDecimal("num");
            if(stock==null){
                stock = BigDecimal.ZERO;
            }
            // Conversion happens per line before summing, so litre lines are divided by the ratio
            // while lines in other units are added unchanged.
            num = changeSl(spbm,item.getString("unit"),num);
            stock = stock.add(num);
            stockMap.put(spbm,stock);
        }

        QFilter qFilter1 = new QFilter("nsrsbh", "=", taxNo);
        QFilter qFilter2 = new QFilter("spbm", "in", stockMap.keySet());
        DynamicObject[] stockArray = BusinessDataServiceHelper.load("bdm_lqpt_oilstock", "id,spbm,cpyzkc,ksycpykc,yxzcpykc,yxzwsycpykc", new QFilter[] {qFilter1,qFilter2});
        for(DynamicObject stock:stockArray){
            String spbm =  stock.getString("spbm");
            // 当前发票明细数量
            BigDecimal num =  stockMap.get(spbm);
            BigDecimal yxzwsycpykc =  stock.getBigDecimal("yxzwsycpykc");
            // When the stock equals the invoice total, the else branch sets zero, which matches
            // the subtraction.
            if(yxzwsycpykc.compareTo(num)>0){
                stock.set("yxzwsycpykc",yxzwsycpykc.subtract(num));
            }else{
                stock.set("yxzwsycpykc", BigDecimal.ZERO);
            }

        }
        SaveServiceHelper.update(stockArray);
    }

    // 单位为升时按商品编码的换算比例折算数量
    public BigDecimal changeSl(String spbm,String unit,BigDecimal sl){
        if("升".equals(unit)){
             sl = sl.divide(getConversionRatio(spbm), 8, RoundingMode.HALF_UP);
        }
        return sl;
    }

    /*
     * 查询库存量
     */
    public LqptResponse queryStockFromLq(String taxNo) {
        OilStockQueryRequest request = new OilStockQueryRequest();
        request.setNsrsbh(taxNo);
        LqptService service = new LqptService();
        LqptResponse response = service.send(request);
        OilStockQueryResponse oilStockResponse = (OilStockQueryResponse) response.getData();
        // A failed query carries no data and returns before the local table is touched.
        if (oilStockResponse == null) {
            return response;
        }
        List<OilStockQueryResult> resultList = oilStockResponse.getResultList();
        List<DynamicObject> list = new ArrayList<>(resultList.size());
        for (OilStockQueryResult item :resultList){
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("bdm_lqpt_oilstock");
            obj.set("nsrsbh",taxNo);
            obj.set("spmc",item.getSpmc());
            obj.set("spbm",item.getSpbm());
            obj.set("sdbz",item.getSdbz());
            obj.set("cpyzkc",item.getCpyzkc());
            obj.set("ksycpykc",item.getKsycpykc());
            obj.set("yxzcpykc",item.getYxzcpykc());
            obj.set("yxzwsycpykc",item.getYxzwsycpykc());
            obj.set("create_time",new Date());
            list.add(obj);
        }
        // An empty platform list still stores one placeholder row with code "0" and zero amounts,
        // so the table records that the query ran; deleteTemp and checkStock recognise this row.
        if(resultList.isEmpty()){
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("bdm_lqpt_oilstock");
            obj.set("nsrsbh",taxNo);
            obj.set("spmc", ResManager.loadKDString("没有可用库存","OilService_2","imc-bdm-lqpt"));
            obj.set("spbm","0");
            obj.set("sdbz","");
            obj.set("cpyzkc",0);
            obj.set("ksycpykc",0);
            obj.set("yxzcpykc",0);
            obj.set("yxzwsycpykc",0);
            obj.set("create_time",new Date());
            list.add(obj);
        }
        // 库存保存前清空原先的
        try(TXHandle tx = TX.requiresNew()){
            try{
                QFilter qFilter1 = new QFilter("nsrsbh", "=", taxNo);
                DeleteServiceHelper.delete("bdm_lqpt_oilstock", new QFilter[] {qFilter1});
                SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
            }catch(Throwable e){
                tx.markRollback();
                throw e;
            }
        }
        return response;
    }

    /**
     * 检查库存，不够的自动下载
     * @param taxNo 纳税人识别号
     * @param stockMap 商品编码与票面数量
     * @return 检查结果
     */
    public LqptResponse checkStock(String taxNo,Map<String,BigDecimal> stockMap){
        // 直接查询库存
        QFilter qFilter1 = new QFilter("nsrsbh", "=", taxNo);
        // Decides, for each invoice code, whether stock must be downloaded and how much, and then
        // performs the downloads. The first failure ends the call with its response.
        DynamicObjectCollection collect = QueryServiceHelper.query("bdm_lqpt_oilstock", "spbm,cpyzkc,ksycpykc,yxzcpykc,yxzwsycpykc,create_time", new QFilter[] {qFilter1});
        Map<String,BigDecimal> appStockMap = new HashMap<>(collect.size());
        // The platform is asked again only when no rows exist, or when deleteTemp has just removed
        // a placeholder past its cutoff. A placeholder still within the cutoff stays as the only
        // row, so every invoice code later fails with 6151.
        if(collect==null||collect.isEmpty()||deleteTemp(taxNo,collect)){
            //如果无库存,或者库存仅为假数据，则先查询一遍剩余库存
            queryStockFromLq(taxNo);
            collect = QueryServiceHelper.query("bdm_lqpt_oilstock", "spbm,cpyzkc,ksycpykc,yxzcpykc,yxzwsycpykc,create_time", new QFilter[] {qFilter1});
        }
        for(DynamicObject obj :collect){
            String spbm = obj.getString("spbm");
            BigDecimal cpyzkc = obj.getBigDecimal("cpyzkc");
            BigDecimal ksycpykc = obj.getBigDecimal("ksycpykc");
            BigDecimal yxzcpykc = obj.getBigDecimal("yxzcpykc");
            BigDecimal yxzwsycpykc = obj.getBigDecimal("yxzwsycpykc");
            BigDecimal invoiceStock = stockMap.get(spbm);
            if(invoiceStock==null){
                //票面无该商品，无需检查
                continue;
            }
            // Already-downloaded remaining stock not below the invoice amount needs no
            // download and is marked with zero.
            if(yxzwsycpykc.compareTo(invoiceStock)>=0){
                // 剩余有效最大可使用成品油数量不小于票面数量，无需下载
                appStockMap.put(spbm,BigDecimal.ZERO);
            }else if(ksycpykc.compareTo(invoiceStock)<0){
                // 成品油可使用数量不足，无法下载
                return new LqptResponse("6150", String.format(ResManager.loadKDString("%1$s可使用成品油库存不足","OilService_1","imc-bdm-lqpt"), obj.getString("spbm")));
            }else if(yxzwsycpykc.compareTo(invoiceStock)<0){
                // 剩余有效数量不足票面数量，
                BigDecimal apply = ksycpykc.multiply(new BigDecimal("0.8"));
                if(apply.compareTo(invoiceStock)<0){
                    apply = ksycpykc;
                }
                appStockMap.put(spbm, apply);
            }
        }
        // An invoice code with no decision from the stock rows fails with 6151 whenever the table
        // has any row. Only when the table is still empty after the refresh attempt is the invoice
        // amount downloaded directly.
        for(Map.Entry<String,BigDecimal> entry:stockMap.entrySet()){
            // 如果该商品还未检查出需下载量,则直接下载票面数量
            BigDecimal apply = appStockMap.get(entry.getKey());
            LqptResponse applyResult = null;
            if(apply==null){
                if(!collect.isEmpty()){
                    return new LqptResponse("6151", String.format(ResManager.loadKDString("%1$s可使用成品油库存不足","OilService_1","imc-bdm-lqpt"), entry.getKey()));
                }
                applyResult = downloadStock(taxNo, entry.getKey(), entry.getValue());
            }else if(apply.compareTo(BigDecimal.ZERO)>0){
                applyResult = downloadStock(taxNo, entry.getKey(), apply);
            }
            // Downloads completed earlier in this loop are not undone when a later one fails.
            if(applyResult!=null&&!applyResult.success()){
                return applyResult;
            }
        }
        // All checks and downloads passed, so the call reports the success code with an empty
        // description.
        return new LqptResponse(LqptResponse.SUCCESS_CODE,"");
    }

    /**
     * Acts only when the stock rows are exactly one placeholder with code "0". It deletes the row
     * if create_time is before DateUtils.addHour(now, -1). It returns true only if a row was
     * deleted, which makes checkStock query the platform again.
     */
    private boolean deleteTemp(String taxNo,DynamicObjectCollection collect){
        QFilter qFilter1 = new QFilter("nsrsbh", "=", taxNo);
        if(collect!=null&&collect.size()==1&&"0".equals(collect.get(0).getString("spbm"))){
            QFilter qFilter2 = new QFilter("create_time", "<", DateUtils.addHour(new Date(),-1));
            QFilter qFilter3 = new QFilter("spbm", "=", "0");
            int count = DeleteServiceHelper.delete("bdm_lqpt_oilstock", new QFilter[] {qFilter1,qFilter2,qFilter3});
            return count>0;
        }else{
            return false;
        }
    }
    /**
     * 下载成品油库存
     * @param taxNo 纳税人识别号
     * @param spbm 商品编码
     * @param sl 数量
     */
    public LqptResponse downloadStock(String taxNo,String spbm,BigDecimal sl){
        return operateStock(taxNo, spbm, sl, "0");
    }

    /**
     * 退回成品油库存
     * @param taxNo 纳税人识别号
     * @param spbm 商品编码
     * @param sl 数量
     */
    public LqptResponse senBackStock(String taxNo,String spbm,BigDecimal sl){
        return operateStock(taxNo, spbm, sl, "1");
    }

    /**
     * 下载或退回成品油库存
     * @param taxNo 纳税人识别号
     * @param spbm 商品编码
     * @param sl 数量
     * @param sqlx 申请类型
     */
    public LqptResponse operateStock(String taxNo,String spbm,BigDecimal sl,String sqlx){
        // The lock key combines tax number and code, so calls for the same pair are serialised
        // while other codes proceed. The resource closes when the block exits. If tryLock does not
        // succeed, nothing is sent and the 6153 response below is returned.
        try (DLock lock = DLock.create("lqpt_oilstock" + taxNo + spbm, "lqpt_oilstock")) {
            if (lock.tryLock()) {
                LqptService service = new LqptService();
                LqEpConfig config = service.getLqEpConfig(taxNo);
                OilStockOperateRequest request = new OilStockOperateRequest();
                request.setNsrsbh(taxNo);
                request.setSpbm(spbm);
                // The quantity is cut to six decimals toward zero, e.g. 1.23456789 becomes
                // 1.234567.
                request.setSl(sl.setScale(6, RoundingMode.DOWN));
                request.setSqlx(sqlx);
                request.setPtbh(config.getJrdwptbh());
                // 生成业务流水
                String uuid = UUID.randomUUID();
                // The serial number is the user platform id, then the access platform id, then 32
                // characters of the UUID text. Doubling the text keeps substring(0, 32) valid
                // whenever it has at least 16 characters.
                String ywlsh = config.getSydwptbh() + config.getJrdwptbh() + (uuid + uuid).substring(0, 32);
                request.setYwlsh(ywlsh);
                LqptResponse response = service.send(request);
                // 请求成功后，更新库存信息
                if (response.success()) {
                    // After a successful download or return, the local stock table is rebuilt from
                    // the platform while the lock is still held. The refresh result is not
                    // checked.
                    queryStockFromLq(taxNo);
                }
                return response;
            }
        }
        // 未拿到锁
        return new LqptResponse("6153", String.format(ResManager.loadKDString("%1$s获取成品油库存失败","OilService_0","imc-bdm-lqpt"), spbm));
    }

    /**
     * Returns the divisor that changeSl uses for a litre quantity of the given code. Any code not
     * listed falls back to 1126.
     */
    public BigDecimal getConversionRatio(String spbm){
        switch (spbm){
            case "1070101010100000000":
                return new BigDecimal(1388);
            case "1070101010200000000":
                return new BigDecimal(1388);
            case "1070101010300000000":
                return new BigDecimal(1388);
            case "1070101010400000000":
                return new BigDecimal(1388);
            case "1070101010500000000":
                return new BigDecimal(1388);
            case "1070101020100000000":
                return new BigDecimal(1246);
            case "1070101020200000000":
                return new BigDecimal(1176);
            case "1070101030100000000":
                return new BigDecimal(1176);
            case "1070101030200000000":
                return new BigDecimal(1176);
            case "1070101030300000000":
                return new BigDecimal(1176);
            case "1070101030400000000":
                return new BigDecimal(1176);
            case "1070101040100000000":
                return new BigDecimal(1015);
            case "1070101040200000000":
                return new BigDecimal(1015);
            case "1070101040300000000":
                return new BigDecimal(1015);
            case "1070101050100000000":
                return new BigDecimal(1385);
            case "1070101050200000000":
                return new BigDecimal(1385);
            case "1070101050300000000":
                return new BigDecimal(1385);
            case "1070101060100000000":
                return new BigDecimal(1282);
            case "1070101070100000000":
                return new BigDecimal(1126);
            case "1070101070200000000":
                return new BigDecimal(1126);
            case "1070101070300000000":
                return new BigDecimal(1126);
            case "1070101010600000000":
                return new BigDecimal(1388);
            case "1070101060200000000":
                return new BigDecimal(1282);
            case "1070101060300000000":
                return new BigDecimal(1282);
            case "1070101060400000000":
                return new BigDecimal(1282);
            case "1070101060500000000":
                return new BigDecimal(1282);
            case "1070101050400000000":
                return new BigDecimal(1385);
            case "1070101050500000000":
                return new BigDecimal(1385);
            case "1070101050600000000":
                return new BigDecimal(1385);
            case "1070101050700000000":
                return new BigDecimal(1385);
            case "1070101050800000000":
                return new BigDecimal(1385);
            case "1070101050900000000":
                return new BigDecimal(1385);
            default:
                return new BigDecimal(1126);
        }
    }

}
