/*
 * A Glide cache key made of option values: two Options are equal, and hash alike, exactly when
 * their entry maps are equal. getValue reads a stored option or falls back to its default, and
 * updateDiskCacheKey feeds each stored option and its value into the disk-cache digest in map
 * order.
 */
package unnamed;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {

    public final CachedHashCodeArrayMap entries = new CachedHashCodeArrayMap();

    public final boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return entries.equals(other.entries);
        }
        return false;
    }

    public final int hashCode() {
        return this.entries.hashCode();
    }

    public final Object getValue(Option option) {
        ArrayMap map = this.entries;
        // Uses containsKey rather than a null check, so a key stored with a null value returns
        // null instead of the default.
        if (map.containsKey(option)) {
            return map.get(option);
        }
        return option.getDefaultValue();
    }

    public final String toString() {
        return "Options{values=" + entries + "}";
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        for (int i = 0; i < this.entries.size(); i++) {
            Option key = (Option) this.entries.keyAt(i);
            Object value = this.entries.valueAt(i);
            // The key's bytes are computed once and cached on the key
            key.update(value, messageDigest);
        }
    }
}
