/*
 * Records one playback entry for a content item by a profile on a device, with seconds and current
 * values and a streamed_at string. Gson reads it from JSON, and the table layer stores it through
 * pack and unpack, which write and read the same eight keys in the same order, each after the base
 * class. The Integer _id is the row key for the repository, and Long id access goes through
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

@SuppressWarnings("unused")
@Keep
public class TfsStreamLog extends BaseRecord implements TableRepository.Row<Integer> {

    @SerializedName("_id") public Integer _id;
    @SerializedName("content_id") public Long content_id;
    @SerializedName("content_type") public String content_type;
    @SerializedName("seconds") public Long seconds;
    @SerializedName("current") public Long current;
    @SerializedName("device_id") public String device_id;
    @SerializedName("profile_id") public Long profile_id;
    @SerializedName("streamed_at") public String streamed_at;

    public TfsStreamLog() {

    }

    /**
     * The parameter order differs from the field order: content_type comes before content_id and
     * profile_id before device_id, so callers must follow the parameter list. _id stays null until
     * the repository assigns one.
     */
    public TfsStreamLog(String content_type, Long content_id, Long seconds, Long current, Long profile_id, String device_id, String streamed_at) {
        this.content_type = content_type;
        this.content_id = content_id;
        this.seconds = seconds;
        this.current = current;
        this.device_id = device_id;
        this.profile_id = profile_id;
        this.streamed_at = streamed_at;
    }

    @Override
    protected void pack(Packer p) {
        super.pack(p);
        // _id uses putInt and the numeric ids and counters use putLong, so unpack must read each
        // key with the matching getter.
        p.putInt("_id", _id);
        p.putLong("content_id", content_id);
        p.putLong("seconds", seconds);
        p.putLong("current", current);
        p.putString("device_id", device_id);
        p.putLong("profile_id", profile_id);
        p.putString("content_type", content_type);
        p.putString("streamed_at", streamed_at);
    }

    @Override
    protected void unpack(Unpacker u) {
        super.unpack(u);
        _id = u.getInt("_id");
        content_id = u.getLong("content_id");
        seconds = u.getLong("seconds");
        current = u.getLong("current");
        device_id = u.getString("device_id");
        profile_id = u.getLong("profile_id");
        content_type = u.getString("content_type");
        streamed_at = u.getString("streamed_at");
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
