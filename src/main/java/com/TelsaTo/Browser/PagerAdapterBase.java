/*
 * Declares, as abstract methods, the page adapter operations that a pager needs: updating
 * containers, creating and destroying pages, counting them, matching views to page objects, saving
 * and restoring state, reporting page positions and widths, and registering observers. It holds no
 * state and has no implementation.
 */
package com.TelsaTo.Browser;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase {
    public abstract void startUpdate(ViewGroup container);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract void setPrimaryItem(ViewGroup container, int position, Object object);

    public abstract void finishUpdate(ViewGroup container);

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Parcelable saveState();

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    public abstract int getItemPosition(Object object);
    
    public abstract float getPageWidth(int position);
    
    /**
     * The observer methods are package-private, so only subclasses in com.TelsaTo.Browser can
     * implement them.
     */
    abstract void registerDataSetObserver(DataSetObserver observer);
    
    abstract void unregisterDataSetObserver(DataSetObserver observer);
}
