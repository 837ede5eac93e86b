// Stand-in for the host platform's metadata element: its name.
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();
}
