/*
 * Holds the goods-info select field list and the codes for where a goods record comes from.
 */
package kd.imc.bdm.common.constant.table;

/**
 * 商品信息 bdm_goods_info
 */
public class GoodsInfoConstant {

    /**
     * Joined into one comma-separated string, such as "id,org,bdm_goods_info_item,...", ready to
     * pass as a query's field list.
     */
    public static final String SELECT_PROPERTIES = String.join(",", "id", "org", "bdm_goods_info_item",
            "sourcetype", "material_no", "baseunit", "modelnum_rate");

    /**
     * 商品信息来源
     */
    public enum SourceTypeEnum {
        /** 物料 */
        MATERIAL("1");

        private final String code;

        SourceTypeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
