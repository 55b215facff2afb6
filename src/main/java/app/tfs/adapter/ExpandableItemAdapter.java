package app.tfs.adapter;

/**
 * An item adapter tied to an ExpandableGroup, which can be read and replaced.
 */
public interface ExpandableItemAdapter
        extends ItemAdapter {
    ExpandableGroup getExpandableGroup();
    void setExpandableGroup(ExpandableGroup expandableGroup);
}
