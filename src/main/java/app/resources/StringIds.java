/*
 * Holds named int constants that other code uses in place of bare number literals, with no methods
 * and no state beyond these fields. Each field is static final with a constant initializer, so the
 * compiler copies the number into every class that reads it. A changed value therefore reaches
 * those classes only after they are recompiled.
 */
package app.resources;

/**
 * Values rise in declaration order and none repeats, but they are not contiguous: abc_capital_on
 * is 2131755019 and the next entry, abc_search_hint, is 2131755030. Callers must therefore not
 * derive one id from another by adding an offset.
 */
final public class StringIds {
    public static final int abc_action_bar_home_description = 2131755012;
    public static final int abc_action_bar_up_description = 2131755013;
    public static final int abc_action_menu_overflow_description = 2131755014;
    public static final int abc_action_mode_done = 2131755015;
    public static final int abc_activity_chooser_view_see_all = 2131755016;
    public static final int abc_activitychooserview_choose_application = 2131755017;
    public static final int abc_capital_off = 2131755018;
    public static final int abc_capital_on = 2131755019;
    public static final int abc_search_hint = 2131755030;
    public static final int abc_searchview_description_clear = 2131755031;
    public static final int abc_searchview_description_query = 2131755032;
    public static final int abc_searchview_description_search = 2131755033;
    public static final int abc_searchview_description_submit = 2131755034;
    public static final int abc_searchview_description_voice = 2131755035;
    public static final int abc_shareactionprovider_share_with = 2131755036;
    public static final int abc_shareactionprovider_share_with_application = 2131755037;
    public static final int abc_toolbar_collapse_description = 2131755038;
    /**
     * The twelve channel_ entries form the longest unbroken run here, 2131755060 through
     * 2131755071, one step apart in the listed order.
     */
    public static final int channel_alpha = 2131755060;
    public static final int channel_black = 2131755061;
    public static final int channel_blue = 2131755062;
    public static final int channel_cyan = 2131755063;
    public static final int channel_green = 2131755064;
    public static final int channel_hue = 2131755065;
    public static final int channel_lightness = 2131755066;
    public static final int channel_magenta = 2131755067;
    public static final int channel_red = 2131755068;
    public static final int channel_saturation = 2131755069;
    public static final int channel_value = 2131755070;
    public static final int channel_yellow = 2131755071;
    public static final int exc_no_entries_to_list_provided = 2131755120;
    public static final int exc_not_frag_activity_subclass = 2131755121;
    public static final int exc_not_int_default = 2131755122;
    public static final int search_menu_title = 2131755261;
    public static final int status_bar_notification_info_overflow = 2131755273;
    public static final int v7_preference_off = 2131755292;
    public static final int v7_preference_on = 2131755293;
}
