package menu;

/**
 * What a context menu entry does when chosen. The result is a Boolean: true closes the menu.
 */
public interface MenuAction {
    Object get();
}
