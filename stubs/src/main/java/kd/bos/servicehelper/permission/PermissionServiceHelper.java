// Stand-in for the host platform's permission service: a user's organisations are the store's
// perm_userorg rows (user, org); a user without any may work in all organisations.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String formId, String permItemId) {
        List<Long> orgs = MemoryStore.load("perm_userorg", new QFilter("user", "=", userId).toArray(), "org", 0)
                .stream().map(row -> row.getLong("org")).collect(Collectors.toList());
        return new HasPermOrgResult(orgs.isEmpty(), orgs);
    }
}
