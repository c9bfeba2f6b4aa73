/*
 * Receives the DataLocation of a cursor row whose icon or name was tapped.
 */
package com.dranetro.ryder.callbacks;

import com.dranetro.ryder.data.DataLocation;

public interface LocationCursorItemClickCallbacks {

    public void onIconClick(DataLocation dataLocation);
    public void onNameClick(DataLocation dataLocation);
}
