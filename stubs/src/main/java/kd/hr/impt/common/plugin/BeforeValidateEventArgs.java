// Stand-in for the HR import module's event before imported rows are validated: the import's
// context (its type) and the rows.
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;

public class BeforeValidateEventArgs {

    private final ImportContext context;
    private final List<ImportBillData> billDatas;

    public BeforeValidateEventArgs(String importType, List<ImportBillData> billDatas) {
        this.context = new ImportContext(importType);
        this.billDatas = billDatas;
    }

    public ImportContext getContext() {
        return context;
    }

    public List<ImportBillData> getBillDatas() {
        return billDatas;
    }

    public static class ImportContext {

        private final String importtype;

        ImportContext(String importtype) {
            this.importtype = importtype;
        }

        public String getImporttype() {
            return importtype;
        }
    }
}
