package app.tfs.adapter;

public abstract class DefaultItemAdapter
        extends BaseItemAdapter
        implements HeaderItemAdapter {
    /**
     * Starts hidden and not dismissible, the reverse of the BaseItemAdapter defaults for these
     * two flags.
     */
    public DefaultItemAdapter(){
        this.setHidden(true);
        this.setDismissible(false);
    }
}
