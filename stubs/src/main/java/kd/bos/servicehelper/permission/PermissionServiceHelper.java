package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Stand-in of the host's permission service: grants are records of perm_grant (user, entitynum, permitem). */
public class PermissionServiceHelper {

    /** 1 when the user holds the permission item on the entity, else 0. */
    public static int checkFunctionPermission(long userId, long orgId, String appId, String entityNum, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("entitynum", "=", entityNum).and("permitem", "=", permItemId);
        return QueryServiceHelper.exists("perm_grant", filter.toArray()) ? 1 : 0;
    }
}
