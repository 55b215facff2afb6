/*
 * Shows a paged, sortable and searchable list of tiles in a two-column RecyclerView grid, with
 * alphabetical section headers and a fast scroller when sorting A–Z. Subclasses supply the options
 * and the data source. ListViewModel keeps the sort key, view mode and search text across view
 * recreation, and its LiveData observers call loadData only when a value differs from the one last
 * loaded. loadData maps the first page to tile items off the main thread, and showItems then
 * either builds a new GridListAdapter or swaps its data. Further pages arrive through onLoadMore,
 * which continues the item numbering and section headers from the first page. onCreateView must
 * run first, because it creates the options and the binding; onListLoaded is posted from
 * onViewCreated so that it runs after layout.
 */
package app.tfs.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tfs.AppResources;
import app.tfs.MyApp;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;
import app.tfs.web.error.ApiError;
import app.tfs.web.responses.PagedResponse;

import app.header.BannerItem;
import app.header.ContentItem;
import app.header.ContentHeaderButtonItem;
import app.header.FastScrollHeaderItem;
import tiles.FooterItem;
import app.header.ListTileItem;
import app.header.ProgressItem;
import app.header.RoundItem;
import app.header.SmallBannerItem;
import app.header.SquarePhotoItem;
import app.header.TileItem;

import io.reactivex.rxjava3.core.SingleObserver;

import databinding.ListBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import events.TileEvents;

import adapters.ContentAdapter;

import app.tfs.ui.ToolbarBaseFragment;

import app.tfs.adapter.ItemAdapter;

import app.tfs.menu.TileContextMenu;
import app.tfs.menu.TileNavigator;

import prefs.ViewModeEditor;
import prefs.ViewModePreferences;

import datasource.DataSourceBase;

import observers.SimpleObserver;

import util.AppSettingsProvider;
import util.ListUtils;
import util.Logger;

import recycler.ItemListAdapter;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The fragment is itself the click listener handed to every created tile and the endless-scroll
 * listener given to the adapter, so both report back here.
 */
public abstract class EndlessListFragment extends ToolbarBaseFragment
        implements ContentItem.ItemListener, ItemListAdapter.EndlessScrollListener {
    /**
     * Header of the section currently being filled. It is kept between buildItems calls so that a
     * later page continues the last letter group instead of starting a duplicate header.
     */
    private FastScrollHeaderItem sectionHeader;

    /**
     * Holds the sort key, view mode, search text and sort keys so they survive view recreation.
     * init runs only once per view model.
     */
    public static class ListViewModel extends ViewModel {
        public final MutableLiveData sortKeyLive = new MutableLiveData();
        private final MutableLiveData viewModeLive = new MutableLiveData();
        /**
         * Holds a CharSequence, or null for no search; both typing and the enter key store null
         * for text shorter than three characters.
         */
        public final MutableLiveData searchLive = new MutableLiveData();
        private ViewModePreferences viewModePrefs;
        private boolean initialized;
        private String[] sortKeys;

        /**
         * Falls back to 2, the list mode in isGridMode, until init has stored a value.
         */
        public int getViewMode() {
            Integer value = (Integer) this.viewModeLive.getValue();
            return value != null ? value : 2;
        }

        public String getSearchText() {
            CharSequence text = (CharSequence) this.searchLive.getValue();
            return text == null ? null : text.toString();
        }

        public String getSortKey() {
            return (String) this.sortKeyLive.getValue();
        }

        /**
         * onCreateView calls this only while initialized is false. Preferences are keyed by the
         * prefix plus the profile id, so each profile remembers its own grid choice; with no
         * profile, string concatenation makes the key end in "null". With a null context, no
         * preferences are read and rememberViewMode alone picks the mode.
         */
        public void init(Context context, ListOptions options) {
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("list_view_mode", Context.MODE_PRIVATE);
                TfsProfile profile = MyApp.getInstance(context).getAppState().profile.get();
                this.viewModePrefs = new ViewModePreferences(prefs, options.prefsPrefix + (profile == null ? null : profile.id)).withDefault(options.rememberViewMode);
            }
            this.sortKeyLive.setValue(options.defaultSort);
            // With the default options, grid gives view mode 0 and list gives 2; createItem later
            // turns these values into a tile kind.
            boolean useGrid = this.viewModePrefs != null ? this.viewModePrefs.readGridMode() : options.rememberViewMode;
            this.viewModeLive.setValue(useGrid ? options.gridSpanCount : options.listSpanCount);
            // The default sort key is always offered first when the options do not list it.
            // This changes the passed options in place. For example, sortKeys {"new","popular"}
            // with default "alpha" become {"alpha","new","popular"}, and null becomes {"alpha"}.
            if (options.sortKeys == null || !Arrays.asList(options.sortKeys).contains(options.defaultSort)) {
                ArrayList arrayList = new ArrayList(ListUtils.sizeOf(options.sortKeys) + 1);
                arrayList.add(options.defaultSort);
                if (options.sortKeys != null) {
                    arrayList.addAll(Arrays.asList(options.sortKeys));
                }
                options.sortKeys = (String[]) arrayList.toArray(new String[0]);
            }
            this.sortKeys = options.sortKeys;
            this.initialized = true;
        }

        /**
         * The save flag is what gets persisted as the grid choice; ViewModeMenuCallback passes
         * true only when grid is picked.
         */
        public void setViewMode(int viewMode, boolean save) {
            this.viewModeLive.setValue(viewMode);
            ViewModeEditor prefs = this.viewModePrefs;
            if (prefs != null) {
                prefs.saveGridMode(save);
            }
        }
    }

    /**
     * Per-subclass settings, built fresh by createOptions on every onCreateView; only sortKeys is
     * carried over from the view model.
     */
    public static class ListOptions {
        public String defaultSort = "alpha";
        public String[] sortKeys = null;
        public boolean alphaSortEnabled = true;
        public boolean hasViewToggle = true;
        public boolean viewToggleVisible = false;
        public boolean rememberViewMode = false;
        public boolean showSearch = true;
        public boolean podcastFilter = false;
        /**
         * Both span counts are stored as view modes: createItem maps 1 to round tiles, 2 to list
         * tiles, 3 to banners, 4 to small banners, and any other value, including the default grid
         * value 0, to square photos.
         */
        public int listSpanCount = 2;
        public int gridSpanCount = 0;
        public boolean libraryList = false;
        public boolean gridEnabled = false;
        /**
         * Passed to the data source when loadData first creates it.
         */
        public int pageSize = 100;
        private final String prefsPrefix;

        public ListOptions(String prefsPrefix) {
            this.prefsPrefix = prefsPrefix;
        }
    }

    /**
     * Counts the section headers made since the last first page and remembers the first and last
     * letters; the bubble shows these for items that lie outside any section.
     */
    public static class SectionTracker {
        private int count = 0;
        private String lastLetter;
        private String firstLetter;
        private int getCount() {
            return this.count;
        }
        /**
         * The count grows even for a null header, and firstLetter is set only by the first call
         * after a reset.
         */
        public void track(FastScrollHeaderItem letter) {
            if (letter != null) {
                if (this.count == 0) {
                    this.firstLetter = letter.getPositionLabel(0);
                }
                this.lastLetter = letter.getPositionLabel(0);
            }
            this.count++;
        }
        public void reset() {
            this.count = 0;
            this.firstLetter = null;
            this.lastLetter = null;
        }
    }

    /**
     * Adds page numbering that accounts for section headers, and bubble text for the fast
     * scroller, on top of ContentAdapter.
     */
    public static class GridListAdapter extends ContentAdapter {
        private SectionTracker sectionTracker;
        private int pageOffset = 0;

        public GridListAdapter(ToolbarBaseFragment fragment, List list) {
            super(fragment, list, true);
        }

        /**
         * Zero until a tracker is set, so page positions are then just the main item count.
         */
        private int getSectionOffset() {
            SectionTracker st = this.sectionTracker;
            return st == null ? 0 : st.getCount();
        }

        /**
         * Square, round and small-banner tiles, and their skeleton placeholders, take one column;
         * every other type, such as list tiles and headers, takes spanSize columns. With the span
         * count 2 used here, two square tiles share a row while a list tile fills it. With no
         * adapter, items also take the full width.
         */
        public static GridLayoutManager.SpanSizeLookup createSpanSizeLookup(final RecyclerView recyclerView, final int spanSize) {
            return new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int pos) {
                    RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
                    if (adapter != null) {
                        int viewType = adapter.getItemViewType(pos);
                        if (viewType == AppResources.Layout.content_layout_square || viewType == AppResources.Layout.content_layout_square_skel
                                || viewType == AppResources.Layout.content_layout_round || viewType == AppResources.Layout.content_layout_round_skel
                                || viewType == AppResources.Layout.content_layout_banner_small || viewType == AppResources.Layout.content_layout_banner_small_skel) {
                            return 1;
                        }
                    }
                    return spanSize;
                }
            };
        }

        /**
         * onLoadMore uses this as the index of the next page's first tile. It is the main item
         * count minus the number of tracked sections; for example, 105 with 5 sections gives 100.
         */
        public int getFirstPagePosition() {
            return getMainItemCount() - getSectionOffset();
        }

        /**
         * Reported through getEndlessCurrentPage. showItems resets it to 0 and onLoadMore sets it
         * after each page.
         */
        public void setPageOffset(int pageOffset) {
            this.pageOffset = pageOffset;
        }

        public void setSectionTracker(SectionTracker sectionTracker) {
            this.sectionTracker = sectionTracker;
        }

        /**
         * Tiles and headers label themselves. A header button above the sections borrows the first
         * letter, and the progress footer or footer below them borrows the last letter. Anything
         * else gets an empty bubble.
         */
        @Override
        public String onCreateBubbleText(int pos) {
            ItemAdapter item = getItem(pos);
            if ((item instanceof TileItem) || (item instanceof FastScrollHeaderItem)) {
                return item.getPositionLabel(pos);
            }
            // Items outside the sections show the first or last section letter.
            if (item instanceof ContentHeaderButtonItem) {
                SectionTracker tracker = this.sectionTracker;
                if (tracker != null && !TextUtils.isEmpty(tracker.firstLetter)) {
                    return this.sectionTracker.firstLetter;
                }
            }
            if ((item instanceof ProgressItem) || (item instanceof FooterItem)) {
                SectionTracker tracker = this.sectionTracker;
                if (tracker != null && !TextUtils.isEmpty(tracker.lastLetter)) {
                    return this.sectionTracker.lastLetter;
                }
            }
            return "";
        }

        @Override
        public int getEndlessCurrentPage() {
            return this.pageOffset;
        }
    }

    protected ListViewModel viewModel;
    ListOptions options;
    /**
     * viewMode, sortKey and searchText record the values of the last load. The LiveData handlers
     * compare against them, so the current value delivered when observing starts does not cause a
     * second load.
     */
    private int viewMode = -1;
    private String sortKey;
    private String searchText;
    /**
     * Created by the first loadData and then kept, so every later load and page request goes
     * through the same instance and its paging state.
     */
    private DataSourceBase dataSource;
    private ListBinding binding;
    /**
     * Survives onDestroyView, because releaseAdapter only detaches it, so onListLoaded can
     * reattach it to a new view without reloading.
     */
    private GridListAdapter adapter;
    /**
     * Debounces typed search text; it is reused and cleared on each keystroke.
     */
    private Handler searchHandler;
    /**
     * Delays the loading view on the first load; showItems cancels it, so a fast response never
     * shows the spinner.
     */
    private Handler refreshHandler;
    /**
     * One progress footer is reused for every endless-scroll setup.
     */
    private ProgressItem loadingFooter;
    private final SectionTracker sectionTracker = new SectionTracker();
    /**
     * Whether the current adapter was built with alphabetic sections; a change forces showItems to
     * build a new adapter.
     */
    private boolean wasAlphaSection;

    /**
     * Called on every onCreateView, so it should return fresh options each time.
     */
    protected abstract ListOptions createOptions();
    /**
     * Called only by the first loadData for this fragment instance.
     */
    protected abstract DataSourceBase createDataSource();

    /**
     * Hook that runs right after showItems creates an adapter, before it is attached.
     */
    protected void onAdapterCreated(ItemListAdapter adapter) {
    }

    /**
     * Detaches the adapter from the RecyclerView but keeps the field, so the same adapter can be
     * shown again later.
     */
    protected void releaseAdapter() {
        if (this.adapter != null) {
            this.adapter.setAttached(false);
            this.binding.recyclerView.setAdapter(null);
        }
    }

    /**
     * The options must exist before init, which fills in their sort keys. The setup calls read
     * those options and register observers tied to the view lifecycle, so they follow inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Scoped to the fragment, so the view model outlives the view. The options, by contrast,
        // are recreated here every time, and get back the sort keys init completed.
        ListViewModel listViewModel = new ViewModelProvider(this).get(ListViewModel.class);
        this.viewModel = listViewModel;
        this.options = createOptions();
        if (!listViewModel.initialized) {
            this.viewModel.init(parent.getContext(), this.options);
        } else {
            this.options.sortKeys = listViewModel.sortKeys;
        }
        // Snapshots the view model so that the observers registered below compare against what is
        // about to be loaded.
        this.sortKey = this.viewModel.getSortKey();
        this.viewMode = this.viewModel.getViewMode();
        this.searchText = this.viewModel.getSearchText();
        this.binding = ListBinding.inflate(inflater, parent, false);
        setupToolbar(this.binding.toolbar);
        setupSortButton();
        setupSearch();
        setupViewModeButton();
        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        releaseAdapter();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A pull reloads through onRefresh, with refresh requested and a scroll to the top.
        this.binding.swipeRefresh.setEnabled(true);
        this.binding.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EndlessListFragment.this.onRefresh();
            }
        });
        // The grid always has two columns; the span lookup decides per item whether it takes one
        // column or both.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(GridListAdapter.createSpanSizeLookup(this.binding.recyclerView, 2));
        this.binding.recyclerView.setLayoutManager(gridLayoutManager);
        this.binding.recyclerView.setHasFixedSize(true);
        setupFastScroller();
        // Library lists reload in place whenever tile change events arrive; scroll is false, so
        // the position is kept.
        if (this.options.libraryList) {
            TileEvents.observeChanges().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    EndlessListFragment.this.addDisposable(disposable);
                }

                public void handleTileChange(Boolean bool) {
                    EndlessListFragment.this.loadData(false, false);
                }

                @Override
                public void onNext(Object value) {
                    handleTileChange((Boolean) value);
                }
            });
        }
        // Posted so it runs after the new view has been attached and laid out.
        this.binding.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                EndlessListFragment.this.onListLoaded();
            }
        });
    }

    /**
     * Stops the pull spinner, then either starts the very first load or reattaches the kept
     * adapter to the new view. Scroller padding, sticky headers and the fast scroller are set up
     * again from the current sort.
     */
    private void onListLoaded() {
        this.binding.swipeRefresh.setRefreshing(false);
        if (getContext() == null) {
            return;
        }
        if (this.adapter == null) {
            // No adapter yet means nothing has loaded; scroll is true, so the list starts at the
            // top.
            loadData(false, true);
            return;
        }
        boolean alphaSection = isAlphaSortActive();
        updatePaddingForScroller(alphaSection);
        this.adapter.setHeadersShown(true);
        this.binding.recyclerView.setAdapter(this.adapter);
        this.adapter.setFastScroller(this.binding.fastScrollerLayout.fastScroller);
        this.binding.fastScrollerLayout.fastScroller.setEnabled(alphaSection);
        this.binding.fastScrollerLayout.fastScroller.setVisibility(alphaSection ? View.VISIBLE : View.GONE);
        // The needsRefresh argument is removed before loading, so the forced reload happens only
        // once for these arguments.
        if (getArguments() != null && getArguments().containsKey("needsRefresh")) {
            getArguments().remove("needsRefresh");
            loadData(false, true);
        } else if (this.options.gridEnabled && this.dataSource != null && this.dataSource.getCurrentPage() == this.dataSource.getFirstPage()) {
            loadData(false, false);
        }
        applyLayout(this.binding.recyclerView, this.adapter);
    }

    private void setupFastScroller() {
        this.binding.fastScrollerLayout.fastScroller.setViewsToUse(AppResources.Layout.library_fast_scroller_layout, AppResources.Id.fast_scroller_bubble, AppResources.Id.fast_scroller_handle);
        this.binding.fastScrollerLayout.fastScroller.setBubbleAndHandleColor(ContextCompat.getColor(this.binding.fastScrollerLayout.fastScroller.getContext(), AppResources.Color.brandPrimary));
        // Keeps the fast scroller above the now-playing panel.
        FragmentNowPlaying.peekHeightSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver() {
            // Last margin applied; equal values skip the layout change.
            int lastMargin = 0;
            @Override
            public void onSubscribe(Disposable disposable) {
                EndlessListFragment.this.addDisposable(disposable);
            }
            public void handleMargin(final Integer margin) {
                if (margin != this.lastMargin) {
                    if (EndlessListFragment.this.binding != null) {
                        try {
                            ViewGroup.LayoutParams p = EndlessListFragment.this.binding.fastScrollerLayout.getRoot().getLayoutParams();
                            if (p instanceof ViewGroup.MarginLayoutParams) {
                                ((ViewGroup.MarginLayoutParams) p).bottomMargin = margin;
                                EndlessListFragment.this.binding.fastScrollerLayout.getRoot().setLayoutParams(p);
                            }
                        } catch (Exception e) {
                            Logger.error("AbsFragmentEndlessList", e);
                        }
                    }
                    this.lastMargin = margin;
                }
            }
            @Override
            public void onNext(Object value) {
                handleMargin((Integer) value);
            }
        });
    }

    /**
     * The sort button appears only when there are at least two keys to choose from; otherwise it
     * is hidden and no observer is registered.
     */
    private void setupSortButton() {
        if (ListUtils.sizeOf(this.options.sortKeys) > 1) {
            this.binding.sortButton.setVisibility(View.VISIBLE);
            this.binding.sortButton.setContentDescription(getSortTitle(this.viewModel.getSortKey()));
            this.binding.sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EndlessListFragment.this.showSortMenu(view);
                }
            });
            this.viewModel.sortKeyLive.observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String sortKey) {
                    EndlessListFragment.this.onSortChanged(sortKey);
                }
            });
            return;
        }
        this.binding.sortButton.setVisibility(View.GONE);
    }

    /**
     * Menu item ids are the indices into options.sortKeys, and onSortMenuItemClick uses them to
     * look the key back up. The current key is shown checked.
     */
    private void showSortMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), this.binding.sortButton);
        String currentSort = this.viewModel.getSortKey();
        for (int i = 0; i < this.options.sortKeys.length; i++) {
            String sortKey = this.options.sortKeys[i];
            popupMenu.getMenu().add(i, i, i, getSortTitle(sortKey));
            popupMenu.getMenu().getItem(i).setCheckable(true);
            if (ListUtils.areEqual(currentSort, sortKey)) {
                popupMenu.getMenu().getItem(i).setChecked(true);
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                return EndlessListFragment.this.onSortMenuItemClick(menuItem);
            }
        });
        popupMenu.show();
    }

    private boolean onSortMenuItemClick(MenuItem item) {
        int i = item.getItemId();
        this.viewModel.sortKeyLive.setValue(this.options.sortKeys[i]);
        return true;
    }

    /**
     * The button description is updated every time, but a reload happens only when the key differs
     * from the last loaded one, which is then recorded.
     */
    private void onSortChanged(String sortKey) {
        this.binding.sortButton.setContentDescription(getSortTitle(this.viewModel.getSortKey()));
        if (!ListUtils.areEqual(sortKey, this.sortKey, true)) {
            loadData(false, true);
            this.sortKey = sortKey;
        }
    }

    /**
     * Any key not listed here gets an empty title.
     */
    private String getSortTitle(String sortKey) {
        if ("alpha".equals(sortKey)) {
            return getString(AppResources.Strings.sort_title_a_z);
        }
        if ("new".equals(sortKey)) {
            return getString(AppResources.Strings.sort_title_recently_added);
        }
        if ("popular".equals(sortKey)) {
            return getString(AppResources.Strings.sort_title_popular);
        }
        if ("release".equals(sortKey)) {
            return getString(AppResources.Strings.sort_title_release_date);
        }
        if ("newest".equals(sortKey)) {
            return getString(AppResources.Strings.newest_to_oldest);
        }
        if ("oldest".equals(sortKey)) {
            return getString(AppResources.Strings.oldest_to_newest);
        }
        return "";
    }

    /**
     * Typing goes through a 200 ms debounce, while the enter key applies the text at once. Both
     * write to searchLive, whose observer decides whether to reload.
     */
    private void setupSearch() {
        if (this.options.showSearch) {
            this.binding.searchBar.setVisibility(View.VISIBLE);
            this.binding.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    return EndlessListFragment.this.onSearchEditorAction(textView, actionId, event);
                }
            });
            this.binding.searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    EndlessListFragment.this.scheduleSearch(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            this.viewModel.searchLive.observe(getViewLifecycleOwner(), new Observer<CharSequence>() {
                @Override
                public void onChanged(CharSequence searchText) {
                    EndlessListFragment.this.onSearchTextChanged(searchText);
                }
            });
            return;
        }
        this.binding.searchBar.setVisibility(View.GONE);
    }

    /**
     * Enter cancels any pending debounced search so that it is not applied a second time. As with
     * typing, text shorter than three characters clears the search; for example, "ab" stores null.
     */
    private boolean onSearchEditorAction(TextView view, int actionId, KeyEvent event) {
        if (!AppSettingsProvider.isEnterKey(actionId, event)) {
            return false;
        }
        if (this.searchHandler != null) {
            this.searchHandler.removeCallbacksAndMessages(null);
        }
        CharSequence text = view.getText();
        if (text == null || text.length() < 3) {
            text = null;
        }
        this.viewModel.searchLive.setValue(text);
        AppSettingsProvider.hideKeyboard(view);
        return true;
    }

    /**
     * Converts to a String for the comparison, where null means no search; the recorded value is
     * updated only after loadData has started.
     */
    private void onSearchTextChanged(CharSequence searchString) {
        String search = searchString == null ? null : searchString.toString();
        if (!ListUtils.areEqual(search, this.searchText, true)) {
            loadData(false, true);
            this.searchText = search;
        }
    }

    // Debounces typing; queries shorter than three characters clear the search.
    private void scheduleSearch(final CharSequence s) {
        // For example, "ab" becomes null and clears the search, while "abc" is kept.
        final CharSequence query = (s == null || s.length() < 3) ? null : s;
        if (this.searchHandler == null) {
            // Created on first use from the text callback, so it posts to that thread's looper.
            this.searchHandler = new Handler();
        } else {
            this.searchHandler.removeCallbacksAndMessages(null);
        }
        // Each keystroke replaces the pending run, so only text left unchanged for 200 ms is
        // applied.
        this.searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EndlessListFragment.this.applySearch(query);
            }
        }, 200L);
    }

    private void applySearch(CharSequence searchQuery) {
        this.viewModel.searchLive.setValue(searchQuery);
    }

    /**
     * The button and its observer exist only when both hasViewToggle and viewToggleVisible are
     * true.
     */
    private void setupViewModeButton() {
        if (!this.options.hasViewToggle || !this.options.viewToggleVisible) {
            this.binding.viewModeButton.setVisibility(View.GONE);
            return;
        }
        this.binding.viewModeButton.setVisibility(View.VISIBLE);
        this.binding.viewModeButton.setIconResource(isGridMode() ? AppResources.Drawable.tile_icon : AppResources.Drawable.list_icon);
        this.binding.viewModeButton.setContentDescription(getString(isGridMode() ? AppResources.Strings.grid : AppResources.Strings.list));
        this.binding.viewModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btnView) {
                EndlessListFragment.this.showViewMenu(btnView);
            }
        });
        this.viewModel.viewModeLive.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer viewMode) {
                EndlessListFragment.this.onViewModeChanged(viewMode);
            }
        });
    }

    /**
     * Uses MenuBuilder with MenuPopupHelper so that the popup can force its icons to show; the
     * entry for the current mode is shown checked.
     */
    private void showViewMenu(View view) {
        Context c = this.binding.viewModeButton.getContext();
        MenuBuilder menuBuilder = new MenuBuilder(c);
        new MenuInflater(c).inflate(AppResources.Menu.menu_grid_or_list, menuBuilder);
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(c, menuBuilder, this.binding.viewModeButton);
        MenuItem menuItem = menuBuilder.findItem(isGridMode() ? AppResources.Id.menu_grid : AppResources.Id.menu_list);
        menuItem.setChecked(true);
        menuPopupHelper.setForceShowIcon(true);
        // The callback writes the chosen mode to the view model, which reaches onViewModeChanged
        // through the observer.
        menuBuilder.setCallback(new ViewModeMenuCallback(this));
        menuPopupHelper.show();
    }

    /**
     * The icon and description follow the new mode every time, but items are rebuilt only when the
     * mode differs from the last loaded one, because createItem reads the mode while building.
     */
    private void onViewModeChanged(Integer viewMode) {
        this.binding.viewModeButton.setIconResource(isGridMode() ? AppResources.Drawable.tile_icon : AppResources.Drawable.list_icon);
        this.binding.viewModeButton.setContentDescription(getString(isGridMode() ? AppResources.Strings.grid : AppResources.Strings.list));
        if (this.viewMode != viewMode) {
            loadData(false, true);
            this.viewMode = viewMode;
        }
    }

    /**
     * refresh is passed to the data source. scroll shows the pull spinner on an existing list and
     * jumps to the top once results arrive. Each call replaces the whole list with the first page.
     */
    protected void loadData(boolean refresh, boolean scroll) {
        if (this.dataSource == null) {
            this.dataSource = createDataSource();
            this.dataSource.setPageSize(this.options.pageSize);
            // For example, a grid list waits 200 ms and a plain list 50 ms before the loading view
            // may appear.
            long delay = this.options.gridEnabled ? 200L : 50L;
            if (this.options.gridEnabled) {
                this.dataSource.setGridMode(true);
            } else {
                this.dataSource.setListMode(true);
            }
            // The delayed loading view is scheduled only when nothing has been shown yet.
            if (this.adapter == null) {
                if (this.refreshHandler == null) {
                    this.refreshHandler = new Handler();
                } else {
                    this.refreshHandler.removeCallbacksAndMessages(null);
                }
                this.refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EndlessListFragment.this.showLoading();
                    }
                }, delay);
            }
        }
        // The map runs before observeOn, so building tiles happens off the main thread.
        // buildItems, which onLoadMore also uses, is synchronized over the section state they
        // share.
        this.dataSource.load(refresh)
                .map(result -> EndlessListFragment.this.convertPage((DataSourceBase.PageResult) result))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        EndlessListFragment.this.addDisposable(disposable);
                        // The spinner is shown only for a visible list and a scroll request; a
                        // pull refresh already shows it.
                        if (EndlessListFragment.this.adapter != null && scroll && !EndlessListFragment.this.binding.swipeRefresh.isRefreshing()) {
                            EndlessListFragment.this.binding.swipeRefresh.setRefreshing(true);
                        }
                    }

                    // Replaces the items, reveals the empty view for an empty page and, when
                    // asked, jumps to position 0.
                    public void handleList(final ArrayList listItems) {
                        EndlessListFragment.this.binding.swipeRefresh.setRefreshing(false);
                        EndlessListFragment.this.showItems(listItems);
                        if (listItems.size() == 0) {
                            EndlessListFragment.this.binding.emptyView.setVisibility(View.VISIBLE);
                        }
                        if (scroll) {
                            RecyclerView.LayoutManager lm = EndlessListFragment.this.binding.recyclerView.getLayoutManager();
                            if (lm != null) {
                                lm.scrollToPosition(0);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        EndlessListFragment.this.binding.swipeRefresh.setRefreshing(false);
                        Logger.error("AbsFragmentEndlessList", throwable);
                        new ApiError(throwable).handleAndShowDialog(EndlessListFragment.this.getHostActivity());
                    }

                    @Override
                    public void onNext(Object value) {
                        handleList((ArrayList) value);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Starts at index 0, which resets the section headers and tracker.
     */
    private ArrayList convertPage(DataSourceBase.PageResult pageResult) {
        return buildItems(((PagedResponse) pageResult.data).data, 0);
    }

    /**
     * Numbers the page's tiles from the given position and keeps the current section open.
     */
    private ArrayList buildPageItems(int position, DataSourceBase.PageResult pageResult) {
        return buildItems(((PagedResponse) pageResult.data).data, position);
    }

    /**
     * Turns tiles into items numbered from i. A first page, where i is 0, clears the section
     * state; later pages continue it. While A–Z sorting is active, consecutive tiles with the same
     * letter share one header, and each new header is tracked.
     */
    private synchronized ArrayList<TileItem> buildItems(ArrayList<TfsTile> tiles, int i) {
        if (i == 0) {
            this.sectionHeader = null;
            this.sectionTracker.reset();
        }
        ArrayList list = new ArrayList();
        Iterator<TfsTile> it = tiles.iterator();
        while (it.hasNext()) {
            TfsTile tile = it.next();
            TileItem item = createItem(tile, i);
            if (isAlphaSortActive()) {
                String firstChar = sectionLetter(tile);
                // For example, if one page ends with "Bb" and the next starts with "Bc", both keep
                // the same B header and nothing new is tracked.
                if (this.sectionHeader == null || !ListUtils.areEqual(this.sectionHeader.getTitle(), firstChar)) {
                    this.sectionHeader = new FastScrollHeaderItem(firstChar);
                    this.sectionTracker.track(this.sectionHeader);
                }
                item.setHeader(this.sectionHeader);
            }
            list.add(item);
            i++;
        }
        return list;
    }

    /**
     * Sections apply only when A–Z sorting is both enabled in the options and currently selected.
     */
    private boolean isAlphaSortActive() {
        return this.options.alphaSortEnabled && "alpha".equals(this.viewModel.getSortKey());
    }

    // Groups titles by their first letter; other characters fall under "0-9".
    private String sectionLetter(TfsTile item) {
        String firstChar;
        String title = item.getTitle();
        if (TextUtils.isEmpty(title)) {
            firstChar = "-";
        } else {
            // For example, "éclair" gives "É", which Character.isLetter accepts, while "7 Days"
            // gives "0-9"; an empty or null title gives "-".
            firstChar = title.toUpperCase().substring(0, 1);
            if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(firstChar) && !Character.isLetter(firstChar.charAt(0))) {
                firstChar = "0-9";
            }
        }
        return firstChar;
    }

    /**
     * The tile kind is taken from the current view-model mode at build time. List tiles show
     * details only for podcast content, and only when podcastFilter is on.
     */
    private TileItem createItem(TfsTile item, int i) {
        int viewMode = this.viewModel.getViewMode();
        if (viewMode != 1) {
            if (viewMode != 2) {
                if (viewMode != 3) {
                    return viewMode != 4 ? new SquarePhotoItem(item, i, this) : new SmallBannerItem(item, i, this);
                }
                return new BannerItem(item, i, this);
            }
            return new ListTileItem(item, i, this).setShowDetails(this.options.podcastFilter && "podcast".equals(item.content_type));
        }
        return new RoundItem(item, i, this);
    }

    /**
     * Every mode other than 2 counts as grid, including 0, 1, 3 and 4.
     */
    private boolean isGridMode() {
        return this.viewModel.getViewMode() != 2;
    }

    /**
     * Turns sticky headers on or off and widens the end padding to leave room for the fast
     * scroller while sections are shown.
     */
    private void updatePaddingForScroller(boolean isAlphaSortActive) {
        this.adapter.setStickyHeaders(isAlphaSortActive, this.binding.listContainer);
        int endPadding = this.binding.recyclerView.getResources().getDimensionPixelSize(isAlphaSortActive ? AppResources.Dimen.horizontal_padding_for_fastscroller : AppResources.Dimen.horizontal_padding_half);
        this.binding.recyclerView.setPaddingRelative(this.binding.recyclerView.getPaddingStart(), this.binding.recyclerView.getPaddingTop(), endPadding, this.binding.recyclerView.getPaddingBottom());
    }

    /**
     * A new adapter is built when there is none, when the RecyclerView no longer shows it, or when
     * sections turn on or off, since sticky headers, padding and the scroller are set only at
     * creation. Otherwise the data is swapped and the page offset goes back to 0.
     */
    private void showItems(List list) {
        boolean isAlphaSection = isAlphaSortActive() && list.size() > 0;
        if (this.adapter == null || this.binding.recyclerView.getAdapter() != this.adapter || this.wasAlphaSection != isAlphaSection) {
            this.adapter = new GridListAdapter(this, list);
            onAdapterCreated(this.adapter);
            updatePaddingForScroller(isAlphaSection);
            this.adapter.setHeadersShown(true);
            this.binding.recyclerView.setAdapter(this.adapter);
            this.adapter.setFastScroller(this.binding.fastScrollerLayout.fastScroller);
            this.binding.fastScrollerLayout.fastScroller.setEnabled(isAlphaSection);
            this.binding.fastScrollerLayout.fastScroller.setVisibility(isAlphaSection ? View.VISIBLE : View.GONE);
            applyLayout(this.binding.recyclerView, this.adapter);
        } else {
            this.adapter.updateDataSet(list);
            this.adapter.setPageOffset(0);
        }
        // The empty view shows only when both the new list and the adapter have no items.
        if (list.size() == 0 && this.adapter.getItemCount() == 0) {
            this.binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.binding.emptyView.setVisibility(View.GONE);
        }
        this.adapter.setSectionTracker(this.sectionTracker);
        if (this.refreshHandler != null) {
            this.refreshHandler.removeCallbacksAndMessages(null);
        }
        this.binding.loadingView.setVisibility(View.GONE);
        Integer total = this.dataSource.getTotalCount();
        // An endless footer is attached when the total is unknown or larger than the loaded count;
        // for example, a total of 250 with 100 items loaded sets a target of 250.
        if (total == null || total.intValue() > list.size()) {
            if (this.loadingFooter == null) {
                this.loadingFooter = new ProgressItem();
            }
            this.adapter.setEndlessScrollListener(this, this.loadingFooter);
            Integer pageSize = this.dataSource.getPageSize();
            if (pageSize != null) {
                this.adapter.setEndlessPageSize(pageSize);
            }
            if (total != null) {
                this.adapter.setEndlessTargetCount(total);
            }
        }
        this.wasAlphaSection = isAlphaSection;
    }

    /**
     * Runs after the loadData delay and does nothing once an adapter exists or before a binding
     * exists.
     */
    private void showLoading() {
        if (this.adapter == null && this.binding != null) {
            this.binding.loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void applyLayout(RecyclerView listView, GridListAdapter adapter) {
        adapter.attachTo(listView, 20);
    }

    /**
     * A pull refresh asks the data source for fresh data and returns to the top.
     */
    private void onRefresh() {
        loadData(true, true);
    }

    @Override
    public void onItemClick(ContentItem item, int i) {
        TileNavigator.openItem(this, item, this.options.gridEnabled, this.options.libraryList);
    }

    @Override
    public void onItemMenuClick(ContentItem item, int i) {
        new TileContextMenu(this).setPlayRestricted(this.options.gridEnabled).onItemClicked(item);
    }

    /**
     * Requests page dataPos + 2 and afterwards records dataPos + 1 as the page offset; for
     * example, dataPos 0 loads page 2 and records 1. The first page position is read before the
     * request, so the new tiles are numbered from there.
     */
    @Override
    public void onLoadMore(int adapterPos, final int dataPos) {
        final int pos = dataPos + 1;
        final int firstPagePosition = this.adapter.getFirstPagePosition();
        this.dataSource.loadPage(dataPos + 2)
                .map(pageResult -> buildPageItems(firstPagePosition, (DataSourceBase.PageResult) pageResult))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        EndlessListFragment.this.addDisposable(disposable);
                    }

                    public void handlePage(final ArrayList items) {
                        // The offset is set before the items are handed over, so the adapter
                        // reports the new page while it appends them.
                        EndlessListFragment.this.adapter.setPageOffset(pos);
                        EndlessListFragment.this.adapter.onLoadMoreComplete(items);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.error("AbsFragmentEndlessList", throwable);
                        new ApiError(throwable).handleAndShowDialog(EndlessListFragment.this.getHostActivity());
                    }

                    @Override
                    public void onSuccess(Object value) {
                        handlePage((ArrayList) value);
                    }
                });
    }

    @Override
    public void noMoreLoad(int newItemsSize) {
        Logger.debug("AbsFragmentEndlessList", "noMoreLoad");
    }

    @Override
    public String getScreenName() {
        return "AbsFragmentEndlessList";
    }
}
