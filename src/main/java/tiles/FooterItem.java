package tiles;

import app.tfs.adapter.BaseItemAdapter;

/**
 * A row shown after a list's content.
 */
public abstract class FooterItem extends BaseItemAdapter {
}
