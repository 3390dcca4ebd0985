package unnamed;

import android.widget.LinearLayout;

/** Binding of the empty-result block of the app search. */
public final class Asn1Writer {
    public final LinearLayout root;

    public Asn1Writer(LinearLayout root) {
        this.root = root;
    }
}
