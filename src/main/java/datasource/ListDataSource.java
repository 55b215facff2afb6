package datasource;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import app.tfs.api.GsonProvider;
import app.tfs.db.DbMain;
import app.tfs.menu.AppUtil;
import app.tfs.model.CacheRecord;
import app.tfs.web.responses.PagedResponse;
import query.QueryBuilder;

/**
 * A data source owned by a fragment or context, caching its first page as JSON in the cache table
 * under cacheKey (no cache when cacheKey is null).
 *
 * @param <R> the response type of one page
 */
public abstract class ListDataSource<R> extends DataSourceBase<R> {

    private final Object owner;
    private final String cacheKey;
    private final Type responseType;
    private final int cacheType;

    /**
     * @param owner                a Fragment or a Context
     * @param clazz                the item class when cachedIsCompleteList is set, else the
     *                             response class
     * @param cachedIsCompleteList true when a page is a PagedResponse list of clazz items
     */
    public ListDataSource(Object owner, String cacheKey, Class<?> clazz, boolean cachedIsCompleteList) {
        this.owner = owner;
        this.cacheKey = cacheKey;
        this.responseType = cachedIsCompleteList
                ? TypeToken.getParameterized(PagedResponse.class, clazz).getType() : clazz;
        this.cacheType = cachedIsCompleteList ? 1 : 0;
    }

    @Override
    protected Context getContext() {
        Context context = null;
        if (owner instanceof Fragment) {
            context = ((Fragment) owner).getContext();
        } else if (owner instanceof Context) {
            context = (Context) owner;
        }
        return context != null ? context : AppUtil.applicationContext;
    }

    private String key() {
        return cacheKey + (isListMode() ? "_list" : "");
    }

    private QueryBuilder keyQuery() {
        return new QueryBuilder().whereString("key = ?", key());
    }

    @Override
    protected R readCache() {
        if (cacheKey == null) {
            return null;
        }
        CacheRecord record = DbMain.TableName.cache.getInfo().findFirst(CacheRecord.class, getContext(), keyQuery());
        return record == null || record.value == null ? null : GsonProvider.getGson().fromJson(record.value, responseType);
    }

    @Override
    protected void writeCache(R response) {
        if (cacheKey == null || response == null) {
            return;
        }
        CacheRecord record = new CacheRecord(key(), GsonProvider.getGson().toJson(response, responseType), cacheType,
                System.currentTimeMillis());
        DbMain.TableName.cache.getInfo().upsert(getContext(), record, keyQuery());
    }
}
