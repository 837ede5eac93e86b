// Stand-in for the HR formula module's formula element: a named element.
package kd.hr.hbp.business.service.formula.entity.item;

public class Item {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
