/*
 * Shows a paged list of artists for a content type, optionally narrowed to a category, to artists
 * similar to one artist, or to the library. newInstance writes only the filters that are set into
 * the arguments, and readArguments reads back only the keys present, so absent filters stay null.
 * createDataSource and createOptions then build the paging source and list behaviour from those
 * fields. Each page fetch reads the current sort and search text from the view model and saves the
 * returned tiles before they are shown.
 */
package app.tfs.fragment;

import util.ListUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.tfs.api.ApiClient;
import app.tfs.db.TileSaver;
import app.tfs.menu.AppUtil;
import app.tfs.model.TfsTile;
import app.tfs.web.responses.PagedResponse;

import datasource.DataSourceBase;
import datasource.ListDataSource;

import navigation.args.ArgsBuilder;

import io.reactivex.rxjava3.core.Single;

/**
 * General list of artists.
 */

public class ArtistListFragment extends EndlessListFragment {

	private String contentType;
	private String title;
	private String sort;

	private Long categoryId;
	private Long similarArtistId;
	private Boolean library;
	private boolean supportSortChange;

	public static ArtistListFragment newInstance(
		String title,
		String contentType,
		String sort,
		Long categoryId,
		Long similarArtistId,
		Boolean library,
		boolean supportSortChange
	) {

		ArgsBuilder args = new ArtistListFragment().argsBuilder()
			.putString("title", title)
			.putString("contentType", contentType)
			.putString("sort", sort)
			.putBoolean("supportSortChange", supportSortChange);

		// Library is stored only when true, so false reads back as null, the same as unset.
		if(library != null && library) {
			args.putBoolean("library", library);
		}
		if(categoryId != null) {
			args.putLong("category_id", categoryId);

		}
		if(similarArtistId != null) {
			args.putLong("similar_artist_id", similarArtistId);
		}

		return (ArtistListFragment) args.build();
	}

	@Override
	protected void readArguments(Bundle args) {
		super.readArguments(args);
		title = args.getString("title");
		contentType = args.getString("contentType");
		sort = args.getString("sort");
		if (args.containsKey("library")) {
			library = args.getBoolean("library");
		}
		supportSortChange = args.getBoolean("supportSortChange");
		// containsKey keeps the Long null when absent instead of taking the 0 that getLong returns
		// for a missing key.
		if (args.containsKey("category_id")) {
			categoryId = args.getLong("category_id");
		}
		if (args.containsKey("similar_artist_id")) {
			similarArtistId = args.getLong("similar_artist_id");
		}
	}

	@Override
	protected DataSourceBase createDataSource() {
		// Every filter is part of the cache key so lists with different filters never share cached
		// pages; null filters appear as the text "null".
		String key = "artist_list_" + contentType + "_" + sort + "_" + categoryId + "_" +
			similarArtistId + "_" + library;

		return new ListDataSource(getHostActivity(), key,
			TfsTile.class, true) {

			@Override
			public Object transform(Object pageData) {
				return savePage((PagedResponse) pageData);
			}

			public PagedResponse savePage(PagedResponse pageData) {
				//Saves tiles to database.
				new TileSaver(ArtistListFragment.this.getContext()).saveTiles(pageData.data);
				return pageData;
			}

			@Override
			public Single fetchPage(int page, Integer pageSize) {
				// Sort and search text are read at fetch time, so a changed sort or search applies
				// to the next page request.
				String sort = ArtistListFragment.this.viewModel.getSortKey();
				String query = ArtistListFragment.this.viewModel.getSearchText();

				return ApiClient.getApi(ArtistListFragment.this.getHostActivity())
					.getArtists(contentType, page, pageSize, sort, query, categoryId, similarArtistId,
						AppUtil.booleanToInteger(library));
			}

			@Override
			protected boolean isCacheable() {
				String sort = ArtistListFragment.this.viewModel.getSortKey();
				String query = ArtistListFragment.this.viewModel.getSearchText();

				//Cache only with the default sort and no search.
				return ListUtils.areEqual(ArtistListFragment.this.sort, sort) && TextUtils.isEmpty(query);
			}
		};

	}

	@Override
	protected ListOptions createOptions() {
		ListOptions options = new ListOptions("FragmentArtistList");
		options.defaultSort = sort;
		options.alphaSortEnabled = true;
		options.hasViewToggle = true;
		options.viewToggleVisible = true;
		options.rememberViewMode = true;
		options.listSpanCount = 2;
		options.gridSpanCount = 1;

		options.libraryList = ListUtils.isTrue(library);
		options.gridEnabled = false;

		// Only the unfiltered list, with no similar artist, category or library flag, uses a page
		// size of 200.
		if(similarArtistId == null && categoryId == null && library == null) {
			options.pageSize = 200;
		}

		// The alpha/popular sort choice is offered only when the caller asked for sort changes.
		if(supportSortChange) {
			options.sortKeys = new String[] { "alpha", "popular" };
		}
		return options;
	}

	@Override
	public String getScreenName() {
		return "FragmentArtistList";
	}

	@Override
	public String getTitle(Context context) {
		if(title == null) {
			return (String) ListUtils.getArgument(getArguments(), "title");
		} else {
			return title;
		}
	}
}
