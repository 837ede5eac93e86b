// The host's part, and no more: it seeds a small data set through the stand-in store's own save
// calls, runs the host entry points that are in the build as the host would, and prints what each
// changed.
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.task.upgrade.QTGenConfigEntityUpgrade;

public class HostExample {

    public static void main(String[] args) {
        runQTGenConfigUpgrade();
    }

    /**
     * The upgrade service: rewrites the old filter text of the listed wtp_qtgenconfig entries.
     */
    private static void runQTGenConfigUpgrade() {
        HRBaseServiceHelper configs = new HRBaseServiceHelper("wtp_qtgenconfig");
        DynamicObject config = configs.generateEmptyDynamicObject();
        config.set("number", "QT-CONFIG-1");
        DynamicObject listed = config.getDynamicObjectCollection("entryentity").addNew();
        listed.set("id", 1666857589259995136L);
        listed.set("conditionfilter", "[{\"param\":\"workage\",\"value\":\"3\"},{\"param\":\"age\",\"value\":\"40\"}]");
        DynamicObject other = config.getDynamicObjectCollection("entryentity").addNew();
        other.set("conditionfilter", "[{\"param\":\"companyage\",\"value\":\"1\"}]");
        configs.save(config);

        print("before upgrade", configs);
        boolean success = new QTGenConfigEntityUpgrade().execute();
        System.out.println("QTGenConfigEntityUpgrade success: " + success);
        print("after upgrade", configs);
    }

    private static void print(String title, HRBaseServiceHelper configs) {
        System.out.println("wtp_qtgenconfig " + title + ":");
        for (DynamicObject row : configs.queryOriginalArray("number, entryentity.id, entryentity.conditionfilter", null)) {
            System.out.println("  " + row.getString("number") + " entry " + row.getLong("entryentity.id")
                    + ": " + row.getString("entryentity.conditionfilter"));
        }
    }
}
