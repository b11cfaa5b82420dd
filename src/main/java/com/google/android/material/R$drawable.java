/*
 * Maps each drawable resource name to a fixed int ID held as a compile-time constant, so other
 * code can refer to a drawable by name instead of by a raw number. The class holds only these
 * constants and a private constructor: nothing is computed at run time, no state changes, and no
 * call order matters. Values rise with the alphabetical order of the names and come in contiguous
 * runs separated by gaps. Each field is a static final int set from a literal, so javac copies the
 * number into every class that reads it, and a changed value takes effect there only once those
 * classes are recompiled.
 */
package com.google.android.material;

/**
 * Declared final, so it can't be subclassed; together with the private constructor below, it is
 * used only through its static fields.
 */
public final class R$drawable {
    /**
     * The abc_ entries form the first contiguous run, 79 values from 2131230875 here to 2131230953
     * at abc_vector_test, one apart each, so within this run the n-th entry is 2131230875 + (n −
     * 1); for example, abc_btn_check_material, the fourth, is 2131230875 + 3 = 2131230878.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230875;
    public static final int abc_action_bar_item_background_material = 2131230876;
    public static final int abc_btn_borderless_material = 2131230877;
    public static final int abc_btn_check_material = 2131230878;
    public static final int abc_btn_check_material_anim = 2131230879;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230880;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230881;
    public static final int abc_btn_colored_material = 2131230882;
    public static final int abc_btn_default_mtrl_shape = 2131230883;
    public static final int abc_btn_radio_material = 2131230884;
    public static final int abc_btn_radio_material_anim = 2131230885;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230886;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230887;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230888;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230889;
    public static final int abc_cab_background_internal_bg = 2131230890;
    public static final int abc_cab_background_top_material = 2131230891;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230892;
    public static final int abc_control_background_material = 2131230893;
    public static final int abc_dialog_material_background = 2131230894;
    public static final int abc_edit_text_material = 2131230895;
    public static final int abc_ic_ab_back_material = 2131230896;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230897;
    public static final int abc_ic_clear_material = 2131230898;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230899;
    public static final int abc_ic_go_search_api_material = 2131230900;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230901;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230902;
    public static final int abc_ic_menu_overflow_material = 2131230903;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230904;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230905;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230906;
    public static final int abc_ic_search_api_material = 2131230907;
    public static final int abc_ic_voice_search_api_material = 2131230908;
    public static final int abc_item_background_holo_dark = 2131230909;
    public static final int abc_item_background_holo_light = 2131230910;
    public static final int abc_list_divider_material = 2131230911;
    public static final int abc_list_divider_mtrl_alpha = 2131230912;
    public static final int abc_list_focused_holo = 2131230913;
    public static final int abc_list_longpressed_holo = 2131230914;
    public static final int abc_list_pressed_holo_dark = 2131230915;
    public static final int abc_list_pressed_holo_light = 2131230916;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230917;
    public static final int abc_list_selector_background_transition_holo_light = 2131230918;
    public static final int abc_list_selector_disabled_holo_dark = 2131230919;
    public static final int abc_list_selector_disabled_holo_light = 2131230920;
    public static final int abc_list_selector_holo_dark = 2131230921;
    public static final int abc_list_selector_holo_light = 2131230922;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230923;
    public static final int abc_popup_background_mtrl_mult = 2131230924;
    public static final int abc_ratingbar_indicator_material = 2131230925;
    public static final int abc_ratingbar_material = 2131230926;
    public static final int abc_ratingbar_small_material = 2131230927;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230928;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230929;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230930;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230931;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230932;
    public static final int abc_seekbar_thumb_material = 2131230933;
    public static final int abc_seekbar_tick_mark_material = 2131230934;
    public static final int abc_seekbar_track_material = 2131230935;
    public static final int abc_spinner_mtrl_am_alpha = 2131230936;
    public static final int abc_spinner_textfield_background_material = 2131230937;
    public static final int abc_star_black_48dp = 2131230938;
    public static final int abc_star_half_black_48dp = 2131230939;
    public static final int abc_switch_thumb_material = 2131230940;
    public static final int abc_switch_track_mtrl_alpha = 2131230941;
    public static final int abc_tab_indicator_material = 2131230942;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230943;
    public static final int abc_text_cursor_material = 2131230944;
    public static final int abc_text_select_handle_left_mtrl = 2131230945;
    public static final int abc_text_select_handle_middle_mtrl = 2131230946;
    public static final int abc_text_select_handle_right_mtrl = 2131230947;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230948;
    public static final int abc_textfield_default_mtrl_alpha = 2131230949;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230950;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230951;
    public static final int abc_textfield_search_material = 2131230952;
    public static final int abc_vector_test = 2131230953;
    /**
     * A gap of 2 separates abc_vector_test (2131230953) from avd_hide_password (2131230955), so
     * offsets measured inside one run don't carry over to the next, and no field here uses
     * 2131230954.
     */
    public static final int avd_hide_password = 2131230955;
    public static final int avd_show_password = 2131230956;
    /**
     * The btn_ entries form two runs of four, 2131230977 to 2131230980 and 2131230987 to
     * 2131230990; the jump of 7 between the checkbox and radio groups shows that neighbouring
     * lines in the source don't always have neighbouring IDs.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230977;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230978;
    public static final int btn_checkbox_unchecked_mtrl = 2131230979;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230980;
    public static final int btn_radio_off_mtrl = 2131230987;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230988;
    public static final int btn_radio_on_mtrl = 2131230989;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230990;
    /**
     * The five design_ entries take the consecutive values 2131231014 to 2131231018, sitting 24
     * above the last btn_ value, 2131230990.
     */
    public static final int design_fab_background = 2131231014;
    public static final int design_ic_visibility = 2131231015;
    public static final int design_ic_visibility_off = 2131231016;
    public static final int design_password_eye = 2131231017;
    public static final int design_snackbar_background = 2131231018;
    /**
     * The ic_ entries are the most scattered: 2131231080, 2131231084, then 2131231086 to
     * 2131231088, then 2131231093 to 2131231096, so code that needs these drawables has to use the
     * named fields rather than step through numbers.
     */
    public static final int ic_clock_black_24dp = 2131231080;
    public static final int ic_keyboard_black_24dp = 2131231084;
    public static final int ic_m3_chip_check = 2131231086;
    public static final int ic_m3_chip_checked_circle = 2131231087;
    public static final int ic_m3_chip_close = 2131231088;
    public static final int ic_mtrl_checked_circle = 2131231093;
    public static final int ic_mtrl_chip_checked_black = 2131231094;
    public static final int ic_mtrl_chip_checked_circle = 2131231095;
    public static final int ic_mtrl_chip_close_circle = 2131231096;
    /**
     * The m3_ entries take eight consecutive values, 2131231119 through 2131231126, starting 23
     * above the last ic_ value.
     */
    public static final int m3_appbar_background = 2131231119;
    public static final int m3_popupmenu_background_overlay = 2131231120;
    public static final int m3_radiobutton_ripple = 2131231121;
    public static final int m3_selection_control_ripple = 2131231122;
    public static final int m3_tabs_background = 2131231123;
    public static final int m3_tabs_line_indicator = 2131231124;
    public static final int m3_tabs_rounded_line_indicator = 2131231125;
    public static final int m3_tabs_transparent_background = 2131231126;
    /**
     * The material_ entries take ten consecutive values, 2131231129 to 2131231138; for example,
     * material_ic_edit_black_24dp, the fourth, is 2131231129 + 3 = 2131231132.
     */
    public static final int material_cursor_drawable = 2131231129;
    public static final int material_ic_calendar_black_24dp = 2131231130;
    public static final int material_ic_clear_black_24dp = 2131231131;
    public static final int material_ic_edit_black_24dp = 2131231132;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231133;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231134;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231135;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231136;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231137;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231138;
    /**
     * From here through notify_panel_notification_icon_bg the values form one unbroken run of 50,
     * 2131231142 to 2131231191, even though the name prefix changes from mtrl_ to navigation_,
     * notification_ and notify_.
     */
    public static final int mtrl_bottomsheet_drag_handle = 2131231142;
    /**
     * The ten mtrl_checkbox_button entries are consecutive, 2131231143 to 2131231152; names sort
     * by plain character order, so the _icon variants fall between
     * mtrl_checkbox_button_checked_unchecked and mtrl_checkbox_button_unchecked_checked.
     */
    public static final int mtrl_checkbox_button = 2131231143;
    public static final int mtrl_checkbox_button_checked_unchecked = 2131231144;
    public static final int mtrl_checkbox_button_icon = 2131231145;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231146;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231147;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231148;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231149;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231150;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231151;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131231152;
    public static final int mtrl_dialog_background = 2131231153;
    public static final int mtrl_dropdown_arrow = 2131231154;
    public static final int mtrl_ic_arrow_drop_down = 2131231155;
    public static final int mtrl_ic_arrow_drop_up = 2131231156;
    public static final int mtrl_ic_cancel = 2131231157;
    public static final int mtrl_ic_check_mark = 2131231158;
    public static final int mtrl_ic_checkbox_checked = 2131231159;
    public static final int mtrl_ic_checkbox_unchecked = 2131231160;
    public static final int mtrl_ic_error = 2131231161;
    public static final int mtrl_ic_indeterminate = 2131231162;
    public static final int mtrl_navigation_bar_item_background = 2131231163;
    public static final int mtrl_popupmenu_background = 2131231164;
    public static final int mtrl_popupmenu_background_overlay = 2131231165;
    /**
     * The ten mtrl_switch_thumb entries are consecutive, 2131231166 to 2131231175; the bare
     * mtrl_switch_thumb sorts before its suffixed variants, so it takes the lowest value of the
     * group.
     */
    public static final int mtrl_switch_thumb = 2131231166;
    public static final int mtrl_switch_thumb_checked = 2131231167;
    public static final int mtrl_switch_thumb_checked_pressed = 2131231168;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131231169;
    public static final int mtrl_switch_thumb_pressed = 2131231170;
    public static final int mtrl_switch_thumb_pressed_checked = 2131231171;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131231172;
    public static final int mtrl_switch_thumb_unchecked = 2131231173;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131231174;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131231175;
    public static final int mtrl_switch_track = 2131231176;
    public static final int mtrl_switch_track_decoration = 2131231177;
    public static final int mtrl_tabs_default_indicator = 2131231178;
    public static final int navigation_empty_icon = 2131231179;
    /**
     * The eleven notification_ entries continue the run without a break, 2131231180 to 2131231190,
     * and notify_panel_notification_icon_bg follows at 2131231191 because notify_ sorts after
     * notification_.
     */
    public static final int notification_action_background = 2131231180;
    public static final int notification_bg = 2131231181;
    public static final int notification_bg_low = 2131231182;
    public static final int notification_bg_low_normal = 2131231183;
    public static final int notification_bg_low_pressed = 2131231184;
    public static final int notification_bg_normal = 2131231185;
    public static final int notification_bg_normal_pressed = 2131231186;
    public static final int notification_icon_background = 2131231187;
    public static final int notification_template_icon_bg = 2131231188;
    public static final int notification_template_icon_low_bg = 2131231189;
    public static final int notification_tile_bg = 2131231190;
    public static final int notify_panel_notification_icon_bg = 2131231191;
    /**
     * test_level_drawable jumps to 2131232270, 1079 above the previous entry's 2131231191, the
     * largest gap in the class, so the last three fields sit well apart from the rest.
     */
    public static final int test_level_drawable = 2131232270;
    /**
     * The two tooltip_frame entries are adjacent, 2131232291 and 2131232292, and start 21 above
     * test_level_drawable.
     */
    public static final int tooltip_frame_dark = 2131232291;
    public static final int tooltip_frame_light = 2131232292;

    /**
     * Declaring this constructor private stops the compiler from adding a public no-argument one,
     * and since there is no other constructor, no code outside the class can create an instance.
     */
    private R$drawable() {
    }
}
