// Stand-in for the material-menu library (com.balysv.materialmenu), which no registry serves: only
// the icon states this app uses. MaterialMenuView draws them.
package com.balysv.materialmenu;

public final class MaterialMenuDrawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    private MaterialMenuDrawable() {
    }
}
