// Stand-in for the attendance base module's version of a person's administrative organisation: its version id.
package kd.wtc.wtbs.business.model.attendperson;

public class AdminOrg {

    private final long id;

    public AdminOrg(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
