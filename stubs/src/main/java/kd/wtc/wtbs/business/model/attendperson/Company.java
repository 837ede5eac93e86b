// Stand-in for the attendance base module's version of a person's company: its version id.
package kd.wtc.wtbs.business.model.attendperson;

public class Company {

    private final long id;

    public Company(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
