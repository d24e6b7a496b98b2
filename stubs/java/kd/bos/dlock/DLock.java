// Stand-in of the host platform's distributed lock: a named lock within this JVM, released on close.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private final ReentrantLock lock;

    private DLock(String name) {
        this.lock = LOCKS.computeIfAbsent(name, k -> new ReentrantLock());
    }

    public static DLock create(String name) {
        return new DLock(name);
    }

    public static DLock create(String name, String description) {
        return new DLock(name);
    }

    public boolean tryLock() {
        return lock.tryLock();
    }

    public boolean tryLock(long millis) {
        try {
            return lock.tryLock(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void close() {
        while (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
