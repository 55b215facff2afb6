package prefs;

/** Saves the grid/list choice of a list screen. */
public interface ViewModeEditor {
    void saveGridMode(boolean grid);
}
