/*
 * Holds int identifiers for string resources as named constants, grouped in one nested class so
 * that callers write ResourceIds.StringIds and then a name. All values differ, and in declaration
 * order they strictly increase: by one through the first block, then with skipped values between
 * some later fields. Every field but one is a compile-time constant that javac copies into the
 * classes reading it. imageloader_preference_disk_cache_size is the exception and gets its value
 * in the static initializer.
 */
package com.syvorix.android.image;

/**
 * Serves only as a namespace for the nested class; it declares no fields or methods of its own,
 * and being final it cannot be subclassed.
 */
public final class ResourceIds {

    /**
     * A static nested class, so its fields are reached through the class name with no ResourceIds
     * instance. Reading one of the constant fields does not initialize it, because javac puts the
     * value into the reading class; reading imageloader_preference_disk_cache_size does.
     */
    public static final class StringIds {

        /**
         * Values from here through abc_toolbar_collapse_description rise by exactly one per field,
         * so a field's value is this first value plus its position; for example the second field,
         * __listPattern_standard_end, is 2131755008 + 1 = 2131755009.
         */
        public final static int __genderListType = 2131755008;
        public final static int __listPattern_standard_end = 2131755009;
        public final static int __listPattern_standard_middle = 2131755010;
        public final static int __listPattern_standard_or_end = 2131755011;
        public final static int __listPattern_standard_or_middle = 2131755012;
        public final static int __listPattern_standard_or_start = 2131755013;
        public final static int __listPattern_standard_or_three = 2131755014;
        public final static int __listPattern_standard_or_two = 2131755015;
        public final static int __listPattern_standard_short_end = 2131755016;
        public final static int __listPattern_standard_short_middle = 2131755017;
        public final static int __listPattern_standard_short_or_end = 2131755018;
        public final static int __listPattern_standard_short_or_middle = 2131755019;
        public final static int __listPattern_standard_short_or_start = 2131755020;
        public final static int __listPattern_standard_short_or_three = 2131755021;
        public final static int __listPattern_standard_short_or_two = 2131755022;
        public final static int __listPattern_standard_short_start = 2131755023;
        public final static int __listPattern_standard_short_three = 2131755024;
        public final static int __listPattern_standard_short_two = 2131755025;
        public final static int __listPattern_standard_start = 2131755026;
        public final static int __listPattern_standard_three = 2131755027;
        public final static int __listPattern_standard_two = 2131755028;
        public final static int __listPattern_unit_end = 2131755029;
        public final static int __listPattern_unit_middle = 2131755030;
        public final static int __listPattern_unit_narrow_end = 2131755031;
        public final static int __listPattern_unit_narrow_middle = 2131755032;
        public final static int __listPattern_unit_narrow_start = 2131755033;
        public final static int __listPattern_unit_narrow_three = 2131755034;
        public final static int __listPattern_unit_narrow_two = 2131755035;
        public final static int __listPattern_unit_short_end = 2131755036;
        public final static int __listPattern_unit_short_middle = 2131755037;
        public final static int __listPattern_unit_short_start = 2131755038;
        public final static int __listPattern_unit_short_three = 2131755039;
        public final static int __listPattern_unit_short_two = 2131755040;
        public final static int __listPattern_unit_start = 2131755041;
        public final static int __listPattern_unit_three = 2131755042;
        public final static int __listPattern_unit_two = 2131755043;
        /**
         * These are constant expressions with distinct values, so any of them can be used together
         * as case labels in one switch over a resource id without a duplicate-label error.
         */
        public final static int abc_action_bar_home_description = 2131755044;
        public final static int abc_action_bar_up_description = 2131755045;
        public final static int abc_action_menu_overflow_description = 2131755046;
        public final static int abc_action_mode_done = 2131755047;
        public final static int abc_activity_chooser_view_see_all = 2131755048;
        public final static int abc_activitychooserview_choose_application = 2131755049;
        public final static int abc_capital_off = 2131755050;
        public final static int abc_capital_on = 2131755051;
        public final static int abc_menu_alt_shortcut_label = 2131755052;
        public final static int abc_menu_ctrl_shortcut_label = 2131755053;
        public final static int abc_menu_delete_shortcut_label = 2131755054;
        public final static int abc_menu_enter_shortcut_label = 2131755055;
        public final static int abc_menu_function_shortcut_label = 2131755056;
        public final static int abc_menu_meta_shortcut_label = 2131755057;
        public final static int abc_menu_shift_shortcut_label = 2131755058;
        public final static int abc_menu_space_shortcut_label = 2131755059;
        public final static int abc_menu_sym_shortcut_label = 2131755060;
        public final static int abc_prepend_shortcut_label = 2131755061;
        public final static int abc_search_hint = 2131755062;
        public final static int abc_searchview_description_clear = 2131755063;
        public final static int abc_searchview_description_query = 2131755064;
        public final static int abc_searchview_description_search = 2131755065;
        public final static int abc_searchview_description_submit = 2131755066;
        public final static int abc_searchview_description_voice = 2131755067;
        public final static int abc_shareactionprovider_share_with = 2131755068;
        public final static int abc_shareactionprovider_share_with_application = 2131755069;
        /**
         * Last value of the unbroken run; the next field gets its value from the static
         * initializer instead of a literal.
         */
        public final static int abc_toolbar_collapse_description = 2131755070;
        /**
         * Declared blank final, so Java requires exactly one definite assignment to it in a static
         * initializer and forbids any other. It is therefore not a constant expression: it cannot
         * be a case label, readers fetch it at run time instead of having it inlined, and the
         * first read initializes StringIds. Its value, 2131755105, still fits the rising order
         * between its neighbours, 2131755070 and 2131755120.
         */
        public final static int imageloader_preference_disk_cache_size;
        /**
         * From here on the values are no longer consecutive: this field is 2131755120, the next is
         * 2131755124, and no field in the table holds the values in between.
         */
        public final static int search_menu_title = 2131755120;
        public final static int status_bar_notification_info_overflow = 2131755124;
        public final static int users_registration_summary_title = 2131755126;
        /**
         * The values rise by one per field again from here up to utils_common_next_action at
         * 2131755147.
         */
        public final static int utils_common_add = 2131755127;
        public final static int utils_common_agree = 2131755128;
        public final static int utils_common_back_action = 2131755129;
        public final static int utils_common_bullet_list_item = 2131755130;
        public final static int utils_common_close_action = 2131755131;
        public final static int utils_common_collapse = 2131755132;
        public final static int utils_common_colon = 2131755133;
        public final static int utils_common_deselect_all = 2131755134;
        public final static int utils_common_disable = 2131755135;
        public final static int utils_common_disagree = 2131755136;
        public final static int utils_common_discard = 2131755137;
        public final static int utils_common_edit = 2131755138;
        public final static int utils_common_enable = 2131755139;
        public final static int utils_common_error = 2131755140;
        public final static int utils_common_expand = 2131755141;
        public final static int utils_common_go_back = 2131755142;
        public final static int utils_common_help = 2131755143;
        public final static int utils_common_link_copied = 2131755144;
        public final static int utils_common_loading___ = 2131755145;
        public final static int utils_common_more_info = 2131755146;
        public final static int utils_common_next_action = 2131755147;
        /**
         * One value, 2131755148, is skipped before this field; from here to the end of the table
         * the values again rise by one per field.
         */
        public final static int utils_common_no_browser_installed = 2131755149;
        public final static int utils_common_no_email_client_installed = 2131755150;
        public final static int utils_common_optional_field = 2131755151;
        public final static int utils_common_other = 2131755152;
        public final static int utils_common_please_wait___ = 2131755153;
        public final static int utils_common_retry = 2131755154;
        public final static int utils_common_save_action = 2131755155;
        public final static int utils_common_save_changes_message = 2131755156;
        public final static int utils_common_save_changes_title = 2131755157;
        public final static int utils_common_search_noun = 2131755158;
        public final static int utils_common_search_verb = 2131755159;
        public final static int utils_common_settings = 2131755160;
        public final static int utils_common_share = 2131755161;
        public final static int utils_common_skip = 2131755162;
        public final static int utils_common_step_x = 2131755163;
        public final static int utils_common_unauthorized = 2131755164;
        public final static int utils_common_view_all = 2131755165;
        /**
         * Declarations follow name order, with an underscore placed before any lowercase letter,
         * so utils_commons_reset comes after utils_common_view_all and the values rise along with
         * the names.
         */
        public final static int utils_commons_reset = 2131755166;
        public final static int utils_commons_tap = 2131755167;
        public final static int utils_commons_try = 2131755168;
        /**
         * The utils_datetime fields run from 2131755169 to 2131755215, one value per field, 47
         * fields in all.
         */
        public final static int utils_datetime_a_few_seconds_ago = 2131755169;
        public final static int utils_datetime_decade_formatter = 2131755170;
        public final static int utils_datetime_in_a_few_seconds = 2131755171;
        public final static int utils_datetime_last_friday = 2131755172;
        public final static int utils_datetime_last_monday = 2131755173;
        public final static int utils_datetime_last_month = 2131755174;
        public final static int utils_datetime_last_saturday = 2131755175;
        public final static int utils_datetime_last_sunday = 2131755176;
        public final static int utils_datetime_last_thursday = 2131755177;
        public final static int utils_datetime_last_tuesday = 2131755178;
        public final static int utils_datetime_last_wednesday = 2131755179;
        public final static int utils_datetime_last_year = 2131755180;
        public final static int utils_datetime_next_friday = 2131755181;
        public final static int utils_datetime_next_monday = 2131755182;
        public final static int utils_datetime_next_month = 2131755183;
        public final static int utils_datetime_next_saturday = 2131755184;
        public final static int utils_datetime_next_sunday = 2131755185;
        public final static int utils_datetime_next_thursday = 2131755186;
        public final static int utils_datetime_next_tuesday = 2131755187;
        public final static int utils_datetime_next_wednesday = 2131755188;
        public final static int utils_datetime_next_year = 2131755189;
        public final static int utils_datetime_now = 2131755190;
        public final static int utils_datetime_selector = 2131755191;
        public final static int utils_datetime_short_last_friday = 2131755192;
        public final static int utils_datetime_short_last_monday = 2131755193;
        public final static int utils_datetime_short_last_saturday = 2131755194;
        public final static int utils_datetime_short_last_sunday = 2131755195;
        public final static int utils_datetime_short_last_thursday = 2131755196;
        public final static int utils_datetime_short_last_tuesday = 2131755197;
        public final static int utils_datetime_short_last_wednesday = 2131755198;
        public final static int utils_datetime_short_next_friday = 2131755199;
        public final static int utils_datetime_short_next_monday = 2131755200;
        public final static int utils_datetime_short_next_saturday = 2131755201;
        public final static int utils_datetime_short_next_sunday = 2131755202;
        public final static int utils_datetime_short_next_thursday = 2131755203;
        public final static int utils_datetime_short_next_tuesday = 2131755204;
        public final static int utils_datetime_short_next_wednesday = 2131755205;
        public final static int utils_datetime_this_month = 2131755206;
        public final static int utils_datetime_this_year = 2131755207;
        public final static int utils_datetime_today = 2131755208;
        public final static int utils_datetime_tomorrow = 2131755209;
        public final static int utils_datetime_unspecified_date = 2131755210;
        public final static int utils_datetime_unspecified_day_of_month = 2131755211;
        public final static int utils_datetime_unspecified_month = 2131755212;
        public final static int utils_datetime_unspecified_time = 2131755213;
        public final static int utils_datetime_year_abbreviation_formatter = 2131755214;
        public final static int utils_datetime_yesterday = 2131755215;
        public final static int utils_error_connection_error = 2131755216;
        public final static int utils_error_operation_aborted = 2131755217;
        public final static int utils_error_unexpected_response = 2131755218;
        public final static int utils_error_unknown_error = 2131755219;
        public final static int utils_field_unspecified = 2131755220;
        public final static int utils_from = 2131755221;
        public final static int utils_no_items = 2131755222;
        public final static int utils_preference_dark_theme = 2131755223;
        public final static int utils_preferences_ringtone_silent = 2131755224;
        public final static int utils_sentence_comma_concatenate = 2131755225;
        public final static int utils_sentence_concatenate = 2131755226;
        public final static int utils_sentence_full_stop = 2131755227;
        public final static int utils_sentence_parenthesize = 2131755228;
        public final static int utils_to = 2131755229;
        public final static int utils_units_format = 2131755230;
        public final static int utils_units_system_imperial = 2131755231;
        /**
         * Largest value here. StringIds declares 172 fields across the 225 values from 2131755008
         * to 2131755232, and the 53 others fall in the skipped ranges.
         */
        public final static int utils_units_system_si = 2131755232;

        static {
            // Runs once, while StringIds is initialized and before any code can read the field;
            // this is the only assignment the blank final allows.
            imageloader_preference_disk_cache_size = 2131755105;
        }
    }
}
