/*
 * Pairs each permission item id with the entity it belongs to. PermissionHelper.checkPermission
 * passes both straight to the platform check, so ITEM_VIEW sends a null entity.
 */
package kd.imc.bdm.common.constant;

/**
 * 权限项：权限项ID及其所属实体
 */
public enum ImcPermItemEnum {
    /** 查看，实体由调用方指定 */
    ITEM_VIEW("item_view", null),
    /** 乐企预赋码领用 */
    LQPT_COLLECT_INVOICENO("lqpt_collect_invoiceno", "bdm_lqpt_yfm");

    private final String permId;

    private final String entityNum;

    ImcPermItemEnum(String permId, String entityNum) {
        this.permId = permId;
        this.entityNum = entityNum;
    }

    public String getPermId() {
        return permId;
    }

    public String getEntityNum() {
        return entityNum;
    }
}
