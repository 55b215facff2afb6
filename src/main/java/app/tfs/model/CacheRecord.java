/*
 * Holds one key/value cache row with a type code and timestamp. Gson fills it from JSON by the
 * serialized names, and the table layer stores it through pack and unpack, which use the same five
 * keys with matching types, each after calling the base class. The Integer _id is the row key that
 * getDbId and setDbId expose to the table repository. Conversion to and from Long is handed to
 * RecordIds.
 */
package app.tfs.model;

import db.BaseRecord;
import db.Packer;
import db.RecordIds;
import db.TableRepository;
import db.Unpacker;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "unused"})
@Keep
public class CacheRecord extends BaseRecord implements TableRepository.Row<Integer> {

    @SerializedName("_id") public Integer _id;
    @SerializedName("key") public String key;
    @SerializedName("value") public String value;
    @SerializedName("cache_type") public Integer cache_type;
    @SerializedName("timestamp") public Long timestamp;

    public CacheRecord() {

    }

    // Leaves _id null, so a new record has no row key until setDbId or setIDAsLong assigns one.
    public CacheRecord(String key, String value, Integer cache_type, Long timestamp) {
        this.key = key;
        this.value = value;
        this.cache_type = cache_type;
        this.timestamp = timestamp;
    }

    @Override
    protected void pack(Packer p) {
        super.pack(p);
        p.putInt("_id", _id);
        p.putString("key", key);
        p.putString("value", value);
        p.putInt("cache_type", cache_type);
        p.putLong("timestamp", timestamp);
    }

    @Override
    protected void unpack(Unpacker u) {
        super.unpack(u);
        _id = u.getInt("_id");
        key = u.getString("key");
        value = u.getString("value");
        cache_type = u.getInt("cache_type");
        timestamp = u.getLong("timestamp");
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

    public Long getDbIdAsLong() {
        return RecordIds.getIdAsLong(this);
    }

}
