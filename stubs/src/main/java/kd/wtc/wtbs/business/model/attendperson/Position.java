// Stand-in for the attendance base module's version of a person's position: its version id.
package kd.wtc.wtbs.business.model.attendperson;

public class Position {

    private final long id;

    public Position(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
