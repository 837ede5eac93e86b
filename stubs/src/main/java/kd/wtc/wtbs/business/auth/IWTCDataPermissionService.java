// Stand-in for the attendance base module's data permission service: the data rule of a user on a
// form, as a filter, or null when none limits the user.
package kd.wtc.wtbs.business.auth;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface IWTCDataPermissionService {

    QFilter getDataRule(long userId, String appId, String formId, String orgField, String permItemId,
                        Map<String, Object> param);

    QFilter getDataRule(long userId, String appMetaId, String entityNumber, String permItemId, Map<String, Object> param);
}
