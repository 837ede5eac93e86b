// Stand-in for the attendance base module's metadata generator, which publishes a new entity in
// the host's metadata designer. That designer cannot be had here: the stand-in keeps the requests
// it was given, in order, and reports success.
package kd.wtc.wtbs.business.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.common.meta.MetadataGenParam;
import kd.wtc.wtbs.common.meta.MetadataGenResult;

public class MetadataGenerateService {

    private static final List<MetadataGenParam> GENERATED = Collections.synchronizedList(new ArrayList<>());

    public MetadataGenResult generate(MetadataGenParam param) {
        GENERATED.add(param);
        return MetadataGenResult.success();
    }

    /**
     * The requests given so far.
     */
    public static List<MetadataGenParam> getGenerated() {
        return GENERATED;
    }
}
