package com.dranetro.ryder.callbacks;

/**
 * Defines interface for List item click callbacks.
 */
public interface ListItemClickCallback {
    /**
     * Receives the clicked row's position together with the item bound there.
     */
    public void onItemClick(int position, Object item);
}
