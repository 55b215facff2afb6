package db;

/**
 * A row object stored in a provider table. Subclasses write their columns in pack and read them
 * back in unpack, calling super first. Holds no state, so records serialise with Gson as their own
 * fields alone.
 */
public abstract class BaseRecord {

    protected void pack(Packer p) {
    }

    protected void unpack(Unpacker u) {
    }
}
