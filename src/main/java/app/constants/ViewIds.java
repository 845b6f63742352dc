/*
 * Holds a fixed set of named int identifiers, each a distinct hexadecimal value, for other code to
 * reference by name instead of by number. Most constants get their value inline where they are
 * declared. Twelve are declared without a value and assigned once in the static block at the end
 * of the class, which runs when the class is first initialized. The class has no methods and no
 * mutable state, so callers only read these fields.
 */
package app.constants;

/**
 * Declared final so it cannot be subclassed, and every member is static, so the fields are read
 * through the class name and no instance is needed.
 */
public final class ViewIds {
	/**
	 * This first group mixes inline-initialized constants with blank finals. Constants initialized
	 * inline with a literal are compile-time constants, so the Java compiler copies their values
	 * into every class that reads them. Changing a value here therefore only takes effect in
	 * callers after those callers are recompiled too.
	 */
	public static final int add = 0x7f090040;
	public static final int buttonNext = 0x7f090056;
	/**
	 * Java names are case-sensitive, so checkBox here and checkbox further down are two separate
	 * constants with different values (0x7f090064 and 0x7f090065). Referencing one when the other
	 * is meant still compiles.
	 */
	public static final int checkBox = 0x7f090064;
	public static final int close_Button = 0x7f09006b;
	public static final int controls_view = 0x7f090070;
	public static final int cropImageView = 0x7f090072;
	public static final int descriptionFirst = 0x7f090081;
	public static final int descriptionLinear = 0x7f090082;
	public static final int descriptionSecond = 0x7f090083;
	public static final int descriptionThird = 0x7f090084;
	/**
	 * Distinct from homeAsUp and home_button in the second group, which hold the neighbouring
	 * values 0x7f0900ba and 0x7f0900bb.
	 */
	public static final int home = 0x7f0900b9;
	public static final int linearText = 0x7f0900e3;
	public static final int main_image = 0x7f0900eb;
	public static final int main_image_container = 0x7f0900ec;
	/**
	 * Blank final with no initializer, so its value comes only from the static block below.
	 * Because it is not a constant variable, readers fetch it at run time rather than having it
	 * inlined. It cannot be used as a case label in a switch statement, where the
	 * inline-initialized fields can.
	 */
	public static final int paymentVideo;
	/**
	 * Another blank final, assigned 0x7f090116 in the static block. The same run-time read and
	 * switch-label limits apply to each blank final in this group.
	 */
	public static final int planQuarterPrice;
	public static final int planWeekTrial;
	public static final int planYearPrice;
	public static final int planYearTrial;
	public static final int play_button = 0x7f09011c;
	/**
	 * pointTear and pointWeek are blank finals too; the static block gives them 0x7f09011d and
	 * 0x7f09011e, next to play_button at 0x7f09011c.
	 */
	public static final int pointTear;
	public static final int pointWeek;
	public static final int priceText;
	public static final int recordImage = 0x7f090127;
	public static final int recordText = 0x7f090128;
	public static final int record_button = 0x7f090129;
	public static final int reviewsLayout = 0x7f09012c;
	public static final int share_button = 0x7f090150;
	/**
	 * switchFreeTrial gets 0x7f09016a in the static block, one below switch_head (0x7f09016b). An
	 * uppercase letter sorts before an underscore in character order, which matches the ordering
	 * of the values.
	 */
	public static final int switchFreeTrial;
	public static final int termsText;
	public static final int weekPlan;
	/**
	 * Last blank final in this group; yearPlan receives 0x7f0901a9 in the static block, between
	 * yandex_ads_context (0x7f0901a8) and yesButton (0x7f0901aa).
	 */
	public static final int yearPlan;

	/**
	 * The second group starts from the lowest value and lists names in character order, with
	 * uppercase-initial names first. Taken with the first group, the values step by one along that
	 * order. For example, add (0x7f090040 above) falls between activity_chooser_view_content
	 * (0x7f09003f) and adjust_height (0x7f090041). The first group's values fill the gaps left in
	 * this list.
	 */
	public static final int ALT = 0x7f090000;
	public static final int CTRL = 0x7f090001;
	public static final int CropOverlayView = 0x7f090002;
	public static final int CropProgressBar = 0x7f090003;
	public static final int FUNCTION = 0x7f090004;
	public static final int ImageView_image = 0x7f090005;
	public static final int META = 0x7f090006;
	public static final int MessageField = 0x7f090007;
	public static final int NameField = 0x7f090008;
	public static final int SHIFT = 0x7f090009;
	public static final int SYM = 0x7f09000a;
	/**
	 * The numbered accessibility_custom_action names are ordered as text, not as numbers. So _1
	 * (0x7f09000d) is followed by _10 (0x7f09000e) through _19, then _2 (0x7f090018). A name's
	 * numeric suffix therefore does not predict its value.
	 */
	public static final int accessibility_action_clickable_span = 0x7f09000b;
	public static final int accessibility_custom_action_0 = 0x7f09000c;
	public static final int accessibility_custom_action_1 = 0x7f09000d;
	public static final int accessibility_custom_action_10 = 0x7f09000e;
	public static final int accessibility_custom_action_11 = 0x7f09000f;
	public static final int accessibility_custom_action_12 = 0x7f090010;
	public static final int accessibility_custom_action_13 = 0x7f090011;
	public static final int accessibility_custom_action_14 = 0x7f090012;
	public static final int accessibility_custom_action_15 = 0x7f090013;
	public static final int accessibility_custom_action_16 = 0x7f090014;
	public static final int accessibility_custom_action_17 = 0x7f090015;
	public static final int accessibility_custom_action_18 = 0x7f090016;
	public static final int accessibility_custom_action_19 = 0x7f090017;
	public static final int accessibility_custom_action_2 = 0x7f090018;
	public static final int accessibility_custom_action_20 = 0x7f090019;
	public static final int accessibility_custom_action_21 = 0x7f09001a;
	public static final int accessibility_custom_action_22 = 0x7f09001b;
	public static final int accessibility_custom_action_23 = 0x7f09001c;
	public static final int accessibility_custom_action_24 = 0x7f09001d;
	public static final int accessibility_custom_action_25 = 0x7f09001e;
	public static final int accessibility_custom_action_26 = 0x7f09001f;
	public static final int accessibility_custom_action_27 = 0x7f090020;
	public static final int accessibility_custom_action_28 = 0x7f090021;
	public static final int accessibility_custom_action_29 = 0x7f090022;
	public static final int accessibility_custom_action_3 = 0x7f090023;
	public static final int accessibility_custom_action_30 = 0x7f090024;
	public static final int accessibility_custom_action_31 = 0x7f090025;
	public static final int accessibility_custom_action_4 = 0x7f090026;
	public static final int accessibility_custom_action_5 = 0x7f090027;
	public static final int accessibility_custom_action_6 = 0x7f090028;
	public static final int accessibility_custom_action_7 = 0x7f090029;
	public static final int accessibility_custom_action_8 = 0x7f09002a;
	public static final int accessibility_custom_action_9 = 0x7f09002b;
	/**
	 * action0 comes before action_bar because the digit 0 sorts before an underscore, giving it
	 * 0x7f09002c.
	 */
	public static final int action0 = 0x7f09002c;
	public static final int action_bar = 0x7f09002d;
	public static final int action_bar_activity_content = 0x7f09002e;
	public static final int action_bar_container = 0x7f09002f;
	public static final int action_bar_root = 0x7f090030;
	public static final int action_bar_spinner = 0x7f090031;
	public static final int action_bar_subtitle = 0x7f090032;
	public static final int action_bar_title = 0x7f090033;
	public static final int action_container = 0x7f090034;
	public static final int action_context_bar = 0x7f090035;
	public static final int action_divider = 0x7f090036;
	public static final int action_image = 0x7f090037;
	public static final int action_menu_divider = 0x7f090038;
	public static final int action_menu_presenter = 0x7f090039;
	public static final int action_mode_bar = 0x7f09003a;
	public static final int action_mode_bar_stub = 0x7f09003b;
	public static final int action_mode_close_button = 0x7f09003c;
	public static final int action_text = 0x7f09003d;
	public static final int actions = 0x7f09003e;
	public static final int activity_chooser_view_content = 0x7f09003f;
	public static final int adjust_height = 0x7f090041;
	public static final int adjust_width = 0x7f090042;
	public static final int ads_linear = 0x7f090043;
	public static final int alertTitle = 0x7f090044;
	public static final int all = 0x7f090045;
	public static final int always = 0x7f090046;
	public static final int any = 0x7f090047;
	public static final int async = 0x7f090048;
	public static final int auto = 0x7f090049;
	public static final int back = 0x7f09004a;
	public static final int banner_icon = 0x7f09004b;
	public static final int barrier = 0x7f09004c;
	public static final int beginning = 0x7f09004d;
	public static final int blocking = 0x7f09004e;
	public static final int bottom = 0x7f09004f;
	public static final int browser_actions_header_text = 0x7f090050;
	public static final int browser_actions_menu_item_icon = 0x7f090051;
	public static final int browser_actions_menu_item_text = 0x7f090052;
	public static final int browser_actions_menu_items = 0x7f090053;
	public static final int browser_actions_menu_view = 0x7f090054;
	/**
	 * button1 sits directly before buttonNext (0x7f090056 in the first group) and buttonPanel
	 * (0x7f090057). Digits sort before letters, and the first group's entry fills the value
	 * between them.
	 */
	public static final int button1 = 0x7f090055;
	public static final int buttonPanel = 0x7f090057;
	public static final int cancel_action = 0x7f090058;
	public static final int cancel_linear = 0x7f090059;
	public static final int center = 0x7f09005a;
	public static final int centerBottom = 0x7f09005b;
	public static final int centerBottomCrop = 0x7f09005c;
	public static final int centerCrop = 0x7f09005d;
	public static final int centerInside = 0x7f09005e;
	public static final int centerTop = 0x7f09005f;
	public static final int centerTopCrop = 0x7f090060;
	public static final int center_horizontal = 0x7f090061;
	public static final int center_vertical = 0x7f090062;
	public static final int chains = 0x7f090063;
	/**
	 * Lowercase counterpart of checkBox; value 0x7f090065, one above it, because uppercase B sorts
	 * before lowercase b.
	 */
	public static final int checkbox = 0x7f090065;
	public static final int choose_photo_button = 0x7f090066;
	public static final int chronometer = 0x7f090067;
	public static final int clip_horizontal = 0x7f090068;
	public static final int clip_vertical = 0x7f090069;
	public static final int closeImage = 0x7f09006a;
	public static final int collapseActionView = 0x7f09006c;
	public static final int container = 0x7f09006d;
	public static final int content = 0x7f09006e;
	public static final int contentPanel = 0x7f09006f;
	public static final int coordinator = 0x7f090071;
	public static final int crop_image_menu_crop = 0x7f090073;
	public static final int crop_image_menu_flip = 0x7f090074;
	public static final int crop_image_menu_flip_horizontally = 0x7f090075;
	public static final int crop_image_menu_flip_vertically = 0x7f090076;
	public static final int crop_image_menu_rotate_left = 0x7f090077;
	public static final int crop_image_menu_rotate_right = 0x7f090078;
	public static final int cropped_image_view = 0x7f090079;
	public static final int custom = 0x7f09007a;
	public static final int customPanel = 0x7f09007b;
	public static final int dark = 0x7f09007c;
	public static final int decor_content_parent = 0x7f09007d;
	public static final int default_activity_button = 0x7f09007e;
	public static final int default_image = 0x7f09007f;
	/**
	 * delete_button is followed by design_bottom_sheet at 0x7f090085. The four description
	 * constants from the first group hold the values 0x7f090081 through 0x7f090084 in between.
	 */
	public static final int delete_button = 0x7f090080;
	public static final int design_bottom_sheet = 0x7f090085;
	public static final int design_menu_item_action_area = 0x7f090086;
	public static final int design_menu_item_action_area_stub = 0x7f090087;
	public static final int design_menu_item_text = 0x7f090088;
	public static final int design_navigation_view = 0x7f090089;
	public static final int dialog_button = 0x7f09008a;
	public static final int dimensions = 0x7f09008b;
	public static final int direct = 0x7f09008c;
	public static final int disableHome = 0x7f09008d;
	public static final int done_adjusting_button = 0x7f09008e;
	public static final int done_cropping_button = 0x7f09008f;
	public static final int edit_query = 0x7f090090;
	public static final int effects = 0x7f090091;
	public static final int end = 0x7f090092;
	public static final int endInside = 0x7f090093;
	public static final int end_padder = 0x7f090094;
	public static final int enterAlways = 0x7f090095;
	public static final int enterAlwaysCollapsed = 0x7f090096;
	public static final int exitUntilCollapsed = 0x7f090097;
	public static final int expand_activities_button = 0x7f090098;
	public static final int expanded_menu = 0x7f090099;
	public static final int feature_selection_view = 0x7f09009a;
	public static final int features_button = 0x7f09009b;
	public static final int fill = 0x7f09009c;
	public static final int fill_horizontal = 0x7f09009d;
	public static final int fill_vertical = 0x7f09009e;
	public static final int filled = 0x7f09009f;
	public static final int filters = 0x7f0900a0;
	public static final int filters_linear = 0x7f0900a1;
	public static final int firstVideo = 0x7f0900a2;
	public static final int fitCenter = 0x7f0900a3;
	public static final int fitEnd = 0x7f0900a4;
	public static final int fitStart = 0x7f0900a5;
	public static final int fitXY = 0x7f0900a6;
	public static final int fixed = 0x7f0900a7;
	public static final int forever = 0x7f0900a8;
	public static final int frameLayout = 0x7f0900a9;
	public static final int frameLayout2 = 0x7f0900aa;
	public static final int front = 0x7f0900ab;
	public static final int ghost_view = 0x7f0900ac;
	public static final int glide_custom_view_target_tag = 0x7f0900ad;
	public static final int gone = 0x7f0900ae;
	public static final int group_divider = 0x7f0900af;
	public static final int groups = 0x7f0900b0;
	public static final int guideline = 0x7f0900b1;
	/**
	 * The guideline suffixes run 2 to 6 and then 8, and the values stay consecutive (0x7f0900b6
	 * then 0x7f0900b7). Values are tied to position in the list, not to the number in the name.
	 */
	public static final int guideline2 = 0x7f0900b2;
	public static final int guideline3 = 0x7f0900b3;
	public static final int guideline4 = 0x7f0900b4;
	public static final int guideline5 = 0x7f0900b5;
	public static final int guideline6 = 0x7f0900b6;
	public static final int guideline8 = 0x7f0900b7;
	public static final int high_text_view = 0x7f0900b8;
	public static final int homeAsUp = 0x7f0900ba;
	public static final int home_button = 0x7f0900bb;
	public static final int horizontalScrollView = 0x7f0900bc;
	public static final int icon = 0x7f0900bd;
	public static final int icon_group = 0x7f0900be;
	public static final int icon_only = 0x7f0900bf;
	public static final int ifRoom = 0x7f0900c0;
	public static final int image = 0x7f0900c1;
	public static final int imageView = 0x7f0900c2;
	public static final int imageView2 = 0x7f0900c3;
	public static final int image_crop_view = 0x7f0900c4;
	public static final int image_linear = 0x7f0900c5;
	public static final int image_view = 0x7f0900c6;
	public static final int info = 0x7f0900c7;
	public static final int invisible = 0x7f0900c8;
	public static final int italic = 0x7f0900c9;
	public static final int item_rotate_left = 0x7f0900ca;
	public static final int item_rotate_right = 0x7f0900cb;
	public static final int item_save = 0x7f0900cc;
	public static final int item_touch_helper_previous_elevation = 0x7f0900cd;
	public static final int labeled = 0x7f0900ce;
	public static final int largeLabel = 0x7f0900cf;
	public static final int layout_first_experience = 0x7f0900d0;
	public static final int left = 0x7f0900d1;
	public static final int leftBottom = 0x7f0900d2;
	public static final int leftBottomCrop = 0x7f0900d3;
	public static final int leftCenter = 0x7f0900d4;
	public static final int leftCenterCrop = 0x7f0900d5;
	public static final int leftTop = 0x7f0900d6;
	public static final int leftTopCrop = 0x7f0900d7;
	public static final int light = 0x7f0900d8;
	public static final int light_image_1 = 0x7f0900d9;
	public static final int light_image_2 = 0x7f0900da;
	public static final int light_image_3 = 0x7f0900db;
	public static final int light_image_4 = 0x7f0900dc;
	public static final int line1 = 0x7f0900dd;
	public static final int line3 = 0x7f0900de;
	public static final int linearLayout = 0x7f0900df;
	public static final int linearLayout2 = 0x7f0900e0;
	public static final int linearLayout3 = 0x7f0900e1;
	public static final int linearLayout4 = 0x7f0900e2;
	public static final int listMode = 0x7f0900e4;
	public static final int list_item = 0x7f0900e5;
	public static final int lock_image = 0x7f0900e6;
	public static final int lock_screen = 0x7f0900e7;
	public static final int logo_image_view = 0x7f0900e8;
	public static final int low_text_view = 0x7f0900e9;
	public static final int magnifying_image_view = 0x7f0900ea;
	public static final int masked = 0x7f0900ed;
	public static final int masksLayout = 0x7f0900ee;
	public static final int media_actions = 0x7f0900ef;
	public static final int message = 0x7f0900f0;
	public static final int middle = 0x7f0900f1;
	public static final int mini = 0x7f0900f2;
	public static final int mtrl_child_content_container = 0x7f0900f3;
	public static final int mtrl_internal_children_alpha_tag = 0x7f0900f4;
	public static final int multiply = 0x7f0900f5;
	public static final int navigation_header_container = 0x7f0900f6;
	public static final int never = 0x7f0900f7;
	public static final int next_button = 0x7f0900f8;
	public static final int noButton = 0x7f0900f9;
	public static final int none = 0x7f0900fa;
	public static final int normal = 0x7f0900fb;
	public static final int notification_background = 0x7f0900fc;
	public static final int notification_main_column = 0x7f0900fd;
	public static final int notification_main_column_container = 0x7f0900fe;
	public static final int off = 0x7f0900ff;
	public static final int on = 0x7f090100;
	public static final int onTouch = 0x7f090101;
	public static final int os_bgimage_notif_bgimage = 0x7f090102;
	public static final int os_bgimage_notif_bgimage_align_layout = 0x7f090103;
	public static final int os_bgimage_notif_bgimage_right_aligned = 0x7f090104;
	public static final int os_bgimage_notif_body = 0x7f090105;
	public static final int os_bgimage_notif_title = 0x7f090106;
	public static final int outline = 0x7f090107;
	public static final int oval = 0x7f090108;
	public static final int packed = 0x7f090109;
	public static final int pager = 0x7f09010a;
	public static final int parallax = 0x7f09010b;
	public static final int parent = 0x7f09010c;
	public static final int parentPanel = 0x7f09010d;
	public static final int parent_matrix = 0x7f09010e;
	/**
	 * percent follows parent_matrix (0x7f09010e) at 0x7f090110, leaving 0x7f09010f for
	 * paymentVideo, which is assigned in the static block.
	 */
	public static final int percent = 0x7f090110;
	public static final int photos_linear = 0x7f090111;
	public static final int pin = 0x7f090112;
	public static final int pitch_bar_common = 0x7f090113;
	public static final int pitch_seek_bar = 0x7f090114;
	public static final int placeholder_image_view = 0x7f090115;
	/**
	 * playImage and playText take 0x7f09011a and 0x7f09011b. The planQuarterPrice, planWeekTrial,
	 * planYearPrice and planYearTrial blank finals hold 0x7f090116 through 0x7f090119 just below
	 * them.
	 */
	public static final int playImage = 0x7f09011a;
	public static final int playText = 0x7f09011b;
	public static final int previewLayout = 0x7f09011f;
	public static final int price_description = 0x7f090121;
	public static final int progress_bar = 0x7f090122;
	public static final int progress_circular = 0x7f090123;
	public static final int progress_horizontal = 0x7f090124;
	public static final int radio = 0x7f090125;
	public static final int ratingBar = 0x7f090126;
	/**
	 * recording_symbol_image_view follows record_button (0x7f090129 above) because an underscore
	 * sorts before a lowercase i.
	 */
	public static final int recording_symbol_image_view = 0x7f09012a;
	public static final int rectangle = 0x7f09012b;
	public static final int right = 0x7f09012d;
	public static final int rightBottom = 0x7f09012e;
	public static final int rightBottomCrop = 0x7f09012f;
	public static final int rightCenter = 0x7f090130;
	public static final int rightCenterCrop = 0x7f090131;
	public static final int rightTop = 0x7f090132;
	public static final int rightTopCrop = 0x7f090133;
	public static final int right_icon = 0x7f090134;
	public static final int right_side = 0x7f090135;
	public static final int rotate_left_button = 0x7f090136;
	public static final int rotate_right_button = 0x7f090137;
	public static final int rounded_layout = 0x7f090138;
	public static final int save_image_matrix = 0x7f090139;
	public static final int save_non_transition_alpha = 0x7f09013a;
	public static final int save_scale_type = 0x7f09013b;
	public static final int scenery_view = 0x7f09013c;
	public static final int screen = 0x7f09013d;
	public static final int scroll = 0x7f09013e;
	public static final int scrollIndicatorDown = 0x7f09013f;
	public static final int scrollIndicatorUp = 0x7f090140;
	public static final int scrollView = 0x7f090141;
	public static final int scrollable = 0x7f090142;
	public static final int search_badge = 0x7f090143;
	public static final int search_bar = 0x7f090144;
	public static final int search_button = 0x7f090145;
	public static final int search_close_btn = 0x7f090146;
	public static final int search_edit_frame = 0x7f090147;
	public static final int search_go_btn = 0x7f090148;
	public static final int search_mag_icon = 0x7f090149;
	public static final int search_plate = 0x7f09014a;
	public static final int search_src_text = 0x7f09014b;
	public static final int search_voice_btn = 0x7f09014c;
	public static final int secondVideo = 0x7f09014d;
	public static final int select_dialog_listview = 0x7f09014e;
	public static final int selected = 0x7f09014f;
	public static final int shortcut = 0x7f090151;
	public static final int showCustom = 0x7f090152;
	public static final int showHome = 0x7f090153;
	public static final int showTitle = 0x7f090154;
	public static final int smallLabel = 0x7f090155;
	public static final int snackbar_action = 0x7f090156;
	public static final int snackbar_text = 0x7f090157;
	public static final int snap = 0x7f090158;
	public static final int snapMargins = 0x7f090159;
	public static final int spacer = 0x7f09015a;
	public static final int split_action_bar = 0x7f09015b;
	public static final int spread = 0x7f09015c;
	public static final int spread_inside = 0x7f09015d;
	public static final int src_atop = 0x7f09015e;
	public static final int src_in = 0x7f09015f;
	public static final int src_over = 0x7f090160;
	public static final int standard = 0x7f090161;
	public static final int start = 0x7f090162;
	public static final int startInside = 0x7f090163;
	public static final int status_bar_latest_event_content = 0x7f090164;
	public static final int stretch = 0x7f090165;
	public static final int subDescription = 0x7f090166;
	public static final int submenuarrow = 0x7f090167;
	public static final int submit_area = 0x7f090168;
	public static final int subtitle = 0x7f090169;
	public static final int switch_head = 0x7f09016b;
	public static final int tabDots = 0x7f09016c;
	public static final int tabMode = 0x7f09016d;
	public static final int tag_accessibility_actions = 0x7f09016e;
	public static final int tag_accessibility_clickable_spans = 0x7f09016f;
	public static final int tag_accessibility_heading = 0x7f090170;
	public static final int tag_accessibility_pane_title = 0x7f090171;
	public static final int tag_on_apply_window_listener = 0x7f090172;
	public static final int tag_on_receive_content_listener = 0x7f090173;
	public static final int tag_on_receive_content_mime_types = 0x7f090174;
	public static final int tag_screen_reader_focusable = 0x7f090175;
	public static final int tag_state_description = 0x7f090176;
	public static final int tag_transition_group = 0x7f090177;
	public static final int tag_unhandled_key_event_manager = 0x7f090178;
	public static final int tag_unhandled_key_listeners = 0x7f090179;
	public static final int tag_window_insets_animation_callback = 0x7f09017a;
	public static final int take_photo_button = 0x7f09017b;
	public static final int template_selection_table = 0x7f09017c;
	/**
	 * text follows template_selection_table (0x7f09017c), with termsText from the static block
	 * taking 0x7f09017d between them.
	 */
	public static final int text = 0x7f09017e;
	public static final int text2 = 0x7f09017f;
	public static final int textLinear = 0x7f090180;
	public static final int textSpacerNoButtons = 0x7f090181;
	public static final int textSpacerNoTitle = 0x7f090182;
	public static final int textStart = 0x7f090183;
	public static final int textView = 0x7f090184;
	public static final int textView2 = 0x7f090185;
	public static final int textView3 = 0x7f090186;
	public static final int text_content = 0x7f090187;
	public static final int text_input_password_toggle = 0x7f090188;
	public static final int text_page = 0x7f090189;
	public static final int text_view = 0x7f09018a;
	public static final int textinput_counter = 0x7f09018b;
	public static final int textinput_error = 0x7f09018c;
	public static final int textinput_helper_text = 0x7f09018d;
	public static final int time = 0x7f09018e;
	public static final int title = 0x7f09018f;
	public static final int titleDividerNoCustom = 0x7f090190;
	public static final int title_template = 0x7f090191;
	public static final int tone_text_view = 0x7f090192;
	public static final int top = 0x7f090193;
	public static final int topPanel = 0x7f090194;
	public static final int touch_outside = 0x7f090195;
	public static final int transition_current_scene = 0x7f090196;
	public static final int transition_layout_save = 0x7f090197;
	public static final int transition_position = 0x7f090198;
	public static final int transition_scene_layoutid_cache = 0x7f090199;
	public static final int transition_transform = 0x7f09019a;
	public static final int try_free_text_view = 0x7f09019b;
	public static final int uniform = 0x7f09019c;
	public static final int unlabeled = 0x7f09019d;
	public static final int up = 0x7f09019e;
	public static final int useLogo = 0x7f09019f;
	public static final int videoView = 0x7f0901a0;
	public static final int view_offset_helper = 0x7f0901a1;
	public static final int visible = 0x7f0901a2;
	/**
	 * wide follows visible (0x7f0901a2), and weekPlan takes 0x7f0901a3 from the static block.
	 */
	public static final int wide = 0x7f0901a4;
	public static final int withText = 0x7f0901a5;
	public static final int wrap = 0x7f0901a6;
	public static final int wrap_content = 0x7f0901a7;
	public static final int yandex_ads_context = 0x7f0901a8;
	/**
	 * yesButton has the highest value in the class, 0x7f0901aa, placed after yearPlan
	 * (0x7f0901a9).
	 */
	public static final int yesButton = 0x7f0901aa;

	static {
		// The static block runs once, when the class is initialized, for example on first access
		// to one of these blank finals. Java requires each blank static final to be assigned
		// exactly once here. Removing an assignment, or adding a second assignment to the same
		// field, is a compile error. Reading one of these fields starts class initialization if it
		// has not run yet.
		paymentVideo = 0x7f09010f;
		planQuarterPrice = 0x7f090116;
		planWeekTrial = 0x7f090117;
		planYearPrice = 0x7f090118;
		planYearTrial = 0x7f090119;
		pointTear = 0x7f09011d;
		pointWeek = 0x7f09011e;
		priceText = 0x7f090120;
		// switchFreeTrial, termsText, weekPlan and yearPlan finish the twelve assignments,
		// matching the twelve blank finals declared in the first group one for one.
		switchFreeTrial = 0x7f09016a;
		termsText = 0x7f09017d;
		weekPlan = 0x7f0901a3;
		yearPlan = 0x7f0901a9;
	}
}
