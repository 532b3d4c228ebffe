/*
 * Callback interface whose single method takes no arguments and returns nothing.
 */
package com.milavia.components.e;

public interface Completion{
    void onComplete();
}
