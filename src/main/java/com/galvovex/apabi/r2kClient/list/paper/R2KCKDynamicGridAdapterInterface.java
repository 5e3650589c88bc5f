package com.galvovex.apabi.r2kClient.list.paper;

import java.util.Map;

/**
 * Lets a dynamic grid ask its adapter which items may move, and apply a move.
 */
public interface R2KCKDynamicGridAdapterInterface {

    // Defines if an item can be reordered.
    public boolean canReorder(int position);
    public int getColumnCount();

    public void reorderItems(int originPosition, int newPosition);

    public Map<Integer, Boolean> getViewVisibilityMap();


}
