/*
 * Tests how AttFileSyncService marks files as taken by a synchronisation task and reports which
 * files another task already holds. Files can be taken through file locks or through an operation
 * cache tied to an OperateOption. Locking takes a distributed lock whose wait comes from a system
 * property. The second test holds that lock on another thread so the lock call times out.
 */
package kd.wtc.wtp.business.attfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.db.MemoryStore;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

class AttFileSyncServiceTest {

    private static final String TASK = AttFileTaskCacheInfoEnum.PER_ATT_PERIOD_SYN.getCode();
    private final AttFileSyncService service = AttFileSyncService.getInstance();

    @BeforeEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void aTaskLocksTheFreeFilesAndIsToldWhichAnotherTaskHoldsUntilTheyAreReleased() {
        // The empty map means none of the requested files was held, so files 1 and 2 are now
        // locked for the period sync task.
        assertEquals(Collections.emptyMap(), service.lockFileBoIds(set(1L, 2L), AttFileTaskCacheInfoEnum.PER_ATT_PERIOD_SYN));
        assertEquals(Collections.singletonMap(2L, TASK), service.checkFileBoIds(set(2L, 3L)));

        OperateOption option = OperateOption.create();
        Set<Long> wanted = set(2L, 3L);
        assertEquals(Collections.singletonMap(2L, TASK),
                service.cacheAttFileSynAndSetOp(option, wanted, AttFileTaskCacheInfoEnum.PER_ATT_PERIOD_SYN, "lock"));
        assertEquals(set(3L), wanted);
        assertEquals(set(1L, 2L, 3L), service.checkFileBoIds(set(1L, 2L, 3L)).keySet());

        // Removing the cache entry frees file 3, but files 1 and 2 stay held until
        // unLockFileBoIds.
        service.removeFileSynOpCache(option, "lock");
        assertEquals(set(1L, 2L), service.checkFileBoIds(set(1L, 2L, 3L)).keySet());
        service.unLockFileBoIds(set(1L, 2L));
        assertTrue(service.checkFileBoIds(set(1L, 2L, 3L)).isEmpty());
    }

    @Test
    void aLockHeldTooLongByAnotherNodeTimesOut() throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        Thread other = new Thread(() -> {
            // Holds the lock under the service's key until the main thread counts down done.
            try (DLock lock = DLock.create("wtp_AttFileTaskSynLockKey")) {
                lock.tryLock(0);
                held.countDown();
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        other.start();
        held.await();
        // A timeout value of 1 makes the service give up while the other thread still holds the
        // lock.
        System.setProperty("kd.wtc.wtp.attfile.sync.lock.timeout", "1");
        try {
            KDBizException error = assertThrows(KDBizException.class,
                    () -> service.lockFileBoIds(set(1L), AttFileTaskCacheInfoEnum.PER_ATT_PERIOD_SYN));
            assertEquals(AttFileKDString.getLockTimeOut(), error.getMessage());
        } finally {
            // Clears the property and releases the other thread even if the assertion failed, so
            // the property does not carry over to later tests.
            System.clearProperty("kd.wtc.wtp.attfile.sync.lock.timeout");
            done.countDown();
            other.join();
        }
    }

    private static Set<Long> set(Long... ids) {
        Set<Long> set = new HashSet<>();
        Collections.addAll(set, ids);
        return set;
    }
}
