// Stand-in for the attendance base module's data permission service: a user's data rule is the
// organisations of the store's perm_userorg rows (user, org) on the form's organisation field
// ("org" when not named); a user without any has no rule.
package kd.wtc.wtbs.business.auth;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class WTCDataPermissionServiceImpl implements IWTCDataPermissionService {

    private static final WTCDataPermissionServiceImpl INSTANCE = new WTCDataPermissionServiceImpl();

    public static IWTCDataPermissionService getInstance() {
        return INSTANCE;
    }

    @Override
    public QFilter getDataRule(long userId, String appId, String formId, String orgField, String permItemId,
                               Map<String, Object> param) {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, formId, permItemId);
        return orgs.hasAllOrgPerm() ? null : new QFilter(orgField, "in", orgs.getHasPermOrgs());
    }

    @Override
    public QFilter getDataRule(long userId, String appMetaId, String entityNumber, String permItemId,
                               Map<String, Object> param) {
        return getDataRule(userId, appMetaId, entityNumber, "org", permItemId, param);
    }
}
