/*
 * Process-local cache holding string values with an expiry time, plus string lists used as queues.
 * Values and lists live in separate maps, and remove clears a key from both. Expiry is lazy: an
 * expired value is dropped only when get finds it.
 */
package kd.imc.bdm.common.util;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存工具类：值保存在本JVM中，可设置过期时间；列表从左侧压入、从右侧弹出。
 */
public class CacheHelper {

    /**
     * Each entry is {value, expiry in epoch millis}.
     */
    private static final Map<String, Object[]> VALUES = new ConcurrentHashMap<>();

    private static final Map<String, Deque<String>> LISTS = new ConcurrentHashMap<>();

    public static String get(String key) {
        Object[] entry = VALUES.get(key);
        if (entry == null) {
            return null;
        }
        // At exactly the expiry millisecond the value is still returned; one millisecond later it
        // is removed and null is returned.
        if ((long) entry[1] < System.currentTimeMillis()) {
            VALUES.remove(key);
            return null;
        }
        return (String) entry[0];
    }

    /**
     * @param timeout 过期时间（秒）
     */
    public static void put(String key, String value, int timeout) {
        // Multiplying by 1000L widens to long first, so large timeouts do not overflow int; 86400
        // gives 86,400,000 ms.
        VALUES.put(key, new Object[]{value, System.currentTimeMillis() + timeout * 1000L});
    }

    public static void remove(String key) {
        VALUES.remove(key);
        LISTS.remove(key);
    }

    public static void lpush(String key, String value) {
        // computeIfAbsent creates the deque atomically per key. The LinkedList itself is not
        // thread-safe, hence the lock on it.
        Deque<String> list = LISTS.computeIfAbsent(key, k -> new LinkedList<>());
        synchronized (list) {
            list.addFirst(value);
        }
    }

    public static String rpop(String key) {
        Deque<String> list = LISTS.get(key);
        if (list == null) {
            return null;
        }
        synchronized (list) {
            // Pushing at the front and polling from the back makes the list first-in, first-out.
            // An empty or unknown list gives null.
            return list.pollLast();
        }
    }
}
