/*
 * Groups int constants for string resource lookups in a nested Strings class. Each value is a
 * literal rather than a reference to generated resource ids, so nothing in the build keeps it in
 * step; a value changes only when it is edited here.
 */
package com.belribex.lolicam;

/**
 * 资源ID常量
 */
public final class ResourceIds {


    /**
     * Each value is distinct, but declaration order does not follow numeric order: the first
     * constant holds one of the largest values, and 2131558422 appears near the end. A lookup
     * therefore cannot rely on position in this list.
     */
    public static final class Strings {
        public static final int search_menu_title = 2131558604;
        public static final int abc_action_bar_home_description = 2131558400;
        public static final int abc_action_bar_home_description_format = 2131558401;
        public static final int abc_action_bar_home_subtitle_description_format = 2131558402;
        public static final int abc_action_bar_up_description = 2131558403;
        public static final int abc_action_menu_overflow_description = 2131558404;
        public static final int abc_action_mode_done = 2131558405;
        public static final int abc_activity_chooser_view_see_all = 2131558406;
        public static final int abc_activitychooserview_choose_application = 2131558407;
        public static final int abc_capital_off = 2131558408;
        public static final int abc_capital_on = 2131558409;
        public static final int abc_font_family_body_1_material = 2131558410;
        public static final int abc_font_family_body_2_material = 2131558411;
        public static final int abc_font_family_button_material = 2131558412;
        public static final int abc_font_family_caption_material = 2131558413;
        public static final int abc_font_family_display_1_material = 2131558414;
        public static final int abc_font_family_display_2_material = 2131558415;
        public static final int abc_font_family_display_3_material = 2131558416;
        public static final int abc_font_family_display_4_material = 2131558417;
        public static final int abc_font_family_headline_material = 2131558418;
        public static final int abc_font_family_menu_material = 2131558419;
        public static final int abc_font_family_subhead_material = 2131558420;
        public static final int abc_font_family_title_material = 2131558421;
        public static final int abc_searchview_description_clear = 2131558423;
        public static final int abc_searchview_description_query = 2131558424;
        public static final int abc_searchview_description_search = 2131558425;
        public static final int abc_searchview_description_submit = 2131558426;
        public static final int abc_searchview_description_voice = 2131558427;
        public static final int abc_shareactionprovider_share_with = 2131558428;
        public static final int abc_shareactionprovider_share_with_application = 2131558429;
        public static final int abc_toolbar_collapse_description = 2131558430;
        /**
         * These three values are consecutive, and the five below them form a run with a lower
         * start, so values fall between groups in this part of the list.
         */
        public static final int photoselect_invalid_file = 2131558559;
        public static final int photoselect_invalid_format = 2131558560;
        public static final int photoselect_invalid_size = 2131558561;
        public static final int password_toggle_content_description = 2131558552;
        public static final int path_password_eye = 2131558553;
        public static final int path_password_eye_mask_strike_through = 2131558554;
        public static final int path_password_eye_mask_visible = 2131558555;
        public static final int path_password_strike_through = 2131558556;
        /**
         * Its value sits between 2131558421 and 2131558423 in the run declared at the top, though
         * it is declared down here.
         */
        public static final int abc_search_hint = 2131558422;
        public static final int status_bar_notification_info_overflow = 2131558652;
        public static final int character_counter_pattern = 2131558472;
        public static final int appbar_scrolling_view_behavior = 2131558459;
        public static final int bottom_sheet_behavior = 2131558463;


    }


}
