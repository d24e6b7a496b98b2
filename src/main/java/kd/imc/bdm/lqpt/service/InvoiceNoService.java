/*
 * Hands out pre-assigned invoice numbers per taxpayer number and two-digit year, using two
 * entities: ranges received from the tax service, whose unused numbers are the top sysl of each
 * range, and one row per individual number with a status flag. getInvoiceNo tries a Redis list
 * first, then the per-number table, and when both are empty it splits a batch off the stored
 * ranges, requesting a new range if none remain for the current year. Each hand-out goes through
 * claimInvoiceNo, which changes status 0 to 1 under a per-number lock. invoiceSuccess then deletes
 * the number, or sendBack resets it. Manually collected numbers are marked collecttype 1 and kept
 * out of the automatic path.
 */
package kd.imc.bdm.lqpt.service;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.lqpt.model.request.base.InvoiceNoRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.InvoiceNoResponse;

import org.apache.commons.collections.CollectionUtils;

/**
 * @function: 乐企服务调用
 */
public class InvoiceNoService {

    private static Log logger = LogFactory.getLog(InvoiceNoService.class);

    /**
     * Two-digit year. It is the suffix of the cache key, the invoice_no prefix matched by LIKE,
     * and the value compared with a range's year field.
     */
    private final static String yearFormat = "yy";

    /**
     * One row per individual invoice number, with the number itself as the primary key; status "0"
     * means free and "1" means handed out.
     */
    private static String invoiceno_entity = "bdm_lqpt_invoiceno";

    /**
     * One row per range received from the tax service: fpqshm to fpzzhm, lysl numbers received,
     * sysl numbers not yet split off.
     */
    private static String yfm_entity = "bdm_lqpt_yfm";

    /**
     * Size of one automatic range request. It is 400 unless the bdm_lqpt/yfm config holds a
     * number, which is clamped to 100..5000; a non-numeric value is logged and 400 is kept.
     */
    private static int getPreInvoiceSize() {
        int yfmSize = 400;
        try {
            String yfmSizeStr = ImcConfigUtil.getValue("bdm_lqpt", "yfm");
            if (StringUtils.isNotBlank(yfmSizeStr)) {
                yfmSize = Integer.parseInt(yfmSizeStr);
                if (yfmSize < 100) yfmSize = 100;
                if (yfmSize > 5000) yfmSize = 5000;
            }
        } catch (Exception e) {
            logger.error("获取单次预赋码数量失败");
        }

        return yfmSize;
    }

    /**
     * Batch size split into the number table per refill, a quarter of the request size (right
     * shift by 2): the default 400 gives 100, and the clamped range gives 25..1250.
     */
    private static int getSplitInvoiceSize(Integer preInvoiceSize) {
        int invoiceNoSize = 100;
        try {
            if (null == preInvoiceSize) {
                preInvoiceSize = getPreInvoiceSize();
            }

            // 控制抽取份数
            invoiceNoSize = preInvoiceSize >> 2;
        } catch (Exception e) {
            logger.error("获取拆分发票失败");
        }
        return invoiceNoSize;
    }

    /**
     * 开票获取号码
     *
     * @param nsrsbh
     * @return
     */
    public String getInvoiceNo(String nsrsbh, Date invoiceDate) {
        // Returns a claimed number, or null when the lock stays busy for 5 seconds, no number can
        // be found or made, or the number found was claimed by another caller. The cache is
        // checked before the lock, again inside it and once more after a refill, because other
        // callers may push or pop in the meantime.
        String invoiceNo = null;
        long start = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat(yearFormat);
        // Example: an invoice date in 2024 gives "24", so the cache key is nsrsbh-24 and only
        // numbers starting with 24 are taken.
        String year = sdf.format(invoiceDate);

        // 查询缓存，若存在直接返回
        invoiceNo = getFromRedis(nsrsbh, year, start);
        if (StringUtils.isNotEmpty(invoiceNo)) {
            return invoiceNo;
        }

        // Lock per taxpayer number, so only one caller at a time refills the table from ranges.
        try (DLock lock = DLock.create("lqpt_invoiceno" + nsrsbh, "getLqInvoiceNo")) {
            if (lock.tryLock(5000L)) {
                // 再此查询缓存，若存在直接返回
                invoiceNo = getFromRedis(nsrsbh, year, start);
                if (StringUtils.isNotEmpty(invoiceNo)) {
                    return invoiceNo;
                }

                // 查询本地已存在的预赋码
                QFilter[] qFilter = new QFilter("nsrsbh", "=", nsrsbh).and("status", "=", "0").and("invoice_no", "like", year + "%").and("collecttype", "!=", "1").toArray();
                // Takes only the lowest-id free row (limit 1, ordered by id); manually collected
                // rows (collecttype 1) are excluded.
                List<Object> invoiceNoList = QueryServiceHelper.queryPrimaryKeys(invoiceno_entity, qFilter, "id", 1);
                if (CollectionUtils.isEmpty(invoiceNoList)) {
                    // splitInvoiceNo runs in a new transaction, separate from any transaction the
                    // caller holds.
                    try (TXHandle tx = TX.requiresNew()) {
                        splitInvoiceNo(nsrsbh, year);
                    }
                    // 如有重新查询是否有 拆分出多余的预赋码
                    invoiceNoList = QueryServiceHelper.queryPrimaryKeys(invoiceno_entity, qFilter, "id", 1);
                }
                // 获取有值
                if (CollectionUtils.isNotEmpty(invoiceNoList)) {
                    // 再次查询缓存，若存在直接返回
                    invoiceNo = getFromRedis(nsrsbh, year, start);
                    if (StringUtils.isNotEmpty(invoiceNo)) {
                        return invoiceNo;
                    }

                    // The primary key is the invoice number itself, so the id is returned as the
                    // number.
                    invoiceNo = (String) invoiceNoList.get(0);

                    // 更新为使用状态；已被从缓存取号的调用占用时不返回
                    if (!claimInvoiceNo(invoiceNo)) {
                        // Returns null instead of trying the next free row.
                        return null;
                    }

                    logger.info("赋码{}从号码列表获取-{}耗时{}", nsrsbh, invoiceNo, System.currentTimeMillis() - start);
                    return invoiceNo;
                }

                return null;
            } else {
                logger.info("赋码{}未获取到锁", nsrsbh);
                return null;
            }
        } finally {
            // Runs on every exit path, including the null returns.
            logger.info("获取到的发票号码是" + invoiceNo);
        }

    }

    /**
     * 更新号码列表状态
     *
     * @param invoiceNo
     * @param status
     */
    private void updateInvoiceNoStatus(String invoiceNo, String status) {
        // Runs in its own new transaction; only id and status are set on the object passed to
        // update.
        try (TXHandle tx = TX.requiresNew()) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(invoiceno_entity);
            obj.set("id", invoiceNo);
            obj.set("status", status);
            SaveServiceHelper.update(obj);
        }
    }

    /**
     * 从缓存中获取赋码
     *
     * @param nsrsbh
     * @param year
     * @return
     */
    private String getFromRedis(String nsrsbh, String year, long start) {
        // rpop pairs with lpush in splitInvoiceNo, so numbers leave the list oldest first: pushing
        // 701, 702, 703 gives 701 back first. A popped number that fails the claim is not pushed
        // back.
        String invoiceNo = CacheHelper.rpop(nsrsbh + '-' + year);
        // 修改号码列表；号码已被号码列表取号占用时不返回
        if (StringUtils.isNotEmpty(invoiceNo) && claimInvoiceNo(invoiceNo)) {
            logger.info("赋码{}从redis中获取-{}耗时{}", nsrsbh, invoiceNo, System.currentTimeMillis() - start);
            return invoiceNo;
        }
        return null;
    }

    /**
     * 号码仍为未使用状态时更新为使用状态，按号码加锁，同一号码只交给一个调用
     *
     * @param invoiceNo
     * @return 是否取得该号码
     */
    private boolean claimInvoiceNo(String invoiceNo) {
        // Per-number lock with a 5-second wait. Because status 0 is checked under it, when the
        // cache path and the table path reach the same number, only the first claim succeeds.
        try (DLock lock = DLock.create("lqpt_invoiceno_claim" + invoiceNo, "claimLqInvoiceNo")) {
            if (!lock.tryLock(5000L) || null == QueryServiceHelper.queryOne(invoiceno_entity, "id",
                    new QFilter("id", "=", invoiceNo).and("status", "=", "0").toArray())) {
                return false;
            }
            updateInvoiceNoStatus(invoiceNo, "1");
            return true;
        }
    }

    /**
     * 失败回收号码
     */
    public void sendBack(String nsrsbh, String invoiceNo) {
        // Resetting to status 0 makes the number visible again to the table query in getInvoiceNo;
        // it is not pushed back into the cache list.
        if (!StringUtils.isEmpty(invoiceNo)) {
            //修改号码列表状态
            updateInvoiceNoStatus(invoiceNo, "0");
            //回收失败的赋码
            SxedService service = new SxedService();
            service.updateSxed(nsrsbh, invoiceNo, false);

        }
    }

    /**
     * 乐企开票成功删除本地缓存
     */
    public void invoiceSuccess(String nsrsbh, String invoiceNo) {
        if (!StringUtils.isEmpty(invoiceNo)) {
            // Deletes the number row by primary key, which is the number itself, so it cannot be
            // handed out again.
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(invoiceno_entity);
            DeleteServiceHelper.delete(mainEntityType, new Object[]{invoiceNo});
        }
    }

    /**
     * 拆分号码列表，并将号码存入缓存
     *
     * @param nsrsbh
     */
    private void splitInvoiceNo(String nsrsbh, String yy) {

        // 查询预赋码，剩余可用数量非0，并且非手动申请方式
        QFilter[] qFilter = new QFilter("nsrsbh", "=", nsrsbh).and("year", "=", yy).and("sysl", ">", 0).and("collecttype", "!=", "1").toArray();
        // Loads up to 5 ranges for that year that still have unsplit numbers, lowest id first,
        // excluding manual ranges.
        DynamicObject[] yfmArr = BusinessDataServiceHelper.load(yfm_entity, "id,fpqshm,fpzzhm,lysl,sysl,update_time", qFilter, "id", 5);

        // 判断当前年份
        SimpleDateFormat sdf = new SimpleDateFormat(yearFormat);
        String curryear = sdf.format(new Date());
        // 预赋码为当前年份，并且本地预赋码不够用，从税局申请
        if ((null == yfmArr || yfmArr.length == 0) && curryear.equals(yy)) {
            logger.info("赋码{}预赋码全部用完，从税局申请预赋码", nsrsbh);
            // 从税局申请，再查询
            yfmArr = getYfmInvoiceNo(nsrsbh, qFilter);
        }

        if (null == yfmArr || yfmArr.length == 0) {
            logger.info("赋码{}未查询到预赋码", nsrsbh);
            return;
        }

        //控制抽取份数
        int invoiceNoSize = getSplitInvoiceSize(null);
        List<String> allList = new ArrayList<>(invoiceNoSize);
        List<DynamicObject> yfmList = new ArrayList<>(4);
        for (DynamicObject obj : yfmArr) {
            int sysl = obj.getInt("sysl");
            if (sysl > 0) {
                // Each call asks only for what is still missing, so the total never exceeds
                // invoiceNoSize.
                List<String> list = getInvoiceNoList(obj.getString("fpzzhm"), sysl, invoiceNoSize - allList.size());
                sysl = sysl - list.size();
                allList.addAll(list);
                // The reduced sysl of each range touched is saved below, before the number rows
                // are written.
                obj.set("sysl", sysl);
                yfmList.add(obj);

                if (allList.size() >= invoiceNoSize) {
                    break;
                }
            }
        }

        ImcSaveServiceHelper.update(yfmList);

        if (CollectionUtils.isEmpty(allList)) {
            logger.info("赋码{}拆分出的发票号码为空", nsrsbh);
            return;
        }


        List<DynamicObject> invoiceNoList = new ArrayList<>(4);
        logger.info("赋码{}拆分预赋码，拆分数量{}，起始号码{}，终止号码{}", nsrsbh, allList.size(), allList.get(0), allList.get(allList.size() - 1));
        Object orgId = TaxUtils.getOrgDynamicObjectByTaxNo(nsrsbh).getPkValue();
        for (String invoiceNo : allList) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(invoiceno_entity);
            obj.set("id", invoiceNo);
            obj.set("nsrsbh", nsrsbh);
            obj.set("org", orgId);
            obj.set("invoice_no", invoiceNo);
            obj.set("status", "0");
            obj.set("collecttype", "0");
            invoiceNoList.add(obj);
        }
        // Rows are saved before the numbers are pushed, so a number popped from the cache later
        // has a status row for claimInvoiceNo to find.
        ImcSaveServiceHelper.save(invoiceNoList);

        for (String invoiceNo : allList) {
            CacheHelper.lpush(nsrsbh + '-' + yy, invoiceNo);
        }

    }

    /**
     * 调用乐企接口申请预赋码后重新查询
     *
     * @param nsrsbh
     * @param qFilter
     * @return
     */
    private DynamicObject[] getYfmInvoiceNo(String nsrsbh, QFilter[] qFilter) {
        // Requests an automatic range of the default size, then reloads with the caller's filter.
        // The new range is found only if the first two digits of its start number equal yy, since
        // request derives the year from them.
        DynamicObject result = request(nsrsbh, null);
        if (null != result) {
            return BusinessDataServiceHelper.load(yfm_entity, "id,fpqshm,fpzzhm,lysl,sysl,update_time", qFilter, "id", 5);
        }
        return null;

    }


    /**
     * 调用税局并更新
     */
    private DynamicObject request(String taxNo, Integer lysl) {
        // lysl null means an automatic request of getPreInvoiceSize numbers, saved with
        // collecttype 0; a given count means a manual request, saved with collecttype 1. Returns
        // the saved range row, or null when the service reports failure.
        InvoiceNoRequest request = new InvoiceNoRequest();
        request.setNsrsbh(taxNo);
        if (null == lysl) {
            request.setLysl(getPreInvoiceSize());
        } else {
            request.setLysl(lysl);
        }
        LqptService service = new LqptService();
        LqptResponse queryResponse = service.send(request);
        if (queryResponse.success()) {
            InvoiceNoResponse response = (InvoiceNoResponse) queryResponse.getData();
            DynamicObject updateObj = BusinessDataServiceHelper.newDynamicObject(yfm_entity);
            updateObj.set("fpqshm", response.getFpqshm());
            updateObj.set("fpzzhm", response.getFpzzhm());
            updateObj.set("lysl", response.getLysl());
            // A new range starts fully unsplit, so sysl equals the count received.
            updateObj.set("sysl", response.getLysl());
            updateObj.set("create_time", new Date());
            updateObj.set("update_time", new Date());
            // The year is the first two characters of the start number, matched against the "yy"
            // year in splitInvoiceNo.
            updateObj.set("year", response.getFpqshm().subSequence(0, 2));
            updateObj.set("nsrsbh", taxNo);
            updateObj.set("org", TaxUtils.getOrgDynamicObjectByTaxNo(taxNo).getPkValue());

            if (null == lysl) {
                updateObj.set("collecttype", "0");
            } else {
                updateObj.set("collecttype", "1");
            }

            SaveServiceHelper.save(new DynamicObject[]{updateObj});
            return updateObj;
        }

        return null;
    }


    /**
     * 获取可用号码
     *
     * @param fpzzhm
     * @param sysl
     * @param size
     * @return
     */
    private List<String> getInvoiceNoList(String fpzzhm, int sysl, int size) {
        // Returns up to size consecutive numbers from the bottom of the unsplit part, which is the
        // top sysl numbers ending at fpzzhm. Example: fpzzhm 1000, sysl 300 and size 100 give
        // start 701 and end 1000-200=800, so 701..800 is returned and 200 remain. With sysl 30,
        // end stays 1000 and 971..1000 come back. BigInteger keeps long numbers exact, and
        // toString yields no leading zeros.
        List<String> list = new ArrayList<>(10);
        BigInteger endInvoiceNo = new BigInteger(fpzzhm);
        BigInteger remain = new BigInteger(String.valueOf(sysl));
        BigInteger startInvoiceNo = endInvoiceNo.subtract(remain).add(BigInteger.ONE);
        if (sysl >= size) {
            endInvoiceNo = endInvoiceNo.subtract(remain.subtract(new BigInteger(String.valueOf(size))));
        }

        while (startInvoiceNo.compareTo(endInvoiceNo) <= 0) {
            list.add(startInvoiceNo.toString());
            startInvoiceNo = startInvoiceNo.add(BigInteger.ONE);
        }
        return list;

    }

    /**
     * 手动获取赋码 调用税局并更新
     *
     * @param nsrsbh
     * @param collectSize
     * @return
     */
    public boolean collectInvoiceNoByHandler(String nsrsbh, int collectSize) {
        // Uses a different lock name from getInvoiceNo and tryLock with no wait, so a concurrent
        // manual collect for the same taxpayer returns false at once.
        try (DLock lock = DLock.create("lqpt_invoiceno_handle" + nsrsbh, "getLqInvoiceNoByHandle")) {
            if (lock.tryLock()) {
                DynamicObject result = request(nsrsbh, collectSize);
                if (null == result) {
                    return false;
                }

                // Numbers become rows with collecttype 1, which the getInvoiceNo query skips, and
                // they are not pushed to the cache. Any part of the range beyond collectSize stays
                // in the range row, which splitInvoiceNo also skips.
                int sysl = result.getInt("sysl");
                List<DynamicObject> updateList = new ArrayList<>(4);
                List<String> allList = new ArrayList<>(collectSize);
                if (sysl > 0) {
                    List<String> list = getInvoiceNoList(result.getString("fpzzhm"), sysl, collectSize);
                    sysl = sysl - list.size();
                    allList.addAll(list);
                    result.set("sysl", sysl);
                    SaveServiceHelper.update(result);

                    //添加号码列表
                    Object orgId = TaxUtils.getOrgDynamicObjectByTaxNo(nsrsbh).getPkValue();
                    for (String invoiceNo : allList) {
                        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(invoiceno_entity);
                        obj.set("id", invoiceNo);
                        obj.set("nsrsbh", nsrsbh);
                        obj.set("org", orgId);
                        obj.set("invoice_no", invoiceNo);
                        obj.set("status", "0");
                        obj.set("collecttype", "1");
                        updateList.add(obj);
                    }

                    SaveServiceHelper.save(updateList.toArray(new DynamicObject[0]));
                    return true;
                }
                // Returns false when the received range has sysl 0.
                return false;
            } else {
                return false;
            }
        } finally {
            logger.info("获取到的发票号码是");
        }


    }


}
