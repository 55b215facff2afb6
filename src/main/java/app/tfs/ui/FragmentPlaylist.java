package app.tfs.ui;

import util.ListUtils;
import util.Logger;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.activity.MediaActivityBase;
import app.tfs.db.TileRepository;
import app.tfs.db.TileSaver;
import app.tfs.model.TfsTile;
import app.tfs.web.error.ApiError;
import app.tfs.web.responses.PlaylistLandingResponse;

import app.tfs.adapter.ItemAdapter;

import app.tfs.api.ApiClient;
import app.tfs.api.GsonProvider;

import app.tfs.menu.TileContextMenu;
import app.tfs.menu.TileNavigator;

import app.header.AlbumHeaderItem;
import app.header.ContentItem;
import app.header.ListTileItem;
import app.header.SkeletonItem;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import databinding.FragmentPlaylistBinding;

import events.TileEvents;

import adapters.ContentAdapter;

import datasource.DataSourceBase;
import datasource.ListDataSource;

import observers.SimpleObserver;

import recycler.ItemListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import io.reactivex.rxjava3.disposables.Disposable;

public class FragmentPlaylist extends ToolbarBaseFragment implements ContentItem.ItemListener, AlbumHeaderItem.AlbumHeaderListener, ListTileItem.ItemActionListener {
    private FragmentPlaylistBinding binding;
    private ContentAdapter adapter;
    private AlbumHeaderItem headerItem;
    private boolean lastEditMode;
    private boolean offline;
    private DataSourceBase<PlaylistLandingResponse> landingLoader;
    private PlaylistViewModel viewModel;
    private ArrayList<TfsTile> originalContents;
    private ItemMoveCallback moveCallback;
    private boolean startInEditMode;
    private TfsTile playlist;

    private class ItemMoveCallback implements ItemListAdapter.OnItemMoveListener
    {
        @Override
        public boolean shouldMoveItem(int position, int target) { return target != 0; }

        /**
         * Swaps the two rows' contents indices and then the matching songs in playlist.contents,
         * so the list sent by onSave follows the on-screen order. For example, dragging the song
         * at contents index 2 onto index 3 gives the item index 3, the other index 2, and swaps
         * contents[2] with contents[3]. Moves that involve a non-song row are ignored.
         */
        @Override
        public void onItemMove(int from, int to) {
            ItemAdapter item = adapter.getItem(from);
            ItemAdapter other = adapter.getItem(to);
            if (item instanceof ListTileItem && other instanceof ListTileItem) {
                int n = ((ListTileItem)item).index;
                ((ListTileItem)item).index = ((ListTileItem)other).index;
                ((ListTileItem)other).index = n;
                // Here n is the dragged item's old index and item.index is its new one.
                Collections.swap(playlist.contents, n, ((ListTileItem)item).index);
            }
        }

        @Override
        public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int n) {}
    }

    /**
     * Holds the state of the playlist editor UI.
     */
    public static class PlaylistViewModel extends ViewModel {

        /**
         * If true, the playlist is in edit mode.
         */
        public MutableLiveData<Boolean> editMode;

        /**
         * Creates the edit mode state of the screen.
         *
         * @param enabled Whether the edit mode should be enabled.
         */
        public void setEditMode(boolean enabled) {
            // Replaces the LiveData object instead of setting its value, so it must run before any
            // observer is attached. Observers already on the old instance would never see later
            // changes.
            editMode = new MutableLiveData<>(enabled);
        }
    }

    /**
     * Called when the add button is clicked; opens the tile menu for the playlist.
     *
     * @param view the view clicked.
     */
    private void onAddClick(View view) {
        new TileContextMenu(FragmentPlaylist.this)
            .setPlayRestricted(offline)
            .onItemClicked(playlist);
    }

    /**
     * Called when the edit button is clicked.
     *
     * @param view the view clicked.
     */
    private void onToggleEditClick(View view) {
        enableEditMode();
    }

    /**
     * Called when the LiveData represents the edit mode of the page changes.
     * @param editMode True if the edit mode is active.
     */
    private void onEditModeChanged(Boolean editMode) {
        // If we have an editMode and it changed, re-render UI.
        if (playlist != null && playlist.contents != null &&
                editMode != null && editMode != lastEditMode) {
            renderPlaylist(playlist, true);
        }
    }

    /**
     * Saves a local copy of the playlist and every song in it locally.
     */
    private TfsTile saveOfflineCopy()  {
        // Fetch the contents.
        TileRepository.INSTANCE.populateContents(requireContext(), playlist, true);

        // Also save the contents in the database.
        new TileSaver(getContext()).saveTiles(playlist.contents);
        // Returns the same playlist object that was filled in place, which onSuccess stores back
        // into the field.
        return playlist;
    }

    /**
     * Called when tile api is done.
     *
     * @param tile the tile to save in DB.
     */
    private TfsTile saveTileToDb(TfsTile tile) {
        // Save locally.
        new TileSaver(getContext()).saveTile(tile);
        // Returns its argument unchanged so it can sit as a pass-through step in the
        // createPlaylist chain in onSave.
        return tile;
    }

    /**
     * Creates instance of playlist fragment.
     *
     * @param playlist the playlist.
     * @param offline state offline.
     * @param startInEditMode state of editor.
     * @return the playlist fragment.
     */
    public static FragmentPlaylist newInstance(TfsTile playlist, boolean offline, boolean startInEditMode) {
        // The playlist goes into the arguments as JSON so it can be rebuilt after recreation. The
        // title is stored separately so getTitle works before the playlist is parsed.
        FragmentPlaylist f = (FragmentPlaylist) new FragmentPlaylist().argsBuilder()
                .putString("playlist", GsonProvider.getGson().toJson(playlist))
                .putString("title", playlist.getTitle())
                .putBoolean("offline", offline)
                .putBoolean("startInEditMode", startInEditMode)
                .build();
        // Setting the field directly lets readArguments skip parsing the JSON while this same
        // instance is alive.
        f.playlist = playlist;
        return f;
    }

    /**
     * Loads data for this screen.
     *
     * @param refresh  whether to force-refresh the page.
     */
    private void loadData(boolean refresh) {
        // Offline loading ignores the refresh flag.
        if (offline) {
            loadOffline();
            return;
        }

        // Load "landing page", which includes tracks for the playlist.
        loadFromNetwork(refresh);
    }

    /**
     * Loads the playlist from local storage.
     */
    private void loadOffline() {
        Single
                .fromCallable(this::saveOfflineCopy)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<TfsTile>() {
                    @Override
                    public void onSubscribe(Disposable d) { addDisposable(d); }
                    @Override
                    public void onSuccess(TfsTile result) {
                        // Save the result
                        Logger.debug("FragmentPlaylist", "onNext");
                        binding.swipeRefresh.setRefreshing(false);
                        playlist = result;
                        renderPlaylist(playlist, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        binding.swipeRefresh.setRefreshing(false);
                        Logger.error("FragmentPlaylist", e);
                        new ApiError(e).handleAndShowDialog(getHostActivity());
                    }
                });
    }

    /**
     * Loads the playlist landing page from the network.
     *
     * @param refresh  whether to force-refresh the page.
     */
    private void loadFromNetwork(boolean refresh) {
        // Both the context and the loader's cache key, which uses the playlist id, are captured on
        // the first call only. Later calls reuse them even if the playlist field has since been
        // replaced.
        final Context context = requireContext();

        // Setup the loader once.
        if (landingLoader == null) {
            landingLoader = new ListDataSource<PlaylistLandingResponse>(this, "playlist_landing_" + playlist.getId(), PlaylistLandingResponse.class, false) {
                @Override
                public PlaylistLandingResponse transform(PlaylistLandingResponse response) {
                    // The playlist part of the response is saved before it reaches onNext.
                    return saveResponseLocally(response);
                }

                @Override
                public Single fetchPage(int page, Integer pageSize) {
                    // Page and page size are ignored, so the landing response is always one page.
                    return ApiClient.getApi(context).getPlaylistLanding(
                            playlist.getContentType(), playlist.getId());
                }

                /**
                 * Saves the playlist component from a landing page response locally.
                 */
                private PlaylistLandingResponse saveResponseLocally(PlaylistLandingResponse response) {
                    new TileSaver(getContext()).saveTile(response.playlist);
                    return response;
                }
            };
        }

        // Fetch the (new) data.
        landingLoader.load(refresh)
                // Run on io thread.
                .subscribeOn(Schedulers.io())
                // Update the UI on the main thread.
                .observeOn(AndroidSchedulers.mainThread())
                // Subscribe.
                .subscribe(new Observer<DataSourceBase.PageResult>() {
                    @Override
                    public void onSubscribe(Disposable d) { addDisposable(d); }

                    @Override
                    public void onNext(DataSourceBase.PageResult pageResult) {
                        binding.swipeRefresh.setRefreshing(false);

                        final PlaylistLandingResponse loadedResponse = (PlaylistLandingResponse) pageResult.data;

                        // If we have playlist data, keep it.
                        if (loadedResponse.playlist != null) {
                            playlist = loadedResponse.playlist;
                            if (playlist.contents == null) playlist.contents = new ArrayList<>();
                        }

                        // Render the playlist UI.
                        renderPlaylist(playlist, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        binding.swipeRefresh.setRefreshing(false);
                        Logger.error("FragmentPlaylist", e);
                        new ApiError(e).handleAndShowDialog(getHostActivity());
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("FragmentPlaylist", "onComplete");
                    }
                });
    }

    /**
     * Sets up the list adapter.
     */
    private void setupAdapter() {
        ArrayList<ItemAdapter> items = new ArrayList<>();
        binding.swipeRefresh.setRefreshing(false);
        // The header always takes position 0, which canDropAt relies on. The skeleton shows
        // playlist.length placeholder rows until the real rows replace them.
        items.add(headerItem);
        items.add(new SkeletonItem(100, 0)
                .setVisibleCount(playlist.length));

        adapter = new ContentAdapter(this, items, false);
        adapter.attachTo(binding.recyclerView, 20);
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Renders the playlist UI.
     *
     * @param playlist playlist to store.
     * @param withAnimation whether to animate.
     */
    private void renderPlaylist(TfsTile playlist, boolean withAnimation) {

        ArrayList<ItemAdapter> items = new ArrayList<>();

        // A null LiveData value counts as not in edit mode.
        final boolean editMode = ListUtils.isTrue(viewModel.editMode.getValue());

        items.add(headerItem);

        // These steps run only on a mode transition. The snapshot taken when edit mode starts is
        // what onCancelEdit restores on cancel.
        if (editMode != lastEditMode) {
            /*
             If we enter edit mode, store a snapshot of the contents, so they can be restored.
             */
            if (editMode)
                originalContents = new ArrayList<>(playlist.contents);
            binding.swipeRefresh.setEnabled(!editMode);
            binding.addButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        }

        int index = 0;
        if (playlist != null && playlist.contents != null) {

            this.playlist = playlist;
            headerItem.setAlbum(playlist, editMode);

            binding.titleText.setText(getTitle(getContext()));

            // Each row's index is its position in playlist.contents, one less than its adapter
            // position because the header comes first. onItemRemove and onItemMove rely on this
            // index.
            for (TfsTile song : playlist.contents) {
                items.add(
                        new ListTileItem(song, index++, this)
                                .setHorizontalPadding(true)
                                .setSelectionEnabled(editMode)
                                .setActionListener(this)
                );
            }
        }

        adapter.updateDataSet(items, withAnimation);
        adapter.setHandleDragEnabled(editMode);

        // The move callback is installed the first time edit mode is entered and stays attached
        // afterwards.
        if (editMode && moveCallback == null) {
            moveCallback = new ItemMoveCallback();
            adapter.addListener(moveCallback);
        }

        // Updated last so onEditModeChanged compares against the state that was actually rendered.
        lastEditMode = editMode;
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);

        // Read the fragment arguments.
        if (playlist == null) {
            final String playlistJson = (String) ListUtils.getArgument(getArguments(), "playlist");
            playlist = GsonProvider.getGson().fromJson(playlistJson, TfsTile.class);
        }

        offline = args.getBoolean("offline");
        startInEditMode = args.getBoolean("startInEditMode");
    }

    @Override
    public void onPlay(boolean shuffle, int index) {
        // Get the current activity that can play media.
        final FragmentActivity activity = getActivity();
        // Playback is silently skipped when the host activity cannot play media.
        if (!(activity instanceof MediaActivityBase))
            return;
        final MediaActivityBase mediaActivity = (MediaActivityBase) activity;

        // Play the music!
        mediaActivity.playTileContents(playlist, true, shuffle, false, false, index, offline);
    }

    @Override
    public void onAction(ContentItem item, int index) {
        // An index outside the contents is ignored, but the list is re-rendered either way.
        if (playlist != null && playlist.contents != null &&
                index >= 0 && index < playlist.contents.size())
            playlist.contents.remove(index);
        renderPlaylist(playlist, true);
    }

    @Override
    public void onItemMenuClick(ContentItem item, int index) {
        new TileContextMenu(FragmentPlaylist.this)
           .onItemClicked(item);
    }

    @Override
    public void onSave() {

        // Requires a non-empty title in the header. The ids are sent in the current contents
        // order, which already includes drag reordering.
        if (playlist == null || playlist.contents == null) return;

        final String title = headerItem.getTitle();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getContext(), getString(AppResources.Strings.please_enter_a_title), Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Long> ids = new ArrayList<>();
        for (TfsTile t : playlist.contents)
            ids.add(t.id);
        ApiClient.getApiForFragment(this)
                .updatePlaylist(playlist.getContentType(), playlist.id, title, ids, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::saveTileToDb)
                .subscribe(new SingleObserver<TfsTile>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                        setProgressVisible(true);
                    }

                    @Override
                    public void onSuccess(TfsTile result) {
                        setProgressVisible(false);
                        // The playlist is replaced before leaving edit mode because setValue
                        // notifies the observer at once, and that re-render must show the server
                        // result.
                        playlist = result;
                        if (playlist.contents == null) playlist.contents = new ArrayList<>();
                        viewModel.editMode.setValue(false);
                    }

                    @Override
                    public void onError(Throwable error) {
                        setProgressVisible(false);
                        Logger.error("FragmentPlaylist", error);
                        new ApiError(error).handleAndShowDialog(FragmentPlaylist.this);
                    }
                });
    }

    @Override
    public void onCancelEdit() {
        // The snapshot is restored before setValue, since the observer re-renders immediately.
        // Without a snapshot the edited contents stay as they are.
        if (originalContents != null)
            playlist.contents = new ArrayList<>(originalContents);
        viewModel.editMode.setValue(false);
    }

    @Override
    public void onItemClick(ContentItem item, int position) {
        // Only tiles of type "content" start playback from their position. Everything else opens
        // through the navigator.
        if (item instanceof TfsTile && "content".equals(((TfsTile)item).type)) {
            onPlay(false, position);
        } else {
            TileNavigator.openItem(FragmentPlaylist.this, item, offline, false);
        }
    }

    @Override
    public String getTitle(Context context) {
        return (playlist != null ? playlist.getTitle() : (String) ListUtils.getArgument(getArguments(), "title"));
    }

    public boolean isEditMode() {
        // Returns false until onCreateView has created the view model.
        return (viewModel == null ? false : ListUtils.isTrue(viewModel.editMode.getValue()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment.
        binding = FragmentPlaylistBinding.inflate(inflater, container, false);

        // Setup the edit mode state.
        viewModel = new ViewModelProvider(this).get(PlaylistViewModel.class);
        // Runs on every view creation, so a view rebuilt from the back stack starts again in
        // startInEditMode.
        viewModel.setEditMode(startInEditMode);

        // Return the UI.
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup pull to refresh.
        binding.swipeRefresh.setEnabled(true);
        binding.swipeRefresh.setOnRefreshListener(() -> loadData(true));

        // Setup the track list to use a linear layout manager.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        binding.recyclerView .setLayoutManager(llm);

        // Setup the buttons.
        binding.addButton.setVisibility(View.VISIBLE);
        binding.addButton.setOnClickListener(this::onAddClick);
        binding.editButton.setOnClickListener(this::onToggleEditClick);
        binding.titleText.setText(getTitle(getContext()));

        // The header is created once and reused when the view is recreated.
        if (headerItem == null)
            headerItem = new AlbumHeaderItem(playlist, ListUtils.isTrue(viewModel.editMode.getValue()), this);
        binding.swipeRefresh.setFitsSystemWindows(false);
        headerItem.attachScrollListener(binding.appBar, binding.titleText, binding.recyclerView, llm);
        // The first time, the skeleton is shown and data is loaded. Later, the existing adapter is
        // reattached without a reload.
        if (adapter == null) {
            setupAdapter();
            loadData(false);
        } else {
            binding.recyclerView.setAdapter(adapter);
        }

        // Observed only after the adapter exists, because a change renders into it.
        viewModel.editMode.observe(getViewLifecycleOwner(),
                editMode -> onEditModeChanged(editMode));

        // In offline mode, reload whenever the tile events fire.
        if (offline)
            TileEvents.observeChanges()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver<Boolean>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(Boolean value) {
                            loadData(false);
                        }
                    });
    }

    public void enableEditMode() {
        // Does nothing before onCreateView has created the view model.
        if (viewModel != null)
            viewModel.editMode.setValue(true);
    }

    @Override
    public String getScreenName() {
        return "FragmentPlaylist";
    }
}
