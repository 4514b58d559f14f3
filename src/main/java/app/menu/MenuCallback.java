/*
 * Lets a menu raise a coded error on its screen; InfoPage implements it.
 */
package app.menu;

/**
 * What the menus report to their screen. Called from worker threads too.
 */
public interface MenuCallback {
    void showError(int code, int messageId);
}
