// Stand-in for the attendance base module's version of a person's job: its version id.
package kd.wtc.wtbs.business.model.attendperson;

public class Job {

    private final long id;

    public Job(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
