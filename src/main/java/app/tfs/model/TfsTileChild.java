/*
 * Holds one stored parent-to-child link and moves it between JSON and the storage layer. Gson maps
 * each public field to its SerializedName key, while pack and unpack copy the same seven fields
 * under matching keys after the base class handles its own part. getDbId and setDbId share _id,
 * and setIDAsLong hands a long id to RecordIds.
 */
package app.tfs.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import db.BaseRecord;
import db.Packer;
import db.RecordIds;
import db.TableRepository;
import db.Unpacker;

/**
 * Stored link from a playlist or collection to one of its items, at a 1-based position.
 */
@Keep
public class TfsTileChild extends BaseRecord implements TableRepository.Row<Integer> {

    @SerializedName("_id") public Integer _id;
    @SerializedName("parent_type") public String parent_type;
    @SerializedName("parent_id") public Long parent_id;
    @SerializedName("child_type") public String child_type;
    @SerializedName("child_id") public Long child_id;
    @SerializedName("profile_id") public Long profile_id;
    @SerializedName("parent_order") public Integer parent_order;

    public TfsTileChild() {
    }

    /**
     * Leaves _id null, so the row has no id until setDbId or setIDAsLong gives it one. profile_id
     * and parent_order arrive as primitives and are boxed, so they are never null here.
     */
    public TfsTileChild(String parent_type, Long parent_id, String child_type, Long child_id, long profile_id, int parent_order) {
        this.parent_type = parent_type;
        this.parent_id = parent_id;
        this.child_type = child_type;
        this.child_id = child_id;
        this.profile_id = profile_id;
        this.parent_order = parent_order;
    }

    @Override
    protected void pack(Packer p) {
        super.pack(p);
        // Each key written here must match the key unpack reads for the same field, or that field
        // will not survive a round trip.
        p.putInt("_id", _id);
        p.putString("parent_type", parent_type);
        p.putLong("parent_id", parent_id);
        p.putString("child_type", child_type);
        p.putLong("child_id", child_id);
        p.putLong("profile_id", profile_id);
        p.putInt("parent_order", parent_order);
    }

    @Override
    protected void unpack(Unpacker u) {
        super.unpack(u);
        _id = u.getInt("_id");
        parent_type = u.getString("parent_type");
        parent_id = u.getLong("parent_id");
        child_type = u.getString("child_type");
        child_id = u.getLong("child_id");
        profile_id = u.getLong("profile_id");
        parent_order = u.getInt("parent_order");
    }

    @Override
    public Integer getDbId() {
        return _id;
    }

    @Override
    public void setDbId(Integer dbId) {
        this._id = dbId;
    }

    @Override
    public void setIDAsLong(Long _id) {
        RecordIds.setIdAsLong(this, _id);
    }
}
