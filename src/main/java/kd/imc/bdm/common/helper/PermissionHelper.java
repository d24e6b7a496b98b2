/*
 * Checks the current user's permissions in the bdm app. One method throws when an item is not
 * granted in the current org; the other lists every org where an item is granted. Both take the
 * user from the request context, and the check also takes the org from there.
 */
package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;

/**
 * 权限校验
 */
public class PermissionHelper {

    private static final String APP_ID = "bdm";

    /**
     * 当前用户在当前组织下无该权限项时抛出异常
     */
    public static void checkPermission(AbstractFormPlugin plugin, ImcPermItemEnum permItem) {
        RequestContext ctx = RequestContext.get();
        // Only a result of exactly 1 counts as granted; any other value, including 0, raises the
        // error.
        if (PermissionServiceHelper.checkPermission(ctx.getCurrUserId(), ctx.getOrgId(), APP_ID,
                permItem.getEntityNum(), permItem.getPermId()) != 1) {
            throw new KDBizException(ResManager.loadKDString("无该操作的权限", "PermissionHelper_0", "imc-bdm-lqpt"));
        }
    }

    /**
     * 当前用户有该实体权限项的组织
     */
    public static List<Long> getAllPermOrgs(IFormView view, String entity, String permId) {
        // No org is passed, so the result spans all orgs for the given entity and item.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), APP_ID, entity, permId);
    }
}
