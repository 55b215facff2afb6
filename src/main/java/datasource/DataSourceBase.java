package datasource;

import android.content.Context;

import java.util.NoSuchElementException;

import app.tfs.web.responses.PagedResponse;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * Loads a list page by page (or a single response as its only page) through fetchPage, lets a
 * subclass store each fetched response (transform) and keeps the first page in a cache while
 * isCacheable() holds.
 *
 * @param <R> the response type of one page
 */
public abstract class DataSourceBase<R> {

    /**
     * One loaded page: the response and its 1-based number.
     */
    public static class PageResult<R> {
        public final R data;
        public final int page;

        public PageResult(R data, int page) {
            this.data = data;
            this.page = page;
        }
    }

    private Integer pageSize;
    private int currentPage;
    private Integer totalCount;
    private int pageLimit;
    private boolean autoLoad = true;
    private boolean listMode;

    /**
     * Requests one page; page starts at 1.
     */
    public abstract Single<R> fetchPage(int page, Integer pageSize);

    /**
     * Handles a freshly fetched response before it is cached and delivered (e.g. stores its
     * tiles); returns what is delivered.
     */
    public R transform(R response) {
        return response;
    }

    /**
     * Whether the first page may be read from and written to the cache (true by default).
     */
    protected boolean isCacheable() {
        return true;
    }

    /**
     * Called for every page delivered, cached or fetched. Keeps the current page and the total.
     */
    protected boolean onPageLoaded(Context context, PageResult<R> result) {
        currentPage = result.page;
        if (result.data instanceof PagedResponse) {
            PagedResponse<?> paged = (PagedResponse<?>) result.data;
            if (paged.meta != null && paged.meta.pagination != null) {
                totalCount = paged.meta.pagination.total;
            }
        }
        return true;
    }

    protected abstract Context getContext();

    /**
     * The cached first page, or null.
     */
    protected abstract R readCache();

    protected abstract void writeCache(R response);

    protected boolean isListMode() {
        return listMode;
    }

    private PageResult<R> deliver(R response, int page) {
        PageResult<R> result = new PageResult<>(response, page);
        onPageLoaded(getContext(), result);
        return result;
    }

    private Single<PageResult<R>> fetch(int page) {
        return fetchPage(page, pageSize).map(response -> {
            R data = transform(response);
            if (page == getFirstPage() && isCacheable()) {
                writeCache(data);
            }
            return deliver(data, page);
        });
    }

    private Maybe<PageResult<R>> cached() {
        return Maybe.fromCallable(() -> isCacheable() ? readCache() : null)
                .map(response -> deliver(response, getFirstPage()));
    }

    /**
     * Loads the first page. Unless refresh is set, a cached first page is emitted first (with
     * autoLoad) and the fetched page follows, so this may emit twice. Without autoLoad the cache is
     * only used when the fetch fails.
     */
    public Observable<PageResult<R>> load(boolean refresh) {
        Observable<PageResult<R>> network = fetch(getFirstPage()).toObservable();
        if (refresh) {
            return network;
        }
        if (autoLoad) {
            return Observable.concat(cached().toObservable(), network);
        }
        return network.onErrorResumeNext(error -> cached().switchIfEmpty(Maybe.error(error)).toObservable());
    }

    /**
     * Fetches page (1-based); fails with NoSuchElementException past the page limit.
     */
    public Single<PageResult<R>> loadPage(int page) {
        if (pageLimit > 0 && page > pageLimit) {
            return Single.error(new NoSuchElementException("Page " + page + " is past the limit of " + pageLimit));
        }
        return fetch(page);
    }

    /**
     * The total number of items the server reported, or null when unknown.
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getFirstPage() {
        return 1;
    }

    /**
     * Grid and list layouts keep separate cached first pages.
     */
    public void setGridMode(boolean grid) {
        this.listMode = !grid;
    }

    public void setListMode(boolean list) {
        this.listMode = list;
    }

    /**
     * The number of pages there are at most; 0 for no limit.
     */
    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    /**
     * Whether load() shows the cached first page before the fetched one (true by default).
     */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public DataSourceBase<R> configure(boolean autoLoad) {
        setAutoLoad(autoLoad);
        return this;
    }
}
