/*
 * Keeps a taxpayer's credit quota record in bdm_lqpt_sxed in step with the platform and logs each
 * movement in bdm_lqpt_sxed_log. Platform calls go through send, which throws KDBizException on
 * failure. Fields from a reply are copied by setSxed, and only non-empty values overwrite.
 * downLoadSxedFromLqpt creates the record. querySxed fills it and afterQuerySxed then saves and
 * logs it, while updateSxed returns an invoice's locally held quota using its log row as a
 * one-time marker.
 */
package kd.imc.bdm.lqpt.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.base.SxedRequest;
import kd.imc.bdm.lqpt.model.request.base.TaxpayerRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;

/**
 * 授信额度服务：查询、下载、有效期调整，以及开票失败时退回本地额度
 */
public class SxedService {

    private static final Log logger = LogFactory.getLog(SxedService.class);

    private static final String SXED_ENTITY = "bdm_lqpt_sxed";

    private static final String SXED_LOG_ENTITY = "bdm_lqpt_sxed_log";

    /**
     * 额度日志操作类型：0 下载，1 退回，2 查询，3 开票占用，4 开票失败已退回
     */
    private static final String CZLX_QUERY = "2";

    private static final String CZLX_INVOICE = "3";

    private static final String CZLX_INVOICE_BACK = "4";

    /**
     * These names serve both as entity property names and as response keys. getDynamicObject loads
     * exactly these, and setSxed copies each one from a reply.
     */
    private static final String[] SXED_FIELDS = {"sq", "zsxed", "yxzsxed", "kxzsxed", "ysysxed", "sysxed", "syqjq", "syqjz"};

    /**
     * Returns null when the taxpayer has no quota record; the loaded object carries only
     * SXED_FIELDS.
     */
    public DynamicObject getDynamicObject(String taxNo) {
        return BusinessDataServiceHelper.loadSingle(SXED_ENTITY, String.join(",", SXED_FIELDS), new QFilter("nsrsbh", "=", taxNo).toArray());
    }

    /**
     * 本地无额度记录时：查询额度，下载全部可下载额度，新建记录并记日志
     */
    public void downLoadSxedFromLqpt(String taxNo) {
        // send throws on a failed reply, so if either the query or the download fails, neither the
        // record nor the log row is saved.
        JSONObject data = send(new TaxpayerRequest(taxNo, LqptInterfaceConstant.INTERFACE_CXSXED));
        DynamicObject sxed = BusinessDataServiceHelper.newDynamicObject(SXED_ENTITY);
        sxed.set("nsrsbh", taxNo);
        setSxed(sxed, data);
        BigDecimal kxzsxed = data.getBigDecimal("kxzsxed");
        // The download runs only for a positive amount. For example, kxzsxed 5000 downloads 5000,
        // logs czlx 0 with 5000, and the download reply then overwrites the fields set from the
        // query. A zero or missing amount skips both.
        if (kxzsxed != null && kxzsxed.signum() > 0) {
            setSxed(sxed, send(new SxedRequest(taxNo, "0", kxzsxed)));
            saveLog(taxNo, "0", kxzsxed);
        }
        SaveServiceHelper.save(new DynamicObject[]{sxed});
    }

    /**
     * 查询额度写入记录（不保存），并标记一小时内已查询
     */
    public void querySxed(String nsrsbh, DynamicObject sxed) {
        // The one-hour cache mark is written only after the query succeeds, because send throws
        // first on failure. The record is left unsaved.
        setSxed(sxed, send(new TaxpayerRequest(nsrsbh, LqptInterfaceConstant.INTERFACE_CXSXED)));
        CacheHelper.put("lqpt_sxed_query" + nsrsbh, "1", 3600);
    }

    /**
     * Saves the object that querySxed filled, then logs its refreshed sysxed with czlx 2. Calling
     * it first would save and log stale values.
     */
    public void afterQuerySxed(String nsrsbh, DynamicObject sxed) {
        SaveServiceHelper.save(new DynamicObject[]{sxed});
        saveLog(nsrsbh, CZLX_QUERY, sxed.getBigDecimal("sysxed"));
    }

    /**
     * 调整额度有效期
     *
     * @return 成功返回空串；失败且 isThrow 为 false 时返回失败信息
     */
    public String updateSxedTime(String nsrsbh, boolean isThrow) {
        // The new validity period is written only to an existing record. With no local record, the
        // platform call still happens and the empty string is returned.
        try {
            JSONObject data = send(new TaxpayerRequest(nsrsbh, LqptInterfaceConstant.INTERFACE_TZSXEDYXQ));
            DynamicObject sxed = getDynamicObject(nsrsbh);
            if (sxed != null) {
                sxed.set("syqjq", data.getString("syqjq"));
                sxed.set("syqjz", data.getString("syqjz"));
                SaveServiceHelper.update(sxed);
            }
            return "";
        } catch (KDBizException e) {
            if (isThrow) {
                throw e;
            }
            // Only KDBizException, which send throws on a failed reply, becomes a returned
            // message; other exceptions propagate regardless of isThrow.
            return e.getMessage();
        }
    }

    /**
     * 开票失败退回号码时，把该号码占用的额度退回本地剩余额度，每个号码只退一次
     */
    public void updateSxed(String nsrsbh, String invoiceNo, boolean isThrow) {
        // Matching only czlx 3 and then switching the row to 4 in the same update means a second
        // call for the same number finds no row. That second call therefore refunds nothing and
        // either throws or returns.
        QFilter filter = new QFilter("nsrsbh", "=", nsrsbh).and("invoice_no", "=", invoiceNo).and("czlx", "=", CZLX_INVOICE);
        DynamicObject log = BusinessDataServiceHelper.loadSingle(SXED_LOG_ENTITY, "sxed,czlx", filter.toArray());
        DynamicObject sxed = getDynamicObject(nsrsbh);
        if (log == null || sxed == null) {
            if (isThrow) {
                throw new KDBizException(String.format(ResManager.loadKDString("税号%1$s发票号码%2$s无可退回的授信额度", "SxedService_0", "imc-bdm-lqpt"), nsrsbh, invoiceNo));
            }
            return;
        }
        // With sysxed 100, ysysxed 40 and a log amount of 10, the record becomes 110 and 30. Both
        // rows are written together in one update.
        sxed.set("sysxed", sxed.getBigDecimal("sysxed").add(log.getBigDecimal("sxed")));
        sxed.set("ysysxed", sxed.getBigDecimal("ysysxed").subtract(log.getBigDecimal("sxed")));
        log.set("czlx", CZLX_INVOICE_BACK);
        SaveServiceHelper.update(new DynamicObject[]{sxed, log});
    }

    /**
     * Turns every failed reply into KDBizException carrying the description, so callers see only
     * successful data. That data is a JSONObject because these requests keep the default response
     * class.
     */
    private JSONObject send(LqptRequest request) {
        LqptResponse response = new LqptService().send(request);
        if (!response.success()) {
            logger.error("请求乐企授信额度失败{}:{}", response.getErrcode(), response.getDescription());
            throw new KDBizException(response.getDescription());
        }
        return (JSONObject) response.getData();
    }

    /**
     * Empty or missing values leave the current value in place, so a partial reply does not clear
     * fields filled earlier.
     */
    private void setSxed(DynamicObject sxed, JSONObject data) {
        for (String field : SXED_FIELDS) {
            if (StringUtils.isNotEmpty(data.getString(field))) {
                sxed.set(field, data.get(field));
            }
        }
    }

    /**
     * Each call saves its own log row at once, separately from any save of the quota record.
     */
    private void saveLog(String nsrsbh, String czlx, BigDecimal amount) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(SXED_LOG_ENTITY);
        log.set("nsrsbh", nsrsbh);
        log.set("czlx", czlx);
        log.set("sxed", amount);
        log.set("create_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
