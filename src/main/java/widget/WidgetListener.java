package widget;

/**
 * Listener a Widget holds through setListener.
 */
public interface WidgetListener {
}
