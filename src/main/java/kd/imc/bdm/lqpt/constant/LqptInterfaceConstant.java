/*
 * Holds string codes in two groups: six-digit ability codes and upper-case letter interface codes
 * for the requests described in each field's comment. Fields in an interface are implicitly
 * public, static and final. Because they are compile-time constants, Java copies their values into
 * any class that uses them, so changing a value only takes effect once those classes are
 * recompiled. Each of the ability values is distinct. The issuing abilities begin with 202, and
 * the refund-selection, deduction-selection, collection, booking and checking abilities begin with
 * 203.
 */
package kd.imc.bdm.lqpt.constant;

/**
 * The string value is the code, not the field name, and the two do not always agree. For example,
 * INTERFACE_BDCJYZL_QDFPSC holds "BDCJYZLFPSC" and INTERFACE_BDCXS_QDFPSC holds "QDFPSC_BDCXS".
 * Several interface codes, such as SCFPHZQRXX, INVOICE_DOWNLOAD and DEDUCT_INVOICE, have no
 * INTERFACE_ prefix, so searching by prefix will not find them all.
 */
public interface LqptInterfaceConstant {

    //----------------------------------------------接口能力编码-----------------------------------------

    /**
     * 开票能力
     */
    String ABILITY_KAIPIAO = "202007";

    /**
     * 组合开票能力
     */
    String ABILITY_COMBINE_KAIPIAO = "202076";

    /**
     * 其他开票能力
     */
    String ABILITY_OTHER_KAIPIAO = "202077";

    /**
     * 开票能力-不动产租赁
     */
    String ABILITY_KAIPIAO_ESTATE_LEASE = "202038";

    /**
     * 开票能力-货运运输
     */
    String ABILITY_KAIPIAO_FREIGHT = "202026";

    /**
     * 开票能力-不动产销售
     */
    String ABILITY_KAIPIAO_ESTATE_SALE = "202046";

    /**
     * 开票能力-建筑服务
     */
    String ABILITY_KAIPIAO_BUILD = "202044";

    /**
     * 开票能力-成品油
     */
    String ABILITY_KAIPIAO_OIL = "202055";

    /**
     * 开票能力-稀土
     */
    String ABILITY_KAIPIAO_EARTH = "202049";

    /**
     * 开票能力-卷烟
     */
    String ABILITY_KAIPIAO_TOBACCO = "202040";

    /**
     * 开票能力-购销货物
     */
    String ABILITY_KAIPIAO_PURCHASE = "202019";

    /**
     * 开票能力-代收车船税
     */
    String ABILITY_KAIPIAO_DSCCS = "202052";

    /**
     * 开票能力-旅客运输
     */
    String ABILITY_KAIPIAO_LKYSFPSC = "202027";

    /**
     * 开票能力-农产品销售
     */
    String ABILITY_KAIPIAO_NCPXSFPSC = "202031";

    /**
     * 退税勾选能力
     */
    String ABILITY_TUISHUI_GOUXUAN = "203064";

    /**
     * 抵扣勾选能力
     */
    String ABILITY_DIKOU_GOUXUAN = "203065";

    /**
     * 发票归集能力
     */
    String ABILITY_GUIJI = "203067";

    /**
     * 发票入账能力
     */
    String ABILITY_RUZHANG = "203057";

    /**
     * 发票查验能力
     */
    String ABILITY_CHECK = "203059";

    /**
     * Sits in the ability-code section, but its value is a letter code with an underscore, like
     * the interface codes below, rather than a six-digit number. Keep this in mind when grouping
     * or checking codes by section.
     */
    String LQCHECK = "FPCY_NEW";


    //---------------------------接口编码---------------------

    /**
     * 查询全电发票生成结果
     */
    String INTERFACE_CXQDFPSCJG = "CXQDFPSCJG";

    /**
     * 查询纳税人基本信息
     */
    String INTERFACE_CXNSRJBXX = "CXNSRJBXX";

    /**
     * 查询全电红字确认单明细
     */
    String INTERFACE_CXQDHZQRDMX = "CXQDHZQRDMX";

    /**
     * 查询可用税率
     */
    String INTERFACE_CXKYSL = "CXKYSL";

    /**
     * 调整授信额度有效期
     */
    String INTERFACE_TZSXEDYXQ = "TZSXEDYXQ";

    /**
     * 全电红字确认单申请
     */
    String INTERFACE_QDHZQRDSQ = "QDHZQRDSQ";

    /**
     * 查询授信额度
     */
    String INTERFACE_CXSXED = "CXSXED";

    /**
     * 下载退回授信额度
     */
    String INTERFACE_XZTHSXED = "XZTHSXED";

    /**
     * 查询纳税人风险信息
     */
    String INTERFACE_CXNSRFXXX = "CXNSRFXXX";

    /**
     * 查询税收分类编码
     */
    String INTERFACE_CXSSFLBM = "CXSSFLBM";

    /**
     * 查询简易税商品分类编码
     */
    String INTERFACE_CXJYSSFLBM = "CXJYSSFLBM";

    /**
     * 全电发票生成
     */
    String INTERFACE_QDFPSC = "QDFPSC";

    /**
     * 全电发票生成(建筑服务)
     */
    String INTERFACE_QDFPSC_JZFW = "QDFPSC_JZFW";

    /**
     * 不动产经营租赁全电发票生成
     */
    String INTERFACE_BDCJYZL_QDFPSC = "BDCJYZLFPSC";

    /**
     * 不动产销售全电发票生成
     */
    String INTERFACE_BDCXS_QDFPSC = "QDFPSC_BDCXS";

    /**
     * 货物运输全电发票生成
     */
    String INTERFACE_HWYSFPSC = "HWYSFPSC";

    /**
     * 全电发票生成（成品油）
     */
    String INTERFACE_QDFPSC_CPY = "QDFPSC_CPY";

    /**
     * 全电发票生成(稀土)
     */
    String INTERFACE_QDFPSC_XT = "QDFPSC_XT";

    /**
     * 农产品收购发票生成
     */
    String INTERFACE_NCPSGFPSC = "NCPSGFPSC";

    /**
     * 全电发票生成（卷烟）
     */
    String INTERFACE_QDFPSC_JY = "QDFPSC_JY";

    /**
     * 全电发票生成（代收车船税）
     */
    String INTERFACE_QDFPSC_DSCCS = "QDFPSC_DSCCS";

    /**
     * 旅客运输发票生成
     */
    String INTERFACE_LKYSFPSC = "LKYSFPSC";

    /**
     * 农产品销售发票生成
     */
    String INTERFACE_NCPXSFPSC = "NCPXSFPSC";

    /**
     * 全电红字确认单确认
     */
    String INTERFACE_QDHZQRDQR = "QDHZQRDQR";

    /**
     * 查询全电红字确认单列表
     */
    String INTERFACE_CXQDHZQRDLB = "CXQDHZQRDLB";

    /**
     * 全电发票批量赋码
     */
    String INTERFACE_QDFPPLFM = "QDFPPLFM";

    /**
     * 上传发票汇总确认信息
     */
    String SCFPHZQRXX = "SCFPHZQRXX";

    /**
     * 查询发票汇总确认信息
     */
    String CXFPHZQRXX = "CXFPHZQRXX";

    /**
     * 查询成品油可用税收分类编码
     */
    String CXCPYKYSSFLBM = "CXCPYKYSSFLBM";

    /**
     * 查询成品油库存
     */
    String CXCPYKC = "CXCPYKC";

    /**
     * 下载或退回成品油库存
     */
    String XZHTHCPYKC = "XZHTHCPYKC";

    /**
     * 跨区域涉税事项单笔查询
     */
    String KQYSSSJDBCX = "KQYSSSJDBCX";

    /**
     * 跨区域涉税事项批量查询
     */
    String KQYSSSJPLCX = "KQYSSSJPLCX";

    /**
     * 申请下载发票
     */
    String INVOICE_DOWNLOAD = "PLFPXZSQ";

    /**
     * 申请下载发票反馈
     */
    String INVOICE_FEEDBACK = "PLFPXZSQFK";

    /**
     * 增量查询
     */
    String INVOICE_INCREMENT_QUERY = "CXZLXZFPXX";

    /**
     * 发票风险信息查询
     */
    String INVOICE_RISK_QUERY = "FPTSTXXXCX";

    /**
     * 查询发票状态
     */
    String INVOICE_STATUS_QUERY = "FPZTXXCX";

    /**
     * 发票数据文件申请下载
     */
    String INVOICE_XML_DOWNLOAD = "FPWJSQXZ";

    /**
     * 发票数据文件下载申请反馈
     */
    String INVOICE_XML_FEEDBACK = "FPWJSQJGFK";

    /**
     * 批量查询出口转内销发票信息
     */
    String EXPORT_DOMESTIC_QUERY = "PLCKZNXFPXXCX";

    /**
     * 批量查询出口转内销海关缴款书信息
     */
    String EXPORT_DOMESTIC_CUSTOM_QUERY = "PLCKZNXHGJKSXXCX";

    /**
     * 批量申请下载增值税代扣代缴完税凭证
     */
    String VAT_WITHHOLD_DOWNLOAD = "PLZZSDKDJWSPZXZSQ";

    /**
     * 批量申请下载增值税代扣代缴完税凭证反馈
     */
    String VAT_WITHHOLD_FEEDBACK = "PLZZSDKDJWSPZXZSQFK";

    /**
     * 增量查询-增值税代扣代缴完税凭证信息
     */
    String VAT_WITHHOLD_QUERY = "CXZLXZZZSDKDJWSPZXX";

    /**
     * 批量申请下载消费税代扣代缴完税凭证
     */
    String EXCISE_WITHHOLD_DOWNLOAD = "PLXFSDKDJWSPZXZSQ";

    /**
     * 批量申请下载消费税代扣代缴完税凭证反馈
     */
    String EXCISE_WITHHOLD_FEEDBACK = "PLXFSDKDJWSPZXZSQFK";

    /**
     * 增量查询消费税代扣代缴完税凭证信息
     */
    String EXCISE_WITHHOLD_QUERY = "CXZLXZXFSDKDJWSPZXX";

    /**
     * 批量申请下载海关缴款书
     */
    String CUSTOM_DOWNLOAD = "PLHGJKSXZSQ";

    /**
     * 批量申请下载海关缴款书反馈
     */
    String CUSTOM_FEEDBACK = "PLHGJKSXZSQFK";

    /**
     * 增量查询海关缴款书信息
     */
    String CUSTOM_INCREMENT_QUERY = "CXZLXZHGJKSXX";

    /**
     * 获取当前税款所属期抵扣统计状态
     */
    String TAX_PERIOD_STATUS = "HQDQSKSSQYDQSKSSQTJZT";

    /**
     * 发票抵扣勾选信息批量提交
     */
    String DEDUCT_INVOICE = "PLFPDKGX";

    /**
     * 发票抵扣勾选信息查询处理结果
     */
    String DEDUCT_INVOICE_QUERY = "CXFPDKGXCLJG";

    /**
     * 海关缴款书抵扣勾选信息批量提交
     */
    String DEDUCT_CUSTOM = "PLHGJKSDKGX";

    /**
     * 海关缴款书抵扣勾选信息查询处理结果
     */
    String DEDUCT_CUSTOM_QUERY = "CXHGJKSDKGXCLJG";

    /**
     * 申请查询抵扣统计
     */
    String APPLY_DEDUCT_STATISTICS = "SQCXDKTJ";

    /**
     * 查询抵扣统计处理结果
     */
    String QUERY_DEDUCT_STATISTICS = "CXTJCLJG";

    /**
     * 申请查询确认统计
     */
    String APPLY_CONFIRM_STATISTICS = "SQQRDKTJ";

    /**
     * 查询确认统计处理结果
     */
    String QUERY_CONFIRM_STATISTICS = "CXQRTJCLJG";

    /**
     * 获取当前税款所属期发票抵扣勾选处理结果
     */
    String TAX_PERIOD_DEDUCT_RESULT = "HQDQSKSSQFPDKGXCLJG";

    /**
     * 获取当前税款所属期海关缴款书抵扣勾选处理结果
     */
    String TAX_PERIOD_CUSTOM_RESULT = "HQDQSKSSQHGJKSDKGXCLJG";

    /**
     * 变更税款所属期
     */
    String TAX_PERIOD_CHANGE = "SQSKSSQBG";

    /**
     * 存量未勾选发票数据申请下载发票抵扣勾选信息
     */
    String UNDEDUCT_INIT_DOWN = "WGXSJCSHQDXZSQDKGX";

    /**
     * 存量未勾选发票数据申请下载发票抵扣勾选信息反馈
     */
    String UNDEDUCT_INIT_FEEDBACK = "WGXSJCSHQDXZSQFKDKGX";

    /**
     * 批量上传增值税代扣代缴完税凭证抵扣勾选信息
     */
    String DEDUCT_DKDJ = "PLSCZZSDKDJWSPZDKGX";

    /**
     * 查询增值税代扣代缴完税凭证抵扣勾选处理结果
     */
    String DEDUCT_DKDJ_QUERY = "CXZZSDKDJWSPZDKGXCLJG";

    /**
     * 获取当前税款所属期代扣代缴完税凭证抵扣勾选处理结果
     */
    String TAX_PERIOD_DKDJ_DEDUCT_RESULT = "HQDQSKSSQDKDJWSPZDKGXCLJG";

    /**
     * 批量查询农产品商品编码类别信息
     */
    String QUERY_AGRIC_GOODSCODE = "CXFPNCPSPBMLB";

    /**
     * 批量生成待查验农产品发票确认清单
     */
    String AGRIC_INVOICE_UPLOAD = "PLSCDCLNCPFPQRQD";

    /**
     * 查询批量生成待查验农产品发票确认清单处理结果
     */
    String AGRIC_INVOICE_QUERY = "CXPLSCDCLNCPFPQRQDCLJG";

    /**
     * 批量上传发票入账信息
     */
    String RECORDED_INVOICE = "PLSCRZFP";

    /**
     * 查询发票入账处理结果
     */
    String RECORDED_INVOICE_RESULT = "CXFPRZCLJG";

    /**
     * 批量上传发票退税勾选确认
     */
    String DRAW_BACK_INVOICE_UPLOAD = "PLFPTSGXQR";

    /**
     * 查询发票退税勾选确认处理结果
     */
    String DRAW_BACK_INVOICE_RESULT = "CXFPTSGXQRCLJG";

    /**
     * 批量上传海关缴款书退税勾选确认
     */
    String DRAW_BACK_CUSTOMS_UPLOAD = "PLHGJKSTSGXQR";

    /**
     * 查询海关缴款书退税勾选确认处理结果
     */
    String DRAW_BACK_CUSTOMS_RESULT = "CXHGJKSTSGXQRCLJG";


}
