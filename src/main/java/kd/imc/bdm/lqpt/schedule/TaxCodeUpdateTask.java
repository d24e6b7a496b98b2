/*
 * Refreshes stored tax classification codes on a schedule, guarded by a distributed lock and
 * skipped while a cache entry under the task's key is non-blank. execute reads enterprises on the
 * direct channel; if there are none, it falls back to querySpbmByAws, which pulls the list from an
 * HTTP service and syncs it with the returned version number. Otherwise it clears stored code rows
 * for tax numbers outside the role-1 set, queries codes per tax number through SpbmAndSlvService,
 * and syncs the last non-empty list into the base table with an empty version.
 */
package kd.imc.bdm.lqpt.schedule;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.constant.AwsFpyConstant;
import kd.imc.bdm.common.constant.table.EnterPriseBaseInfoConstant;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.service.AwsFpyService;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.model.response.base.SpbmResponseItem;
import kd.imc.bdm.lqpt.service.SpbmAndSlvService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 税收分类编码更新
 */
public class TaxCodeUpdateTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(TaxCodeUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The lock name is fixed per class, so concurrent runs contend for the same lock, and
        // try-with-resources releases it on every return path, including the early returns below.
        try (DLock lock = DLock.create("bdm" + TaxCodeUpdateTask.class.getSimpleName() + "lock")) {
            logger.info("进行税收分类编码更新定时任务");

            if (!lock.tryLock()) {
                logger.info("未获取到锁，不更新");
                return;
            }

            // A non-blank value under this key skips the whole run, including the fallback query.
            String cacheValue = CacheHelper.get("bdm" + TaxCodeUpdateTask.class.getSimpleName());
            if (StringUtils.isNotBlank(cacheValue)) {
                logger.info("缓存未失效，不更新");
                return;
            }

            QFilter qFilter = new QFilter("issuechannel", "in", EnterPriseBaseInfoConstant.LQPT_CHANNEL_DIRECT);
            DynamicObjectCollection epInfoList = QueryServiceHelper.query("bdm_enterprise_baseinfo",
                    String.join(",", "number", "enterpriserole"),
                    qFilter.toArray());
            // With no direct-channel enterprise there is no tax number to query, so the code list
            // comes from querySpbmByAws instead and nothing is deleted.
            if (epInfoList.size() == 0) {
                querySpbmByAws();
                return;
            }

            List<SpbmResponseItem> itemList = new ArrayList<>(5000);
            SpbmAndSlvService spbmAndSlvService = new SpbmAndSlvService();
            // Only enterprises whose role is "1" are queried, and distinct stops a tax number that
            // appears on several rows from being queried twice.
            List<String> accessTaxNo = epInfoList.stream()
                    .filter(epInfo -> "1".equals(epInfo.getString("enterpriserole")))
                    .map(epInfo -> epInfo.getString("number"))
                    .distinct().collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(accessTaxNo)) {
                // This runs only when at least one role-1 tax number exists and removes stored
                // rows for every other tax number; for example, with role-1 numbers A and B, rows
                // for C are deleted while rows for A and B are kept.
                DeleteServiceHelper.delete("bdm_lqpt_spbm",
                        new QFilter("nsrsbh", "not in", accessTaxNo).toArray());
                // the last non-empty result is used for the base tax code sync
                for (String taxNo : accessTaxNo) {
                    // Each tax number has its own try, so a failing query is logged and the loop
                    // goes on, and a failed or empty result leaves itemList at the previous
                    // non-empty list.
                    try {
                        List<SpbmResponseItem> tempItemList = spbmAndSlvService.querySpbmFromLq(taxNo);
                        if (CollectionUtils.isNotEmpty(tempItemList)) {
                            itemList = tempItemList;
                        }
                    } catch (Exception e) {
                        logger.error("同步商品分类编码失败" + taxNo, e);
                    }
                }
            }

            // If every query failed or came back empty, or no role-1 number exists, itemList is
            // still the empty initial list and no sync happens.
            if (CollectionUtils.isNotEmpty(itemList)){
                new SpbmAndSlvService().syncTaxCode2Base("",itemList);
            }
        }
    }

    /**
     * Fetches the code list from the service configured under dim_imc_config_fpy, and a blank
     * client id ends the method before any request. The URL is built from the configured base,
     * then the query_spbm path, then an access_token parameter. Any exception is caught and
     * logged, so the scheduled run does not fail from here.
     */
    private void querySpbmByAws(){
        Map<String, String> awsConfigMap = ImcConfigUtil.getValue("dim_imc_config_fpy");
        String clientId = ImcConfigUtil.getValue(awsConfigMap, new String[]{"clientid", "dim_imc_config_fpy_clientid"});
        if (StringUtils.isBlank(clientId)){
            logger.info("clientId为空");
            return;
        }
        try {
            AwsFpyService awsFpyService = AwsFpyService.newInstance();
            String url = ImcConfigUtil.getValue(awsConfigMap, new String[]{"url", "dim_imc_config_fpy_url"});
            url = url + AwsFpyConstant.getUrl("query_spbm");
            url += "?access_token=" + awsFpyService.getAccessToken(0L,awsFpyService.getAwsConfig("use_tenant_clientid"));
            JSONObject jsonObject = awsFpyService.getAppJson(url, null);
            // A response whose errcode differs from the success code is logged with its full body,
            // and nothing is synced.
            if (!ErrorType.SUCCESS.getCode().equals(jsonObject.getString("errcode"))){
                logger.info("同步商品分类编码失败:" + jsonObject.toJSONString());
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            String versionNum = data.getString("versionNum");
            JSONArray items = data.getJSONArray("items");
            List<SpbmResponseItem> itemList = new ArrayList<>(items.size());
            for (int i = 0; i < items.size(); i++) {
                JSONObject spbmJson = items.getJSONObject(i);
                // Entries marked "N" in availableState are left out, so with 10 items of which 2
                // are "N", 8 are synced.
                if ("N".equals(spbmJson.getString("availableState"))){
                    continue;
                }
                SpbmResponseItem item = new SpbmResponseItem();
                item.setSphfwssflhbbm(spbmJson.getString("goodsCode"));
                item.setSphfwmc(spbmJson.getString("goodsName"));
                item.setSphfwfljc(spbmJson.getString("goodsJmmc"));
                item.setZzssl(spbmJson.getString("taxRate"));
                item.setSm(spbmJson.getString("instruction"));
                item.setZzstsgl(spbmJson.getString("zzstsgl"));
                // These three fields are not read from the response and are set to empty strings.
                item.setXfszcyj("");
                item.setXfstsnrdm("");
                item.setXfsgl("");
                item.setGjz(spbmJson.getString("keyword"));
                item.setZzszcyj(spbmJson.getString("zzszcyj"));
                item.setDytjjbm(spbmJson.getString("tjjbm"));
                item.setSfhzx(spbmJson.getString("summaryItem"));
                itemList.add(item);
            }

            // Unlike the per-tax-number path, this path passes the version number from the
            // response along with the list.
            new SpbmAndSlvService().syncTaxCode2Base(versionNum, itemList);
        } catch (Exception e) {
            logger.error("同步商品分类编码失败", e);
        }

    }

}
