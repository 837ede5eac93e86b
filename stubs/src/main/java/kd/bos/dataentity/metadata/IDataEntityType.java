// Stand-in for the host platform's data entity type: an entity number and the properties seen on its rows.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    String getExtendName();

    DataEntityPropertyCollection getProperties();
}
