package com.elladex.listeners;

/**
 * Main view callbacks for finishing loading and switching which status and content panels are
 * shown.
 */
public interface MainViewLoadingListener {
    /**
     * Called when loading is finished
     */
    void FinishLoading();

    /**
     * Method for showing panel with user name, balance and logout button
     */
    void showUserStatusBar();
    /**
     * Method for updating panel with user name, balance and logout button
     */
    void updateUserStatusBar();
    /**
     * Method for showing guest status panel
     */
    void showGuestStatusBar();
    /**
     * Method for showing bonuses panel and hide all other
     */
    void showBonuses();
    /**
     * Method for showing feed panel and hide all other
     */
    void showFeed();

    /**
     * Takes no value, so the implementer works out the progress to show.
     */
    void updateProgressBar();
}
