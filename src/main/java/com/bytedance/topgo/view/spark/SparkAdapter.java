package com.bytedance.topgo.view.spark;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * The points a SparkView draws: getCount() values, each getY(index).
 */
public abstract class SparkAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract float getY(int index);

    /** Redraws every SparkView showing this adapter. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
