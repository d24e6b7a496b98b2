package kd.imc.bdm.common.constant.table;

import java.util.Arrays;
import java.util.List;

/**
 * 企业基础信息 bdm_enterprise_baseinfo
 */
public class EnterPriseBaseInfoConstant {

    /**
     * 乐企直连的开票通道（issuechannel）：7 乐企直连（自用），8 乐企直连（他用）
     */
    public static final List<String> LQPT_CHANNEL_DIRECT = Arrays.asList("7", "8");
}
