// Stand-in of the host platform's permission service: permission items granted by the runner or a test.
package kd.bos.servicehelper.permission;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import stub.Store;

public class PermissionServiceHelper {
    private static final Set<String> GRANTED = new HashSet<>();

    public static void grant(Collection<String> permItemIds) {
        GRANTED.clear();
        GRANTED.addAll(permItemIds);
    }

    /** 1 when the user holds the permission item, else 0 */
    public static int checkPermission(long userId, long orgId, String appId, String entityNum, String permItemId) {
        return GRANTED.contains(permItemId) ? 1 : 0;
    }

    /** the orgs (bos_org) on which the user holds the permission item */
    public static List<Long> getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        return Store.load("bos_org", null, "id", -1).stream().filter(o -> GRANTED.contains(permItemId))
                .map(o -> (Long) o.getPkValue()).collect(Collectors.toList());
    }
}
