/*
 * Declares an empty interface that has no methods for implementing types.
 */
package com.TelsaTo.list;

public interface ListItem {
    
}
