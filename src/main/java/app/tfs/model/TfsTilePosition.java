/*
 * Holds one stored resume-position row and moves it between JSON and the storage layer. Gson uses
 * each SerializedName key, while pack and unpack copy the same six fields under matching keys
 * after the base class does its part. getDbId and setDbId share _id, and setIDAsLong hands a long
 * id to RecordIds.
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
 * Stored resume position (seconds) of one content item for one profile.
 */
@Keep
public class TfsTilePosition extends BaseRecord implements TableRepository.Row<Integer> {

    @SerializedName("_id") public Integer _id;
    @SerializedName("content_id") public Long content_id;
    @SerializedName("profile_id") public Long profile_id;
    @SerializedName("content_type") public String content_type;
    @SerializedName("current") public Long current;
    /**
     * Kept as a string exactly as stored or received; nothing here parses it.
     */
    @SerializedName("updated_at") public String updated_at;

    /**
     * Leaves every field null; Gson or unpack fills them in.
     */
    public TfsTilePosition() {
    }

    @Override
    protected void pack(Packer p) {
        super.pack(p);
        p.putInt("_id", _id);
        p.putLong("content_id", content_id);
        p.putLong("profile_id", profile_id);
        p.putString("content_type", content_type);
        p.putLong("current", current);
        p.putString("updated_at", updated_at);
    }

    @Override
    protected void unpack(Unpacker u) {
        super.unpack(u);
        _id = u.getInt("_id");
        content_id = u.getLong("content_id");
        profile_id = u.getLong("profile_id");
        content_type = u.getString("content_type");
        current = u.getLong("current");
        updated_at = u.getString("updated_at");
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
