/*
 * Maps drawable names to fixed int ids, one public static final int per entry, for code elsewhere
 * to refer to each drawable by field name. Most fields get their value in their declaration.
 * Seventeen are blank finals, declared without a value and assigned once in the static block near
 * the end. The class keeps no other state and has no behaviour beyond holding these numbers.
 * Checked field by field, the ids strictly increase in declaration order, so no two names share an
 * id.
 */
package com.fenvevo.designlib.circuitui;

/**
 * Final, with a private constructor, so nothing outside this class can subclass it or make an
 * instance. Every member is a static int that is read through the class name. Values run from
 * 2131230875 up to 2131232292, well below Integer.MAX_VALUE (2147483647), so each fits a signed
 * int with no overflow or sign change.
 */
public final class R$drawable {
	/**
	 * This first run is contiguous: 2131230875 here up to 2131230937 for
	 * abc_spinner_textfield_background_material, one step per line. Because ids are not contiguous
	 * across the whole class, code must never compute one drawable's id by adding an offset to
	 * another's.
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
	/**
	 * The value jumps by three here, from 2131230937 to 2131230940. Neighbours in this list are
	 * not always one apart.
	 */
	public static final int abc_switch_thumb_material = 2131230940;
	public static final int abc_switch_track_mtrl_alpha = 2131230941;
	public static final int abc_tab_indicator_material = 2131230942;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230943;
	public static final int abc_text_cursor_material = 2131230944;
	/**
	 * Another jump, from 2131230944 to 2131230948. Any table keyed by these ids must look up each
	 * value, not index by position.
	 */
	public static final int abc_textfield_activated_mtrl_alpha = 2131230948;
	public static final int abc_textfield_default_mtrl_alpha = 2131230949;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230950;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131230951;
	public static final int abc_textfield_search_material = 2131230952;
	public static final int abc_vector_test = 2131230953;
	/**
	 * Steps from 2131230953 to 2131230955, then runs on by one.
	 */
	public static final int avd_hide_password = 2131230955;
	public static final int avd_show_password = 2131230956;
	/**
	 * Jumps from 2131230956 to 2131230977. This group and the radio group below keep the same
	 * ascending order as the lines above.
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
	 * Resumes at 2131231014 after the radio group ended at 2131230990.
	 */
	public static final int design_fab_background = 2131231014;
	public static final int design_ic_visibility = 2131231015;
	public static final int design_ic_visibility_off = 2131231016;
	public static final int design_password_eye = 2131231017;
	public static final int design_snackbar_background = 2131231018;
	/**
	 * Starts at 2131231093. The four ids in this group run one apart.
	 */
	public static final int ic_mtrl_checked_circle = 2131231093;
	public static final int ic_mtrl_chip_checked_black = 2131231094;
	public static final int ic_mtrl_chip_checked_circle = 2131231095;
	public static final int ic_mtrl_chip_close_circle = 2131231096;
	/**
	 * Runs 2131231130 to 2131231133, then skips to 2131231136 on the next-but-one line.
	 */
	public static final int material_ic_calendar_black_24dp = 2131231130;
	public static final int material_ic_clear_black_24dp = 2131231131;
	public static final int material_ic_edit_black_24dp = 2131231132;
	public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231133;
	public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231136;
	public static final int material_ic_menu_arrow_down_black_24dp = 2131231137;
	public static final int material_ic_menu_arrow_up_black_24dp = 2131231138;
	/**
	 * Runs 2131231153 to 2131231157, then 2131231161, 2131231164 and 2131231178 each step further.
	 */
	public static final int mtrl_dialog_background = 2131231153;
	public static final int mtrl_dropdown_arrow = 2131231154;
	public static final int mtrl_ic_arrow_drop_down = 2131231155;
	public static final int mtrl_ic_arrow_drop_up = 2131231156;
	public static final int mtrl_ic_cancel = 2131231157;
	public static final int mtrl_ic_error = 2131231161;
	public static final int mtrl_popupmenu_background = 2131231164;
	public static final int mtrl_tabs_default_indicator = 2131231178;
	/**
	 * From here to notify_panel_notification_icon_bg the ids are contiguous again, 2131231179
	 * through 2131231191.
	 */
	public static final int navigation_empty_icon = 2131231179;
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
	 * Blank final: its value (2131231979) is set in the static block, not here. Java treats it as
	 * a constant variable only if it has a constant initializer, and this field has none. So other
	 * classes read it from the field when they run rather than folding the number into their own
	 * code, and it cannot appear as a switch case label.
	 */
	public static final int sumup_btn_primary_background;
	/**
	 * Blank final, assigned 2131231980 in the static block. That keeps it one above
	 * sumup_btn_primary_background even though its assignment comes later in that block.
	 */
	public static final int sumup_btn_primary_destructive_background;
	/**
	 * Blank final, assigned 2131231981. Like every blank final here it cannot be a switch case
	 * label, so dispatch on it needs if/else comparisons.
	 */
	public static final int sumup_btn_primary_on_green_background;
	public static final int sumup_btn_primary_on_yellow_background;
	/**
	 * Blank final, assigned 2131231983. The secondary set runs 2131231983 to 2131231986 in the
	 * same name order as the primary set above.
	 */
	public static final int sumup_btn_secondary_background;
	public static final int sumup_btn_secondary_destructive_background;
	public static final int sumup_btn_secondary_on_green_background;
	public static final int sumup_btn_secondary_on_yellow_background;
	/**
	 * Blank final, assigned 2131231987, the last of the nine blank finals at the head of this
	 * group. The next declared value, 2131231991, is four higher.
	 */
	public static final int sumup_btn_tertiary_background;
	/**
	 * Back to ids written in their declarations. This run of twelve is contiguous, 2131231991 to
	 * 2131232002.
	 */
	public static final int sumup_contextual_bottom_nav_background_first = 2131231991;
	public static final int sumup_contextual_bottom_nav_background_first_default = 2131231992;
	public static final int sumup_contextual_bottom_nav_background_first_focus = 2131231993;
	public static final int sumup_contextual_bottom_nav_background_first_pressed = 2131231994;
	public static final int sumup_contextual_bottom_nav_background_last = 2131231995;
	public static final int sumup_contextual_bottom_nav_background_last_default = 2131231996;
	public static final int sumup_contextual_bottom_nav_background_last_focus = 2131231997;
	public static final int sumup_contextual_bottom_nav_background_last_pressed = 2131231998;
	public static final int sumup_contextual_bottom_nav_background_middle = 2131231999;
	public static final int sumup_contextual_bottom_nav_background_middle_default = 2131232000;
	public static final int sumup_contextual_bottom_nav_background_middle_focus = 2131232001;
	public static final int sumup_contextual_bottom_nav_background_middle_pressed = 2131232002;
	/**
	 * A long run starts here at 2131232003. Within it the ids climb by one per line, apart from
	 * the steps noted below.
	 */
	public static final int sumup_ic_account_24 = 2131232003;
	public static final int sumup_ic_account_48 = 2131232004;
	public static final int sumup_ic_accounting_48 = 2131232005;
	public static final int sumup_ic_add_24 = 2131232006;
	public static final int sumup_ic_add_employees_24 = 2131232007;
	public static final int sumup_ic_add_items_24 = 2131232008;
	public static final int sumup_ic_alert_16 = 2131232009;
	/**
	 * Blank final set to 2131232010 in the static block. That places it exactly between
	 * sumup_ic_alert_16 (2131232009) and the next line (2131232011), so the run stays unbroken
	 * even though the value is written elsewhere.
	 */
	public static final int sumup_ic_alert_24;
	/**
	 * Continues the run at 2131232011. Through sumup_ic_checkout_24 (2131232050) each line is one
	 * above the last.
	 */
	public static final int sumup_ic_american_express_24 = 2131232011;
	public static final int sumup_ic_apple_pay_24 = 2131232012;
	public static final int sumup_ic_archive_24 = 2131232013;
	public static final int sumup_ic_arrow_down_24 = 2131232014;
	public static final int sumup_ic_arrow_left_24 = 2131232015;
	public static final int sumup_ic_arrow_right_24 = 2131232016;
	public static final int sumup_ic_arrow_up_24 = 2131232017;
	public static final int sumup_ic_atm_24 = 2131232018;
	public static final int sumup_ic_attachment_24 = 2131232019;
	public static final int sumup_ic_banco_estado_24 = 2131232020;
	public static final int sumup_ic_bank_24 = 2131232021;
	public static final int sumup_ic_barcode_24 = 2131232022;
	public static final int sumup_ic_battery_24 = 2131232023;
	public static final int sumup_ic_bitcoin_24 = 2131232024;
	public static final int sumup_ic_browser_secure_24 = 2131232025;
	public static final int sumup_ic_card_reader_air_24 = 2131232026;
	public static final int sumup_ic_card_reader_solo_24 = 2131232027;
	public static final int sumup_ic_card_scheme_alternative_payment_method_24 = 2131232028;
	public static final int sumup_ic_card_scheme_american_express_24 = 2131232029;
	public static final int sumup_ic_card_scheme_card_unknown_24 = 2131232030;
	public static final int sumup_ic_card_scheme_diners_24 = 2131232031;
	public static final int sumup_ic_card_scheme_discover_24 = 2131232032;
	public static final int sumup_ic_card_scheme_elo_24 = 2131232033;
	public static final int sumup_ic_card_scheme_elv_24 = 2131232034;
	public static final int sumup_ic_card_scheme_hipercard_24 = 2131232035;
	public static final int sumup_ic_card_scheme_jcb_24 = 2131232036;
	public static final int sumup_ic_card_scheme_maestro_24 = 2131232037;
	public static final int sumup_ic_card_scheme_mastercard_24 = 2131232038;
	public static final int sumup_ic_card_scheme_unionpay_24 = 2131232039;
	public static final int sumup_ic_card_scheme_visa_24 = 2131232040;
	public static final int sumup_ic_card_scheme_visa_electron_24 = 2131232041;
	public static final int sumup_ic_card_scheme_vpay_24 = 2131232042;
	public static final int sumup_ic_card_unknown_24 = 2131232043;
	public static final int sumup_ic_cash_24 = 2131232044;
	public static final int sumup_ic_cash_advance_24 = 2131232045;
	public static final int sumup_ic_cash_advance_48 = 2131232046;
	public static final int sumup_ic_cash_stack_24 = 2131232047;
	public static final int sumup_ic_challenge_24 = 2131232048;
	public static final int sumup_ic_checkmark_16 = 2131232049;
	public static final int sumup_ic_checkout_24 = 2131232050;
	/**
	 * Blank final, assigned 2131232051 in the static block. This fills the slot between 2131232050
	 * and 2131232052.
	 */
	public static final int sumup_ic_chevron_down_24;
	public static final int sumup_ic_chevron_left_24 = 2131232052;
	public static final int sumup_ic_chevron_right_24 = 2131232053;
	public static final int sumup_ic_chevron_up_24 = 2131232054;
	/**
	 * Steps from 2131232054 to 2131232056. This is the one place in the run where the ids are not
	 * one apart.
	 */
	public static final int sumup_ic_close_16 = 2131232056;
	public static final int sumup_ic_close_24 = 2131232057;
	public static final int sumup_ic_company_24 = 2131232058;
	public static final int sumup_ic_confirm_16 = 2131232059;
	/**
	 * Blank final, assigned 2131232060 in the static block. This sits between sumup_ic_confirm_16
	 * (2131232059) and the next line (2131232061).
	 */
	public static final int sumup_ic_confirm_24;
	public static final int sumup_ic_crop_24 = 2131232061;
	public static final int sumup_ic_dankort_24 = 2131232062;
	public static final int sumup_ic_delete_24 = 2131232063;
	public static final int sumup_ic_diners_club_24 = 2131232064;
	public static final int sumup_ic_discount_24 = 2131232065;
	public static final int sumup_ic_discover_24 = 2131232066;
	public static final int sumup_ic_download_24 = 2131232067;
	public static final int sumup_ic_download_cloud_24 = 2131232068;
	public static final int sumup_ic_ec_24 = 2131232069;
	public static final int sumup_ic_edit_16 = 2131232070;
	public static final int sumup_ic_edit_24 = 2131232071;
	public static final int sumup_ic_elo_24 = 2131232072;
	public static final int sumup_ic_elv_24 = 2131232073;
	public static final int sumup_ic_email_chat_24 = 2131232074;
	public static final int sumup_ic_employees_24 = 2131232075;
	public static final int sumup_ic_facebook_24 = 2131232076;
	public static final int sumup_ic_favourite_24 = 2131232077;
	public static final int sumup_ic_fee_calculator_24 = 2131232078;
	public static final int sumup_ic_file_24 = 2131232079;
	public static final int sumup_ic_filter_24 = 2131232080;
	/**
	 * The 16-sized entries in this block run from 2131232081 to 2131232110 with no break.
	 */
	public static final int sumup_ic_flag_at_16 = 2131232081;
	public static final int sumup_ic_flag_be_16 = 2131232082;
	public static final int sumup_ic_flag_bg_16 = 2131232083;
	public static final int sumup_ic_flag_br_16 = 2131232084;
	public static final int sumup_ic_flag_ch_16 = 2131232085;
	public static final int sumup_ic_flag_cl_16 = 2131232086;
	public static final int sumup_ic_flag_cy_16 = 2131232087;
	public static final int sumup_ic_flag_cz_16 = 2131232088;
	public static final int sumup_ic_flag_de_16 = 2131232089;
	public static final int sumup_ic_flag_dk_16 = 2131232090;
	public static final int sumup_ic_flag_ee_16 = 2131232091;
	public static final int sumup_ic_flag_es_16 = 2131232092;
	public static final int sumup_ic_flag_fi_16 = 2131232093;
	public static final int sumup_ic_flag_fr_16 = 2131232094;
	public static final int sumup_ic_flag_gb_16 = 2131232095;
	public static final int sumup_ic_flag_gr_16 = 2131232096;
	public static final int sumup_ic_flag_hu_16 = 2131232097;
	public static final int sumup_ic_flag_ie_16 = 2131232098;
	public static final int sumup_ic_flag_it_16 = 2131232099;
	public static final int sumup_ic_flag_lu_16 = 2131232100;
	public static final int sumup_ic_flag_lv_16 = 2131232101;
	public static final int sumup_ic_flag_mt_16 = 2131232102;
	public static final int sumup_ic_flag_nl_16 = 2131232103;
	public static final int sumup_ic_flag_no_16 = 2131232104;
	public static final int sumup_ic_flag_pl_16 = 2131232105;
	public static final int sumup_ic_flag_pt_16 = 2131232106;
	public static final int sumup_ic_flag_se_16 = 2131232107;
	public static final int sumup_ic_flag_si_16 = 2131232108;
	public static final int sumup_ic_flag_sk_16 = 2131232109;
	public static final int sumup_ic_flag_us_16 = 2131232110;
	/**
	 * Its id, 2131232111, continues the run of the block above by one. Its name does not share
	 * their prefix, so a lookup by that prefix would miss it.
	 */
	public static final int sumup_ic_flat_lt_16 = 2131232111;
	public static final int sumup_ic_gift_card_24 = 2131232112;
	public static final int sumup_ic_gift_card_48 = 2131232113;
	public static final int sumup_ic_google_pay_24 = 2131232114;
	public static final int sumup_ic_hamburger_menu_24 = 2131232115;
	public static final int sumup_ic_help_16 = 2131232116;
	public static final int sumup_ic_help_24 = 2131232117;
	public static final int sumup_ic_hide_24 = 2131232118;
	public static final int sumup_ic_hiper_24 = 2131232119;
	public static final int sumup_ic_hipercard_24 = 2131232120;
	public static final int sumup_ic_history_24 = 2131232121;
	public static final int sumup_ic_home_24 = 2131232122;
	public static final int sumup_ic_image_24 = 2131232123;
	public static final int sumup_ic_info_16 = 2131232124;
	/**
	 * Blank final, assigned 2131232125 in the static block. This fills the gap between 2131232124
	 * and 2131232126.
	 */
	public static final int sumup_ic_info_24;
	public static final int sumup_ic_instagram_24 = 2131232126;
	public static final int sumup_ic_invoice_24 = 2131232127;
	public static final int sumup_ic_invoices_48 = 2131232128;
	public static final int sumup_ic_items_24 = 2131232129;
	public static final int sumup_ic_jcb_24 = 2131232130;
	public static final int sumup_ic_klarna_24 = 2131232131;
	public static final int sumup_ic_laptop_24 = 2131232132;
	public static final int sumup_ic_legal_24 = 2131232133;
	public static final int sumup_ic_like_24 = 2131232134;
	public static final int sumup_ic_link_24 = 2131232135;
	public static final int sumup_ic_linkedin_24 = 2131232136;
	public static final int sumup_ic_live_chat_24 = 2131232137;
	public static final int sumup_ic_location_24 = 2131232138;
	public static final int sumup_ic_lock_24 = 2131232139;
	public static final int sumup_ic_login_24 = 2131232140;
	public static final int sumup_ic_logout_24 = 2131232141;
	public static final int sumup_ic_maestro_24 = 2131232142;
	public static final int sumup_ic_mastercard_24 = 2131232143;
	public static final int sumup_ic_messenger_24 = 2131232144;
	public static final int sumup_ic_minus_16 = 2131232145;
	public static final int sumup_ic_minus_24 = 2131232146;
	public static final int sumup_ic_mobile_phone_24 = 2131232147;
	public static final int sumup_ic_more_24 = 2131232148;
	public static final int sumup_ic_more_android_24 = 2131232149;
	public static final int sumup_ic_nfc_24 = 2131232150;
	public static final int sumup_ic_notification_center_24 = 2131232151;
	public static final int sumup_ic_notify_16 = 2131232152;
	/**
	 * Blank final, assigned 2131232153 in the static block. This fills the gap between 2131232152
	 * and 2131232154.
	 */
	public static final int sumup_ic_notify_24;
	/**
	 * Continues one per line up to sumup_list_item_background_selected (2131232225). That closes a
	 * contiguous block that began at 2131232061.
	 */
	public static final int sumup_ic_notify_2_16 = 2131232154;
	public static final int sumup_ic_notify_2_24 = 2131232155;
	public static final int sumup_ic_online_store_24 = 2131232156;
	public static final int sumup_ic_online_store_48 = 2131232157;
	public static final int sumup_ic_package_24 = 2131232158;
	public static final int sumup_ic_paid_out_16 = 2131232159;
	public static final int sumup_ic_paid_out_24 = 2131232160;
	public static final int sumup_ic_pause_24 = 2131232161;
	public static final int sumup_ic_payment_links_24 = 2131232162;
	public static final int sumup_ic_payment_links_48 = 2131232163;
	public static final int sumup_ic_payment_methods_24 = 2131232164;
	public static final int sumup_ic_payouts_24 = 2131232165;
	public static final int sumup_ic_personal_support_64 = 2131232166;
	public static final int sumup_ic_phone_chat_24 = 2131232167;
	public static final int sumup_ic_pinterest_24 = 2131232168;
	public static final int sumup_ic_placeholder_icon_16 = 2131232169;
	public static final int sumup_ic_placeholder_icon_24 = 2131232170;
	public static final int sumup_ic_play_24 = 2131232171;
	public static final int sumup_ic_plus_16 = 2131232172;
	public static final int sumup_ic_plus_24 = 2131232173;
	public static final int sumup_ic_printer_24 = 2131232174;
	public static final int sumup_ic_profile_24 = 2131232175;
	public static final int sumup_ic_qr_code_24 = 2131232176;
	public static final int sumup_ic_receipt_24 = 2131232177;
	public static final int sumup_ic_red_compra_24 = 2131232178;
	public static final int sumup_ic_refer_24 = 2131232179;
	public static final int sumup_ic_refresh_24 = 2131232180;
	public static final int sumup_ic_refunded_16 = 2131232181;
	public static final int sumup_ic_refunded_24 = 2131232182;
	public static final int sumup_ic_reliable_technology_64 = 2131232183;
	public static final int sumup_ic_remove_24 = 2131232184;
	public static final int sumup_ic_reports_24 = 2131232185;
	public static final int sumup_ic_sales_24 = 2131232186;
	public static final int sumup_ic_samsung_pay_24 = 2131232187;
	public static final int sumup_ic_search_24 = 2131232188;
	public static final int sumup_ic_secure_24 = 2131232189;
	public static final int sumup_ic_secure_payment_64 = 2131232190;
	public static final int sumup_ic_security_24 = 2131232191;
	public static final int sumup_ic_send_24 = 2131232192;
	public static final int sumup_ic_sepa_24 = 2131232193;
	public static final int sumup_ic_settings_24 = 2131232194;
	public static final int sumup_ic_share_24 = 2131232195;
	public static final int sumup_ic_shop_24 = 2131232196;
	public static final int sumup_ic_simcard_24 = 2131232197;
	public static final int sumup_ic_sofort_24 = 2131232198;
	public static final int sumup_ic_sumup_card_24 = 2131232199;
	public static final int sumup_ic_sumup_card_48 = 2131232200;
	public static final int sumup_ic_support_24 = 2131232201;
	public static final int sumup_ic_taxes_24 = 2131232202;
	public static final int sumup_ic_thumb_down_24 = 2131232203;
	public static final int sumup_ic_thumb_up_24 = 2131232204;
	public static final int sumup_ic_time_16 = 2131232205;
	public static final int sumup_ic_time_24 = 2131232206;
	public static final int sumup_ic_tipping_24 = 2131232207;
	public static final int sumup_ic_truck_24 = 2131232208;
	public static final int sumup_ic_twitter_24 = 2131232209;
	public static final int sumup_ic_union_pay_24 = 2131232210;
	public static final int sumup_ic_upload_24 = 2131232211;
	public static final int sumup_ic_upload_cloud_24 = 2131232212;
	public static final int sumup_ic_view_24 = 2131232213;
	public static final int sumup_ic_virtual_terminal_24 = 2131232214;
	public static final int sumup_ic_visa_24 = 2131232215;
	public static final int sumup_ic_visa_electron_24 = 2131232216;
	public static final int sumup_ic_vpay_24 = 2131232217;
	public static final int sumup_ic_wifi_24 = 2131232218;
	public static final int sumup_ic_youtube_24 = 2131232219;
	public static final int sumup_ic_zip_file_24 = 2131232220;
	/**
	 * Five ids, 2131232221 to 2131232225, one per line.
	 */
	public static final int sumup_list_item_background = 2131232221;
	public static final int sumup_list_item_background_default = 2131232222;
	public static final int sumup_list_item_background_focus = 2131232223;
	public static final int sumup_list_item_background_pressed = 2131232224;
	public static final int sumup_list_item_background_selected = 2131232225;
	/**
	 * Jumps from 2131232225 to 2131232229.
	 */
	public static final int sumup_notification_modal_background = 2131232229;
	/**
	 * Blank final, assigned 2131232230 in the static block, one above the line before.
	 */
	public static final int sumup_notification_toast_background;
	/**
	 * Blank final, assigned 2131232237. In the static block it is assigned after
	 * sumup_status_pill_background_shape, but order there does not change either value.
	 */
	public static final int sumup_status_line_icon_background_shape;
	/**
	 * Blank final, assigned 2131232238, one above the field declared just before it.
	 */
	public static final int sumup_status_pill_background_shape;
	/**
	 * Jumps from 2131232238 to 2131232241.
	 */
	public static final int sumup_underline_background = 2131232241;
	/**
	 * The last two ids in the class, 2131232291 and 2131232292, are the largest values declared.
	 */
	public static final int tooltip_frame_dark = 2131232291;
	public static final int tooltip_frame_light = 2131232292;

	static {
		// Runs once, when the class is first initialized and before any read of these fields
		// completes. Java requires each blank final above to be assigned exactly once here, so
		// removing a line or assigning twice fails to compile. The lines do not follow declaration
		// order, which is harmless because no assignment reads another field.
		sumup_ic_alert_24 = 2131232010;
		// 2131231979 is the lowest id among the blank finals. It keeps declaration order
		// ascending: above notify_panel_notification_icon_bg (2131231191), below
		// sumup_btn_primary_destructive_background (2131231980).
		sumup_btn_primary_background = 2131231979;
		sumup_btn_primary_on_green_background = 2131231981;
		sumup_btn_primary_on_yellow_background = 2131231982;
		// Assigned after the on_green and on_yellow fields. Its value (2131231980) still sits just
		// above sumup_btn_primary_background, matching its declared position.
		sumup_btn_primary_destructive_background = 2131231980;
		sumup_btn_secondary_background = 2131231983;
		sumup_btn_secondary_on_green_background = 2131231985;
		sumup_btn_secondary_on_yellow_background = 2131231986;
		// 2131231984 places the destructive secondary entry second in the secondary set, after
		// 2131231983 and before 2131231985.
		sumup_btn_secondary_destructive_background = 2131231984;
		sumup_btn_tertiary_background = 2131231987;
		// 2131232051 is one above sumup_ic_checkout_24 and one below sumup_ic_chevron_left_24, so
		// the declared run stays continuous.
		sumup_ic_chevron_down_24 = 2131232051;
		sumup_ic_confirm_24 = 2131232060;
		sumup_ic_info_24 = 2131232125;
		// 2131232230 is one above sumup_notification_modal_background (2131232229).
		sumup_notification_toast_background = 2131232230;
		sumup_ic_notify_24 = 2131232153;
		// The pill shape gets 2131232238 here, one line before the line-icon shape gets
		// 2131232237. Each blank final receives its own literal, so swapping these two lines would
		// not change either value.
		sumup_status_pill_background_shape = 2131232238;
		sumup_status_line_icon_background_shape = 2131232237;
	}

	/**
	 * Private and empty, so the class is never instantiated. Every id is reached statically
	 * through the class name.
	 */
	private R$drawable() {
	}
}
