// Stand-in for the host platform's database access: here only the global id generator of the store.
package kd.bos.db;

public final class DB {

    private DB() {
    }

    public static long genGlobalLongId() {
        return MemoryStore.nextId();
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = MemoryStore.nextId();
        }
        return ids;
    }
}
