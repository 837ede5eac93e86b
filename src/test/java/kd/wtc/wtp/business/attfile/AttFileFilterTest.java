/*
 * Tests the org-permission and date filters that AttFileFormUtils builds for file lists, comparing
 * each filter by its string form. Each test starts from an empty store in which the current user
 * is granted org 7 and an app numbered "wtam" exists.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MemoryFormView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

class AttFileFilterTest {

    @BeforeEach
    void grantOrgs() {
        MemoryStore.clear();
        // Org 7 is the only granted org, so every org filter below reads "in (7)".
        save("perm_userorg", "user", RequestContext.get().getCurrUserId(), "org", 7L);
        save("bos_devportal_bizapp", "number", "wtam");
    }

    @Test
    void listsAreLimitedToTheUsersOrgs() {
        MemoryFormView view = new MemoryFormView(new FormShowParameter(), null);
        List<QFilter> filters = AttFileFormUtils.getAuthQFilter(view);
        // The first two auth filters both limit the joined version's org, while the schedule list
        // filter limits its own org field.
        assertEquals("attfilevid.org in (7)", filters.get(0).toString());
        assertEquals("attfilevid.org in (7)", filters.get(1).toString());
        assertEquals("org in (7)", AttFileFormUtils.getScheduleListFilter(view, null, "wtp_attfilews", "wtp").get(0).toString());

        // Parameters naming the app and form of the F7 picker. With them, addOrgQFilter appends
        // the plain org filter to the given list.
        FormShowParameter f7 = new FormShowParameter();
        f7.setCustomParam("fileF7AppId", "wtp");
        f7.setCustomParam("fileF7FormId", "wtp_attfilebase");
        List<QFilter> f7Filters = new ArrayList<>();
        AttFileFormUtils.addOrgQFilter(f7Filters, f7, null);
        assertEquals("org in (7)", f7Filters.get(0).toString());
    }

    @Test
    void aDateRangeIsAuthorisedOnlyWhenJoinedVersionsCoverItAndBsedConditionsBecomeADateFilter() {
        // Versions are given out of order: 2024-04-01 to MAX, and 2024-01-01 to 2024-03-31.
        // Together they cover every day from 2024-01-01 on without a gap.
        List<DynamicObject> versions = Arrays.asList(version(date(2024, 4, 1), MAX), version(date(2024, 1, 1), date(2024, 3, 31)));
        // Null means authorised. 2024-02-01 to 2024-05-01 lies inside the joined cover.
        assertNull(AttFileFormUtils.checkIfHavaAuth(date(2024, 2, 1), date(2024, 5, 1), new ArrayList<>(versions)));
        // 2023-12-01 is before the earliest version, so the message quotes the requested range.
        assertEquals(AttFileKDString.getNonAttFileVersionDateRangeAuth(new Object[]{"2023-12-01", "2024-05-01"}),
                AttFileFormUtils.checkIfHavaAuth(date(2023, 12, 1), date(2024, 5, 1), new ArrayList<>(versions)));
        // With no versions at all, the any-version message is returned instead.
        assertEquals(AttFileKDString.getNonAttFileAnyVersionDateRangeAuth(),
                AttFileFormUtils.checkIfHavaAuth(date(2024, 2, 1), date(2024, 5, 1), Collections.emptyList()));

        QFilter filter = new QFilter("bsed", ">=", date(2024, 1, 1)).and("bsed", "<=", date(2024, 2, 1));
        // The bsed conditions in the passed filter are replaced in place by always-true "id >= 0"
        // terms. The returned filter matches records whose startdate to enddate range overlaps
        // 2024-01-01 to 2024-02-01.
        QFilter dateFilter = AttFileFormUtils.resetDateQFilter("startdate", "enddate", null, null, filter);
        assertEquals("id >= 0 and (id >= 0)", filter.toString());
        assertEquals(new QFilter("startdate", "<=", date(2024, 2, 1)).and("enddate", ">=", date(2024, 1, 1)).toString(),
                dateFilter.toString());
    }

    /**
     * Unsaved version that carries only the two dates checkIfHavaAuth reads here.
     */
    private static DynamicObject version(Date bsed, Date bsled) {
        DynamicObject version = FILES.generateEmptyDynamicObject();
        version.set("bsed", bsed);
        version.set("bsled", bsled);
        return version;
    }
}
