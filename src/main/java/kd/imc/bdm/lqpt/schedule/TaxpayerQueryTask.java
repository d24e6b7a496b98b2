/*
 * Scheduled refresh of per-taxpayer data for enterprises on the direct channel. execute loads
 * their rows through getAllTaxNo and, for each non-blank tax number in turn, refreshes base and
 * risk info, then the credit quota record through downLoadSxed, then the available tax rates
 * through SpbmAndSlvService. Each step catches and logs its own exceptions, so the run goes on to
 * the next step and the next tax number.
 */
package kd.imc.bdm.lqpt.schedule;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.MessageHandler;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.table.EnterPriseBaseInfoConstant;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.lqpt.service.SpbmAndSlvService;
import kd.imc.bdm.lqpt.service.SxedService;
import kd.imc.bdm.lqpt.service.TaxpayerService;

import org.apache.commons.collections.CollectionUtils;

/**
 * 纳税人风险/基本信息查询保存定时任务
 */
public class TaxpayerQueryTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(TaxpayerQueryTask.class);

    @Override
    public MessageHandler getMessageHandle() {
        return null;
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("纳税人风险/基本信息查询保存定时任务开始...");

        // Unlike TaxCodeUpdateTask, this path applies no role filter or distinct, so a tax number
        // found on two rows is refreshed twice.
        DynamicObjectCollection epInfoList = this.getAllTaxNo();
        if (CollectionUtils.isEmpty(epInfoList)) {
            logger.info("纳税人风险/基本信息查询保存，未找到税号");
            return;
        }

        SpbmAndSlvService spbmAndSlvService = new SpbmAndSlvService();
        for (DynamicObject epInfo : epInfoList) {
            String taxNo = epInfo.getString("number");
            if (StringUtils.isBlank(taxNo)) {
                continue;
            }
            logger.info("同步基本信息{}开始", taxNo);
            // Base and risk info, quota and rates are fetched in separate try blocks, so a failure
            // in one does not skip the others or the remaining tax numbers.
            this.queryBaseInfo(taxNo);
            this.downLoadSxed(taxNo);
            try {
                spbmAndSlvService.queryLvFromLq(taxNo);
            } catch (Exception e) {
                logger.error("同步可用税率失败" + taxNo, e);
            }
            logger.info("同步基本信息{}结束", taxNo);
        }
    }

    /**
     * Base info and risk info are saved by separate calls in separate try blocks, so a failed
     * base-info save still lets the risk query run.
     */
    private void queryBaseInfo(String taxNo) {
        TaxpayerService taxpayerService = new TaxpayerService();
        try {
            taxpayerService.queryAndSaveBaseInfo(taxNo);
        } catch (Exception e) {
            logger.error("同步基本信息失败" + taxNo, e);
        }

        try {
            taxpayerService.queryAndSaveRiskInfo(taxNo);
        } catch (Exception e) {
            logger.error("同步风险信息失败" + taxNo, e);
        }
    }

    /**
     * With no stored record for the tax number, the full record is downloaded. With a stored
     * record, the query runs only while the cache key lqpt_sxed_query plus the tax number is
     * blank, and querySxed runs before afterQuerySxed on the same object.
     */
    private void downLoadSxed(String taxNo) {
        try {
            SxedService sxedService = new SxedService();
            DynamicObject sxedObject = sxedService.getDynamicObject(taxNo);
            if (sxedObject == null){
                sxedService.downLoadSxedFromLqpt(taxNo);
            } else {
                String cacheKey = "lqpt_sxed_query" + taxNo;
                if (StringUtils.isBlank(CacheHelper.get(cacheKey))) {
                    sxedService.querySxed(taxNo,sxedObject);
                    sxedService.afterQuerySxed(taxNo,sxedObject);
                }
            }
        } catch (Exception e) {
            logger.error("同步授信额度失败" + taxNo, e);
        }
    }

    /**
     * Selects number and enterpriserole for every direct-channel enterprise, but execute reads
     * only number.
     */
    private DynamicObjectCollection getAllTaxNo() {
        QFilter qFilter = new QFilter("issuechannel", "in", EnterPriseBaseInfoConstant.LQPT_CHANNEL_DIRECT);
        return QueryServiceHelper.query("bdm_enterprise_baseinfo",
                String.join(",", "number", "enterpriserole"),
                qFilter.toArray());
    }

}
