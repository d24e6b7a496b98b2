/*
 * Builds mock replies for the 202007 ability. Each method takes the request content as a JSON
 * string and returns a JSONObject. Some methods build fixed JSON text that echoes fields from the
 * request. Others load a stored template through TestService.getResponse and overwrite period
 * fields with values taken from the current date. One reads a result that was stored earlier under
 * a key in CacheHelper.
 */
package kd.imc.bdm.lqpt.unittest.service;

import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.util.Date;

import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;

/**
 * 202007能力的模拟响应
 */
public class TestService202007 {

    public JSONObject getCXNSRJBXX(String content) {
        JSONObject param = JSONObject.parseObject(content);
        // The request's nsrsbh is echoed as nsrsbh and as the prefix of nsrmc. If it is missing,
        // Java string concatenation inserts the text "null" in both places.
        return JSONObject
                .parseObject("{\"returnmsg\": \"成功\"," +
                        "\"returncode\": \"00\"," +
                        "\"jcxx\": {" +
                        "\"xdpsdqybz\": \"Y\"," +
                        "\"ssdabh\": \"102145010000001111119\"," +
                        "\"fddbrxm\": \"赵五\"," +
                        "\"zcdyzbm\": \"530028\"," +
                        "\"zgswskfjmc\": \"国家税务总局广东省深圳市南山区税务局\"," +
                        "\"yhzh\": \"121942781010902\"," +
                        "\"nsrmc\": \"" + param.getString("nsrsbh") + "测试公司\"," +
                        "\"yxqq\": \"2021-08-01\"," +
                        "\"hydm\": \"7259\"," +
                        "\"bsrxm\": \"张三\"," +
                        "\"cwfzrxm\": \"李四\"," +
                        "\"zgswskfjdm\": \"301111111111\"," +
                        "\"yxqz\": \"9999-12-31\"," +
                        "\"nsrsbh\": \"" + param.getString("nsrsbh") + "\"," +
                        "\"yhyywddm\": \"301111111112\"," +
                        "\"khhmc\": \"招商银行股份有限公司深圳分行南山支行\"," +
                        "\"zfjglxdm\": \"0\"," +
                        "\"scjydz\": \"中国广东省深圳市南山区高新园\"," +
                        "\"zcdlxdh\": \"302222222222\"," +
                        "\"djxh\": \"10214501000000111111\"," +
                        "\"nsrztdm\": \"03\"," +
                        "\"djzclxdm\": \"159\"," +
                        "\"nsrlx\": \"1\"," +
                        "\"qxjswjgdm\": \"301111111222\"}," +
                        "\"xfsnsrlxGrid\": []," +
                        "\"qyhyxzGrid\": []" +
                        "}");
    }

    public JSONObject getQDFPPLFM(String content) {
        JSONObject param = JSONObject.parseObject(content);
        // getInteger returns an Integer, so unboxing it into int throws a NullPointerException
        // when lysl is absent.
        int lysl = param.getInteger("lysl");
        DecimalFormat decimalFormat = new DecimalFormat("00000000");
        // The batch prefix is the current time down to the second, giving twelve digits.
        String batch = DateUtils.format(new Date(), "yyMMddHHmmss");
        return JSONObject
                .parseObject("{" +
                        "\"lysl\":" + lysl + "," +
                        "\"returnmsg\":\"成功\"," +
                        "\"returncode\":\"00\"," +
                        "\"fpqshm\":\"" + batch + decimalFormat.format(1) + "\"," +
                        "\"fpzzhm\":\"" + batch + decimalFormat.format(lysl) + "\"" +
                        "}");
    }


    public JSONObject getCXSXED(String content) {
        TestService service = new TestService();
        String str = service.getResponse(LqptInterfaceConstant.ABILITY_KAIPIAO, LqptInterfaceConstant.INTERFACE_CXSXED);
        JSONObject param = JSONObject.parseObject(str);
        // The template's sq is replaced with the current year and month in yyyyMM form.
        param.put("sq", DateUtils.format(new Date(), "yyyyMM"));
        return param;
    }

    public JSONObject getXZTHSXED(String content) {
        TestService service = new TestService();
        String str = service.getResponse(LqptInterfaceConstant.ABILITY_KAIPIAO, LqptInterfaceConstant.INTERFACE_XZTHSXED);
        JSONObject param = JSONObject.parseObject(str);
        // The usable period is set to the first through the last day of the current month, both as
        // yyyyMMdd.
        param.put("syqjz", DateUtils.format(DateUtils.getLastDateOfMonth(new Date()), "yyyyMMdd"));
        param.put("syqjq", DateUtils.format(DateUtils.getFirstDateOfMonth(new Date()), "yyyyMMdd"));
        return param;
    }

    public JSONObject getCXQDFPSCJG(String content) {
        JSONObject param = JSONObject.parseObject(content);
        String sllsh = param.getString("sllsh");
        // The reply is whatever text was stored under "CXQDFPSCJG-" plus the request's sllsh.
        String result = CacheHelper.get("CXQDFPSCJG-" + sllsh);
        return JSONObject.parseObject(result);
    }

    public JSONObject getQDFPSC(String content) {
        return null;
    }

    /**
     * 返回模拟的CXQDHZQRDLB响应，所属期取当月
     */
    public JSONObject getCXQDHZQRDLB(String content) {
        TestService service = new TestService();
        String str = service.getResponse(LqptInterfaceConstant.ABILITY_KAIPIAO, LqptInterfaceConstant.INTERFACE_CXQDHZQRDLB);
        JSONObject param = JSONObject.parseObject(str);
        // As in getCXSXED, only sq changes, set to the current yyyyMM.
        param.put("sq", DateUtils.format(new Date(), "yyyyMM"));
        return param;
    }

    /**
     * 返回模拟的CXQDHZQRDMX响应
     */
    public JSONObject getCXQDHZQRDMX(String content) {
        TestService service = new TestService();
        String str = service.getResponse(LqptInterfaceConstant.ABILITY_KAIPIAO, LqptInterfaceConstant.INTERFACE_CXQDHZQRDMX);
        // The template is returned as stored, with no date fields adjusted.
        return JSONObject.parseObject(str);
    }
}
