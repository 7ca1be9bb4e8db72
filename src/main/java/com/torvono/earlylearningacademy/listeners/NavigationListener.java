package com.torvono.earlylearningacademy.listeners;

/**
 * listener for the place ("go_to") a login response sends the user to
 *
 */
public interface NavigationListener {
    public void onNavigateTo(String navigateTo);
}
