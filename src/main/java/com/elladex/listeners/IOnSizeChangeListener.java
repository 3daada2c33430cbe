/*
 * One callback receiving a new root height as an int.
 */
package com.elladex.listeners;

public interface IOnSizeChangeListener
{
    void onHeightChanged(int heightRoot);
}
