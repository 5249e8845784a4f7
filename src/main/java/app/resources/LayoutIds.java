/*
 * Maps layout resource names to Android resource ids as inlined compile-time int constants, laid
 * out the same way as the drawable table; a caller hands one of these to an API that takes a
 * layout id. Values rise in declaration order, none repeats, and each keeps the 0x7F0C prefix. For
 * example, the first value, 2131492864, is 0x7F0C0000, which is entry 0.
 */
package app.resources;

/**
 * Entries of android R.java with type layout.
 **/
public final class LayoutIds {
    public static final int abc_action_bar_title_item = 2131492864;
    public static final int abc_action_bar_up_container = 2131492865;
    public static final int abc_action_menu_item_layout = 2131492866;
    public static final int abc_action_menu_layout = 2131492867;
    public static final int abc_action_mode_bar = 2131492868;
    public static final int abc_action_mode_close_item_material = 2131492869;
    public static final int abc_activity_chooser_view = 2131492870;
    public static final int abc_activity_chooser_view_list_item = 2131492871;
    public static final int abc_alert_dialog_button_bar_material = 2131492872;
    public static final int abc_alert_dialog_material = 2131492873;
    public static final int abc_alert_dialog_title_material = 2131492874;
    public static final int abc_cascading_menu_item_layout = 2131492875;
    public static final int abc_dialog_title_material = 2131492876;
    public static final int abc_expanded_menu_layout = 2131492877;
    public static final int abc_list_menu_item_checkbox = 2131492878;
    public static final int abc_list_menu_item_icon = 2131492879;
    public static final int abc_list_menu_item_layout = 2131492880;
    public static final int abc_list_menu_item_radio = 2131492881;
    public static final int abc_popup_menu_header_item_layout = 2131492882;
    public static final int abc_popup_menu_item_layout = 2131492883;
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_screen_simple = 2131492885;
    public static final int abc_screen_simple_overlay_action_mode = 2131492886;
    public static final int abc_screen_toolbar = 2131492887;
    public static final int abc_search_dropdown_item_icons_2line = 2131492888;
    public static final int abc_search_view = 2131492889;
    public static final int abc_select_dialog_material = 2131492890;
    public static final int abc_tooltip = 2131492891;
    /**
     * The first 28 ids, entries 0 through 27, are consecutive. custom_dialog then jumps to
     * 2131492927, which is entry 63, so entries 28 through 62 have no constant in this class.
     */
    public static final int custom_dialog = 2131492927;
    /**
     * From here the ids are sparse. 2131493005 and 2131493006 are entries 141 and 142, and the
     * next field is entry 149. Fields that sit next to each other in this part are therefore not
     * adjacent ids, and a new one cannot simply take the previous value plus one.
     */
    public static final int notification_action = 2131493005;
    public static final int notification_action_tombstone = 2131493006;
    public static final int notification_template_custom_big = 2131493013;
    public static final int notification_template_icon_group = 2131493014;
    public static final int notification_template_part_chronometer = 2131493018;
    public static final int notification_template_part_time = 2131493019;
    public static final int select_dialog_item_material = 2131493023;
    public static final int select_dialog_multichoice_material = 2131493024;
    public static final int select_dialog_singlechoice_material = 2131493025;
    public static final int support_simple_spinner_dropdown_item = 2131493027;
}
