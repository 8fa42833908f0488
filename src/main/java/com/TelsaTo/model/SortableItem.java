/*
 * A labelled, checkable entry with a value, sorted in ascending order of its order field.
 */
package com.TelsaTo.model;

public class SortableItem implements Comparable<SortableItem>{
    public int order;
    public String label;
    public String value;
    public boolean checked;

    @Override
    public int compareTo(SortableItem o) {
        return order - o.order;
    }
}
