/*
 * Lets a page receive a new string result; the open-position page takes it as its video file name.
 */
package com.elladex.ui.appintroduction;

public interface IUpdatable {
    public void update(String result);
}
