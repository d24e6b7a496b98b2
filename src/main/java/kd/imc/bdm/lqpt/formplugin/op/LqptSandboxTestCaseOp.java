package kd.imc.bdm.lqpt.formplugin.op;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.RandomString;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.formplugin.LqptSandboxControlPlugin;
import kd.imc.bdm.lqpt.utils.SM4Util;

import org.apache.commons.collections.CollectionUtils;
import org.apache.http.entity.StringEntity;

public class LqptSandboxTestCaseOp extends AbstractOperationServicePlugIn {
    private static final Log logger = LogFactory.getLog(LqptSandboxTestCaseOp.class);

    /**
     * Declares every header, entry (items) and sub-entry (subentryentity) field that the methods
     * below read or set, so the operation loads them with the data entities.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("accessepinfo");
        e.getFieldKeys().add("leqiid");
        e.getFieldKeys().add("leqisecret");
        e.getFieldKeys().add("items.abilityid");
        e.getFieldKeys().add("items.abilitytype");
        e.getFieldKeys().add("items.caseid");
        e.getFieldKeys().add("items.caseresult");
        e.getFieldKeys().add("items.caseresult_tag");
        e.getFieldKeys().add("subentryentity.sub_abilityid");
        e.getFieldKeys().add("subentryentity.methodnumber");
        e.getFieldKeys().add("subentryentity.methodename");
        e.getFieldKeys().add("subentryentity.methodreq");
        e.getFieldKeys().add("subentryentity.methodreq_tag");
        e.getFieldKeys().add("subentryentity.methodresult");
        e.getFieldKeys().add("subentryentity.methodresult_tag");
        e.getFieldKeys().add("subentryentity.cache_response");
    }

    /**
     * executeTestCase changes each test case only in memory; the single save after the loop writes
     * all results, logs and cached responses back in one call.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] testCaseArr = e.getDataEntities();
        for (DynamicObject testCase : testCaseArr) {
            executeTestCase(testCase);
        }
        ImcSaveServiceHelper.save(testCaseArr);
    }

    /**
     * 执行测试用例
     * 一行一行的执行
     * 如果成功的话 就不处理 如果不成功的话需要处理一下
     * @param testCase 测试用例
     */
    private void executeTestCase(DynamicObject testCase) {
        // Truncated to the start of the day, so date placeholders and month arithmetic in
        // replaceJsonVal work from the current day only.
        Date today = DateUtils.trunc(new Date());

        // selectRows is the index of the entry row to run and selectSubRows the index of one sub
        // row, both given as strings in the operation options. When selectRows is blank nothing
        // runs, and the caller still saves the case unchanged.
        Map<String, String> variables = getOption().getVariables();
        String selectRows = variables.getOrDefault("selectRows", "");
        if (StringUtils.isBlank(selectRows)) {
            return;
        }
        String selectSubRows = variables.getOrDefault("selectSubRows", "");

        // The tax number of the accessing unit, used for the nsrsbh placeholder.
        String taxNo = testCase.getDynamicObject("accessepinfo").getString("number");
        DynamicObjectCollection testItems = testCase.getDynamicObjectCollection("items");
        // 获得指定子行对象 -- 针对某个用例的不同服务id
        DynamicObject testItem = testItems.get(Integer.parseInt(selectRows));
        // 获取子单固定的,到时候从这里面获取一个参数
        DynamicObjectCollection subItems = testItem.getDynamicObjectCollection("subentryentity");
        // 为空 就不执行 并给出提示
        if (CollectionUtils.isEmpty(subItems)) {
            // Only the entry row is marked; no request is made when the row has no sub rows.
            testItem.set("caseresult", "empty params");
            return;
        }

        // 循环执行
        for (int j = 0; j < subItems.size(); j++) {
            // When selectSubRows is blank every sub row runs; otherwise only the sub row with the
            // matching index runs, e.g. "2" runs just the third one.
            if (StringUtils.isNotBlank(selectSubRows) && !selectSubRows.equals(String.valueOf(j))) {
                continue;
            }
            DynamicObject subItem = subItems.get(j);
            // Sub rows that already succeeded are skipped, so running the operation again only
            // retries failed or new ones and keeps their cached responses.
            if (ResManager.loadKDString("成功", "LqptSandboxTestCaseOp_0", "imc-bdm-lqpt").equals(subItem.getString("methodresult"))) {
                continue;
            }

            // methodreq_tag holds the request template; a blank template fails the sub row without
            // calling the service.
            String methodreq_tag = subItem.getString("methodreq_tag");
            if (StringUtils.isBlank(methodreq_tag)) {
                subItem.set("methodresult", ResManager.loadKDString("失败", "LqptSandboxTestCaseOp_1", "imc-bdm-lqpt"));
                subItem.set("methodresult_tag", "empty params");
                continue;
            }
            Object request;
            JSONObject requestJson;
            // A template that starts with [ is an array. Control keys and placeholders are read
            // and changed only in its first element, and the whole array is sent, with the other
            // elements as written.
            if (methodreq_tag.startsWith("[")) {
                JSONArray jsonArray = JSONObject.parseArray(methodreq_tag);
                requestJson = jsonArray.getJSONObject(0);
                request = jsonArray;
            } else {
                requestJson = JSONObject.parseObject(methodreq_tag);
                request = requestJson;
            }

            // 获取需要保存到缓存中的 key-缓存的key, value-响应的key
            JSONObject saveResponse = requestJson.getJSONObject("saveResponse");
            // Control keys are removed before sending so they never reach the service; requestJson
            // is the same object held in the array, so this also holds for array templates.
            requestJson.remove("saveResponse");

            // 获取是否使用接入单位的leqiId
            boolean useAccessLeqiId = requestJson.containsKey("useAccessLeqiId");
            requestJson.remove("useAccessLeqiId");

            // 替换请求中的占位值
            replaceJsonVal(requestJson, taxNo, today, testCase, subItems, subItem);
            // 未获取到前置用例返回时不执行
            if (subItem.getString("methodresult_tag").contains(ResManager.loadKDString("对应的用例返回", "LqptSandboxTestCaseOp_2", "imc-bdm-lqpt"))
                    && subItem.getString("methodresult_tag").contains(ResManager.loadKDString("未获取到", "LqptSandboxTestCaseOp_3", "imc-bdm-lqpt"))) {
                // replaceJsonVal writes the message matched above when the getPreResponse sub row
                // is missing or has no cached response; the sub row then keeps that failure and
                // its message and is not sent.
                continue;
            }
            // 测试日志
            StringBuilder sb = new StringBuilder();
            //乐企服务调用
            JSONObject responseJson = executeRequest(sb, testCase, testItem, subItem, SerializationUtils.toJsonString(request), useAccessLeqiId);
            if (responseJson != null) {
                // 按保存的响应中的key进行取值
                if (saveResponse != null) {
                    // saveResponse maps each cache key to a response path, which is evaluated
                    // against the decrypted response data.
                    Set<Map.Entry<String, Object>> entries = saveResponse.entrySet();
                    // 封装保存到缓存中
                    JSONObject paramJson = new JSONObject();
                    for (Map.Entry<String, Object> entry : entries) {
                        // The response is parsed again for each entry, so the path lookup below
                        // always starts from the top of a fresh copy.
                        JSONObject jsonResponse = JSONObject.parseObject(responseJson.toString());
                        String jsonKey = (String) entry.getValue();
                        // 获取json对象
                        if (jsonKey.contains(".")) {
                            // A dotted path goes down one level only. The part before the first
                            // dot names an object, or an array whose first element is used, and
                            // the second part is the key inside it; later parts are ignored. E.g.
                            // "invoice.hjje" reads hjje from invoice or from invoice[0].
                            String[] split = jsonKey.split("\\.");
                            Object obj = jsonResponse.get(split[0]);
                            //判断是否为数组
                            if (obj instanceof JSONArray) {
                                jsonResponse = ((JSONArray) obj).getJSONObject(0);
                            } else {
                                jsonResponse = (JSONObject) obj;
                            }
                            jsonKey = split[1];
                        }
                        // 设置json值
                        String val = jsonResponse.getString(jsonKey);
                        // A key may carry an arithmetic suffix, checked in the order +, -, *, /.
                        // The part before the operator is read as a number, combined with the
                        // operand (which may be a percentage) and rounded half-up to 2 places.
                        // E.g. with hjje 100, "hjje*13%" gives 100 × 0.13 = 13.00 and "hjje+5"
                        // gives 105.00. Because - is tested before * and /, any key that contains
                        // a minus sign is taken as a subtraction.
                        if (jsonKey.contains("+")) {
                            String[] split1 = jsonKey.split("\\+");
                            val = jsonResponse.getBigDecimal(split1[0]).add(getPercentNumber(split1[1]))
                                    .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                        } else if (jsonKey.contains("-")) {
                            String[] split1 = jsonKey.split("-");
                            val = jsonResponse.getBigDecimal(split1[0]).subtract(getPercentNumber(split1[1]))
                                    .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                        } else if (jsonKey.contains("*")) {
                            String[] split1 = jsonKey.split("\\*");
                            val = jsonResponse.getBigDecimal(split1[0]).multiply(getPercentNumber(split1[1]))
                                    .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                        } else if (jsonKey.contains("/")) {
                            String[] split1 = jsonKey.split("/");
                            // Division rounds inside divide to 2 places half-up, so a
                            // non-terminating quotient such as 10/3 gives 3.33 instead of
                            // throwing.
                            val = jsonResponse.getBigDecimal(split1[0]).divide(getPercentNumber(split1[1]), 2, BigDecimal.ROUND_HALF_UP).toString();
                        }
                        paramJson.put(entry.getKey(), val);
                    }
                    // Stored as a JSON string keyed by cache key; putCacheResponse2RequestJson
                    // later writes these values into the request of any sub row whose
                    // getPreResponse names this method.
                    subItem.set("cache_response", paramJson.toJSONString());
                }

                // Success depends only on executeRequest returning data; the cached values are
                // written before the result is set.
                subItem.set("methodresult", ResManager.loadKDString("成功", "LqptSandboxTestCaseOp_0", "imc-bdm-lqpt"));
            } else {
                subItem.set("methodresult", ResManager.loadKDString("失败", "LqptSandboxTestCaseOp_1", "imc-bdm-lqpt"));
            }

            // Replaces any message that replaceJsonVal set with the log of this call.
            subItem.set("methodresult_tag", sb.toString());
        }

        // 设置 caseresult
        long successSize = subItems.stream().filter(subItem -> ResManager.loadKDString("成功", "LqptSandboxTestCaseOp_0", "imc-bdm-lqpt").equals(subItem.getString("methodresult"))).count();
        // The outcome counts every sub row, not only those run now, so rows skipped as already
        // successful still count. E.g. 3 sub rows with 2 successes give partial success (部分成功),
        // and 0 successes give failure.
        if (successSize == subItems.size()) {
            testItem.set("caseresult", ResManager.loadKDString("成功", "LqptSandboxTestCaseOp_0", "imc-bdm-lqpt"));
        } else if (successSize != 0) {
            testItem.set("caseresult", ResManager.loadKDString("部分成功", "LqptSandboxTestCaseOp_4", "imc-bdm-lqpt"));
        } else {
            testItem.set("caseresult", ResManager.loadKDString("失败", "LqptSandboxTestCaseOp_1", "imc-bdm-lqpt"));
        }
    }

    /**
     * Turns an operand into a number and reads a % sign as hundredths: "13%" gives 0.13 and "5"
     * gives 5. Every % in the string is removed before parsing.
     */
    private BigDecimal getPercentNumber(String number) {
        if (number.contains("%")) {
            number = number.replace("%", "");
            return new BigDecimal(number).divide(new BigDecimal("100"));
        }
        return new BigDecimal(number);
    }

    /**
     * 替换json中的值，包括公司的纳税人识别号等
     */
    private void replaceJsonVal(JSONObject requestJson, String taxNo, Date today, DynamicObject testCase, DynamicObjectCollection subItems, DynamicObject currentSubItem) {
        // 获取是否需要延迟
        Long sleep = requestJson.getLong("sleep");
        // sleep is a delay in milliseconds applied before the request is built; an interrupt or
        // any other exception ends the wait silently.
        if (sleep != null) {
            try {
                Thread.sleep(sleep);
            } catch (Exception e) {
            }
        }
        // Removed whether or not it was present, so this directive is never sent.
        requestJson.remove("sleep");
        // Configured sandbox values; for each placeholder below, setReplaceVal prefers a non-blank
        // config value over the built-in default.
        Map<String, String> sandboxVisualization = ImcConfigUtil.putCache("bdm_lqpt_sandbox_visualization");
        Set<Map.Entry<String, Object>> jsonEntries = requestJson.entrySet();
        // 按占位值替换，优先取配置中的值
        for (Map.Entry<String, Object> jsonEntry : jsonEntries) {
            Object value = jsonEntry.getValue();
            // A string value is replaced only when it equals a placeholder name. nsrsbh, xsfmc,
            // ptbh and uuid come from the test case itself, and the others come from the config
            // map or the defaults. Strings held directly in arrays are not examined.
            if (value instanceof String) {
                if ("nsrsbh".equals(value)) {
                    jsonEntry.setValue(taxNo);
                } else if ("xsfmc".equals(value)) {
                    jsonEntry.setValue(testCase.getDynamicObject("accessepinfo").getString("name"));
                } else if ("ptbh".equals(value)) {
                    jsonEntry.setValue(testCase.getString("leqiid"));
                } else if ("uuid".equals(value)) {
                    // Built from the test case's leqiid twice, followed by a 32-character string
                    // from RandomString.
                    jsonEntry.setValue(testCase.getString("leqiid") + testCase.getString("leqiid") + RandomString.nextString(32, false, false));
                } else if ("gmfmc".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("virtual_taxname"), ResManager.loadKDString("荷塘区有理想餐厅", "LqptSandboxTestCaseOp_5", "imc-bdm-lqpt"));
                } else if ("gmfnsrsbh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("virtual_taxno"), "92430202MA4M6C8D7N");
                } else if ("rim_fpdm01".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_fpdm01"), "9999240410");
                } else if ("rim_fphm01".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_fphm01"), "00022081");
                } else if ("rim_kprq01".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_kprq01"), "20240410");
                } else if ("rim_kpje01".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_kpje01"), "7547.17");
                } else if ("rim_fpdm81".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_fpdm81"), "9999240410");
                } else if ("rim_fphm81".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_fphm81"), "00022081");
                } else if ("rim_kprq81".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_kprq81"), "20240410");
                } else if ("rim_kpje81".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_kpje81"), "7547.17");
                } else if ("rim_fpdm10".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_fpdm10"), "9999240410");
                } else if ("rim_fphm10".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_fphm10"), "00022081");
                } else if ("rim_kprq10".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_kprq10"), "20240410");
                } else if ("rim_kpje10".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_kpje10"), "7547.17");
                } else if ("rim_hgjkshm".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_hgjkshm"), "425020211008888520-L02");
                } else if ("rim_hgjksrq".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_hgjksrq"), "20230401");
                } else if ("rim_dkdjwspzh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_dkdjwspzh"), "353015220400121173");
                } else if ("rim_dkdjwsprq".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_dkdjwsprq"), "20180606");
                } else if ("rim_dkdj_bkjnsrsbh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_dkdj_bkjnsrsbh"), "410105169954248");
                } else if ("sim_lzfpsl".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("sim_lzfpsl"), "1");
                } else if ("sim_lzfpje".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("sim_lzfpje"), "10.00");
                } else if ("sim_lzfpse".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("sim_lzfpse"), "0.13");
                } else if ("sim_hzfpsl".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("sim_hzfpsl"), "0");
                } else if ("sim_hzfpje".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("sim_hzfpje"), "0.00");
                } else if ("sim_hzfpse".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("sim_hzfpse"), "0.00");
                } else if ("accounting_dkdjwspzh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_dkdjwspzh"), "399996052900001081");
                } else if ("accounting_dkdjwsprq".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_dkdjwsprq"), "20240529");
                } else if ("accounting_dkdj_bkjnsrsbh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_dkdj_bkjnsrsbh"), "9145080070864475XF");
                } else if ("accounting_dkdj_kjywrsbh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_dkdj_kjywrsbh"), "9145080070864475XF");
                } else if ("accounting_hgjkshm".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_hgjkshm"), "000024052900001261-L02");
                } else if ("accounting_hgjksrq".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_hgjksrq"), "20240529");
                } else if ("accounting_jkdwrnsrsbh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_jkdwrnsrsbh"), "9145080070864475XF");
                } else if ("kqysssxbyglbh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("kqysssxbyglbh"), "kqysssxbyglbh");
                }
            } else if (value instanceof JSONObject) {
                // Nested objects, and object elements of arrays, are handled by this same method.
                // Every directive below (sleep, getPreResponse, dateFormat, removeKey) therefore
                // also works at any depth and applies to that nested object.
                replaceJsonVal((JSONObject) value, taxNo, today, testCase, subItems, currentSubItem);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (Object obj : array) {
                    if (obj instanceof JSONObject) {
                        replaceJsonVal((JSONObject) obj, taxNo, today, testCase, subItems, currentSubItem);
                    }
                }
            }
        }


        // 获取关联的需要调用的接口
        String getPreResponse = requestJson.getString("getPreResponse");
        // getPreResponse names the methodnumber of another sub row in the same entry row; the
        // first sub row with that number supplies its cached response.
        if (StringUtils.isNotBlank(getPreResponse)) {
            DynamicObject findItem = null;
            for (DynamicObject subItem : subItems) {
                if (getPreResponse.equals(subItem.getString("methodnumber"))) {
                    findItem = subItem;
                    break;
                }
            }
            // executeTestCase looks for this failure message after the method returns; when it
            // finds it, the call is skipped and this message stays as the log.
            if (findItem == null) {
                currentSubItem.set("methodresult", ResManager.loadKDString("失败", "LqptSandboxTestCaseOp_1", "imc-bdm-lqpt"));
                currentSubItem.set("methodresult_tag", String.format(ResManager.loadKDString("未获取到(%1$s)对应的用例返回，请先执行对应用例", "LqptSandboxTestCaseOp_24", "imc-bdm-lqpt"), getPreResponse));
            } else {
                // A blank cache means the named sub row has not yet succeeded with a saveResponse,
                // so the same skip applies.
                if (StringUtils.isNotBlank(findItem.getString("cache_response"))) {
                    putCacheResponse2RequestJson(requestJson, JSONObject.parseObject(findItem.getString("cache_response")));
                    // Clearing the tag removes a failure message left by an earlier run; otherwise
                    // executeTestCase would still skip the call.
                    currentSubItem.set("methodresult_tag", "");
                } else {
                    currentSubItem.set("methodresult", ResManager.loadKDString("失败", "LqptSandboxTestCaseOp_1", "imc-bdm-lqpt"));
                    currentSubItem.set("methodresult_tag", String.format(ResManager.loadKDString("未获取到(%1$s|%2$s)对应的用例返回，请先执行对应用例", "LqptSandboxTestCaseOp_25", "imc-bdm-lqpt"), getPreResponse, findItem.getString("methodename")));
                }
            }

        }
        requestJson.remove("getPreResponse");

        // 获取时间格式
        String dateFormatStr = requestJson.getString("dateFormat");
        // dateFormat is a JSON object string that maps request keys to SimpleDateFormat patterns,
        // and each key is set to the chosen date in its pattern. E.g. {"month":"yyyyMM"} writes
        // the year and month as six digits.
        if (StringUtils.isNotBlank(dateFormatStr)) {
            // 只需要获取前一个月
            boolean getPreMonth = requestJson.containsKey("getPreMonth");
            requestJson.remove("getPreMonth");
            //取指定月份
            boolean getAppointMonth = requestJson.containsKey("getAppointMonth");
            requestJson.remove("getAppointMonth");
            String date = sandboxVisualization.get("date");

            JSONObject dateFormatJson = JSONObject.parseObject(dateFormatStr);
            Set<Map.Entry<String, Object>> entries = dateFormatJson.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                //获取月份
                Date formatDate;
                // getPreMonth comes first and gives one month before today. getAppointMonth comes
                // next and uses the configured date, but only when that date is non-blank. In
                // every other case the date is today.
                if (getPreMonth) {
                    formatDate = DateUtils.addMonth(today, -1);
                } else if(getAppointMonth && StringUtils.isNotBlank(date)){
                    formatDate = DateUtils.handleDate(date);
                } else{
                    formatDate = today;
                }

                requestJson.put(entry.getKey(), new SimpleDateFormat((String) entry.getValue()).format(formatDate));
            }
        }
        requestJson.remove("dateFormat");


        // 需要删除的jsonKey
        String removeKey = requestJson.getString("removeKey");
        // removeKey is a comma-separated list of keys that are dropped last, after placeholders,
        // cached values and dates are filled, so it can remove any of them. E.g. "a,b" removes a
        // and b; the names are used exactly as split, without trimming.
        if (StringUtils.isNotBlank(removeKey)) {
            String[] split = removeKey.split(",");
            for (String s : split) {
                requestJson.remove(s);
            }
            requestJson.remove("removeKey");
        }
    }

    /**
     * 将缓存的响应数据放入到请求的json中
     */
    private void putCacheResponse2RequestJson(JSONObject requestJson, JSONObject cacheResponseJson) {
        // A key without a dot is set at the top level of the request and replaces any existing
        // value. A key like "a.b" sets b inside the object a, or inside its first element when a
        // is an array. Only one level is supported, and a must already exist in the request.
        Set<Map.Entry<String, Object>> entries = cacheResponseJson.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            if (!key.contains(".")) {
                requestJson.put(key, entry.getValue());
                continue;
            }
            String[] split = key.split("\\.");
            Object requestObj = requestJson.get(split[0]);
            if (requestObj instanceof JSONArray) {
                JSONObject jsonObject = ((JSONArray) requestObj).getJSONObject(0);
                jsonObject.put(split[1], entry.getValue());
            } else {
                ((JSONObject) requestObj).put(split[1], entry.getValue());
            }
        }
    }

    /**
     * A blank config value falls back to the default.
     */
    private void setReplaceVal(Map.Entry<String, Object> jsonEntry, String configValue, String defaultVal) {
        if (StringUtils.isBlank(configValue)) {
            jsonEntry.setValue(defaultVal);
        } else {
            jsonEntry.setValue(configValue);
        }
    }

    /**
     * For these service ids the raw response, and on success the decrypted result, are kept out of
     * the log so methodresult_tag stays short; failure details are still logged.
     */
    private static final ImmutableSet<String> NOT_PRINT_SUCCESS_LOG =
            new ImmutableSet.Builder<String>().add(LqptInterfaceConstant.INTERFACE_CXSSFLBM, LqptInterfaceConstant.INTERFACE_CXJYSSFLBM, "CXHGJKSNCPHGSHLB").build();

    /**
     * Sends one sub row's request and returns the decrypted response data. It returns null on any
     * failure: a non-200 wrapper status, an Error in the response, a returncode other than 00, or
     * any exception. Every step is appended to sb.
     */
    private JSONObject executeRequest(StringBuilder sb, DynamicObject testCase, DynamicObject testItem, DynamicObject subItem, String requestStr, boolean useAccessLeqiId) {
        String leqiId = testCase.getString("leqiid");
        String leqisecret = testCase.getString("leqisecret");
        String caseId = testItem.getString("caseid");
        String serviceid = subItem.getString("methodnumber");

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/plain; charset=utf-8");
        // jrdwptbh always carries the test case's own id, while sydwptbh below may carry a
        // different one.
        headers.put("jrdwptbh", leqiId);
        String abilityType = testItem.getString("abilitytype");
        // 能力类型为1且未指定使用接入单位时，使用配置的虚拟乐企平台编号
        if ("1".equals(abilityType) && !useAccessLeqiId) {
            String virtualLeqiId = ImcConfigUtil.getValue("bdm_lqpt_sandbox_visualization", "virtual_leqiId");
            if (StringUtils.isNotBlank(virtualLeqiId)) {
                leqiId = virtualLeqiId;
            }
        }
        headers.put("sydwptbh", leqiId);
        // The sxcsbz header is sent only when the bdm_lqpt config sets sandbox_contains_sxcsbz to
        // 1.
        if ("1".equals(ImcConfigUtil.getValue("bdm_lqpt", "sandbox_contains_sxcsbz"))) {
            headers.put("sxcsbz", "1");
        }
        try {
            String abilityId = subItem.getString("sub_abilityid");
            // The sub row's ability id takes priority over the entry row's.
            if (StringUtils.isBlank(abilityId)) {
                abilityId = testItem.getString("abilityid");
            }
            // Everything from the first underscore onward is dropped, e.g. "abc_2" becomes "abc";
            // the result is the first path segment of the URL.
            if (abilityId.contains("_")) {
                abilityId = abilityId.substring(0, abilityId.indexOf('_'));
            }
            // The case code goes into ylbm only when it is present and sandbox_ignore_ylbm does
            // not switch it off.
            if (StringUtils.isNotBlank(caseId) && !"1".equals(ImcConfigUtil.getValue("bdm_lqpt", "sandbox_ignore_ylbm"))) {
                headers.put("ylbm", caseId);
            }
            sb.append(ResManager.loadKDString("请求头为:", "LqptSandboxTestCaseOp_8", "imc-bdm-lqpt")).append(SerializationUtils.toJsonString(headers)).append("\n");
            String msg = String.format(ResManager.loadKDString("开始测试... 接口名称：%1$s,接口编码：%2$s\n", "LqptSandboxTestCaseOp_10", "imc-bdm-lqpt"), subItem.getString("methodename"), caseId);
            sb.append(msg);

            // A URL set on the accessing unit wins over the configured baseurl.
            String leqiUrl = testCase.getDynamicObject("accessepinfo").getString("leqiurl");
            if (StringUtils.isBlank(leqiUrl)) {
                Map<String, String> map = ImcConfigUtil.getValue("bdm_lqpt");
                leqiUrl = map.get("baseurl");
            }

            // The body is the request JSON encrypted with SM4 in ECB mode under the test case's
            // secret; the same secret decrypts Data below.
            String content = SM4Util.encryptEcb(leqisecret, requestStr);

            StringEntity httpEntity = new StringEntity(content, "UTF-8");
            // The URL takes the form base/abilityId/serviceid.
            String reqUrl = leqiUrl + '/' + abilityId + '/' + serviceid;
            sb.append(ResManager.loadKDString("请求乐企接口地址：", "LqptSandboxTestCaseOp_12", "imc-bdm-lqpt")).append(reqUrl).append("\n");
            sb.append(ResManager.loadKDString("请求乐企接口原始参数：", "LqptSandboxTestCaseOp_13", "imc-bdm-lqpt")).append(requestStr).append("\n");
            sb.append(ResManager.loadKDString("请求乐企接口加密参数：", "LqptSandboxTestCaseOp_14", "imc-bdm-lqpt")).append(content).append("\n");
            // Both timeout arguments are 30000 ms.
            String result = HttpUtil.doPost(reqUrl, null, headers, httpEntity, 30 * 1000, 30 * 1000);
            // 指定接口的结果不打印，避免导致过长
            if (!NOT_PRINT_SUCCESS_LOG.contains(serviceid)) {
                sb.append(ResManager.loadKDString("乐企接口响应原始结果 :", "LqptSandboxTestCaseOp_15", "imc-bdm-lqpt")).append(result).append("\n");
            }

            JSONObject resultJson = JSONObject.parseObject(result);
            // 判断基础链接请求是否成功
            String httpStatusCode = resultJson.getString("httpStatusCode");
            if (!"200".equals(httpStatusCode)) {
                sb.append(ResManager.loadKDString("乐企接口响应http状态码为", "LqptSandboxTestCaseOp_16", "imc-bdm-lqpt")).append(httpStatusCode).append("\n");
                sb.append(ResManager.loadKDString("结束测试...", "LqptSandboxTestCaseOp_17", "imc-bdm-lqpt")).append("\n");
                return null;
            }
            // 请求乐企服务是否成功
            JSONObject responseBody = resultJson.getJSONObject("body");
            // A non-empty body.Response.Error means the service returned an error code and message
            // instead of Data.
            JSONObject response = responseBody.getJSONObject("Response");
            JSONObject error = response.getJSONObject("Error");
            if (error != null && !error.isEmpty()) {
                sb.append(ResManager.loadKDString("乐企接口响应状态码为", "LqptSandboxTestCaseOp_18", "imc-bdm-lqpt"))
                        .append(error.getString("Code"))
                        .append(ResManager.loadKDString("响应信息为", "LqptSandboxTestCaseOp_19", "imc-bdm-lqpt"))
                        .append(error.getString("Message")).append("\n");
                sb.append(ResManager.loadKDString("结束测试...", "LqptSandboxTestCaseOp_17", "imc-bdm-lqpt")).append("\n");
                return null;
            }
            String data = response.getString("Data");
            // Data is encrypted; its decrypted JSON carries returncode, and only "00" counts as
            // success.
            String decodeResult = SM4Util.decryptEcb(leqisecret, data);

            JSONObject dataJsonObject = JSONObject.parseObject(decodeResult);
            String returncode = dataJsonObject.getString("returncode");
            if (!"00".equals(returncode)) {
                sb.append(ResManager.loadKDString("乐企接口响应状态码为", "LqptSandboxTestCaseOp_18", "imc-bdm-lqpt")).append(returncode).append("\n");
                sb.append(ResManager.loadKDString("乐企接口响应错误信息为", "LqptSandboxTestCaseOp_20", "imc-bdm-lqpt")).append(dataJsonObject.getString("returnmsg")).append("\n");
                sb.append(ResManager.loadKDString("乐企接口响应解密结果 :", "LqptSandboxTestCaseOp_21", "imc-bdm-lqpt")).append(decodeResult).append("\n");
                sb.append(ResManager.loadKDString("结束测试...", "LqptSandboxTestCaseOp_17", "imc-bdm-lqpt")).append("\n");
                return null;
            }

            // 成功调用的结果不打印，避免导致过长
            if (!NOT_PRINT_SUCCESS_LOG.contains(serviceid)) {
                sb.append(ResManager.loadKDString("乐企接口响应解密结果 :", "LqptSandboxTestCaseOp_21", "imc-bdm-lqpt")).append(decodeResult).append("\n");
            } else {
                sb.append(ResManager.loadKDString("调用成功。", "LqptSandboxTestCaseOp_22", "imc-bdm-lqpt")).append("\n");
            }
            // 单独做查询类方法的处理
            if (serviceid.startsWith(LqptInterfaceConstant.INTERFACE_CXQDFPSCJG)) {
                // Only successful calls whose service id starts with the query-result constant
                // reach this point, and they update the sandbox counters.
                calcLzfpsh(testItem, dataJsonObject);
            }

            sb.append(ResManager.loadKDString("结束测试...", "LqptSandboxTestCaseOp_17", "imc-bdm-lqpt")).append("\n\n");
            return dataJsonObject;

        } catch (Throwable e) {
            // Catching Throwable stops one failed sub row from halting the rest; the message goes
            // to both the server log and the row log.
            logger.error(e.getMessage(), e);
            sb.append(ResManager.loadKDString("出错...", "LqptSandboxTestCaseOp_23", "imc-bdm-lqpt")).append(e.getMessage()).append("\n\n");

            return null;
        }
    }

    /**
     * Adds one invoice's amounts to the config counters sim_lzfpsl, sim_lzfpje and sim_lzfpse,
     * which replaceJsonVal later fills into requests. Only the first entry of resultList is
     * checked, and nothing changes unless its status is "00".
     */
    private void calcLzfpsh(DynamicObject testItem, JSONObject returnJson) {
        try {
            JSONArray resultList = returnJson.getJSONArray("resultList");
            JSONObject invoiceResult = resultList.getJSONObject(0);
            String status = invoiceResult.getString("status");
            if (!"00".equals(status)) {
                return;
            }
            DynamicObjectCollection subItems = testItem.getDynamicObjectCollection("subentryentity");
            DynamicObject fpscItem = null;
            for (DynamicObject subItem : subItems) {
                // The first sub row whose methodnumber contains FPSC supplies the amounts. They
                // are read from its stored template, not from the request actually sent, so hjje
                // and hjse must be plain numbers there.
                if (subItem.getString("methodnumber").contains("FPSC")) {
                    fpscItem = subItem;
                    break;
                }
            }
            if (fpscItem == null) {
                return;
            }
            String methodreq_tag = fpscItem.getString("methodreq_tag");
            if (StringUtils.isBlank(methodreq_tag)) {
                return;
            }
            // The template must be a JSON array here; its first element gives hjje and hjse,
            // rounded half-up to 2 places.
            JSONObject invoice = JSONObject.parseArray(methodreq_tag).getJSONObject(0);
            String hjje = invoice.getBigDecimal("hjje").setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            String hjse = invoice.getBigDecimal("hjse").setScale(2, BigDecimal.ROUND_HALF_UP).toString();

            Map<String, String> sandboxVisualization = ImcConfigUtil.putCache("bdm_lqpt_sandbox_visualization");
            String lzfpsl = sandboxVisualization.get("sim_lzfpsl");
            String lzfpje = sandboxVisualization.get("sim_lzfpje");
            String lzfpse = sandboxVisualization.get("sim_lzfpse");
            // When no count is configured, the counters start from this invoice; otherwise each
            // one is incremented. E.g. a count of 2, amount 20.00 and tax 0.26, plus hjje 10 and
            // hjse 0.13, give 3, 30.00 and 0.39.
            if (StringUtils.isBlank(lzfpsl)) {
                lzfpsl = "1";
                lzfpje = hjje;
                lzfpse = hjse;
            } else {
                lzfpsl = String.valueOf(Integer.parseInt(lzfpsl) + 1);
                lzfpje = new BigDecimal(lzfpje).add(new BigDecimal(hjje)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                lzfpse = new BigDecimal(lzfpse).add(new BigDecimal(hjse)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            }
            List<DynamicObject> visualizationList = new ArrayList<>(8);

            LqptSandboxControlPlugin lqptSandboxControlPlugin = new LqptSandboxControlPlugin();
            visualizationList.add(lqptSandboxControlPlugin.buildParamConfigObj("bdm_lqpt_sandbox_visualization", "sim_lzfpsl", lzfpsl));
            visualizationList.add(lqptSandboxControlPlugin.buildParamConfigObj("bdm_lqpt_sandbox_visualization", "sim_lzfpje", lzfpje));
            visualizationList.add(lqptSandboxControlPlugin.buildParamConfigObj("bdm_lqpt_sandbox_visualization", "sim_lzfpse", lzfpse));

            // The existing sim_lzfp rows of this config type are deleted before the three new rows
            // are saved, so each key ends up with one row.
            DeleteServiceHelper.delete("invsm_param_configuration", new QFilter("config_type", "=", "bdm_lqpt_sandbox_visualization")
                    .and("config_key", "like", "sim_lzfp%").toArray());
            ImcSaveServiceHelper.save(visualizationList);
        } catch (Exception e) {
            // Errors are logged and ignored, so a failed counter update never changes the sub
            // row's result.
            logger.error(e.getMessage(), e);
        }

    }

}
