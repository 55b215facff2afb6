/*
 * Runs a search screen in which three LiveData values in SearchViewModel (the query text, the
 * selected type filter and an offline-only flag) each rerun runSearch when they change, once
 * onViewCreated starts observing them. runSearch first records the query in a recent-search list
 * stored per profile. With the "top" filter, or with no filter, it runs one grouped search that
 * fills headed sections. With any other filter it builds a SearchPageLoader, shows the first page
 * and loads later pages through the adapter's endless-scroll callback. Both paths read from the
 * server, or from the local tiles table when offline, and submitResults with updateEmptyState
 * decide whether the list shows results, a message or recent searches. Typing is debounced through
 * a Handler before dropdown suggestions are fetched.
 */
package app.tfs.ui;

import util.AppSettingsProvider;
import util.ListUtils;
import util.Logger;
import util.ParameterizedTypes;
import util.PreferenceStore;

import recycler.ItemListAdapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.header.ContentItem;
import app.header.ListTileItem;
import app.header.PillButtonItem;
import app.header.ProgressItem;
import app.header.RecentSearchItem;
import app.header.SkeletonItem;
import app.header.TextHeaderItem;

import app.tfs.AppResources;
import app.tfs.MyApp;
import app.tfs.api.ApiClient;
import app.tfs.api.GsonProvider;
import databinding.SearchFragmentBinding;
import app.tfs.db.DbMain;
import query.QueryBuilder;
import db.TableRepository;
import app.tfs.db.TileSaver;
import app.tfs.menu.TileContextMenu;
import app.tfs.menu.TileNavigator;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;
import datasource.DataSourceBase;
import datasource.ListDataSource;
import app.tfs.web.error.ApiError;
import app.tfs.web.responses.PagedResponse;
import app.tfs.web.responses.SearchResponse;
import app.tfs.web.responses.TfsMetadata;
import app.tfs.web.responses.TfsPagination;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Locale;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Serves as the callback for tile clicks, tile menus, filter pills, endless scrolling and
 * recent-search rows, which is why every list item built here is given this fragment as its
 * listener.
 */
public class SearchFragment extends ToolbarBaseFragment
        implements ContentItem.ItemListener, PillButtonItem.PillClickListener, ItemListAdapter.EndlessScrollListener, RecentSearchItem.RecentSearchListener {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null while the fragment has no
     * view; some callbacks check for that before touching views.
     */
    private SearchFragmentBinding binding;
    private SearchViewModel viewModel;
    private ItemListAdapter filterAdapter;
    private ItemListAdapter resultsAdapter;
    private boolean startOffline;
    private boolean isPodcast;
    private String contentType;
    private boolean focusRequested;
    /**
     * Paged loader for the current filtered search. Grouped searches set it to null, which makes
     * onLoadMore return early and keeps submitResults from turning on endless scrolling.
     */
    private DataSourceBase pager;
    /**
     * Created on first use in submitResults and then reused as the endless-scroll footer for each
     * later result list.
     */
    private ProgressItem loadState;
    private SuggestionAdapter suggestionAdapter;
    /**
     * Debounces typing: the text watcher posts message code 100 to it, and onSearchDebounce
     * handles that code. It is assigned in setupSearchInput.
     */
    private Handler handler;
    private PreferenceStore recentSearchesPref;
    /**
     * recentSearch
     */
    private ArrayList recentSearches;

    /**
     * Returns true only for the enter or search action, which consumes the key. Posting the query
     * reaches onQueryChanged through the observer, which then runs the search; the keyboard is
     * hidden and focus is cleared so the field stops taking input.
     */
    private boolean handleEditorAction(TextView view, int actionId, KeyEvent event) {
        if (AppSettingsProvider.isEnterKey(actionId, event)) {
            CharSequence text = view.getText();
            if (text != null)
                viewModel.query.postValue(text.toString());
            AppSettingsProvider.hideKeyboard(view);
            if (binding != null)
                binding.searchInput.clearFocus();
            return true;
        }
        return false;
    }

    /**
     * setText also fires the text watcher, so a suggestion fetch is scheduled as well. The query
     * is read back from the field rather than taken from the adapter, so it matches exactly what
     * the field now shows.
     */
    private void onSuggestionClicked(AdapterView<?> parent, View view, int position, long id) {
        binding.searchInput.setText(suggestionAdapter.getSuggestion(position));
        CharSequence text = binding.searchInput.getText();
        if (text != null)
            viewModel.query.postValue(text.toString());
        AppSettingsProvider.hideKeyboard(binding.searchInput);
    }

    /**
     * Reads the field's text when the delayed message fires, not when the key was typed, so only
     * the latest text is sent for suggestions. Returning false leaves the message to the Handler's
     * own handleMessage.
     */
    private boolean onSearchDebounce(Message msg) {
        if (msg.what == 100) {
            if (binding != null && !TextUtils.isEmpty(binding.searchInput.getText()))
                fetchSuggestions(binding.searchInput.getText().toString());
        }
        return false;
    }

    /**
     * Stores both values in the arguments bundle, where readArguments reads them back when the
     * fragment is created or restored.
     */
    public static SearchFragment newInstance(String contentType, boolean startOffline) {
        return (SearchFragment) new SearchFragment().argsBuilder()
                .putBoolean(EXTRA_START_OFFLINE, startOffline)
                .putString(EXTRA_CONTENT_TYPE, contentType)
                .build();
    }

    /**
     * Builds sections in a fixed order: artists, collections, content and then playlists. A
     * section is skipped when its list is null or empty. Podcast searches use creator, show and
     * episode headers and never show playlists. Each tile gets position -1 because grouped rows
     * have no running index, and the list is submitted without load-more.
     */
    private void showSearchResults(SearchResponse results) {
        ArrayList list = new ArrayList();

        if (results.artists != null && !results.artists.isEmpty()) {
            if (isPodcast)
                list.add(new TextHeaderItem(AppResources.Strings.creators));
            else
                list.add(new TextHeaderItem(AppResources.Strings.artists));
            for (TfsTile tile :
                    results.artists) {
                list.add(new ListTileItem(tile, -1, this)
                        .setHorizontalPadding(true));
            }
        }

        if (results.collections != null && !results.collections.isEmpty()) {
            if (isPodcast)
                list.add(new TextHeaderItem(AppResources.Strings.shows));
            else
                list.add(new TextHeaderItem(AppResources.Strings.albums));
            for (TfsTile tile :
                    results.collections) {
                list.add(new ListTileItem(tile, -1, this)
                        .setHorizontalPadding(true));
            }
        }

        if (results.content != null && !results.content.isEmpty()) {
            if (isPodcast)
                list.add(new TextHeaderItem(AppResources.Strings.episodes));
            else
                list.add(new TextHeaderItem(AppResources.Strings.songs));
            for (TfsTile tile :
                    results.content) {
                list.add(new ListTileItem(tile, -1, this)
                        .setHorizontalPadding(true));
            }
        }

        if (!isPodcast && results.playlists != null && !results.playlists.isEmpty()) {
            list.add(new TextHeaderItem(AppResources.Strings.playlists));
            for (TfsTile tile :
                    results.playlists) {
                list.add(new ListTileItem(tile, -1, this)
                        .setHorizontalPadding(true));
            }
        }
        submitResults(list, false);
    }

    /**
     * Numbers tiles 0 to n-1 and submits them with load-more allowed, so submitResults can turn on
     * endless scrolling when the pager reports more items.
     */
    private void showFirstPage(ArrayList<TfsTile> data) {
        ArrayList list = new ArrayList();

        int count = 0;
        for (TfsTile tile :
                data) {
            list.add(new ListTileItem(tile, count, this)
                    .setHorizontalPadding(true));
            count++;
        }
        submitResults(list, true);
    }

    /**
     * Starts numbering at the adapter's current item count so that positions continue from the
     * rows already shown. For example, with 20 rows already listed, the new tiles are numbered 20
     * to 39.
     */
    private void appendPage(ArrayList<TfsTile> data) {
        ArrayList items = new ArrayList();

        int count = resultsAdapter.getItemCount();
        for (TfsTile tile :
                data) {
            items.add(new ListTileItem(tile, count, this)
                    .setHorizontalPadding(true));
            count++;
        }
        resultsAdapter.onLoadMoreComplete(items);
    }

    /**
     * A single skeleton item told to show six rows. It fills the list while a search runs and is
     * replaced when that search submits its results.
     */
    private void showLoadingPlaceholder() {
        ArrayList items = new ArrayList();
        items.add(new SkeletonItem(100, 0)
                .setVisibleCount(6L));
        submitResults(items, false);
    }

    /**
     * With forceRefresh set by pull-to-refresh, the search runs without the skeleton placeholder,
     * so the current rows stay visible under the refresh spinner.
     */
    private void runSearch(boolean forceRefresh) {
        String query = viewModel.query.getValue();
        // A null or blank query clears the list. submitResults then calls updateEmptyState, which
        // shows either the recent searches or the prompt.
        if (query == null || TextUtils.isEmpty(query.trim())) {
            if (binding != null)
                binding.swipeRefresh.setRefreshing(false);
            submitResults(null, false);
            return;
        }

        // If the new query extends the newest stored entry, that entry is replaced rather than
        // kept. For example, with "bea" stored first, searching "beat" removes "bea" and puts
        // "beat" at the front.
        String last = recentSearches.isEmpty() ? null : (String) recentSearches.get(0);
        if (last != null && query.startsWith(last.trim()))
            recentSearches.remove(last);
        // Removing any existing copy before inserting at index 0 keeps each query once and moves a
        // repeated query to the front.
        recentSearches.remove(query);
        recentSearches.add(0, query);

        while (recentSearches.size() > 10)
            recentSearches.remove(recentSearches.size() - 1);//满时去除末尾的一个(老的)

        recentSearchesPref.set(recentSearches);

        String filterType = viewModel.filterType.getValue();
        boolean offline = ListUtils.isTrue(viewModel.offlineOnly.getValue());
        // "top" and null both take the grouped path. Any other key, such as "artist" or
        // "playlist", pages through that single type.
        if (filterType != null && !filterType.equals("top"))
            searchPaged(query, filterType, forceRefresh, offline);
        else
            searchGrouped(query, forceRefresh, offline);
    }

    /**
     * Creating a new loader replaces the previous one, so any later onLoadMore reads pages for
     * this query and filter.
     */
    private void searchPaged(String query, String filterType, boolean forceRefresh, boolean offline) {
        if (!forceRefresh)
            showLoadingPlaceholder();
        pager = new SearchPageLoader(this, contentType, query, filterType, offline);
        pager.load(forceRefresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataSourceBase.PageResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(DataSourceBase.PageResult result) {
                        binding.swipeRefresh.setRefreshing(false);
                        // The page result's data is cast to PagedResponse. The first page is
                        // submitted with load-more allowed, and the server's pagination total then
                        // becomes the endless-scroll target.
                        showFirstPage(((PagedResponse) result.data).data);
                        if (((PagedResponse) result.data).meta != null &&
                                ((PagedResponse) result.data).meta.pagination != null) {
                            resultsAdapter.setEndlessTargetCount(((PagedResponse) result.data).meta.pagination.total);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        binding.swipeRefresh.setRefreshing(false);
                        submitResults(null, false);//return empty results or error
                        Logger.error(ANALYTICS_NAME, e);
                        // forOnline tells the error handler whether the failed request went to the
                        // server, so an offline database error can be handled differently from a
                        // network failure.
                        new ApiError(e)
                                .forOnline(!offline)
                                .handleAndShowDialog(getHostActivity());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Pill keys are "top", "artist", "content", "collection" and "playlist", and they match the
     * type values used by the paged search. A null filter highlights "top". Podcast mode relabels
     * three pills and leaves out the playlist pill.
     */
    private void updateFilterChips() {
        ArrayList list = new ArrayList();

        String selectedFilter = viewModel.filterType.getValue();
        if (selectedFilter == null)
            selectedFilter = "top";
        list.add(new PillButtonItem("top", getString(AppResources.Strings.top), selectedFilter, this));
        if (isPodcast)
            list.add(new PillButtonItem("artist", getString(AppResources.Strings.creators), selectedFilter, this));
        else
            list.add(new PillButtonItem("artist", getString(AppResources.Strings.artists), selectedFilter, this));
        if (isPodcast)
            list.add(new PillButtonItem("content", getString(AppResources.Strings.episodes), selectedFilter, this));
        else
            list.add(new PillButtonItem("content", getString(AppResources.Strings.songs), selectedFilter, this));
        if (isPodcast)
            list.add(new PillButtonItem("collection", getString(AppResources.Strings.shows), selectedFilter, this));
        else
            list.add(new PillButtonItem("collection", getString(AppResources.Strings.albums), selectedFilter, this));
        if (!isPodcast)
            list.add(new PillButtonItem("playlist", getString(AppResources.Strings.playlists), selectedFilter, this));
        // The adapter is created once and reused afterwards, so onPillClick only swaps the items
        // to move the highlight.
        if (filterAdapter == null) {
            filterAdapter = new ItemListAdapter(list, null, true);
            binding.filterList.setAdapter(filterAdapter);
        } else
            filterAdapter.updateDataSet(list);
    }

    /**
     * Setting pager to null here means a grouped result list never offers endless scrolling, and
     * onLoadMore ignores any later scroll requests.
     */
    private void searchGrouped(String query, boolean forceRefresh, boolean offline) {
        if (!forceRefresh)
            showLoadingPlaceholder();
        pager = null;

        // fetchResults blocks on the network call or on database queries, so it runs on the io
        // scheduler, and the results are handled on the main thread.
        Single.fromCallable(() -> fetchResults(offline, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<SearchResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(SearchResponse results) {
                        binding.swipeRefresh.setRefreshing(false);
                        showSearchResults(results);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        binding.swipeRefresh.setRefreshing(false);
                        submitResults(null, false);//return empty results or error
                        Logger.error(ANALYTICS_NAME, e);
                        new ApiError(e)
                                .forOnline(!offline)
                                .handleAndShowDialog(getHostActivity());
                    }
                });
    }

    /**
     * Makes a new adapter when none exists or when the list is showing a different one; otherwise
     * it swaps the items in place.
     */
    private void setResults(ArrayList items) {
        if (resultsAdapter == null || binding.resultsList.getAdapter() != resultsAdapter) {
            resultsAdapter = new ItemListAdapter(items, null, true);
            binding.resultsList.setAdapter(resultsAdapter);
        } else
            resultsAdapter.updateDataSet(items);
    }

    /**
     * Each text change restarts a 300 ms timer. For example, typing "abc" quickly produces a
     * single suggestion fetch, 300 ms after the "c".
     */
    private void setupSearchInput() {
        suggestionAdapter = new SuggestionAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line);
        binding.searchInput.setAdapter(suggestionAdapter);

        binding.searchInput.setOnEditorActionListener(this::handleEditorAction);
        binding.searchInput.setOnItemClickListener(this::onSuggestionClicked);

        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeMessages(100);
                handler.sendEmptyMessageDelayed(100, 300L);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Created after the watcher is added but before any text change can reach it from user
        // input.
        handler = new Handler(this::onSearchDebounce);
    }

    /**
     * hasMore needs load-more to be allowed, a pager to exist, and a total count that is unknown
     * or larger than the rows shown. With total 45 and a first page of 20, scrolling stays on;
     * with total 12 and 12 rows, the footer is removed.
     */
    private void submitResults(ArrayList items, boolean canLoadMoreResults) {
        setResults(items);//如果没有结果要显示空视图或历史搜索
        Integer total = pager == null ? null : pager.getTotalCount();
        boolean hasMore = canLoadMoreResults && pager != null
                && (total == null || ListUtils.sizeOf(items) < total);
        if (loadState == null)
            loadState = new ProgressItem();
        if (hasMore && pager != null) {
            resultsAdapter.setEndlessScrollListener(this, loadState);
            if (total != null)
                resultsAdapter.setEndlessTargetCount(total);
        } else
            resultsAdapter.setEndlessProgressItem(null);
        // Each new result list starts at the top, not at the scroll offset of the previous list.
        binding.resultsList.scrollToPosition(0);
        // Passing false means that a non-empty list is left as it is and only the empty container
        // is hidden.
        updateEmptyState(false);
    }

    /**
     * Runs when the list is empty, or when forced. A non-empty query gives the no-results message.
     * An empty query shows the recent searches if any exist, otherwise the podcast or music
     * prompt. A non-empty list just hides the empty container.
     */
    private void updateEmptyState(boolean forceShowNoResults) {
        if (resultsAdapter == null || resultsAdapter.getItemCount() == 0 || forceShowNoResults) {
            if (!TextUtils.isEmpty(viewModel.query.getValue())) {
                setResults(null);
                binding.emptyContainer.setVisibility(View.VISIBLE);
                binding.emptyTitle.setText(AppResources.Strings.no_results);
                binding.emptyMessage.setText(AppResources.Strings.try_a_new_search);
            } else {
                if (recentSearches == null || recentSearches.isEmpty()) {
                    setResults(null);
                    binding.emptyContainer.setVisibility(View.VISIBLE);
                    binding.emptyTitle.setText(AppResources.Strings.find_what_you_love);
                    if (isPodcast)
                        binding.emptyMessage.setText(AppResources.Strings.search_for_creators_shows_episodes_and_more);
                    else
                        binding.emptyMessage.setText(AppResources.Strings.search_for_artists_albums_playlists_and_more);
                } else {
                    binding.emptyContainer.setVisibility(View.GONE);
                    setResults(RecentSearchItem.toRecentSearchItems(recentSearches, this));
                }
            }
        } else {
            binding.emptyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs four queries with the same filters, one per tile type, each limited to five rows: a
     * case-insensitive substring match on either title column, the current profile (-1 when none),
     * this content type and completed downloads only. For example, "Rock" is matched as "%rock%".
     */
    private SearchResponse queryLocalTiles(String query) {

        Context context = requireContext();
        TfsProfile profile = MyApp.getInstance(context).getAppState().profile.get();
        long profileId = profile == null ? -1L : profile.id;

        DbMain.TableName table = DbMain.TableName.tiles;
        TableRepository db = table.getInfo();
        SearchResponse results = new SearchResponse();
        String like = "%" + query.toLowerCase(Locale.getDefault()) + "%";

        results.artists = db.query(TfsTile.class, context, new QueryBuilder()
                .where("(LOWER(title) like ? OR LOWER(title_hebrew) like ?)", like, like)
                .where("type = ?", "artist")
                .where("profile_id = ?", profileId)
                .where("content_type = ?", contentType)
                .where("download_status = ?", "complete")
                .limit(5));
        results.content = db.query(TfsTile.class, context, new QueryBuilder()
                .where("(LOWER(title) like ? OR LOWER(title_hebrew) like ?)", like, like)
                .where("type = ?", "content")
                .where("profile_id = ?", profileId)
                .where("content_type = ?", contentType)
                .where("download_status = ?", "complete")
                .limit(5));
        results.collections = db.query(TfsTile.class, context, new QueryBuilder()
                .where("(LOWER(title) like ? OR LOWER(title_hebrew) like ?)", like, like)
                .where("type = ?", "collection")
                .where("profile_id = ?", profileId)
                .where("content_type = ?", contentType)
                .where("download_status = ?", "complete")
                .limit(5));
        results.playlists = db.query(TfsTile.class, context, new QueryBuilder()
                .where("(LOWER(title) like ? OR LOWER(title_hebrew) like ?)", like, like)
                .where("type = ?", "playlist")
                .where("profile_id = ?", profileId)
                .where("content_type = ?", contentType)
                .where("download_status = ?", "complete")
                .limit(5));
        return results;
    }

    /**
     * The returned tiles are reduced to their titles, which replace the dropdown's contents.
     * Failures are only logged, so the dropdown keeps its last suggestions.
     */
    private void fetchSuggestions(String query) {
        ApiClient.getApiForFragment(this)
                .suggest(contentType, query, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ArrayList<TfsTile>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(ArrayList<TfsTile> results) {
                        if (suggestionAdapter != null) {
                            ArrayList items = new ArrayList();
                            for (TfsTile item : results) {
                                items.add(item.getTitle());
                            }
                            suggestionAdapter.setSuggestions(items);
                            suggestionAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.error(ANALYTICS_NAME, e);
                    }
                });
    }

    /**
     * The preference key ends with the profile id, or with -1 when there is no profile, so each
     * profile keeps its own list. The value is stored through Gson as a list of strings.
     */
    private void loadRecentSearches() {
        TfsProfile profile = getApp().getAppState().profile.get();
        long profileId = profile == null ? -1L : profile.id.longValue();
        recentSearchesPref = new PreferenceStore(
                getApp().getAppState(),
                "PREF_KEY_RECENT_SEARCHES_" + profileId,
                ParameterizedTypes.of(ArrayList.class, String.class),
                GsonProvider.getGson());
        recentSearches = (ArrayList) recentSearchesPref.get();
        // A key that has never been stored gives an empty list, so later code can add and remove
        // entries without checking for null.
        if (recentSearches == null)
            recentSearches = new ArrayList();
    }

    /**
     * Writing the value reaches onOfflineOnlyChanged through the observer, and that reruns the
     * search against the other source.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        viewModel.offlineOnly.setValue(isChecked);
    }

    /**
     * Lets a tap anywhere on the row flip the switch; the switch's own listener then updates the
     * view model.
     */
    private void toggleSwitch(View view) {
        binding.offlineSwitch.setChecked(!binding.offlineSwitch.isChecked());
    }

    /**
     * The observer first receives the starting "" value when it becomes active; this check stops
     * that value from triggering a search.
     */
    private void onQueryChanged(String query) {
        if (!TextUtils.isEmpty(query))
            runSearch(false);
    }

    /**
     * Runs even with an empty query; runSearch then only clears the list and shows the empty
     * state.
     */
    private void onTypeFilterChanged(String type) {
        runSearch(false);
    }

    private void onOfflineOnlyChanged(Boolean isOffline) {
        runSearch(false);
    }

    /**
     * Blocks the calling thread, so it is only called from the io scheduler in searchGrouped.
     * Tiles from either source are then saved through TileSaver, in the order artists, playlists,
     * collections and content.
     */
    private SearchResponse fetchResults(boolean offline, String query) {
        SearchResponse response;
        if (offline)
            response = queryLocalTiles(query);
        else
            response = ApiClient.getApiForFragment(this)
                    .search(contentType, query, null, 5)
                    .blockingGet();

        new TileSaver(getContext())
                .saveTiles(response.artists)
                .saveTiles(response.playlists)
                .saveTiles(response.collections)
                .saveTiles(response.content);

        return response;
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);

        startOffline = args.getBoolean(EXTRA_START_OFFLINE);
        contentType = args.getString(EXTRA_CONTENT_TYPE);
        // Podcast mode is on only when the content type is exactly "podcast". It changes headers,
        // pill labels and the empty-state text, and it hides playlists.
        isPodcast = "podcast".equals(contentType);
    }

    @Override
    public void onItemMenuClick(ContentItem item, int position) {
        new TileContextMenu(this).onItemClicked(item);
    }

    /**
     * Only logs when the adapter reports that no more pages remain.
     */
    @Override
    public void noMoreLoad(int itemCount) {
        Logger.debug(ANALYTICS_NAME, "noMoreLoad");
    }

    /**
     * Requests the page after the pager's own current page, whatever page number the adapter
     * passes. A successful page is appended with positions that continue from the rows already
     * shown.
     */
    @Override
    public void onLoadMore(int itemCount, int currentPage) {
        if (pager == null)
            return;
        pager.loadPage(pager.getCurrentPage() + 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<DataSourceBase.PageResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(DataSourceBase.PageResult result) {
                        appendPage(((PagedResponse) result.data).data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(ANALYTICS_NAME, e);
                        new ApiError(e)
                                .handleAndShowDialog(getHostActivity());
                    }
                });
    }

    @Override
    public void onItemClick(ContentItem clickedItem, int position) {
        TileNavigator.openItem(this, clickedItem, false, false);
    }

    @Override
    public void onPillClick(PillButtonItem pillButtonItem) {
        // setValue reruns the search through the filter observer. Rebuilding the chips afterwards
        // moves the highlight to the tapped pill.
        viewModel.filterType.setValue(pillButtonItem.key);
        updateFilterChips();
    }

    @Override
    public void onSearchSelected(String query) {
        // setText also schedules a suggestion fetch through the watcher. Posting the query runs
        // the search, which moves this entry to the front of the recent list.
        binding.searchInput.setText(query);
        viewModel.query.postValue(query);
        if (binding != null) {
            AppSettingsProvider.hideKeyboard(binding.searchInput);
            binding.searchInput.clearFocus();
        }
    }

    @Override
    public void onSearchRemoved(String query) {
        // A null query is mapped to "" before removal.
        recentSearches.remove(query == null ? "" : query);
        recentSearchesPref.set(recentSearches);
        // Forcing the refresh rebuilds the recent rows from the shortened list even though the
        // adapter still holds the old rows, or shows the prompt once none remain.
        updateEmptyState(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = SearchFragmentBinding.inflate(inflater, container, false);
        // ViewModelProvider(this) scopes the model to the fragment, so the query and filter
        // survive view recreation. offlineOnly, however, is rebuilt from startOffline each time
        // the view is created. It has to exist before onViewCreated reads and observes it.
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        viewModel.setOfflineOnly(startOffline);

        setupToolbar(binding.toolbar, true);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observers registered with the view lifecycle owner are removed automatically; only the
        // binding reference has to be dropped here.
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // focusRequested stays true for the life of the fragment instance, so the keyboard opens
        // only on the first start and not when returning to the screen.
        if (!focusRequested) {
            focusRequested = true;
            AppSettingsProvider.showKeyboard(binding.searchInput.getContext(), binding.searchInput, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before updateEmptyState below, which reads recentSearches to choose between the
        // recent rows and the prompt.
        loadRecentSearches();
        RecyclerView.LayoutManager lm;

        // The filter pills scroll horizontally; the results list uses a separate vertical manager.
        lm = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        binding.filterList.setLayoutManager(lm);
        lm = new LinearLayoutManager(view.getContext());

        binding.resultsList.setLayoutManager(lm);
        int horizontalPadding = getResources().getDimensionPixelSize(AppResources.Dimen.horizontal_padding_half);
        int bottomPadding = getResources().getDimensionPixelSize(AppResources.Dimen.list_safety_padding);
        binding.resultsList.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);

        binding.swipeRefresh.setEnabled(true);
        // Pull-to-refresh calls runSearch with forceRefresh, which skips the skeleton placeholder.
        binding.swipeRefresh.setOnRefreshListener(() -> runSearch(true));
        // Adapters kept from an earlier view are reattached, so results and chips come back after
        // the view is recreated.
        if (resultsAdapter != null)
            binding.resultsList.setAdapter(resultsAdapter);
        if (resultsAdapter == null || resultsAdapter.getItemCount() == 0) {
            binding.emptyContainer.setVisibility(View.VISIBLE);
            updateEmptyState(false);
        }
        if (filterAdapter != null)
            binding.filterList.setAdapter(filterAdapter);
        updateFilterChips();
        // The switch is set before its listener is attached, so restoring the state does not write
        // back into the view model. jumpDrawablesToCurrentState skips the toggle animation for
        // that first state.
        binding.offlineSwitch.setChecked(ListUtils.isTrue(viewModel.offlineOnly.getValue()));
        binding.offlineSwitch.jumpDrawablesToCurrentState();
        binding.offlineSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        binding.offlineRow.setOnClickListener(this::toggleSwitch);
        // Each observer fires once with the current value when the view starts; the filter and
        // offline observers then call runSearch, which shows the empty state while the query is
        // empty.
        viewModel.query.observe(getViewLifecycleOwner(), this::onQueryChanged);
        viewModel.filterType.observe(getViewLifecycleOwner(), this::onTypeFilterChanged);
        viewModel.offlineOnly.observe(getViewLifecycleOwner(), this::onOfflineOnlyChanged);
        setupSearchInput();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.Strings.search);
    }

    @Override
    public String getScreenName() {
        return ANALYTICS_NAME;
    }

    /**
     * Keys used by newInstance and readArguments for the arguments bundle.
     */
    private final static String EXTRA_START_OFFLINE = "startOffline";
    private final static String EXTRA_CONTENT_TYPE = "contentType";
    /**
     * Used as the log tag and as the screen name returned by getScreenName.
     */
    private final static String ANALYTICS_NAME = "FragmentSearch";

    /**
     * Loads one tile type in pages of 20, from the server's searchPage endpoint or, when offline,
     * from the local tiles table. It builds a server-shaped PagedResponse so callers read
     * meta.pagination the same way for both sources.
     */
    public static class SearchPageLoader extends ListDataSource {
        private final Context context;
        private final boolean offline;
        private final String contentType;
        private final String query;
        private final String type;
        /**
         * Total count and page count for the current search. They are recomputed on page 1 or when
         * nothing is cached yet.
         */
        private TfsPagination cachedPagination;

        public SearchPageLoader(Fragment fragment, String contentType, String query, String type, boolean offline) {
            super(fragment, null, TfsTile.class, true);
            // Loading does not start on construction. searchPaged calls load explicitly.
            setAutoLoad(false);
            // The page size that fetchPage receives; it also drives the offset and the page-count
            // arithmetic in queryPage.
            setPageSize(20);

            this.context = fragment.getContext();
            this.contentType = contentType;
            this.query = query;
            this.type = type;
            this.offline = offline;
        }

        private PagedResponse loadPageFromDb(int page, Integer pageSize) {
            return queryPage(contentType, type, query, page, pageSize);
        }

        /**
         * The profile id falls back to -1 when there is no profile, and the query is lowercased
         * with the default locale and wrapped in % signs, as in queryLocalTiles.
         */
        private PagedResponse queryPage(String contentType, String type, String query, int page, int pageSize) {

            DbMain.TableName table = DbMain.TableName.tiles;
            TableRepository db = table.getInfo();
            PagedResponse results = new PagedResponse();
            TfsProfile profile = MyApp.getInstance(context).getAppState().profile.get();
            long profileId = profile == null ? -1L : profile.id;
            String like = "%" + query.toLowerCase(Locale.getDefault()) + "%";

            // The total count is computed once per search and reused for later pages
            if (cachedPagination == null || page == 1) {
                // The count uses the same filters as the data query below, so the total matches
                // the rows that paging can reach.
                int total = new QueryBuilder()
                        .where("(LOWER(title) like ? OR LOWER(title_hebrew) like ?)", like, like)
                        .where("type = ?", type)
                        .where("content_type = ?", contentType)
                        .where("profile_id = ?", profileId)
                        .where("download_status = ?", "complete")
                        .select("count(_id)")
                        .from(table.name())
                        .queryInt(DbMain
                                .getInstance()
                                .getDatabase());

                cachedPagination = new TfsPagination();
                cachedPagination.total = total;
                // For example, 45 matches with a page size of 20 give ceil(2.25) = 3 pages.
                cachedPagination.totalPages = (int) Math.ceil((float) total / pageSize);
            }

            // Offset is (page - 1) * pageSize, so page 3 of 45 matches starts at row 40 and
            // returns the last 5 rows.
            results.data = db.query(TfsTile.class, context, new QueryBuilder()
                    .where("(LOWER(title) like ? OR LOWER(title_hebrew) like ?)", like, like)
                    .where("type = ?", type)
                    .where("content_type = ?", contentType)
                    .where("profile_id = ?", profileId)
                    .where("download_status = ?", "complete")
                    .limit(pageSize)
                    .offset((page - 1) * pageSize));

            results.meta = new TfsMetadata();
            results.meta.pagination = new TfsPagination();
            results.meta.pagination.total = cachedPagination.total;
            results.meta.pagination.totalPages = cachedPagination.totalPages;
            results.meta.pagination.currentPage = page;
            results.meta.pagination.perPage = pageSize;
            // count is the number of rows on this page, while total covers the whole search.
            results.meta.pagination.count = results.data.size();

            return results;
        }

        /**
         * Overrides the base transform hook. It casts the result to a tile page and passes it to
         * cacheResponse.
         */
        @Override
        public Object transform(Object httpResult) {
            return cacheResponse((PagedResponse<TfsTile>) httpResult);
        }

        /**
         * Saves the page's tiles through TileSaver and returns the same response unchanged.
         */
        public PagedResponse<TfsTile> cacheResponse(PagedResponse<TfsTile> httpResult) {
            new TileSaver(context)
                    .saveTiles(httpResult.data);
            return httpResult;
        }

        @Override
        public Single fetchPage(int page, Integer pageSize) {
            // The offline branch wraps the database query in a Single so that both branches return
            // the same type; the subscriber chooses the threads.
            if (offline)
                return Single.fromCallable(() -> loadPageFromDb(page, pageSize));
            else
                return ApiClient.getApi(context)
                        .searchPage(contentType, type, query, page, pageSize);
        }
    }

    /**
     * query starts as "" and filterType as "top"; offlineOnly stays null until setOfflineOnly runs
     * in onCreateView.
     */
    public static class SearchViewModel extends ViewModel {
        public MutableLiveData<String> query = new MutableLiveData<>("");
        public MutableLiveData<String> filterType = new MutableLiveData<>("top");
        public MutableLiveData<Boolean> offlineOnly;

        public void setOfflineOnly(boolean value) {
            offlineOnly = new MutableLiveData<>(value);
        }
    }

    /**
     * Keeps suggestions in its own list rather than in ArrayAdapter's storage; getItem and
     * getCount read that list, so the dropdown shows exactly the server's titles.
     */
    private static class SuggestionAdapter extends ArrayAdapter<String> implements Filterable {

        private final ArrayList<String> suggestions = new ArrayList();

        public SuggestionAdapter(Context context, int layout) {
            super(context, layout);
        }

        @Override
        public String getItem(int position) {
            return suggestions.get(position);
        }

        public String getSuggestion(int position) {
            return suggestions.get(position);
        }

        /**
         * Replaces the stored titles; the caller must then call notifyDataSetChanged, as
         * fetchSuggestions does.
         */
        public void setSuggestions(ArrayList<String> list) {
            suggestions.clear();
            suggestions.addAll(list);
        }

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if (constraint != null) {
                        results.values = suggestions;
                        results.count = suggestions.size();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A non-empty result refreshes the dropdown; an empty or null result marks the
                    // data invalid instead.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
    }
}
