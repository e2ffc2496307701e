package com.dralaza.ourschoolbus.presentation.views.fragments;

/**
 * Listener for side navigation drawer state changes.
 */
public interface IDrawerListener {

    /**
     * Provides side bar drawer state.
     *
     * @param isDrawerOpened After opened or closed state.
     */
    void getDrawerState(boolean isDrawerOpened);
}
