/*
 * Callback pair that receives the ApiResponse when an item is added or removed.
 */
package com.milavia.components.e;

import com.milavia.components.net.ApiResponse;

public interface ItemListener {
    public abstract void onItemAdded(ApiResponse response);

    public abstract void onItemRemoved(ApiResponse response);
}
