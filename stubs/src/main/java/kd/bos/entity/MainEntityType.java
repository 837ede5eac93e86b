// Stand-in for the host platform's main entity type: the type of a stored entity's rows.
package kd.bos.entity;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }
}
