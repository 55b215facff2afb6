/*
 * Drives a list data source against the app's content provider, with its page fetch replaced by a
 * stub that returns one tile per page. The tests check how a cached first page and the live fetch
 * are emitted, and how the source tracks the current page and enforces a page limit. Each stub
 * tile's id encodes the page number and a running fetch count, so the ids show which fetch
 * produced each emitted page.
 */
package datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.tfs.db.DbMain;
import app.tfs.model.TfsTile;
import app.tfs.web.responses.PagedResponse;
import app.tfs.web.responses.TfsMetadata;
import app.tfs.web.responses.TfsPagination;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListDataSourceTest {

    private Context context;
    /**
     * Counts stub fetches across every source built in a test, because each anonymous subclass
     * writes this one test-instance field; the count feeds the tile ids.
     */
    private int fetches;
    /**
     * Each stub's isCacheable reads this field when it is called, so flipping it mid-test changes
     * caching for every later load.
     */
    private boolean cacheable = true;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // Registers the app's content provider under the app's authority before any source is
        // created.
        Robolectric.setupContentProvider(DbMain.class, "app.tfs.prod_tfs");
    }

    private ListDataSource<PagedResponse<TfsTile>> source() {
        return new ListDataSource<PagedResponse<TfsTile>>(context, "key", TfsTile.class, true) {
            @Override
            public Single<PagedResponse<TfsTile>> fetchPage(int page, Integer pageSize) {
                fetches++;
                PagedResponse<TfsTile> response = new PagedResponse<>();
                response.data = new ArrayList<>();
                // The id is page times 100 plus the fetch count: the first fetch of page 1 gives
                // 101, and a fetch of page 3 after two earlier fetches gives 303.
                response.data.add(new TfsTile("music", "content", page * 100L + fetches));
                response.meta = new TfsMetadata();
                response.meta.pagination = new TfsPagination();
                // Every page reports a total of 7, which getTotalCount then returns.
                response.meta.pagination.total = 7;
                return Single.just(response);
            }

            @Override
            protected boolean isCacheable() {
                return cacheable;
            }
        };
    }

    private static List<Long> ids(List<DataSourceBase.PageResult<PagedResponse<TfsTile>>> results) {
        List<Long> ids = new ArrayList<>();
        for (DataSourceBase.PageResult<PagedResponse<TfsTile>> r : results) {
            ids.add(r.data.data.get(0).id);
        }
        return ids;
    }

    @Test
    public void firstPageIsCachedAndShownBeforeTheFetch() {
        ListDataSource<PagedResponse<TfsTile>> source = source();
        // With no cache yet, the source emits only its fetched page 1, and that first fetch gives
        // 101.
        assertEquals(List.of(101L), ids(source.load(false).toList().blockingGet()));
        assertEquals(Integer.valueOf(7), source.getTotalCount());
        // The cached page comes first, then the new fetch.
        assertEquals(List.of(101L, 102L), ids(source().load(false).toList().blockingGet()));
        // Passing true emits only the fresh third fetch, 103, even though a cached page now
        // exists.
        assertEquals(List.of(103L), ids(source().load(true).toList().blockingGet()));
        cacheable = false;
        // With isCacheable false, nothing cached is emitted, only the fourth fetch, 104.
        assertEquals(List.of(104L), ids(source().load(false).toList().blockingGet()));
        // Without autoLoad the cache is not shown first.
        assertEquals(List.of(105L), ids(source().configure(false).load(false).toList().blockingGet()));
    }

    @Test
    public void loadPageKeepsPageAndLimit() {
        ListDataSource<PagedResponse<TfsTile>> source = source();
        source.setPageSize(20);
        // On this fresh source, page 3 is the first fetch, so its tile id is 301, and both the
        // result and the source record page 3.
        DataSourceBase.PageResult<PagedResponse<TfsTile>> result = source.loadPage(3).blockingGet();
        assertEquals(3, result.page);
        assertEquals(3, source.getCurrentPage());
        source.setPageLimit(2);
        // With the limit at 2, page 3 must fail with a NoSuchElementException that mentions the
        // limit; if the load returns normally, the throw after the try fails the test.
        try {
            source.loadPage(3).blockingGet();
        } catch (NoSuchElementException e) {
            assertTrue(e.getMessage().contains("limit"));
            return;
        }
        throw new AssertionError("page past the limit was loaded");
    }
}
