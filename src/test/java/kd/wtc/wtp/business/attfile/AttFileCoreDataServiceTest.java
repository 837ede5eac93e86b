/*
 * Tests how AttFileCoreDataService turns an employment relation into file data, and the
 * per-employee lookups of the file services. Each test starts from an empty store holding one
 * employee, one assignment and a primary assignment-management record from 2020-01-01 to MAX. The
 * first test fills a new file from a FileSaveDto, then applies the same dto to an existing file
 * through a form model. The second test reads files, the latest file and assignment records by
 * employee or file boid.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tags;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtp.common.model.file.FileSaveDto;

class AttFileCoreDataServiceTest {

    private final AttFileCoreDataService service = AttFileCoreDataService.getInstance();
    private long employee;
    private long assignment;

    @BeforeEach
    void seedEmployment() {
        MemoryStore.clear();
        tags();
        employee = employee(100L);
        // Assignment with country 86 and person group 5. The country later shows up as the new
        // file's dependency.
        assignment = save("hrpi_assignment", "country", 86L, "persongroup", 5L);
        save("hrpi_assignmentmag", "employee", employee, "assignment", assignment, "startdate", date(2020, 1, 1),
                "enddate", MAX, "isprimary", true, "otclassify", PreDataOtClassify.OTCLASSIFY_ADMINORG, "assignmentstatus", "1");
    }

    @Test
    void aNewFileTakesItsEmploymentDataFromItsRelationAndAChangedOneThroughItsModel() {
        // The relation supplies the start 2024-03-01, admin org 60, position 70 and workplace 80
        // that the new file is expected to take.
        long relation = save("hrpi_empposorgrel", "employee", employee, "assignment", assignment,
                "startdate", date(2024, 3, 1), "adminorg", 60L, "position", 70L, "workplace", 80L);
        // The same relation id is passed twice, and the result is still read back by that id.
        FileSaveDto dto = service.getFileSaveDtoMapByEmpIds(Arrays.asList(relation, relation)).get(relation);
        DynamicObject file = FILES.generateEmptyDynamicObject();

        service.initFileByFileSaveDto(dto, file, null);

        // Name comes from the employee and start from the relation. End is MAX, admin org and
        // workplace come from the relation, and the dependency is the assignment's country.
        assertEquals("E100", file.getString("name"));
        assertEquals(date(2024, 3, 1), file.getDate("startdate"));
        assertEquals(MAX, file.getDate("enddate"));
        assertEquals(60L, file.getLong("affiliateadminorg.id"));
        assertEquals(86L, file.getLong("dependency.id"));
        assertEquals(80L, file.getLong("hrworkplace.id"));
        DynamicObject existing = FILES.loadSingle(file(employee, 1L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB));
        // An empty anonymous subclass of AbstractFormDataModel wraps the existing file. The update
        // goes through that model, and the asserts then read the wrapped object itself.
        service.updateFileEmpDataByFileSaveDto(dto, existing, new AbstractFormDataModel(existing) {
        });
        assertEquals(60L, existing.getLong("adminorg.id"));
        assertEquals(relation, existing.getLong("empposorgrel.id"));
        // Returns 0 while no quit relation exists. Once a primary, undeleted, quit relation with
        // post status class 1030 is saved, its id comes back.
        assertEquals(0L, service.queryNotOnJobEmpposrelIdByAssignmentId(employee, assignment));
        long quit = save("hrpi_empposorgrel", "employee", employee, "assignment", assignment, "isprimary", true,
                "isquitassignment", "1", "posstatus", save("hbss_poststatus", "poststatecls", 1030L), "isdeleted", false);
        assertEquals(quit, service.queryNotOnJobEmpposrelIdByAssignmentId(employee, assignment));
    }

    @Test
    void filesAndAssignmentsAreLookedUpPerEmployee() {
        // Two files for the same employee: org 1 from 2023-01-01 and org 2 from 2024-01-01.
        long first = file(employee, 1L, date(2023, 1, 1), PreDataAttend.PD_ON_JOB);
        long latest = file(employee, 2L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
        AttFileCheckService checks = AttFileCheckService.getInstance();

        assertEquals(2, checks.getEmployeeFileMap(Collections.singleton(employee)).get(employee).size());
        // Both files are found per employee, but only the later file's boid maps back to the
        // employee.
        assertEquals(Collections.singletonMap(latest, employee), checks.geFileBoToEmployeeMap(Collections.singleton(employee)));
        // The map is keyed by the given file's boid and yields the employee's 2024 file.
        assertEquals(latest, service.getEmployeeLastFileMap(Collections.singletonList(FILES.loadSingle(first)))
                .get(first).getLong("boid"));
        assertEquals(1, service.getAttFileByFileBoId(Collections.singleton(first), false).size());
        assertEquals(assignment, service.getAssignmentMagMap(Collections.singleton(employee), Collections.singleton(assignment))
                .get(employee).get(0).getLong("assignment"));
        // Filtering by an assignment id the employee does not hold leaves no entry for that
        // employee.
        assertNull(AttFileServiceImpl.getInstance().getAssignmentMagMap(Collections.singletonList(FILES.loadSingle(first)),
                Collections.singleton(assignment + 1)).get(employee));
    }
}
