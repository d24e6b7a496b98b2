// Stand-in of the host platform's property metadata: a field's name.
package kd.bos.dataentity.metadata;

public class IDataEntityProperty {
    private final String name;

    public IDataEntityProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
