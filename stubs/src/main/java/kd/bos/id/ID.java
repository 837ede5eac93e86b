// Stand-in for the host platform's id service: ids come from the store's generator.
package kd.bos.id;

import kd.bos.db.DB;

public final class ID {

    private ID() {
    }

    public static long genLongId() {
        return DB.genGlobalLongId();
    }

    public static long[] genLongIds(int count) {
        return DB.genGlobalLongIds(count);
    }
}
