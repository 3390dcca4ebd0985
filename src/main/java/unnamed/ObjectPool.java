package unnamed;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps up to four reusable PoolItem instances. An item returned while all slots are full is
 * dropped.
 */
public final class ObjectPool {
    public static final ConcurrentHashMap cache = new ConcurrentHashMap<>();
    public static final PoolItem[] pool = new PoolItem[4];

    /**
     * Returns a copy of the items made before clearing, then resets the item and offers it back.
     * The caller must not use poolItem afterwards, since obtain may hand it out again.
     */
    public static ArrayList recycle(PoolItem poolItem) {
        ArrayList arrayList = new ArrayList(poolItem.items);
        poolItem.items.clear();
        poolItem.keys.clear();
        poolItem.extras.clear();
        poolItem.builder.setLength(0);
        poolItem.owner = null;
        poolItem.inUse = false;
        // Only slot access is locked; the reset above runs outside the lock.
        synchronized (pool) {
            // Put the cleared item into the first free slot, if any
            for (int i = 0; i < 4; i++) {
                PoolItem[] poolItemArr = pool;
                if (poolItemArr[i] == null) {
                    poolItemArr[i] = poolItem;
                    break;
                }
            }
        }
        return arrayList;
    }

    public static PoolItem obtain() {
        // Takes the first filled slot and empties it, so an item is never handed out twice. When
        // every slot is empty a new item is created.
        synchronized (pool) {
            for (int i = 0; i < 4; i++) {
                PoolItem[] poolItemArr = pool;
                if (poolItemArr[i] != null) {
                    PoolItem poolItem = poolItemArr[i];
                    poolItemArr[i] = null;
                    return poolItem;
                }
            }
            return new PoolItem();
        }
    }
}
