/*
 * Shows a category's landing screen with four collection sections (new releases, trending,
 * featured, artists), all filled from one landing request. The category tile arrives as JSON in
 * the arguments, and also directly in fields when built by newInstance. readArguments or
 * onViewCreated restores it, and the isVideo flag derived from it decides which list screen the
 * new-releases and trending headers open. onViewCreated builds the sections and adapter once, then
 * loadLanding fetches through a lazily created data source that saves the returned tiles before
 * showLanding puts them into the sections. The adapter and loader live in fields, so a recreated
 * view reattaches the same adapter instead of fetching again.
 */
package app.tfs.fragment;

import util.ListUtils;
import util.Logger;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.header.CollectionSection;
import app.header.ContentItem;
import app.tfs.AppResources;
import app.tfs.api.ApiClient;
import app.tfs.api.GsonProvider;
import app.tfs.db.TileSaver;
import app.tfs.menu.TileContextMenu;
import app.tfs.menu.TileNavigator;
import app.tfs.model.TfsTile;
import app.tfs.ui.ToolbarBaseFragment;
import app.tfs.web.error.ApiError;
import app.tfs.web.responses.CategoryLandingResponse;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;

import databinding.FragmentCategoryBinding;

import recycler.ItemListAdapter;

import datasource.DataSourceBase;
import datasource.ListDataSource;

import java.util.ArrayList;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Implements the item listener so taps and menu taps on tiles inside any section come back to
 * onItemClick and onItemMenuClick.
 */
public class CategoryFragment extends ToolbarBaseFragment implements ContentItem.ItemListener {

	private FragmentCategoryBinding binding;
	private  ItemListAdapter adapter;
	private CollectionSection newReleasesSection;
	private CollectionSection trendingSection;
	private CollectionSection featuredSection;
	private CollectionSection artistsSection;
	private String contentType;
	/**
	 * The category being shown; showLanding replaces it with the server's copy when its title is
	 * empty.
	 */
	private TfsTile tile;
	/**
	 * True only when the tile's content_type is exactly "video".
	 */
	private boolean isVideo;
	/**
	 * Created on the first load and reused afterwards, so every refresh goes through the same data
	 * source and cache name.
	 */
	private  DataSourceBase loader;

	private void onNavigateUp(View v) {
		navigateBack();
	}

	/**
	 * Deserializes only when newInstance has not already set the tile, so a fragment recreated
	 * from its saved arguments gets its tile and contentType back from the JSON; isVideo is
	 * recomputed on every call.
	 */
	@Override
	protected void readArguments(Bundle args) {
		super.readArguments(args);
		if (tile == null) {
			this.tile = GsonProvider.getGson().fromJson(args.getString("category"), TfsTile.class);
			this.contentType = tile.getContentType();
		}
		isVideo = this.tile != null && "video".equals(this.tile.content_type);
	}

	@Override
	public void onItemMenuClick(ContentItem item, int position) {
		new TileContextMenu(this).onItemClicked(item);
	}

	/**
	 * The fields set here are lost if the fragment is recreated, but the arguments survive; the
	 * title is stored separately so getTitle still has a value when no tile is available.
	 */
	public static CategoryFragment newInstance(TfsTile tile) {
		CategoryFragment fragment = (CategoryFragment) new CategoryFragment().argsBuilder()
				.putString("category", GsonProvider.getGson().toJson(tile))
				.putString("title", tile.getTitle())
				.build();
		fragment.tile = tile;
		fragment.contentType = tile.getContentType();
		return fragment;
	}

	@Override
	public String getTitle(Context context) {
		// Falls back to the "title" argument while the tile is still null.
		return tile != null ? tile.getTitle() : (String) ListUtils.getArgument(getArguments(), "title");
	}

	@Override
	public void onItemClick(ContentItem item, int position) {
		TileNavigator.openItem(this, item, false, false);
	}


	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = FragmentCategoryBinding.inflate(inflater,container,false);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		binding.swipeRefresh.setEnabled(true);
		// Pull-to-refresh passes true through to loader.load, while the first load from this
		// method passes false.
		binding.swipeRefresh.setOnRefreshListener(() -> loadLanding(true));

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		binding.recyclerView.setLayoutManager(layoutManager);

		// Restores the tile from the "category" argument when it is still null; unlike
		// readArguments, this leaves contentType unchanged.
		if (tile == null) {
			String category = (String) ListUtils.getArgument(getArguments(),"category");
			tile = GsonProvider.getGson().fromJson(category, TfsTile.class);
		}

		binding.toolbar.setNavigationOnClickListener(this::onNavigateUp);

		binding.toolbar.setTitle(getTitle(getContext()));

		// The adapter outlives the view while the fragment instance lives, so a view rebuilt from
		// the back stack gets the existing sections back without a new request.
		if (adapter == null) {
			setupSections();
			loadLanding(false);
		}else {
			binding.recyclerView.setAdapter(adapter);
		}
	}

	private void loadLanding(boolean refresh) {
		// This context is captured by the data source on the first call and used for every later
		// fetch.
		Context context = requireContext();

		if (loader == null) {
			// The cache name is unique per category and content type: tile id 7 with contentType
			// "audio" gives "category_landing_7_audio".
			loader = new ListDataSource(this, "category_landing_"+tile.getId()+"_" + contentType, CategoryLandingResponse.class, false) {
				@Override
				public Object transform(Object response) {
					return store((CategoryLandingResponse) response);
				}

				// Saves the category and all four tile lists, then returns the response unchanged,
				// so the tiles are stored locally before the sections show them.
				public CategoryLandingResponse store(CategoryLandingResponse response) {
					TileSaver saver = new TileSaver(CategoryFragment.this.getContext());
					saver.saveTile(response.category).saveTiles(response.artists).saveTiles(response.releases).saveTiles(response.trending).saveTiles(response.featured);
					return response;
				}

				@Override
				public Single fetchPage(int page, Integer pageSize) {
					return ApiClient.getApi(context).categoryLanding(CategoryFragment.this.contentType, CategoryFragment.this.tile.getId());
				}
				};
		}

			// The request runs on the io scheduler and results arrive on the main thread, where
			// the binding is touched; the subscription is handed to addDisposable.
			loader.load(refresh)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer() {


					@Override
					public void onSubscribe(Disposable d) {
						addDisposable(d);
					}

					public void handleResult(DataSourceBase.PageResult result) {
						Logger.info("FragmentCategory", "onNext");
						binding.swipeRefresh.setRefreshing(false);
						showLanding(result);
					}

					@Override
					public void onNext(Object result) {
						handleResult((DataSourceBase.PageResult) result);
					}


					@Override
					public void onError(Throwable e) {
						// A null result makes each section call reloadIfLoading instead of
						// receiving items; the error is then logged and shown as a dialog.
						binding.swipeRefresh.setRefreshing(false);
						showLanding(null);
						Logger.error("FragmentCategory", e);
						new ApiError(e).handleAndShowDialog(getHostActivity());
					}

					@Override
					public void onComplete() {
						Logger.info("FragmentCategory", "onComplete");
					}
				});
	}

	/**
	 * Creates the four sections in display order, each showing loading placeholders until
	 * showLanding fills it; featured uses a span count of 3 and the others 1.
	 */
	private void setupSections() {
		ArrayList widgets = new ArrayList<>();
		binding.swipeRefresh.setRefreshing(false);

		Context context = getApp();

		newReleasesSection = new CollectionSection(getString(AppResources.Strings.new_releases),"category_new_releases", contentType,this)
				.configureColumns(context, 0, 0).setSpanCount(1).setClickListener(v-> onNewReleasesClick(context," - ", v))
				.showLoadingPlaceholders();
		widgets.add(newReleasesSection);

		trendingSection = new CollectionSection(getString(AppResources.Strings.trending_now),"category_trending_now", contentType, this)
				.configureColumns(context, 0, 0).setSpanCount(1).setClickListener(v-> onTrendingClick(context, " - ", v))
				.showLoadingPlaceholders();
		widgets.add(trendingSection);

		featuredSection = new CollectionSection(getString(AppResources.Strings.featured_for_you), "category_featured", contentType, this)
				.configureColumns(context,0, 2).setSpanCount(3).setClickListener(v-> onFeaturedClick(context, " - ", v))
				.showLoadingPlaceholders();
		widgets.add(featuredSection);

		artistsSection = new CollectionSection(getString(AppResources.Strings.featured_artists), "category_artists", contentType, this)
				.configureColumns(context,0, 1).setSpanCount(1).setClickListener(v-> onArtistsClick(context, " - ", v))
				.showLoadingPlaceholders();
		widgets.add(artistsSection);

		adapter = new ItemListAdapter( widgets, null, true);

		binding.recyclerView.setAdapter(adapter);
	}


	@Override
	public String getScreenName() {
		return "FragmentCategory";
	}

	/**
	 * Video categories open a content-item list sorted "newest", others open a collection list
	 * sorted "new". The title joins this screen's title, the separator and the section name:
	 * "Jazz" with " - " gives "Jazz - " followed by the new-releases string.
	 */
	private void onNewReleasesClick(Context context, String separator, View v) {
		if (isVideo) {
			FragmentContentItemList fragment = FragmentContentItemList.newInstance(
					new FragmentContentItemList.MyArgs(getTitle(context)+ separator +getString(AppResources.Strings.new_releases), contentType, "newest", tile.id, null, null, null,
							true, false, true, null,null));
			navigateTo(fragment);
		} else {

			FragmentCollectionList fragment = FragmentCollectionList.newInstance(
					getTitle(context)+ separator +getString(AppResources.Strings.new_releases), contentType, "new", tile.id, null, null, null, null, true);
			navigateTo(fragment);
		}
	}

	/**
	 * Same split as new releases, but both branches sort by "popular".
	 */
	private void onTrendingClick(Context context, String separator, View v) {
		if (isVideo) {
			FragmentContentItemList fragment = FragmentContentItemList.newInstance(
					new FragmentContentItemList.MyArgs(getTitle(context)+ separator +getString(AppResources.Strings.trending_now), contentType, "popular", tile.id, null, null, null, true,
							false, true, null,null));
			navigateTo(fragment);
		}else {
			FragmentCollectionList fragment = FragmentCollectionList.newInstance(
					getTitle(context)+ separator +getString(AppResources.Strings.trending_now), contentType, "popular", tile.id, null, null, null, null, true);
			navigateTo(fragment);
		}
	}

	/**
	 * Always opens a content-item list sorted "popular", whatever the value of isVideo.
	 */
	private void onFeaturedClick(Context context, String separator, View v) {
		FragmentContentItemList fragment = FragmentContentItemList.newInstance(
				new FragmentContentItemList.MyArgs(getTitle(context)+ separator +getString(AppResources.Strings.featured_for_you), contentType, "popular", tile.id, null, null, null, true,
						true, true, null,null));
		navigateTo(fragment);
	}

	/**
	 * Opens the artist list for this category id, sorted "popular".
	 */
	private void onArtistsClick(Context context, String separator, View v) {
		navigateTo(ArtistListFragment.newInstance(getTitle(context)+ separator +getString(AppResources.Strings.featured_artists), contentType, "popular", tile.id, null, null, true));
	}

	/**
	 * The tile must be non-null here, even for a null result. When the tile has no title, the
	 * response's category replaces it and the toolbar title is refreshed. A null result, or one
	 * without data, leaves the items alone and lets each section call reloadIfLoading.
	 */
	private void showLanding(DataSourceBase.PageResult result) {
		if (TextUtils.isEmpty(tile.getTitle())) {
			if (result != null && result.data != null && ((CategoryLandingResponse) result.data).category != null) {
				tile = ((CategoryLandingResponse) result.data).category;
				binding.toolbar.setTitle(getTitle(getContext()));
			}
		}
		if (result != null && result.data != null) {
			newReleasesSection.setItems(((CategoryLandingResponse) result.data).releases);
			trendingSection.setItems(((CategoryLandingResponse) result.data).trending);
			featuredSection.setItems(((CategoryLandingResponse) result.data).featured);
			artistsSection.setItems(((CategoryLandingResponse) result.data).artists);
		}else {
			newReleasesSection.reloadIfLoading();
			trendingSection.reloadIfLoading();
			featuredSection.reloadIfLoading();
			artistsSection.reloadIfLoading();
		}
	}
}
