/*
 * Shows an artist landing page: a header item followed by collection sections for top songs or
 * episodes, albums or shows, featured-on and similar artists, all filled from one landing API
 * response. The artist tile travels as JSON in the arguments and is decoded when the field is null
 * after recreation; contentType then picks the podcast or video variant, which changes labels and
 * which sections are shown. onViewCreated builds the header and sections once and starts the
 * landing load through a ListDataSource that saves every returned tile before the observer fills
 * the sections. A separate subscription loads the full artist tile to refresh the header, and
 * section header taps open paged lists filtered by this artist's id.
 */
package app.tfs.fragment;

import util.ListUtils;
import util.Logger;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.tfs.AppResources;
import app.tfs.activity.MediaActivityBase;
import app.tfs.db.TileSaver;
import app.tfs.menu.TileContextMenu;
import app.tfs.menu.TileNavigator;
import app.tfs.model.TfsTile;
import app.tfs.ui.ToolbarBaseFragment;
import app.tfs.web.error.ApiError;
import app.tfs.web.responses.ArtistLandingResponse;
import app.tfs.api.ApiClient;
import app.tfs.api.GsonProvider;

import app.header.ArtistHeaderItem;
import app.header.CollectionSection;
import app.header.ContentItem;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;

import databinding.FragmentArtistBinding;

import events.TileEvents;

import datasource.DataSourceBase;
import datasource.ListDataSource;

import recycler.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * A fragment with all artist content.
 */
public class ArtistFragment extends ToolbarBaseFragment implements ContentItem.ItemListener, ArtistHeaderItem.ArtistHeaderCallback {

	/**
	 * Created on the first load and reused by every refresh, so the cache key "artist_landing_"
	 * plus the artist id stays the same for this fragment.
	 */
	private DataSourceBase landingLoader;
	private ArtistHeaderItem artistHeader;

	//Data
	private ItemListAdapter adapter;

	/**
	 * Set directly by newInstance, or decoded from the "artist" argument when this instance was
	 * recreated and the field is still null.
	 */
	private TfsTile artist;
	private String contentType;

	/**
	 * Derived in readArguments by exact comparison with "podcast" and "video"; any other
	 * contentType leaves both false and gives the music layout.
	 */
	private boolean isPodcast;
	private boolean isVideo;

	/**
	 * Kept as fields so the landing callbacks can push items into each section after the adapter
	 * has been built.
	 */
	private CollectionSection topSongsSection;
	private CollectionSection albumsSection;
	private CollectionSection featuredSection;
	private CollectionSection similarSection;

	private FragmentArtistBinding binding;

	/**
	 * Creates a new ArtistFragment.
	 */
	public static ArtistFragment newInstance(TfsTile artist) {

		// The null type is defaulted before serialising, so the stored JSON and the live tile
		// carry the same type.
		if (artist.type == null) {
			artist.type = "artist";
		}

		// The tile is stored as Gson JSON so it can be rebuilt later; the title is stored on its
		// own so getTitle can answer before the tile is decoded.
		ArtistFragment fragment = (ArtistFragment) new ArtistFragment().argsBuilder()
			.putString("artist", GsonProvider.getGson().toJson(artist))
			.putString("title", artist.getTitle())
			.build();

		// These fields only exist on this instance; a recreated fragment gets the tile back from
		// the arguments instead.
		fragment.artist = artist;
		fragment.contentType = artist.getContentType();

		return fragment;
	}

	@Override
	protected void readArguments(Bundle args) {
		//Deserialise artist if new.
		if(artist == null) {
			// Runs only when newInstance did not set the field on this instance.
			String serialised = (String) ListUtils.getArgument(getArguments(), "artist");
			artist = GsonProvider.getGson().fromJson(serialised, TfsTile.class);
			contentType = artist.getContentType();
		}

		isPodcast = "podcast".equals(contentType);
		isVideo = "video".equals(contentType);
	}

	@Override
	public String getScreenName() {
		return "FragmentArtist";
	}

	@Override
	public String getTitle(Context context) {
		// Falls back to the stored title argument while the tile is not yet decoded.
		if(artist == null) {
			return (String) ListUtils.getArgument(getArguments(), "title");
		} else {
			return artist.getTitle();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FragmentArtistBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		binding.swipeRefresh.setEnabled(true);
		// Pull-to-refresh passes true so the data source fetches again; the first load passes
		// false.
		binding.swipeRefresh.setOnRefreshListener(() -> loadArtistLanding(true));

		//Setup recycler view.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		binding.recyclerView.setLayoutManager(layoutManager);

		// Covers a view built while the tile field is still null.
		if (artist == null) {
			String serialised = (String) ListUtils.getArgument(getArguments(), "artist");
			artist = GsonProvider.getGson().fromJson(serialised, TfsTile.class);
		}

		binding.menuButton.setVisibility(View.VISIBLE);
		binding.menuButton.setOnClickListener(this::openArtistMenu);
		binding.shareButton.setOnClickListener(this::onShareClicked);

		binding.titleView.setText(getTitle(getContext()));

		// The artistHeader and adapter outlive view recreation. A returning view keeps the header
		// state and reuses the loaded sections without another landing request.
		if (artistHeader == null) {
			artistHeader = new ArtistHeaderItem(artist, this);
		}

		binding.swipeRefresh.setFitsSystemWindows(false);

		// Re-attached on every new view because the binding views are new even when the header
		// item is reused.
		artistHeader.attachScrollEffect(binding.appBar, binding.titleView,
			binding.recyclerView, layoutManager);

		// A null adapter means the first view for this instance, so sections are built and loaded;
		// otherwise the existing adapter and its loaded sections are put back without another
		// request.
		if (adapter == null) {
			setupSections();
			loadArtistLanding(false);
		} else {
			binding.recyclerView.setAdapter(adapter);
		}

		//Load full artist object in the background.
		TileEvents.observeTile(requireContext(), artist, false)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer() {

				// The observer is raw, so onNext casts each emission to TfsTile; the header is
				// updated only while it exists.
				public void onTileLoaded(TfsTile artist) {
					if(artistHeader != null) {
						artistHeader.setItem(artist);
					}
				}

				@Override
				public void onError(Throwable t) {
					Logger.error("FragmentArtist", t);
				}

				@Override
				public void onNext(Object o) {
					onTileLoaded((TfsTile) o);
				}

				@Override
				public void onSubscribe(Disposable d) {
					// Registered with the base fragment so this subscription is disposed with it.
					addDisposable(d);
				}

				@Override
				public void onComplete() {
					//No action.
				}
			});
	}

	//Sets up the collection sections of this artist page.
	private void setupSections() {
		// Insertion order is display order: header, top songs, then albums, featured and similar
		// when they are added.
		ArrayList sections =
			new ArrayList<>();

		binding.swipeRefresh.setRefreshing(false);

		Context context = getContext();

		sections.add(artistHeader);
		// Video is checked first: contentType "video" gives all_videos, "podcast" gives
		// popular_episodes, anything else top_songs.
		final String topLabel = getString(isVideo ? AppResources.Strings.all_videos : isPodcast? AppResources.Strings.popular_episodes : AppResources.Strings.top_songs);

		//Top songs
		topSongsSection = new CollectionSection(topLabel,
			"artist_top_songs", contentType, this)
			.configureColumns(context, 1, 2)
			.setClickListener(v -> openTopSongsList(context, " - ", topLabel, v))
			.showLoadingPlaceholders();
		sections.add(topSongsSection);

		//Albums
		final String albumsLabel = getString(isPodcast ? AppResources.Strings.shows : AppResources.Strings.albums);
		// Albums, featured and similar sections are built even for video, because the landing
		// callbacks update all four; for video they are simply not added to the list.
		albumsSection = new CollectionSection(albumsLabel,
			"artist_albums", contentType, this)
			.configureColumns(context, 0, 0)
			.setSpanCount(1)
			.setClickListener(v -> openAlbumsList(context, " - ", albumsLabel, v))
			.showLoadingPlaceholders();

		if(!isVideo) {
			sections.add(albumsSection);
		}

		//Featured On
		final String featuredLabel = getString(AppResources.Strings.featured_on);
		featuredSection = new CollectionSection(featuredLabel,
			"artist_featured_on", contentType, this)
			.configureColumns(context, 0, 0)
			.setSpanCount(1)
			.setClickListener(v -> openFeaturedList(context, " - ", featuredLabel, v))
			.showLoadingPlaceholders();
		if(!isVideo) {
			sections.add(featuredSection);
		}

		//Similar artists
		final String similarLabel = getString(AppResources.Strings.similar_artists);
		similarSection = new CollectionSection(similarLabel, "artist_similar_artists", contentType, this)
			.configureColumns(context, 0, 1)
			.setSpanCount(1)
			.setClickListener(v -> openSimilarList(context, " - ", similarLabel, v))
			.showLoadingPlaceholders();
		if(!isVideo) {
			sections.add(similarSection);
		}

		adapter = new ItemListAdapter(sections, null, true);
		binding.recyclerView.setAdapter(adapter);
	}

	private void loadArtistLanding(boolean refresh) {
		binding.swipeRefresh.setRefreshing(false);
		final Context context = requireContext();
		// Copied into a final local so the anonymous data source captures the value at the time it
		// is created.
		final String contentType = this.contentType;

		// Because the loader is built once, its fetchPage keeps the context and contentType
		// captured on the first call for all later refreshes.
		if (landingLoader == null) {
			landingLoader = new ListDataSource(this,
				"artist_landing_" + artist.getId(),
				ArtistLandingResponse.class,
				false) {
				@Override
				public Object transform(Object pageData) {
					return saveLanding((ArtistLandingResponse) pageData);
				}

				// Saves every tile group of the response through one TileSaver chain; episodes and
				// shows are paged wrappers, so only their data lists are saved and only when the
				// wrapper is present.
				public ArtistLandingResponse saveLanding(ArtistLandingResponse response) {
					TileSaver saver = new TileSaver(ArtistFragment.this.getContext())
						.saveTile(response.artist)
						.saveTiles(response.albums)
						.saveTiles(response.similar)
						.saveTiles(response.featured_on)
						.saveTiles(response.top_songs)
						.saveTile(response.latest);
					if(response.episodes != null) {
						saver.saveTiles((List) response.episodes.data);
					}
					if(response.shows != null) {
						saver.saveTiles((List) response.shows.data);
					}
					return response;
				}

				@Override
				public Single fetchPage(int page, Integer pageSize) {
					// page and pageSize are ignored; the landing comes back as a single response.
					return ApiClient.getApi(context).getArtistLanding(contentType, artist.getId());
				}
			};
		}

		landingLoader.load(refresh)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer() {
				public void handlePage(DataSourceBase.PageResult result) {
					Logger.debug("FragmentArtist", "onNext");
					ArtistLandingResponse landing = (ArtistLandingResponse) result.data;
					// The header title is replaced only while still empty, so a header already
					// filled by the tile subscription keeps its data; the landing tile also gets
					// the "artist" type default.
					if (artistHeader.titleEmpty && landing.artist != null) {
						artist = landing.artist;
						if (artist.type == null) {
							artist.type = "artist";
						}

						artistHeader.setItem(landing.artist);
						binding.titleView.setText(getTitle(getContext()));
					}

					//Show the latest album.
					artistHeader.setTile(landing.latest, ArtistFragment.this);

					// For a podcast the first section gets landing.getEpisodes() and the second
					// landing.getShows(); for video the first gets episodes and the other three
					// are updated but not displayed.
					topSongsSection.updateItems(isPodcast || isVideo ? landing.getEpisodes() : landing.top_songs);
					albumsSection.updateItems(isPodcast ? landing.getShows() : landing.albums);
					featuredSection.updateItems(landing.featured_on);
					similarSection.updateItems(landing.similar);
				}

				@Override
				public void onNext(Object o) {
					handlePage((DataSourceBase.PageResult) o);
				}

				@Override
				public void onSubscribe(Disposable d) {
					addDisposable(d);
				}

				@Override
				public void onError(Throwable t) {
					Logger.debug("FragmentArtist", "onError");
					// On failure each section still showing placeholders is reset through
					// reloadIfLoading, then the error is logged and shown as a dialog on the host
					// activity.
					albumsSection.reloadIfLoading();
					featuredSection.reloadIfLoading();
					topSongsSection.reloadIfLoading();
					similarSection.reloadIfLoading();
					Logger.error("FragmentArtist", t);
					ApiError handled = new ApiError(t);
					handled.handleAndShowDialog(getHostActivity());
				}

				@Override
				public void onComplete() {
					Logger.debug("FragmentArtist", "onComplete");
				}
			});
	}

	private void onShareClicked(View v) {
		// The share link is built from the artist's content type and id and copied to the
		// clipboard.
		ListUtils.copyToClipboard(requireActivity(),
			"https://media.example/app/" + artist.getContentType() + "/artist/" + artist.id);
	}

	//Section header click listeners
	private void openTopSongsList(Context context, String separator, String title, View view) {
		// The list title joins page title, separator and section label, for example "Name - Top
		// Songs"; the artist id filters the list, and !isPodcast && !isVideo is true only for the
		// music layout.
		FragmentContentItemList.MyArgs args = new FragmentContentItemList.MyArgs(
			getTitle(context) + separator + title,
			contentType, "popular", null, artist.id, null, null, true,
			!isPodcast && !isVideo,
			true,
			null,
			null);
		navigateTo(FragmentContentItemList.newInstance(args));
	}

	private void openAlbumsList(Context context, String separator, String title, View view) {
		String subTitle = getTitle(context) + separator + title;
		// Albums are filtered by the artist id and also receive the artist title.
		navigateTo(FragmentCollectionList.newInstance(
			subTitle,
			contentType, "popular", null, artist.id,
			artist.getTitle(), null, null, true));
	}

	private void openFeaturedList(Context context, String separator, String title, View view) {
		String subTitle = getTitle(context) + separator + title;
		// Here the artist id goes in a later argument position than for albums, which filters
		// collections the artist is featured on.
		navigateTo(FragmentCollectionList.newInstance(subTitle,
			contentType, "popular", null, null, null, artist.id, null, true));
	}

	private void openSimilarList(Context context, String separator, String title, View view) {
		String subTitle = getTitle(context) + separator + title;
		// The artist id is passed as the similarArtistId filter of ArtistListFragment.
		navigateTo(ArtistListFragment.newInstance(subTitle,
			contentType, "popular", null, artist.id, null, true));
	}

	@Override
	public void onItemClick(ContentItem item, int position) {
		TileNavigator.openItem(this, item, false, false);
	}

	@Override
	public void onItemMenuClick(ContentItem item, int position) {
		TileContextMenu tileContextMenu = new TileContextMenu(this);
		tileContextMenu.onItemClicked(item);
	}

	private void openArtistMenu(View v) {
		TileContextMenu tileContextMenu = new TileContextMenu(this);
		tileContextMenu.onItemClicked(artist);
	}

	/**
	 * Both follow callbacks forward to the host activity only when it is a MediaActivityBase; with
	 * any other host the change is ignored.
	 */
	@Override
	public void onFollowChanged(boolean follow) {
		FragmentActivity activity = getActivity();
		if (activity instanceof MediaActivityBase) {
			((MediaActivityBase) activity).toggleFollow(this, artist, follow);
		}
	}

	@Override
	public void onFollowToggled(boolean isFollowed) {
		FragmentActivity activity = getActivity();
		if (activity instanceof MediaActivityBase) {
			((MediaActivityBase) activity).toggleFollow(this, artist, isFollowed);
		}
	}

	/**
	 * Checks if another artist is the same.
	 */
	public boolean isSameArtist(TfsTile t) {
		// May be called on an instance whose tile is not yet decoded, so it decodes the argument
		// itself.
		if (artist == null) {
			String serialised = (String) ListUtils.getArgument(getArguments(), "artist");
			artist = GsonProvider.getGson().fromJson(serialised, TfsTile.class);
		}

		// Returns false when either id is null rather than treating two null ids as the same
		// artist.
		return artist != null && artist.id != null && t.id != null && artist.id.equals(t.id);
	}
}
