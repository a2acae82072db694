/*
 * Defines named int constants for code to pass wherever an int id is expected, with no methods or
 * mutable state. As static final fields with constant initializers they are compile-time
 * constants: the compiler inlines them into callers, and they may serve as case labels in a
 * switch. Edits here therefore reach other classes only after those classes are recompiled. Every
 * value lies between 2131296257 and 2131296866, below the smallest StringIds value of 2131755012,
 * so no number here equals one in StringIds.
 */
package app.resources;

/**
 * Upper-case names come first, then lower-case ones, and values rise strictly in that same order,
 * each one distinct. A new entry reusing an existing value would make the two names
 * indistinguishable at runtime, and two such constants used as case labels in one switch would
 * fail to compile as duplicates.
 */
final public class ViewIds {
    /**
     * The upper-case names span 2131296257 to 2131296270 with gaps. For example, CMYK and CMYK255
     * sit next to each other at 2131296260 and 2131296261, while DECIMAL follows at 2131296263, so
     * the numbers carry no per-name pattern.
     */
    public static final int ARGB = 2131296257;
    public static final int CMYK = 2131296260;
    public static final int CMYK255 = 2131296261;
    public static final int DECIMAL = 2131296263;
    public static final int HEX = 2131296265;
    public static final int HSL = 2131296266;
    public static final int HSV = 2131296267;
    public static final int RGB = 2131296270;
    /**
     * The lower-case names start here. action0 at 2131296313 is 43 above RGB at 2131296270, and
     * jumps like this recur throughout the list. A range check between two constants therefore
     * does not pick out a family of related names.
     */
    public static final int action0 = 2131296313;
    public static final int action_bar = 2131296314;
    public static final int action_bar_activity_content = 2131296315;
    public static final int action_bar_container = 2131296316;
    public static final int action_bar_root = 2131296317;
    public static final int action_bar_spinner = 2131296318;
    public static final int action_bar_subtitle = 2131296319;
    public static final int action_bar_title = 2131296320;
    public static final int action_container = 2131296322;
    public static final int action_context_bar = 2131296323;
    public static final int action_divider = 2131296324;
    public static final int action_image = 2131296326;
    public static final int action_menu_divider = 2131296327;
    public static final int action_menu_presenter = 2131296328;
    public static final int action_mode_bar = 2131296329;
    public static final int action_mode_bar_stub = 2131296330;
    public static final int action_mode_close_button = 2131296331;
    public static final int action_text = 2131296333;
    public static final int actions = 2131296334;
    public static final int activity_chooser_view_content = 2131296335;
    public static final int add = 2131296337;
    public static final int alertTitle = 2131296345;
    public static final int always = 2131296349;
    public static final int async = 2131296354;
    public static final int beginning = 2131296363;
    public static final int blocking = 2131296364;
    public static final int buttonPanel = 2131296376;
    public static final int button_bar = 2131296377;
    public static final int cancel_action = 2131296380;
    public static final int channel_container = 2131296390;
    public static final int checkbox = 2131296392;
    public static final int chronometer = 2131296418;
    public static final int circle = 2131296419;
    public static final int collapseActionView = 2131296429;
    public static final int colorPreview = 2131296430;
    public static final int color_view = 2131296431;
    public static final int contentPanel = 2131296436;
    public static final int custom = 2131296451;
    public static final int customPanel = 2131296452;
    public static final int decor_content_parent = 2131296459;
    public static final int default_activity_button = 2131296461;
    public static final int disableHome = 2131296472;
    public static final int edit_query = 2131296489;
    public static final int end = 2131296490;
    public static final int end_padder = 2131296491;
    public static final int expand_activities_button = 2131296496;
    public static final int expanded_menu = 2131296497;
    public static final int forever = 2131296515;
    public static final int home = 2131296529;
    public static final int homeAsUp = 2131296530;
    public static final int icon = 2131296533;
    public static final int icon_frame = 2131296534;
    public static final int icon_group = 2131296535;
    public static final int ifRoom = 2131296537;
    public static final int image = 2131296540;
    public static final int info = 2131296541;
    public static final int italic = 2131296543;
    public static final int item_touch_helper_previous_elevation = 2131296544;
    public static final int label = 2131296551;
    public static final int line1 = 2131296572;
    public static final int line3 = 2131296573;
    public static final int listMode = 2131296577;
    public static final int list_item = 2131296583;
    public static final int media_actions = 2131296588;
    public static final int message = 2131296590;
    public static final int middle = 2131296591;
    /**
     * The ten mp_ constants form an unbroken run, 2131296602 through 2131296611, and mpc_container
     * and mpc_title continue it at 2131296612 and 2131296613. This adjacency is only a property of
     * the listed numbers; nothing shown here depends on it.
     */
    public static final int mp_btn_confirm = 2131296602;
    public static final int mp_checkable = 2131296603;
    public static final int mp_color = 2131296604;
    public static final int mp_icon = 2131296605;
    public static final int mp_right_value = 2131296606;
    public static final int mp_seekbar = 2131296607;
    public static final int mp_summary = 2131296608;
    public static final int mp_text_input = 2131296609;
    public static final int mp_title = 2131296610;
    public static final int mp_value = 2131296611;
    public static final int mpc_container = 2131296612;
    public static final int mpc_title = 2131296613;
    public static final int multiply = 2131296635;
    public static final int negative_button = 2131296638;
    public static final int never = 2131296639;
    public static final int none = 2131296645;
    public static final int normal = 2131296646;
    public static final int notShow = 2131296647;
    public static final int notification_background = 2131296648;
    public static final int notification_main_column = 2131296649;
    public static final int notification_main_column_container = 2131296650;
    public static final int onBottom = 2131296655;
    public static final int onRight = 2131296656;
    public static final int parentPanel = 2131296662;
    public static final int positive_button = 2131296678;
    public static final int progress_circular = 2131296681;
    public static final int progress_horizontal = 2131296682;
    public static final int progress_text = 2131296683;
    public static final int radio = 2131296684;
    public static final int right_icon = 2131296696;
    public static final int right_side = 2131296697;
    public static final int screen = 2131296705;
    public static final int scrollIndicatorDown = 2131296707;
    public static final int scrollIndicatorUp = 2131296708;
    public static final int scrollView = 2131296709;
    /**
     * The ten search_ entries are also consecutive, from search_badge at 2131296713 to
     * search_voice_btn at 2131296722. They share no values with the search_menu_title constant in
     * StringIds.
     */
    public static final int search_badge = 2131296713;
    public static final int search_bar = 2131296714;
    public static final int search_button = 2131296715;
    public static final int search_close_btn = 2131296716;
    public static final int search_edit_frame = 2131296717;
    public static final int search_go_btn = 2131296718;
    public static final int search_mag_icon = 2131296719;
    public static final int search_plate = 2131296720;
    public static final int search_src_text = 2131296721;
    public static final int search_voice_btn = 2131296722;
    public static final int seekbar = 2131296725;
    public static final int select_dialog_listview = 2131296728;
    public static final int shortcut = 2131296736;
    public static final int showCustom = 2131296737;
    public static final int showHome = 2131296738;
    public static final int showTitle = 2131296739;
    public static final int spacer = 2131296750;
    public static final int split_action_bar = 2131296753;
    public static final int square = 2131296756;
    /**
     * src_atop, src_in and src_over take the three consecutive values 2131296757, 2131296758 and
     * 2131296759.
     */
    public static final int src_atop = 2131296757;
    public static final int src_in = 2131296758;
    public static final int src_over = 2131296759;
    public static final int status_bar_latest_event_content = 2131296768;
    public static final int submenuarrow = 2131296771;
    public static final int submit_area = 2131296772;
    public static final int switchWidget = 2131296775;
    public static final int tabMode = 2131296789;
    public static final int tag_transition_group = 2131296796;
    public static final int text = 2131296803;
    public static final int text2 = 2131296804;
    public static final int textSpacerNoButtons = 2131296808;
    public static final int textSpacerNoTitle = 2131296809;
    public static final int time = 2131296827;
    public static final int title = 2131296829;
    public static final int titleDividerNoCustom = 2131296830;
    public static final int title_template = 2131296832;
    public static final int topPanel = 2131296837;
    public static final int uniform = 2131296848;
    public static final int up = 2131296850;
    public static final int useLogo = 2131296853;
    public static final int withText = 2131296863;
    /**
     * wrap_content, at 2131296866, is the last and largest value, so the strictly ascending order
     * ends here.
     */
    public static final int wrap_content = 2131296866;
}
