// Stands in for the tax bureau's Leqi (乐企) platform HTTP API, replaced here because it can't be had.
package stub;

import static kd.imc.bdm.lqpt.constant.LqptInterfaceConstant.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import kd.imc.bdm.lqpt.utils.SM4Util;

/**
 * 乐企接口替身：POST /{abilityId}/{serviceId}，请求头 jrdwptbh、sydwptbh（sxcsbz、ylbm 可选，不校验），
 * 请求体为请求JSON按 jrdwptbh 的密钥做 SM4 加密后的 Base64 文本。应答 HTTP 200：
 * {"Response":{"RequestId":..,"Data":"<密文 {returncode:"00",returnmsg:"成功",...}>"}}；业务失败为 returncode≠"00"；
 * 平台编号未知、缺 sydwptbh、解不开、服务未知或能力不符为 {"Response":{"RequestId":..,"Error":{"Code":..,"Message":..}}}。
 * 状态取自数据文件，只在内存中变化。
 *
 * <pre>
 * 能力：FPCY_NEW 只认 203059；CXJYSSFLBM 只认 202040；CXCPYKYSSFLBM/CXCPYKC/XZHTHCPYKC 只认 202055；
 * 其余各服务认 LqptInterfaceConstant 中任一 202xxx 开票能力（常用 202007）。
 * 请求字段 -> 应答字段（应答另有 returncode、returnmsg；列表一律叫 resultList）：
 * QDFPPLFM       {nsrsbh, lysl}                     -> {fpqshm, fpzzhm, lysl}  20位号码 = yy + 纳税人号段前缀(6位) + 12位序号
 * QDFPSC         [ {fphm?, fplxdm?, kprq?, xsfnsrsbh, xsfmc, gmfnsrsbh, gmfmc, hjje, hjse, jshj?, mxxx..}, ..]（数组，或单个对象）
 *                                                   -> {sllsh}  纳税人取 nsrsbh 否则 xsfnsrsbh；缺 fphm 时发下一个号，
 *                                                      缺 fplxdm 为 "82"，缺 kprq 为当前 yyyy-MM-dd HH:mm:ss；号码重复则失败；hjje 计入 ysysxed
 * CXQDFPSCJG     {nsrsbh, sllsh}                    -> {sllsh, resultList:[所存发票(原字段 + fphm, fplxdm, kprq, jshj, sllsh, status:"00")]}
 * FPCY_NEW       {nsrsbh, fplxdm|fplx, fphm, kprq(yyyyMMdd), je|hjje|jshj}  -> {fpxx:{所存发票}}；金额与 hjje 或 jshj 相等即可
 * CXNSRJBXX      {nsrsbh}                           -> {jcxx:{nsrsbh, nsrmc, zgswskfjdm, ..数据文件 jbxx}, xfsnsrlxGrid:[], qyhyxzGrid:[]}
 * CXNSRFXXX      {nsrsbh}                           -> {fxxx:{nsrsbh, nsrfxdj, nsrfxdjmc, fxbz, ..数据文件 fxxx}}
 * CXSXED         {nsrsbh}                           -> {sq(yyyyMM), zsxed, yxzsxed, kxzsxed, ysysxed, sysxed, syqjq, syqjz(yyyyMMdd)}
 *                                                      kxzsxed = zsxed - yxzsxed（可下载），sysxed = yxzsxed - ysysxed（已下载未用）
 * XZTHSXED       {nsrsbh, czlx("0"下载/"1"退回), sxed} -> CXSXED 各字段 + {czlx, sxed}；超出 kxzsxed / sysxed 则失败
 * TZSXEDYXQ      {nsrsbh, syqjz?(yyyyMMdd，缺省为当月最后一天)} -> CXSXED 各字段（含新 syqjz）
 * CXSSFLBM       {nsrsbh}                           -> {resultList:[{sphfwssflhbbm, sphfwmc, sphfwfljc, zzssl, sm, zzstsgl, zzszcyj,
 *                                                      xfszcyj, xfstsnrdm, xfsgl, gjz, dytjjbm, sfhzx, tdyslxdm}]}
 * CXJYSSFLBM     {nsrsbh}                           -> 同上（卷烟编码，tdyslxdm "15"）
 * CXKYSL         {nsrsbh}                           -> {resultList:[{slv}]}
 * CXCPYKYSSFLBM  {nsrsbh, sjswjgdm}                 -> {resultList:[{spbm, spmc, spjc}]}
 * CXCPYKC        {nsrsbh}                           -> {resultList:[{spmc, spbm, sdbz, cpyzkc, ksycpykc, yxzcpykc, yxzwsycpykc}]}
 * XZHTHCPYKC     {nsrsbh, spbm, sl, sqlx("0"下载/"1"退回), ptbh, ywlsh}
 *                                                   -> {spmc, spbm, sdbz, cpyzkc, ksycpykc, yxzcpykc, yxzwsycpykc, sl, sqlx, ywlsh}
 *                                                      下载：ksycpykc -> yxzcpykc 与 yxzwsycpykc；退回反之；超出则失败
 * 业务失败码：01 参数缺失/有误，02 纳税人不存在，03 数量或额度不足，04 发票号码已开具，05 未找到（受理流水号、发票、商品编码）
 * 数据文件：{"platforms":{ptbh:secret}, "taxpayers":{nsrsbh:{fphmqz, fphmxh:{yy:已发最大序号}, jbxx, fxxx,
 *           sxed:{zsxed, yxzsxed, ysysxed, syqjq?, syqjz?}, ssflbm:[], jyssflbm:[], kysl:[], cpyssflbm:[], cpykc:[], fpxx:[]}}}
 * </pre>
 */
public class LqptServer {

    private static final Set<String> KAIPIAO = Set.of(ABILITY_KAIPIAO, ABILITY_COMBINE_KAIPIAO, ABILITY_OTHER_KAIPIAO,
            ABILITY_KAIPIAO_ESTATE_LEASE, ABILITY_KAIPIAO_FREIGHT, ABILITY_KAIPIAO_ESTATE_SALE, ABILITY_KAIPIAO_BUILD,
            ABILITY_KAIPIAO_OIL, ABILITY_KAIPIAO_EARTH, ABILITY_KAIPIAO_TOBACCO, ABILITY_KAIPIAO_PURCHASE,
            ABILITY_KAIPIAO_DSCCS, ABILITY_KAIPIAO_LKYSFPSC, ABILITY_KAIPIAO_NCPXSFPSC);

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final HttpServer http;
    private final JSONObject platforms;
    private final JSONObject taxpayers;

    private LqptServer(int port, String dataFile) throws IOException {
        // The data file is read once at start and never written back, so every start resets issued
        // numbers, quotas and stock, which the real platform keeps across calls and restarts.
        JSONObject data = JSON.parseObject(Files.readString(Path.of(dataFile)));
        platforms = data.getJSONObject("platforms");
        taxpayers = data.getJSONObject("taxpayers");
        int i = 0;
        for (String nsrsbh : taxpayers.keySet()) {
            taxpayers.getJSONObject(nsrsbh).putIfAbsent("fphmqz", String.format("%06d", ++i));
        }
        // Binds to the loopback address only, so unlike the public platform it answers only
        // callers on this machine, over plain HTTP; a port of 0 takes any free port, which port()
        // reports.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static LqptServer start(int port, String dataFile) throws IOException {
        LqptServer server = new LqptServer(port, dataFile);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LqptServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("LqptServer listening on http://127.0.0.1:" + server.port());
    }

    private static class Biz extends RuntimeException {
        final String code;

        Biz(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String service = path.length > 0 ? path[path.length - 1] : "";
        String ability = path.length > 1 ? path[path.length - 2] : "";
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String secret = platforms.getString(String.valueOf(ex.getRequestHeaders().getFirst("jrdwptbh")));
        String sydwptbh = ex.getRequestHeaders().getFirst("sydwptbh");
        Set<String> abilities = abilities(service);
        Object request = null;
        try {
            request = JSON.parse(SM4Util.decryptEcb(secret, body));
        } catch (Exception e) {
            // 解不开，下面按错误应答
        }
        JSONObject response = new JSONObject();
        response.put("RequestId", UUID.randomUUID().toString());
        if (secret == null) {
            error(response, "InvalidPlatform", "未知的接入单位平台编号");
        } else if (sydwptbh == null || sydwptbh.isBlank()) {
            error(response, "MissingHeader", "缺少使用单位平台编号");
        } else if (!(request instanceof JSONObject) && !(request instanceof JSONArray && !((JSONArray) request).isEmpty())) {
            error(response, "DecryptFailed", "请求报文解密失败");
        } else if (abilities == null) {
            error(response, "UnknownService", "未知的服务：" + service);
        } else if (!abilities.contains(ability)) {
            error(response, "AbilityMismatch", "能力" + ability + "不含服务" + service);
        } else {
            JSONObject data;
            try {
                data = dispatch(service, request);
            } catch (Biz e) {
                data = answer(e.code, e.getMessage());
            } catch (RuntimeException e) {
                data = answer("01", "请求报文有误：" + e.getMessage());
            }
            try {
                response.put("Data", SM4Util.encryptEcb(secret, data.toJSONString()));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        JSONObject out = new JSONObject();
        out.put("Response", response);
        byte[] bytes = out.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void error(JSONObject response, String code, String message) {
        JSONObject error = new JSONObject();
        error.put("Code", code);
        error.put("Message", message);
        response.put("Error", error);
    }

    private static Set<String> abilities(String service) {
        switch (service) {
            case LQCHECK:
                return Set.of(ABILITY_CHECK);
            case INTERFACE_CXJYSSFLBM:
                return Set.of(ABILITY_KAIPIAO_TOBACCO);
            case CXCPYKYSSFLBM:
            case CXCPYKC:
            case XZHTHCPYKC:
                return Set.of(ABILITY_KAIPIAO_OIL);
            case INTERFACE_QDFPPLFM:
            case INTERFACE_QDFPSC:
            case INTERFACE_CXQDFPSCJG:
            case INTERFACE_CXNSRJBXX:
            case INTERFACE_CXNSRFXXX:
            case INTERFACE_CXSXED:
            case INTERFACE_XZTHSXED:
            case INTERFACE_TZSXEDYXQ:
            case INTERFACE_CXSSFLBM:
            case INTERFACE_CXKYSL:
                return KAIPIAO;
            default:
                return null;
        }
    }

    private JSONObject dispatch(String service, Object request) {
        JSONObject q = request instanceof JSONArray ? ((JSONArray) request).getJSONObject(0) : (JSONObject) request;
        if (LQCHECK.equals(service)) {
            return check(q);
        }
        String nsrsbh = q.getString("nsrsbh") != null ? q.getString("nsrsbh") : q.getString("xsfnsrsbh");
        JSONObject tp = nsrsbh == null ? null : taxpayers.getJSONObject(nsrsbh);
        if (tp == null) {
            throw new Biz("02", "纳税人不存在：" + nsrsbh);
        }
        switch (service) {
            case INTERFACE_QDFPPLFM:
                return assign(tp, q);
            case INTERFACE_QDFPSC:
                return issue(tp, request instanceof JSONArray ? (JSONArray) request : new JSONArray().fluentAdd(q));
            case INTERFACE_CXQDFPSCJG:
                return issueResult(tp, q);
            case INTERFACE_CXNSRJBXX:
                JSONObject r = ok();
                r.put("jcxx", info(tp, "jbxx", nsrsbh));
                r.put("xfsnsrlxGrid", new JSONArray());
                r.put("qyhyxzGrid", new JSONArray());
                return r;
            case INTERFACE_CXNSRFXXX:
                return ok().fluentPut("fxxx", info(tp, "fxxx", nsrsbh));
            case INTERFACE_CXSXED:
                return quota(tp);
            case INTERFACE_XZTHSXED:
                return moveQuota(tp, q);
            case INTERFACE_TZSXEDYXQ:
                return adjustValidity(tp, q);
            case INTERFACE_CXSSFLBM:
                return list(tp, "ssflbm");
            case INTERFACE_CXJYSSFLBM:
                return list(tp, "jyssflbm");
            case INTERFACE_CXKYSL:
                return list(tp, "kysl");
            case CXCPYKYSSFLBM:
                return list(tp, "cpyssflbm");
            case CXCPYKC:
                return list(tp, "cpykc");
            default:
                return moveOil(tp, q);
        }
    }

    private static JSONObject answer(String code, String msg) {
        JSONObject r = new JSONObject();
        r.put("returncode", code);
        r.put("returnmsg", msg);
        return r;
    }

    private static JSONObject ok() {
        return answer("00", "成功");
    }

    private static BigDecimal dec(JSONObject o, String key) {
        BigDecimal v = o.getBigDecimal(key);
        return v == null ? BigDecimal.ZERO : v;
    }

    private static JSONArray array(JSONObject tp, String key) {
        if (tp.getJSONArray(key) == null) {
            tp.put(key, new JSONArray());
        }
        return tp.getJSONArray(key);
    }

    private static JSONObject info(JSONObject tp, String key, String nsrsbh) {
        JSONObject info = new JSONObject();
        if (tp.getJSONObject(key) != null) {
            info.putAll(tp.getJSONObject(key));
        }
        info.put("nsrsbh", nsrsbh);
        return info;
    }

    private static JSONObject list(JSONObject tp, String key) {
        return ok().fluentPut("resultList", array(tp, key));
    }

    /** 取下 n 个号码，返回起止号码 */
    private static String[] take(JSONObject tp, int n) {
        String yy = LocalDate.now().format(DateTimeFormatter.ofPattern("yy"));
        if (tp.getJSONObject("fphmxh") == null) {
            tp.put("fphmxh", new JSONObject());
        }
        JSONObject xh = tp.getJSONObject("fphmxh");
        long start = xh.getLongValue(yy) + 1;
        long end = start + n - 1;
        xh.put(yy, end);
        String prefix = yy + tp.getString("fphmqz");
        return new String[]{prefix + String.format("%012d", start), prefix + String.format("%012d", end)};
    }

    private static JSONObject assign(JSONObject tp, JSONObject q) {
        int lysl = q.getIntValue("lysl");
        if (lysl <= 0) {
            throw new Biz("01", "领用数量须大于0");
        }
        String[] range = take(tp, lysl);
        return ok().fluentPut("fpqshm", range[0]).fluentPut("fpzzhm", range[1]).fluentPut("lysl", lysl);
    }

    private JSONObject findInvoice(String fphm) {
        for (String nsrsbh : taxpayers.keySet()) {
            JSONArray kept = array(taxpayers.getJSONObject(nsrsbh), "fpxx");
            for (int i = 0; i < kept.size(); i++) {
                if (Objects.equals(fphm, kept.getJSONObject(i).getString("fphm"))) {
                    return kept.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private JSONObject issue(JSONObject tp, JSONArray invoices) {
        Set<String> numbers = new HashSet<>();
        for (int i = 0; i < invoices.size(); i++) {
            String fphm = invoices.getJSONObject(i).getString("fphm");
            if (fphm != null && !fphm.isBlank() && (findInvoice(fphm) != null || !numbers.add(fphm))) {
                throw new Biz("04", "发票号码已开具：" + fphm);
            }
        }
        String sllsh = UUID.randomUUID().toString().replace("-", "");
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < invoices.size(); i++) {
            JSONObject inv = invoices.getJSONObject(i);
            if (inv.getString("fphm") == null || inv.getString("fphm").isBlank()) {
                inv.put("fphm", take(tp, 1)[0]);
            }
            inv.putIfAbsent("fplxdm", "82");
            inv.putIfAbsent("kprq", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            inv.putIfAbsent("jshj", dec(inv, "hjje").add(dec(inv, "hjse")));
            inv.put("sllsh", sllsh);
            inv.put("status", "00");
            array(tp, "fpxx").add(inv);
            total = total.add(dec(inv, "hjje"));
        }
        JSONObject sxed = sxed(tp);
        sxed.put("ysysxed", dec(sxed, "ysysxed").add(total));
        return ok().fluentPut("sllsh", sllsh);
    }

    private static JSONObject issueResult(JSONObject tp, JSONObject q) {
        String sllsh = q.getString("sllsh");
        JSONArray kept = array(tp, "fpxx");
        JSONArray result = new JSONArray();
        for (int i = 0; i < kept.size(); i++) {
            if (sllsh != null && sllsh.equals(kept.getJSONObject(i).getString("sllsh"))) {
                result.add(kept.getJSONObject(i));
            }
        }
        if (result.isEmpty()) {
            throw new Biz("05", "受理流水号不存在：" + sllsh);
        }
        return ok().fluentPut("sllsh", sllsh).fluentPut("resultList", result);
    }

    private JSONObject check(JSONObject q) {
        String fplx = q.getString("fplxdm") != null ? q.getString("fplxdm") : q.getString("fplx");
        String fphm = q.getString("fphm");
        String kprq = q.getString("kprq");
        BigDecimal je = q.getBigDecimal("je") != null ? q.getBigDecimal("je")
                : q.getBigDecimal("hjje") != null ? q.getBigDecimal("hjje") : q.getBigDecimal("jshj");
        if (fplx == null || fphm == null || kprq == null || je == null) {
            throw new Biz("01", "查验参数缺失：发票类型、号码、开票日期、金额均须填写");
        }
        JSONObject inv = findInvoice(fphm);
        if (inv != null) {
            String day = String.valueOf(inv.getString("kprq")).replaceAll("\\D", "");
            if (fplx.equals(inv.getString("fplxdm")) && day.startsWith(kprq) && kprq.length() == 8
                    && (je.compareTo(dec(inv, "hjje")) == 0 || je.compareTo(dec(inv, "jshj")) == 0)) {
                return ok().fluentPut("fpxx", inv);
            }
        }
        throw new Biz("05", "未查询到发票信息");
    }

    private static JSONObject sxed(JSONObject tp) {
        if (tp.getJSONObject("sxed") == null) {
            tp.put("sxed", new JSONObject());
        }
        JSONObject sxed = tp.getJSONObject("sxed");
        LocalDate today = LocalDate.now();
        sxed.putIfAbsent("syqjq", today.withDayOfMonth(1).format(DAY));
        sxed.putIfAbsent("syqjz", today.with(TemporalAdjusters.lastDayOfMonth()).format(DAY));
        return sxed;
    }

    private static JSONObject quota(JSONObject tp) {
        JSONObject sxed = sxed(tp);
        BigDecimal zsxed = dec(sxed, "zsxed");
        BigDecimal yxzsxed = dec(sxed, "yxzsxed");
        BigDecimal ysysxed = dec(sxed, "ysysxed");
        JSONObject r = ok();
        r.put("sq", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM")));
        r.put("zsxed", zsxed);
        r.put("yxzsxed", yxzsxed);
        r.put("kxzsxed", zsxed.subtract(yxzsxed));
        r.put("ysysxed", ysysxed);
        r.put("sysxed", yxzsxed.subtract(ysysxed));
        r.put("syqjq", sxed.getString("syqjq"));
        r.put("syqjz", sxed.getString("syqjz"));
        return r;
    }

    private static JSONObject moveQuota(JSONObject tp, JSONObject q) {
        String czlx = q.getString("czlx");
        BigDecimal amount = q.getBigDecimal("sxed");
        if (amount == null || amount.signum() <= 0) {
            throw new Biz("01", "授信额度须大于0");
        }
        JSONObject now = quota(tp);
        JSONObject sxed = sxed(tp);
        if ("0".equals(czlx)) {
            if (amount.compareTo(now.getBigDecimal("kxzsxed")) > 0) {
                throw new Biz("03", "可下载授信额度不足，可下载" + now.getBigDecimal("kxzsxed"));
            }
            sxed.put("yxzsxed", dec(sxed, "yxzsxed").add(amount));
        } else if ("1".equals(czlx)) {
            if (amount.compareTo(now.getBigDecimal("sysxed")) > 0) {
                throw new Biz("03", "可退回授信额度不足，可退回" + now.getBigDecimal("sysxed"));
            }
            sxed.put("yxzsxed", dec(sxed, "yxzsxed").subtract(amount));
        } else {
            throw new Biz("01", "操作类型有误：" + czlx);
        }
        return quota(tp).fluentPut("czlx", czlx).fluentPut("sxed", amount);
    }

    private static JSONObject adjustValidity(JSONObject tp, JSONObject q) {
        String syqjz = q.getString("syqjz");
        if (syqjz == null || syqjz.isBlank()) {
            syqjz = LocalDate.now().with(TemporalAdjusters.lastDayOfMonth()).format(DAY);
        }
        try {
            LocalDate.parse(syqjz, DAY);
        } catch (Exception e) {
            throw new Biz("01", "有效期止须为yyyyMMdd：" + syqjz);
        }
        sxed(tp).put("syqjz", syqjz);
        return quota(tp);
    }

    private static JSONObject moveOil(JSONObject tp, JSONObject q) {
        String spbm = q.getString("spbm");
        String sqlx = q.getString("sqlx");
        BigDecimal sl = q.getBigDecimal("sl");
        JSONArray stock = array(tp, "cpykc");
        JSONObject kc = null;
        for (int i = 0; i < stock.size(); i++) {
            if (Objects.equals(spbm, stock.getJSONObject(i).getString("spbm"))) {
                kc = stock.getJSONObject(i);
            }
        }
        if (kc == null) {
            throw new Biz("05", "无该商品编码的成品油库存：" + spbm);
        }
        if (sl == null || sl.signum() <= 0) {
            throw new Biz("01", "数量须大于0");
        }
        BigDecimal ky = dec(kc, "ksycpykc");
        BigDecimal wsy = dec(kc, "yxzwsycpykc");
        if ("0".equals(sqlx)) {
            if (sl.compareTo(ky) > 0) {
                throw new Biz("03", spbm + "可使用成品油库存不足，可下载" + ky);
            }
        } else if ("1".equals(sqlx)) {
            if (sl.compareTo(wsy) > 0) {
                throw new Biz("03", spbm + "已下载未使用成品油库存不足，可退回" + wsy);
            }
            sl = sl.negate();
        } else {
            throw new Biz("01", "申请类型有误：" + sqlx);
        }
        kc.put("ksycpykc", ky.subtract(sl));
        kc.put("yxzcpykc", dec(kc, "yxzcpykc").add(sl));
        kc.put("yxzwsycpykc", wsy.add(sl));
        JSONObject r = ok();
        r.putAll(kc);
        return r.fluentPut("sl", sl.abs()).fluentPut("sqlx", sqlx).fluentPut("ywlsh", q.getString("ywlsh"));
    }
}
