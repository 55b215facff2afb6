/*
 * Groups integer resource ids into nested holder classes, one for each kind of resource:
 * dimensions, colors, menus, view ids, strings, layouts, drawables, XML files and styles. Callers
 * read a value by kind and name, for example AppResources.Id.tvTitle. No method here does any
 * work, and the only state is the public static int fields. Nothing checks that a number is used
 * with a lookup of the matching kind. The nine classes use value ranges that do not overlap, and
 * within each class the values rise in the order the fields are listed.
 */
package app.tfs;

/**
 * Helper class for resources.
 * <p>
 * This is a pure java class with only static fields. It's used to
 * create constant references for resources such as drawables, layouts, strings, etc.
 */
public final class AppResources {

    /**
     * Only code inside AppResources can call this constructor, and nothing here does, so no
     * AppResources object is ever built. That is fine because every nested class is static.
     * Reading a field such as AppResources.Strings.about needs no outer instance, only the class
     * name.
     */
    private AppResources() {
        // private
    }

    /**
     * Dimension ids. Each field is a key to look up, not a size. bottomNavHeight holds 2131165269,
     * so using it directly as a pixel height would ask for a view over two billion pixels tall.
     * Values run from 2131165265 to 2131166048 with gaps between them. Like every nested class
     * here, it is abstract, so it cannot be instantiated directly and serves only to hold names.
     */
    public static abstract class Dimen {
        /**
         * Like every field in this file, this is static but not final. It is therefore not a
         * constant expression. It cannot be a switch case label or an annotation argument, and
         * each read takes the field's current value at run time instead of a number copied into
         * the caller at compile time.
         */
        public static int activeDeviceWarningHeight = 2131165265;
        public static int body1FontSize = 2131165267;
        public static int body2FontSize = 2131165268;
        public static int bottomNavHeight = 2131165269;
        /**
         * The four bottomsheet ids are consecutive, 2131165270 through 2131165273. The next field,
         * contentLayoutBannerHeight, jumps to 2131165285, so one id can never be derived from
         * another by adding an offset.
         */
        public static int bottomsheetFullPeekHeight = 2131165270;
        public static int bottomsheetHeaderHeight = 2131165271;
        public static int bottomsheetPlayerHeight = 2131165272;
        public static int bottomsheetSoloPeekHeight = 2131165273;
        /**
         * The eight contentLayout ids run 2131165285 to 2131165292 in listed order. Banner height
         * and banner width are two separate keys, 2131165285 and 2131165288, so changing one
         * dimension leaves the other untouched.
         */
        public static int contentLayoutBannerHeight = 2131165285;
        public static int contentLayoutBannerSmallHeight = 2131165286;
        public static int contentLayoutBannerSmallWidth = 2131165287;
        public static int contentLayoutBannerWidth = 2131165288;
        public static int contentLayoutListColumnWidth = 2131165289;
        public static int contentLayoutRoundColumnWidth = 2131165290;
        public static int contentLayoutSquareColumnWidth = 2131165291;
        public static int contentLayoutSquareColumnWidthVideo = 2131165292;
        /**
         * Field names mix camelCase and snake_case, as in this field next to
         * contentLayoutSquareColumnWidthVideo. Each name must be written exactly as declared,
         * because Java matches the whole identifier and offers no conversion between the two
         * styles.
         */
        public static int corner_radius_normal = 2131165293;
        /**
         * corner_radius_normal and corner_radius_small differ by one, 2131165293 and 2131165294.
         * Swapping them compiles without complaint and only shows up as a wrong radius.
         */
        public static int corner_radius_small = 2131165294;
        public static int dialogWidth = 2131165344;
        public static int emptyStateWidth = 2131165347;
        public static int expandedHeaderHeight = 2131165383;
        public static int footer_button_vertical_padding = 2131165387;
        /**
         * horizontal_padding, horizontal_padding_for_fastscroller and horizontal_padding_half are
         * three distinct keys, 2131165397 to 2131165399. A caller wanting half padding must use
         * the _half field, not divide the number it gets from horizontal_padding.
         */
        public static int horizontal_padding = 2131165397;
        public static int horizontal_padding_for_fastscroller = 2131165398;
        public static int horizontal_padding_half = 2131165399;
        public static int list_image_width_audio = 2131165403;
        public static int list_image_width_video = 2131165404;
        public static int list_safety_padding = 2131165405;
        /**
         * maxFormWidth jumps from 2131165405 to 2131165825. The gap carries no meaning for
         * callers, who must only use the named fields.
         */
        public static int maxFormWidth = 2131165825;
        public static int miniplayer_image_width_audio = 2131165826;
        public static int miniplayer_image_width_video = 2131165827;
        /**
         * Holds the largest Dimen value, 2131166040. The field name is spelled exactly as
         * declared, and every reference must match that spelling to compile.
         */
        public static int offlineExceededWrningHeight = 2131166040;
        public static int profileIconSize = 2131166048;

    }

    /**
     * Color resource ids. Each field holds an id, not an ARGB color. black is 2131099683, and
     * passing that number straight to an API that expects a color int would paint whatever color
     * those bits happen to encode. Resolve the id to a color first. Values here run from
     * 2131099681 to 2131100472, which does not overlap any other class in this file. Because every
     * field is a plain int, mixing up a Color id with a Drawable or Id value is never caught at
     * compile time.
     */
    public static abstract class Color {
        public static int bgBlack = 2131099681;
        public static int bgBlackStatusBarTrans = 2131099682;
        public static int black = 2131099683;
        public static int brandPrimary = 2131099684;
        /**
         * Color.ic_launcher_background is 2131099757, while Drawable.ic_launcher_background is
         * 2131230969. The same simple name holds two unrelated numbers, so only the class
         * qualifier decides which resource a caller gets.
         */
        public static int ic_launcher_background = 2131099757;
        public static int ic_launcher_beta_background = 2131099758;
        /**
         * Values jump here from 2131099758 to 2131100415. Colors are not densely numbered, so do
         * not assume two neighbouring fields differ by one.
         */
        public static int playerControlsGray = 2131100415;
        public static int shimmerColor = 2131100457;
        public static int smallBannerShade = 2131100458;
        public static int tabBarColor = 2131100465;
        public static int tabBarTint = 2131100466;
        public static int tabBarTintInactive = 2131100467;
        /**
         * white, white70Percent and whiteHalfTrans are three separate ids, 2131100470 to
         * 2131100472. Picking the next field does not give a lighter or darker shade by
         * arithmetic; each resource is chosen only by its name.
         */
        public static int white = 2131100470;
        public static int white70Percent = 2131100471;
        public static int whiteHalfTrans = 2131100472;

    }

    /**
     * Menu ids, only two of them: 2131689472 and 2131689473. menu_grid_or_list here is not the
     * same number as Id.menu_grid (2131362253) or Id.menu_list (2131362254), so comparing a Menu
     * value against either Id value never matches.
     */
    public static abstract class Menu {
        public static int bottom_nav_menu = 2131689472;
        public static int menu_grid_or_list = 2131689473;
    }

    /**
     * View ids, running 2131361875 to 2131362607. This is the largest holder. Several fields have
     * near-identical names but distinct values, so a slip of one letter or underscore silently
     * picks a different view id rather than failing to compile.
     */
    public static abstract class Id {
        public static int app_bar = 2131361875;
        public static int bottomSheetClickableArea = 2131361891;
        public static int btn1 = 2131361897;
        public static int btnAddToLibrary = 2131361898;
        public static int btnAutoplay = 2131361899;
        public static int btnBottomSheetCollapse = 2131361900;
        /**
         * btnCancel is 2131361901 and btn_cancel further down is 2131361938. These are two
         * different ids that differ only in spelling, and code that finds a view by one will not
         * match the other.
         */
        public static int btnCancel = 2131361901;
        public static int btnClose = 2131361902;
        public static int btnCloseQueue = 2131361903;
        public static int btnDelete = 2131361904;
        /**
         * btnFollow (2131361905) and btnFollowing (2131361906) are neighbours. Toggling between
         * them means referring to two different views, not one view in two states.
         */
        public static int btnFollow = 2131361905;
        public static int btnFollowing = 2131361906;
        public static int btnForgotPassword = 2131361907;
        public static int btnGoToLibrary = 2131361908;
        public static int btnGoToWifi = 2131361909;
        public static int btnHeaderOverflow = 2131361910;
        public static int btnInfo = 2131361911;
        public static int btnLatestEpisode = 2131361912;
        public static int btnLayout = 2131361913;
        public static int btnLogin = 2131361914;
        public static int btnLogout = 2131361915;
        public static int btnLyrics = 2131361916;
        public static int btnMiniPlayerPlay = 2131361917;
        public static int btnMiniPlayerStop = 2131361918;
        public static int btnMore = 2131361919;
        public static int btnNext = 2131361920;
        public static int btnPlay = 2131361921;
        public static int btnPrev = 2131361922;
        public static int btnProfile = 2131361923;
        public static int btnReadMore = 2131361924;
        public static int btnRefresh = 2131361925;
        public static int btnRepeat = 2131361926;
        public static int btnSave = 2131361927;
        public static int btnSearch = 2131361928;
        public static int btnSeeAllEpisodes = 2131361929;
        public static int btnShuffle = 2131361930;
        public static int btnShufflePlay = 2131361931;
        public static int btnSort = 2131361932;
        public static int btnSpeed = 2131361933;
        /**
         * btnSubscribe and btnSubscribed sit at 2131361934 and 2131361935, just like the follow
         * pair above. Mixing them up compiles and only fails at run time.
         */
        public static int btnSubscribe = 2131361934;
        public static int btnSubscribed = 2131361935;
        public static int btnUp = 2131361936;
        public static int btnViewAll = 2131361937;
        public static int btn_cancel = 2131361938;
        public static int btn_enter = 2131361939;
        public static int buttonGroup = 2131361940;
        public static int cardAlbumArt = 2131361947;
        public static int cardEditTitle = 2131361948;
        public static int cardImage = 2131361949;
        public static int cardMiniPlayerAlbumArt = 2131361950;
        public static int cardView = 2131361951;
        public static int cardViewAlbumArt = 2131361952;
        public static int cardViewImage = 2131361953;
        public static int cardViewSearch = 2131361954;
        /**
         * closeQueueClickableArea (2131361972) differs from btnCloseQueue (2131361903). Handlers
         * bound to one do not fire for the other.
         */
        public static int closeQueueClickableArea = 2131361972;
        public static int constraintLayout = 2131361978;
        public static int container = 2131361979;
        public static int divider = 2131362014;
        public static int dividerBottom = 2131362015;
        public static int downloadProgressIndicator = 2131362016;
        public static int dragHandle = 2131362021;
        /**
         * The empty-state names form a family of separate ids: emptyState 2131362036,
         * emptyStateIcon 2131362037, ivEmptyStateIcon 2131362179, layEmptyState 2131362193,
         * layoutEmptyState 2131362206 and tvEmptyState 2131362568. Each must be referenced
         * exactly.
         */
        public static int emptyState = 2131362036;
        public static int emptyStateIcon = 2131362037;
        public static int emptyStateMessage = 2131362038;
        public static int emptyStateTitle = 2131362039;
        public static int etEmail = 2131362047;
        public static int etPassword = 2131362048;
        public static int etPlaylistName = 2131362049;
        public static int etSearch = 2131362050;
        public static int etTitle = 2131362051;
        /**
         * fastScroller (2131362105), the three fast_scroller_ ids (2131362106 to 2131362108) and
         * incFastScroller (2131362163) are all distinct. Layout.fast_scroller (2131558494) is yet
         * another number, in the layout range.
         */
        public static int fastScroller = 2131362105;
        public static int fast_scroller_bar = 2131362106;
        public static int fast_scroller_bubble = 2131362107;
        public static int fast_scroller_handle = 2131362108;
        /**
         * Five fragmentContainer ids run 2131362125 to 2131362129, and hostFragmentContainer is
         * separate at 2131362153. A fragment placed into one container id does not appear in
         * another.
         */
        public static int fragmentContainerNowPlaying = 2131362125;
        public static int fragmentContainerView = 2131362126;
        public static int fragmentContainerViewOverlay = 2131362127;
        public static int fragmentContainerViewSplash = 2131362128;
        public static int fragmentContainerViewStartup = 2131362129;
        public static int frameDownloadStatus = 2131362131;
        public static int gridDivider = 2131362140;
        public static int headerNowPlayingTitleView = 2131362145;
        public static int hostFragmentContainer = 2131362153;
        public static int incFastScroller = 2131362163;
        public static int incLatestRelease = 2131362164;
        public static int inc_loading_overlay = 2131362165;
        /**
         * ivAlbumArt (2131362174), cardAlbumArt (2131361947), cardViewAlbumArt (2131361952),
         * cardMiniPlayerAlbumArt (2131361950) and ivMiniPlayerAlbumArt (2131362183) are five
         * different ids with overlapping names.
         */
        public static int ivAlbumArt = 2131362174;
        public static int ivBackground = 2131362175;
        public static int ivCheckmark = 2131362176;
        public static int ivChevron = 2131362177;
        public static int ivDownloaded = 2131362178;
        public static int ivEmptyStateIcon = 2131362179;
        public static int ivGradient = 2131362180;
        public static int ivIcon = 2131362181;
        public static int ivImage = 2131362182;
        public static int ivMiniPlayerAlbumArt = 2131362183;
        public static int ivQueueChevron = 2131362184;
        public static int ivQueueIcon = 2131362185;
        public static int ivRemove = 2131362186;
        public static int latestReleaseFrame = 2131362190;
        public static int layEmail = 2131362192;
        public static int layEmptyState = 2131362193;
        public static int layExpandedHeader = 2131362194;
        public static int layMediaControls = 2131362195;
        public static int layMiniPlayer = 2131362196;
        public static int layMiniPlayerArea = 2131362197;
        public static int layPlaylistName = 2131362198;
        public static int laySongInfo = 2131362199;
        public static int layTitle = 2131362200;
        public static int layUpNext = 2131362201;
        public static int layVideoInfo = 2131362202;
        public static int layoutBottomSheet = 2131362204;
        public static int layoutButtons = 2131362205;
        public static int layoutEmptyState = 2131362206;
        public static int layoutQueue = 2131362207;
        public static int linearLayout = 2131362216;
        public static int loadingOverlay = 2131362219;
        public static int logo = 2131362221;
        public static int lottieAnimationView = 2131362222;
        /**
         * menu_grid and menu_list are consecutive, 2131362253 and 2131362254. A check on a
         * selected id must compare against these fields, not against Menu.menu_grid_or_list.
         */
        public static int menu_grid = 2131362253;
        public static int menu_list = 2131362254;
        public static int miniPlayerBg = 2131362258;
        public static int mtrl_relative_layout = 2131362289;
        public static int nav_view = 2131362292;
        /**
         * The four navigation_ ids are consecutive, 2131362300 to 2131362303. They are separate
         * from Menu.bottom_nav_menu (2131689472) and from nav_view (2131362292).
         */
        public static int navigation_library = 2131362300;
        public static int navigation_music = 2131362301;
        public static int navigation_podcasts = 2131362302;
        public static int navigation_video = 2131362303;
        public static int nestedScrollView = 2131362304;
        public static int pbListLoading = 2131362347;
        public static int pinView = 2131362352;
        public static int playerView = 2131362353;
        public static int player_bottom_sheet = 2131362354;
        public static int progressBarForegroundActivity = 2131362363;
        public static int progressCircleOverAlbum = 2131362364;
        public static int progressMiniPlayer = 2131362365;
        public static int progress_bar = 2131362366;
        public static int progress_frame = 2131362368;
        public static int recyclerView = 2131362381;
        public static int recyclerViewLyrics = 2131362382;
        public static int recyclerViewPills = 2131362383;
        public static int recyclerViewPodcasts = 2131362384;
        public static int recyclerViewQueue = 2131362385;
        public static int rxAwareView = 2131362399;
        public static int scrollViewLyrics = 2131362409;
        public static int seekbar = 2131362421;
        public static int shimmerFrameLayout = 2131362428;
        public static int shimmerLayoutBuffering = 2131362429;
        public static int skeletonFrame = 2131362435;
        public static int space0 = 2131362445;
        public static int space2 = 2131362446;
        public static int space3 = 2131362447;
        public static int space4 = 2131362448;
        /**
         * The space fields run from spaceBottom 2131362449 to spaceTop 2131362458. The Left and
         * Right margin variants come in matching pairs, but each side has its own id, so both must
         * be handled where symmetry is wanted.
         */
        public static int spaceBottom = 2131362449;
        public static int spaceLeftMargin = 2131362450;
        public static int spaceLeftMarginAfterButtons = 2131362451;
        public static int spaceLeftMarginLarge = 2131362452;
        public static int spaceLeftMarginXLarge = 2131362453;
        public static int spaceRightMargin = 2131362454;
        public static int spaceRightMarginAfterButtons = 2131362455;
        public static int spaceRightMarginLarge = 2131362456;
        public static int spaceRightMarginXLarge = 2131362457;
        public static int spaceTop = 2131362458;
        public static int spacer = 2131362459;
        public static int statusBarFrame = 2131362480;
        public static int stickyFrameLayout = 2131362482;
        public static int swipeRefreshLayout = 2131362489;
        public static int swipeRefreshLayoutPodcasts = 2131362490;
        public static int switchDownloads = 2131362492;
        public static int tabs = 2131362495;
        public static int textView1 = 2131362517;
        public static int tiEmail = 2131362529;
        public static int tiPassword = 2131362530;
        public static int tiSearch = 2131362531;
        public static int tiTitle = 2131362532;
        public static int toolbar = 2131362538;
        public static int topArea = 2131362540;
        /**
         * Ids starting tv run 2131362552 to 2131362593, in listed order. tvMiniPlayerSongName
         * (2131362579) and tvSongName (2131362583) are different views despite the shared suffix.
         */
        public static int tvActiveDevice = 2131362552;
        public static int tvAlbumIndex = 2131362553;
        public static int tvArtistName = 2131362554;
        public static int tvCategories = 2131362555;
        public static int tvCategoriesLabel = 2131362556;
        public static int tvCount = 2131362558;
        public static int tvCreator = 2131362559;
        public static int tvCreatorLabel = 2131362560;
        public static int tvCurrentPosition = 2131362562;
        public static int tvDate = 2131362563;
        public static int tvDescLine1 = 2131362564;
        public static int tvDescLine2 = 2131362565;
        public static int tvDescription = 2131362566;
        public static int tvDuration = 2131362567;
        public static int tvEmptyState = 2131362568;
        public static int tvEpisodes = 2131362569;
        public static int tvEpisodesLabel = 2131362570;
        public static int tvFromTheAlbum = 2131362571;
        public static int tvHeading = 2131362572;
        public static int tvLength = 2131362574;
        public static int tvLoadingMessage = 2131362575;
        public static int tvLoadingSubtitle = 2131362576;
        public static int tvMessage = 2131362577;
        public static int tvMiniPlayerArtistName = 2131362578;
        public static int tvMiniPlayerSongName = 2131362579;
        public static int tvName = 2131362580;
        public static int tvOfflineMessage = 2131362581;
        public static int tvOfflineTitle = 2131362582;
        public static int tvSongName = 2131362583;
        public static int tvSubtitle = 2131362584;
        public static int tvSwitchDownloads = 2131362585;
        public static int tvText = 2131362586;
        public static int tvTimeLeft = 2131362587;
        public static int tvTitle = 2131362588;
        public static int tvUpNext = 2131362589;
        public static int tvUpNextSongName = 2131362590;
        public static int tvVideoArtist = 2131362591;
        public static int tvVideoName = 2131362592;
        public static int tvWelcome = 2131362593;
        /**
         * videoPlayerFrame, videoPlayerView and videoThumbnail are consecutive, 2131362600 to
         * 2131362602. They are distinct from playerView (2131362353).
         */
        public static int videoPlayerFrame = 2131362600;
        public static int videoPlayerView = 2131362601;
        public static int videoThumbnail = 2131362602;
        /**
         * viewLoadingOverlay (2131362604) and view_loading_overlay (2131362607) differ only in
         * naming style. They are also separate from loadingOverlay (2131362219) and
         * inc_loading_overlay (2131362165), so four overlay ids coexist in this class.
         */
        public static int viewLoadingOverlay = 2131362604;
        public static int viewOfflineOverlay = 2131362605;
        public static int viewPager = 2131362606;
        public static int view_loading_overlay = 2131362607;
    }

    /**
     * String ids, running 2131951645 to 2131952131. Each field is a key to text, not the text
     * itself. Callers must resolve it before showing or comparing anything, because comparing the
     * int with user text never succeeds.
     */
    public static abstract class Strings {

        public static int about = 2131951645;
        public static int account_recovery_email_sent = 2131951646;
        public static int action_close = 2131951647;
        public static int action_fast_forward = 2131951648;
        public static int action_pause = 2131951649;
        public static int action_play = 2131951650;
        public static int action_rewind = 2131951651;
        public static int add_a_playlist_name = 2131951652;
        public static int add_to_library = 2131951653;
        public static int add_to_playlist = 2131951654;
        public static int added_to_x = 2131951655;
        public static int album_art = 2131951656;
        public static int albums = 2131951657;
        public static int all_videos = 2131951658;
        public static int api_request_timeout = 2131951660;
        public static int app_name = 2131951661;
        public static int app_name_beta = 2131951662;
        public static int app_name_dev = 2131951663;
        public static int app_name_music = 2131951664;
        public static int app_name_music_beta = 2131951665;
        public static int app_name_solo = 2131951666;
        public static int app_name_solo_beta = 2131951667;
        public static int artists = 2131951669;
        public static int bluetooth = 2131951671;
        public static int browse_artists = 2131951678;
        public static int cache_cleared = 2131951679;
        public static int cancel_all_downloads_in_progress = 2131951687;
        public static int cancel_download = 2131951688;
        public static int cancel_pending_downloads = 2131951689;
        public static int cancel_pending_downloads_msg = 2131951690;
        public static int cancel_pending_downloads_title = 2131951691;
        public static int categories = 2131951692;
        public static int change_speed = 2131951693;
        public static int clear_all_downloads = 2131951697;
        public static int clear_all_downloads_msg = 2131951698;
        public static int clear_all_downloads_title = 2131951699;
        public static int clear_cache = 2131951700;
        public static int collapse = 2131951702;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951703;
        public static int coming_soon = 2131951704;
        public static int connect_to_bluetooth = 2131951706;
        public static int connect_to_wi_fi = 2131951707;
        public static int connections = 2131951708;
        public static int continue_watching = 2131951709;
        public static int copy_link = 2131951711;
        public static int could_not_connect = 2131951712;
        public static int create = 2131951713;
        public static int create_new_playlist = 2131951714;
        public static int creator = 2131951715;
        public static int creators = 2131951716;
        public static int current_profile_x = 2131951717;
        public static int database_incompatible = 2131951718;
        public static int default_web_client_id = 2131951720;
        public static int delete = 2131951721;
        public static int delete_all_downloads_from_device = 2131951722;
        public static int delete_download = 2131951723;
        public static int delete_playlist_q_title = 2131951724;
        public static int delete_songs = 2131951725;
        public static int delete_songs_q_msg = 2131951726;
        public static int delete_songs_q_title = 2131951727;
        public static int device_id = 2131951728;
        public static int device_name = 2131951729;
        /**
         * Strings.download (2131951730) shares its simple name with Drawable.download
         * (2131230863), and the same holds for edit, lyrics, repeat, search, shuffle and video. If
         * both classes are imported on demand, using the bare name is an ambiguous reference and
         * will not compile, so qualify it with the class name.
         */
        public static int download = 2131951730;
        public static int download_all = 2131951731;
        public static int download_stats = 2131951732;
        public static int downloaded = 2131951733;
        public static int downloaded_albums = 2131951734;
        public static int downloaded_artists = 2131951735;
        public static int downloaded_creators = 2131951736;
        public static int downloaded_episodes = 2131951737;
        public static int downloaded_playlists = 2131951738;
        public static int downloaded_shows = 2131951739;
        public static int downloaded_songs = 2131951740;
        public static int downloaded_torah = 2131951741;
        public static int downloads = 2131951742;
        public static int drag_handle = 2131951743;
        public static int edit = 2131951744;
        public static int email = 2131951745;
        public static int enter_pin = 2131951746;
        public static int enter_pin_to_access_this_profile = 2131951747;
        public static int enter_playlist_name = 2131951748;
        public static int enter_your_email = 2131951749;
        public static int enter_your_email_address = 2131951750;
        public static int enter_your_password = 2131951751;
        public static int episodes = 2131951752;
        public static int error_clearing_cache = 2131951754;
        public static int featured_artists = 2131951814;
        public static int featured_for_you = 2131951815;
        public static int featured_on = 2131951816;
        public static int featuring_x = 2131951817;
        public static int find_what_you_love = 2131951818;
        public static int firmware_version = 2131951819;
        public static int follow = 2131951820;
        public static int follow_artist = 2131951821;
        public static int following = 2131951822;
        public static int following_x = 2131951823;
        public static int force_hebrew = 2131951824;
        public static int forgot_password = 2131951825;
        public static int fp_after_first_migration_message = 2131951826;
        public static int from_album_x = 2131951827;
        /**
         * Some string fields, such as this one and those nearby, are looked up exactly like
         * user-facing text. Their int is still only an id within the string range.
         */
        public static int gcm_defaultSenderId = 2131951828;
        public static int go_to_album = 2131951829;
        public static int go_to_library = 2131951830;
        public static int go_to_podcast = 2131951831;
        public static int go_to_wifi_settings = 2131951832;
        public static int google_api_key = 2131951833;
        public static int google_app_id = 2131951834;
        public static int google_crash_reporting_api_key = 2131951835;
        public static int google_storage_bucket = 2131951836;
        public static int great_things_are_coming_your_way = 2131951837;
        public static int grid = 2131951838;
        public static int history = 2131951841;
        public static int hours_abbrev = 2131951842;
        public static int in_progress = 2131951844;
        public static int information = 2131951845;
        public static int keep_songs = 2131951847;
        public static int latest_episode = 2131951848;
        public static int latest_release = 2131951849;
        public static int library = 2131951850;
        public static int list = 2131951851;
        public static int listening_on_x = 2131951852;
        public static int loading = 2131951853;
        public static int log_in = 2131951854;
        public static int log_out = 2131951855;
        public static int log_out_q = 2131951856;
        public static int logged_in_as_x = 2131951857;
        public static int low_storage_msg = 2131951858;
        public static int lyrics = 2131951859;
        public static int manage_account = 2131951876;
        public static int minutes_abbrev = 2131951907;
        public static int more_by_x = 2131951908;
        public static int music = 2131951971;
        public static int my_playlists = 2131951972;
        public static int new_albums = 2131951973;
        public static int new_artists = 2131951974;
        public static int new_releases = 2131951975;
        public static int new_releases_featured = 2131951976;
        public static int new_singles = 2131951977;
        public static int new_stories = 2131951978;
        public static int newest = 2131951979;
        public static int newest_to_oldest = 2131951980;
        public static int newest_videos = 2131951981;
        public static int no_internet_connection_found = 2131951987;
        public static int no_internet_connection_found_not_logged_in = 2131951988;
        public static int no_results = 2131951989;
        public static int now_playing = 2131951991;
        public static int offline = 2131951993;
        public static int offline_message = 2131951994;
        public static int offline_message_downloads = 2131951995;
        public static int offline_too_long_message = 2131951996;
        public static int oldest_to_newest = 2131951997;
        public static int online = 2131951998;
        public static int options = 2131951999;
        public static int password = 2131952000;
        public static int play = 2131952006;
        public static int play_last = 2131952007;
        public static int play_next = 2131952008;
        public static int play_pause = 2131952009;
        public static int play_this_album = 2131952010;
        public static int play_this_album_last = 2131952011;
        public static int play_this_album_next = 2131952012;
        public static int play_this_playlist = 2131952013;
        public static int play_this_playlist_last = 2131952014;
        public static int play_this_playlist_next = 2131952015;
        public static int playback_error = 2131952016;
        public static int playback_speed = 2131952017;
        public static int playlists = 2131952018;
        public static int please_enter_a_title = 2131952019;
        public static int podcast = 2131952020;
        public static int podcasts = 2131952021;
        public static int popular_episodes = 2131952022;
        public static int popular_shows = 2131952023;
        public static int profile = 2131952025;
        public static int project_id = 2131952026;
        public static int read_more = 2131952037;
        public static int recent_downloads = 2131952038;
        public static int recent_searches = 2131952039;
        public static int recently_added = 2131952040;
        public static int recently_listened = 2131952041;
        public static int refresh = 2131952042;
        public static int remaining = 2131952043;
        public static int remove_from_library = 2131952044;
        public static int repeat = 2131952045;
        public static int retry_download = 2131952046;
        public static int save = 2131952047;
        public static int search = 2131952048;
        public static int search_for_artists_albums_playlists_and_more = 2131952049;
        public static int search_for_creators_shows_episodes_and_more = 2131952050;
        public static int search_hint = 2131952051;
        public static int search_inner_hint = 2131952052;
        public static int section_is_being_upgraded = 2131952057;
        public static int see_all_x_episodes = 2131952058;
        public static int see_more_by_x = 2131952059;
        public static int select_playlist = 2131952060;
        public static int selected = 2131952061;
        public static int session_expired = 2131952064;
        public static int settings = 2131952065;
        public static int shows = 2131952066;
        public static int shuffle = 2131952067;
        public static int shuffle_play = 2131952068;
        public static int similar_artists = 2131952071;
        public static int solo_logout_message = 2131952072;
        public static int songs = 2131952073;
        public static int sort_title_a_z = 2131952074;
        public static int sort_title_popular = 2131952075;
        public static int sort_title_recently_added = 2131952076;
        public static int sort_title_release_date = 2131952077;
        public static int standard_after_first_migration_message = 2131952078;
        public static int stop = 2131952080;
        public static int storage = 2131952081;
        public static int stories = 2131952082;
        public static int subscribe = 2131952083;
        public static int subscribed = 2131952084;
        public static int switch_profile = 2131952086;
        public static int tfs_playlists = 2131952088;
        public static int thank_you_for_your_patience = 2131952089;
        public static int the_time_on_your_device_appears_to_be_incorrect = 2131952090;
        public static int this_action_cannot_be_undone = 2131952091;
        /**
         * The longest field name in the file. It is an ordinary id like the rest, 2131952092, and
         * must be referenced by its full name.
         */
        public static int this_in_development_version_requires_a_clean_install_please_uninstall_and_reinstall_to_continue_testing = 2131952092;
        public static int title = 2131952093;
        public static int top = 2131952094;
        public static int top_songs = 2131952095;
        public static int torah = 2131952096;
        public static int trending_episodes = 2131952097;
        public static int trending_now = 2131952098;
        public static int try_a_new_search = 2131952099;
        public static int unable_to_start_download = 2131952100;
        public static int unknown_error = 2131952101;
        /**
         * up_next (2131952103) and up_next_ (2131952104) differ only by a trailing underscore.
         * They are two separate string ids, and an autocomplete slip selects the other one.
         */
        public static int up_next = 2131952103;
        public static int up_next_ = 2131952104;
        public static int update_downloads = 2131952105;
        public static int update_downloads_summary = 2131952106;
        public static int updates_in_progress_summary = 2131952107;
        public static int updating_24six = 2131952108;
        public static int updating_solo = 2131952109;
        public static int video = 2131952112;
        public static int videos = 2131952113;
        public static int view_all = 2131952114;
        public static int view_artist = 2131952115;
        public static int view_artists = 2131952116;
        public static int view_creator = 2131952117;
        public static int view_creators = 2131952118;
        public static int welcome_message = 2131952119;
        public static int welcome_message_music_only = 2131952120;
        public static int welcome_to_24six = 2131952121;
        public static int whos_using_24six = 2131952122;
        public static int wi_fi = 2131952123;
        public static int x_appears_on = 2131952124;
        public static int x_gb_free = 2131952125;
        public static int you_are_online = 2131952126;
        public static int you_have_been_offline_message = 2131952127;
        public static int you_have_x_offline_days_remaining = 2131952128;
        public static int you_may_also_like = 2131952129;
        public static int you_must_be_logged_in_on_the_app_to_continue = 2131952130;
        public static int youre_offline = 2131952131;
    }

    /**
     * Layout ids, running 2131558428 to 2131558650. Blank lines between entries carry no meaning.
     * Several names repeat ones in Id, but the numbers differ, so a layout id never equals a view
     * id.
     */
    public static abstract class Layout {
        public static int activity_main = 2131558428;

        public static int activity_main_solo = 2131558429;

        public static int activity_offline_too_long = 2131558430;

        public static int activity_startup = 2131558431;

        public static int activity_video_player = 2131558432;

        public static int app_nav_host_fragment = 2131558433;

        public static int bottom_sheet_dialog_context_menu = 2131558434;

        public static int bottom_sheet_dialog_simple_menu = 2131558435;

        public static int bottom_sheet_player = 2131558436;

        public static int content_collection_section = 2131558437;

        public static int content_header_album = 2131558438;

        public static int content_header_artist = 2131558439;

        public static int content_header_autoplay = 2131558440;

        public static int content_header_button = 2131558441;

        public static int content_header_fast_scroll = 2131558442;

        public static int content_header_play_shuffle = 2131558443;

        public static int content_header_podcast = 2131558444;

        public static int content_header_text = 2131558445;

        public static int content_header_up_next = 2131558446;

        /**
         * Each content layout with a _skel variant is numbered one below it. banner is 2131558447
         * and banner_skel is 2131558448, and banner_small, round and square follow the same
         * pattern. Other entries break the pattern, so a variant is still referenced by name,
         * never by adding one.
         */
        public static int content_layout_banner = 2131558447;

        public static int content_layout_banner_skel = 2131558448;

        public static int content_layout_banner_small = 2131558449;

        public static int content_layout_banner_small_skel = 2131558450;

        public static int content_layout_latest_release = 2131558451;

        public static int content_layout_list = 2131558452;

        public static int content_layout_list_skel = 2131558453;

        public static int content_layout_list_skel_group = 2131558454;

        public static int content_layout_nav_list_skel_group = 2131558455;

        public static int content_layout_podcast_info = 2131558456;

        public static int content_layout_round = 2131558457;

        public static int content_layout_round_skel = 2131558458;

        public static int content_layout_square = 2131558459;

        public static int content_layout_square_skel = 2131558460;

        /**
         * Values jump from 2131558460 to 2131558462 here. The three d_fragment_ layouts are
         * consecutive after that, 2131558462 to 2131558464.
         */
        public static int d_fragment_after_standard_migration = 2131558462;

        public static int d_fragment_create_playlist = 2131558463;

        public static int d_fragment_forgot_password = 2131558464;

        /**
         * The two exoplayer_custom_ layouts are 2131558491 and 2131558492. They are layout ids
         * like any other here and have no tie to ExoPlayer until a caller passes them to that
         * library.
         */
        public static int exoplayer_custom_controller = 2131558491;

        public static int exoplayer_custom_layout = 2131558492;

        public static int fast_scroller = 2131558494;

        public static int flex_item_context_menu = 2131558495;

        public static int flex_item_desc = 2131558496;

        public static int flex_item_lyrics = 2131558499;

        public static int flex_item_nav_list = 2131558500;

        public static int flex_item_nav_list_skel = 2131558501;

        public static int flex_item_pill_button = 2131558502;

        public static int flex_item_recent_search = 2131558503;

        public static int flex_item_select_profile = 2131558504;

        public static int flex_item_solo_main_menu = 2131558505;

        public static int fragment_enter_pin = 2131558530;

        public static int fragment_login = 2131558531;

        public static int fragment_now_playing = 2131558532;

        public static int fragment_now_playing_cs_queue = 2131558533;

        public static int fragment_now_playing_cs_video = 2131558534;

        public static int fragment_offline = 2131558535;

        /**
         * The six fragment_recycler_view variants are consecutive, 2131558536 to 2131558541.
         * Picking the wrong one still inflates a layout, only not the intended one.
         */
        public static int fragment_recycler_view = 2131558536;

        public static int fragment_recycler_view_endless = 2131558537;

        public static int fragment_recycler_view_library = 2131558538;

        public static int fragment_recycler_view_root = 2131558539;

        public static int fragment_recycler_view_solo = 2131558540;

        public static int fragment_recycler_view_with_header = 2131558541;

        public static int fragment_search = 2131558542;

        public static int fragment_select_profile = 2131558543;

        public static int fragment_solo_settings = 2131558544;

        public static int fragment_splash = 2131558545;

        public static int fragment_stub = 2131558546;

        public static int fragment_welcome = 2131558547;

        public static int inc_progress_indicator = 2131558551;

        public static int item_spacer = 2131558552;

        public static int library_fast_scroller_layout = 2131558553;

        public static int progress_item = 2131558637;

        public static int view_bottom_sheet_item_twoline_with_check = 2131558648;

        /**
         * Layout.view_loading_overlay is 2131558650, the largest layout id.
         * Id.view_loading_overlay is 2131362607, so the class qualifier decides whether a caller
         * gets a layout or a view id.
         */
        public static int view_loading_overlay = 2131558650;

    }

    /**
     * Drawable ids, running 2131230839 to 2131231178. Several names match fields in Strings or
     * Color but hold different numbers, so the qualifier Drawable is what selects an image.
     */
    public static abstract class Drawable {
        public static int add = 2131230839;
        public static int add_to_playlist = 2131230840;
        public static int album = 2131230841;
        public static int artist_music = 2131230842;
        public static int bookmark = 2131230845;
        public static int chevron_right = 2131230854;
        public static int copy = 2131230855;
        public static int default_user_image = 2131230856;
        public static int double_check = 2131230862;
        /**
         * download, downloaded and downloaded_white are consecutive, 2131230863 to 2131230865.
         * They are three separate images chosen by name.
         */
        public static int download = 2131230863;
        public static int downloaded = 2131230864;
        public static int downloaded_white = 2131230865;
        public static int edit = 2131230866;
        public static int folder = 2131230948;
        public static int folder_add = 2131230949;
        public static int folder_check = 2131230950;
        public static int get_started = 2131230951;
        /**
         * gradient_black_to_trans (2131230952) and gradient_trans_to_black (2131230953) are
         * separate images. Swapping them flips the direction of the gradient without any compile
         * error.
         */
        public static int gradient_black_to_trans = 2131230952;
        public static int gradient_trans_to_black = 2131230953;
        public static int home_as_up_bg_circle = 2131230954;
        public static int home_as_up_with_bg = 2131230955;
        public static int ic_fullscreen_close = 2131230966;
        public static int ic_fullscreen_open = 2131230967;
        /**
         * Drawable counterpart of Color.ic_launcher_background (2131099757). This value,
         * 2131230969, belongs to the drawable range and is not a color id.
         */
        public static int ic_launcher_background = 2131230969;
        public static int info = 2131230978;
        public static int list_icon = 2131230979;
        public static int logo_horiz_yellow = 2131230980;
        public static int logo_sign_yellow = 2131230981;
        public static int logo_vertical = 2131230982;
        public static int lyrics = 2131230983;
        public static int micro = 2131231014;
        public static int music_card = 2131231052;
        public static int music_two = 2131231053;
        public static int no_focus_bg = 2131231055;
        public static int overflow_with_bg = 2131231069;
        /**
         * pin_line_color is named like a color but sits in the drawable range at 2131231070, not
         * the Color range. It must be used where a drawable id is expected.
         */
        public static int pin_line_color = 2131231070;
        public static int placeholder_rectangle = 2131231071;
        /**
         * The four placeholder ids run 2131231071 to 2131231074, with the _sm forms interleaved as
         * rectangle, rectangle_sm, square, square_sm.
         */
        public static int placeholder_rectangle_sm = 2131231072;
        public static int placeholder_square = 2131231073;
        public static int placeholder_square_sm = 2131231074;
        public static int play_last_icon = 2131231075;
        public static int play_line = 2131231076;
        public static int play_next_icon = 2131231077;
        public static int playlist_old = 2131231078;
        public static int repeat = 2131231104;
        public static int repeat_one_time = 2131231105;
        public static int round_arrow_back_24 = 2131231106;
        public static int round_check_24 = 2131231107;
        public static int round_close_24 = 2131231108;
        public static int round_delete_forever_24 = 2131231109;
        public static int round_drag_handle_24 = 2131231110;
        public static int round_error_outline_24 = 2131231111;
        public static int round_expand_less_24 = 2131231112;
        public static int round_expand_more_24 = 2131231113;
        /**
         * The forward and replay icons pair 10 and 30 under separate ids, for example
         * round_forward_10_24 2131231114 and round_replay_10_24 2131231120. round_replay_24
         * (2131231121) sits between the two replay ones.
         */
        public static int round_forward_10_24 = 2131231114;
        public static int round_forward_30_24 = 2131231115;
        public static int round_more_vert_24 = 2131231116;
        public static int round_more_vert_48 = 2131231117;
        public static int round_pause_24 = 2131231118;
        public static int round_play_arrow_24 = 2131231119;
        public static int round_replay_10_24 = 2131231120;
        public static int round_replay_24 = 2131231121;
        public static int round_replay_30_24 = 2131231122;
        public static int round_save_24 = 2131231123;
        public static int rounded_bottomsheet_bg_dark = 2131231124;
        public static int search = 2131231125;
        public static int selector_bottombar = 2131231126;
        public static int shimmer_color_rect = 2131231127;
        public static int shimmer_color_rect_small = 2131231128;
        public static int shimmer_color_round = 2131231129;
        public static int show_podcast = 2131231130;
        public static int shuffle = 2131231131;
        /**
         * solo_ ids come in bg and icon pairs, but with downloaded variants in between.
         * solo_albums_bg is 2131231132, then solo_albums_downloaded_bg 2131231133,
         * solo_albums_downloaded_icon 2131231134, then solo_albums_icon 2131231135, so bg plus one
         * is not always the matching icon.
         */
        public static int solo_albums_bg = 2131231132;
        public static int solo_albums_downloaded_bg = 2131231133;
        public static int solo_albums_downloaded_icon = 2131231134;
        public static int solo_albums_icon = 2131231135;
        public static int solo_artists_bg = 2131231136;
        public static int solo_artists_downloaded_bg = 2131231137;
        public static int solo_artists_downloaded_icon = 2131231138;
        public static int solo_artists_icon = 2131231139;
        public static int solo_categories_bg = 2131231140;
        public static int solo_categories_icon = 2131231141;
        public static int solo_downloads_bg = 2131231142;
        public static int solo_downloads_icon = 2131231143;
        public static int solo_history_bg = 2131231144;
        public static int solo_history_icon = 2131231145;
        public static int solo_new_releases_bg = 2131231146;
        public static int solo_new_releases_icon = 2131231147;
        public static int solo_playlists_bg = 2131231148;
        public static int solo_playlists_downloaded_bg = 2131231149;
        public static int solo_playlists_downloaded_icon = 2131231150;
        public static int solo_playlists_icon = 2131231151;
        public static int solo_search_bg = 2131231152;
        public static int solo_search_icon = 2131231153;
        public static int solo_settings_bg = 2131231154;
        public static int solo_settings_icon = 2131231155;
        public static int solo_songs_bg = 2131231156;
        public static int solo_songs_downloaded_bg = 2131231157;
        public static int solo_songs_downloaded_icon = 2131231158;
        public static int solo_songs_icon = 2131231159;
        public static int solo_stories_bg = 2131231160;
        public static int solo_stories_icon = 2131231161;
        public static int solo_tfs_playlists_bg = 2131231162;
        public static int solo_tfs_playlists_icon = 2131231163;
        public static int solo_torah_bg = 2131231164;
        public static int solo_torah_icon = 2131231165;
        public static int solo_trending_now_bg = 2131231166;
        public static int solo_trending_now_icon = 2131231167;
        public static int sort = 2131231168;
        public static int speed = 2131231169;
        public static int tile_icon = 2131231171;
        /**
         * The three toggle_ drawables are consecutive, 2131231172 to 2131231174, and are chosen by
         * name only.
         */
        public static int toggle_trans_brand = 2131231172;
        public static int toggle_white_black = 2131231173;
        public static int toggle_white_brand = 2131231174;
        public static int video = 2131231177;
        public static int wifi_off = 2131231178;
    }

    /**
     * XML resource ids, five fields from 2132148225 to 2132148230. Values jump from 2132148228 to
     * 2132148230 before solo_preferences.
     */
    public static abstract class Xml {
        public static int automotive_app_desc = 2132148225;
        public static int backup_rules = 2132148226;
        public static int data_extraction_rules = 2132148227;
        public static int file_provider_paths = 2132148228;
        public static int solo_preferences = 2132148230;
    }

    /**
     * Style ids, running 2132017163 to 2132018360. Underscores in names such as Theme_Tfs_Dialog
     * are part of the identifier.
     */
    public static abstract class Style {

        public static int ArimoRegularActionBarTextAppearance = 2132017163;

        public static int ArimoRegularTabTextAppearance = 2132017164;

        public static int CustomBottomSheet = 2132017445;

        public static int CustomBottomSheetDialog = 2132017446;

        /**
         * The four Theme_Tfs ids are consecutive, 2132017865 to 2132017868. The Base and Dialog
         * forms are separate styles, so choosing one does not pull in another through this number.
         */
        public static int Theme_Tfs = 2132017865;

        public static int Theme_Tfs_Base = 2132017866;

        public static int Theme_Tfs_Dialog = 2132017867;

        public static int Theme_Tfs_Dialog_Base = 2132017868;

        /**
         * The largest style id, 2132018360, and the last field in the file.
         */
        public static int WindowAnimationsSlideUpDown = 2132018360;

    }

}
