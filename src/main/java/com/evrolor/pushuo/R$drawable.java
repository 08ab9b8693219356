package com.evrolor.pushuo;

/**
 * Each constant is a drawable resource ID, which Resources.getDrawable and layout lookups use to
 * find an entry in the packaged resource table. The values must match that table exactly. If a
 * value is edited by hand, the lookup resolves to a different drawable or throws
 * Resources.NotFoundException.
 */
public final class R$drawable {
    /**
     * An ID packs three fields as 0xPPTTEEEE: the package byte 0x7f marks the app's own resources,
     * the type byte 0x07 is shared by every drawable here, and the low 16 bits are the entry
     * index. For example, 0x7f070006 is drawable entry 6. Indices rise by one in name order, so
     * inserting a drawable shifts every later ID.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    /**
     * These are static final int constants, so javac copies their values into every class that
     * reads them. A caller compiled against an older set of IDs keeps the old numbers until it is
     * rebuilt.
     */
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_star_black_16dp = 0x7f070027;
    public static final int abc_ic_star_black_36dp = 0x7f070028;
    public static final int abc_ic_star_black_48dp = 0x7f070029;
    public static final int abc_ic_star_half_black_16dp = 0x7f07002a;
    public static final int abc_ic_star_half_black_36dp = 0x7f07002b;
    public static final int abc_ic_star_half_black_48dp = 0x7f07002c;
    public static final int abc_ic_voice_search_api_material = 0x7f07002d;
    public static final int abc_item_background_holo_dark = 0x7f07002e;
    public static final int abc_item_background_holo_light = 0x7f07002f;
    public static final int abc_list_divider_material = 0x7f070030;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070031;
    public static final int abc_list_focused_holo = 0x7f070032;
    public static final int abc_list_longpressed_holo = 0x7f070033;
    public static final int abc_list_pressed_holo_dark = 0x7f070034;
    public static final int abc_list_pressed_holo_light = 0x7f070035;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070039;
    public static final int abc_list_selector_holo_dark = 0x7f07003a;
    public static final int abc_list_selector_holo_light = 0x7f07003b;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
    public static final int abc_popup_background_mtrl_mult = 0x7f07003d;
    public static final int abc_ratingbar_indicator_material = 0x7f07003e;
    public static final int abc_ratingbar_material = 0x7f07003f;
    public static final int abc_ratingbar_small_material = 0x7f070040;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
    public static final int abc_seekbar_thumb_material = 0x7f070046;
    public static final int abc_seekbar_tick_mark_material = 0x7f070047;
    public static final int abc_seekbar_track_material = 0x7f070048;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
    public static final int abc_spinner_textfield_background_material = 0x7f07004a;
    public static final int abc_switch_thumb_material = 0x7f07004b;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
    public static final int abc_tab_indicator_material = 0x7f07004d;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
    public static final int abc_text_cursor_material = 0x7f07004f;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
    public static final int abc_textfield_search_material = 0x7f07005a;
    public static final int abc_vector_test = 0x7f07005b;
    public static final int aliuser_bg_send_sms_btn_new = 0x7f07005c;
    public static final int aliuser_btn_lucency = 0x7f07005d;
    public static final int aliuser_send_sms_bg_btn_round = 0x7f07005e;
    /**
     * The password toggle drawables (avd_hide_password, avd_show_password, design_ic_visibility,
     * design_password_eye) are separate entries. Swapping their IDs swaps which icon shows for
     * each state.
     */
    public static final int avd_hide_password = 0x7f07005f;
    public static final int avd_show_password = 0x7f070060;
    public static final int back_bg = 0x7f070061;
    public static final int bg_blue = 0x7f070062;
    public static final int bg_get = 0x7f070063;
    public static final int bg_get2 = 0x7f070064;
    public static final int bg_right_radius = 0x7f070065;
    public static final int bg_type = 0x7f070066;
    public static final int btn_checkbox_checked_mtrl = 0x7f070067;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070068;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070069;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07006a;
    public static final int btn_circle_shape = 0x7f07006b;
    public static final int btn_radio_off_mtrl = 0x7f07006c;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f07006d;
    public static final int btn_radio_on_mtrl = 0x7f07006e;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07006f;
    public static final int com_alibaba_bc_auth_cancle_btn = 0x7f070070;
    public static final int com_alibaba_bc_auth_ll_bg = 0x7f070071;
    public static final int com_alibaba_bc_auth_success_btn = 0x7f070072;
    public static final int com_alibc_trade_auth_close = 0x7f070073;
    public static final int com_taobao_nb_sdk_web_view_title_bar_back = 0x7f070074;
    public static final int com_taobao_nb_sdk_web_view_title_bar_close = 0x7f070075;
    public static final int com_taobao_tae_sdk_web_view_title_bar_back = 0x7f070076;
    public static final int com_taobao_tae_sdk_web_view_title_bar_close = 0x7f070077;
    /**
     * The field name must match the resource file name exactly, trailing underscore included,
     * because the name is how the entry is found when resolving by name with getIdentifier.
     */
    public static final int default_no_background_ = 0x7f070078;
    public static final int design_bottom_navigation_item_background = 0x7f070079;
    public static final int design_fab_background = 0x7f07007a;
    public static final int design_ic_visibility = 0x7f07007b;
    public static final int design_ic_visibility_off = 0x7f07007c;
    public static final int design_password_eye = 0x7f07007d;
    public static final int design_snackbar_background = 0x7f07007e;
    public static final int discount_center_bg = 0x7f07007f;
    public static final int discount_left_bg = 0x7f070080;
    public static final int discount_left_bg_new = 0x7f070081;
    public static final int discount_left_center_bg = 0x7f070082;
    public static final int discount_right_bg = 0x7f070083;
    public static final int discount_v2_bg = 0x7f070084;
    public static final int friends_sends_pictures_no = 0x7f070085;
    public static final int hongbao_show = 0x7f070086;
    public static final int ic_back = 0x7f070087;
    public static final int ic_close = 0x7f070088;
    public static final int ic_mtrl_chip_checked_black = 0x7f070089;
    public static final int ic_mtrl_chip_checked_circle = 0x7f07008a;
    public static final int ic_mtrl_chip_close_circle = 0x7f07008b;
    public static final int ic_open = 0x7f07008c;
    public static final int ic_photo = 0x7f07008d;
    public static final int icon_1 = 0x7f07008e;
    public static final int icon_2 = 0x7f07008f;
    public static final int icon_3 = 0x7f070090;
    public static final int icon_logo = 0x7f070091;
    public static final int icon_taobao = 0x7f070092;
    public static final int icon_tianmao = 0x7f070093;
    public static final int jd_hongbao_show = 0x7f070094;
    public static final int launch_background = 0x7f070095;
    public static final int launch_image = 0x7f070096;
    /**
     * The mtrl_ and design_ entries belong to the Material Components library. They are kept under
     * their library names so that library styles can resolve them.
     */
    public static final int mtrl_snackbar_background = 0x7f070097;
    public static final int mtrl_tabs_default_indicator = 0x7f070098;
    public static final int navigation_empty_icon = 0x7f070099;
    /**
     * These notification backgrounds are drawables bundled by the support library's notification
     * templates. A custom notification layout that reuses them depends on these exact names.
     */
    public static final int notification_action_background = 0x7f07009a;
    public static final int notification_bg = 0x7f07009b;
    public static final int notification_bg_low = 0x7f07009c;
    public static final int notification_bg_low_normal = 0x7f07009d;
    public static final int notification_bg_low_pressed = 0x7f07009e;
    public static final int notification_bg_normal = 0x7f07009f;
    public static final int notification_bg_normal_pressed = 0x7f0700a0;
    public static final int notification_icon_background = 0x7f0700a1;
    public static final int notification_template_icon_bg = 0x7f0700a2;
    public static final int notification_template_icon_low_bg = 0x7f0700a3;
    public static final int notification_tile_bg = 0x7f0700a4;
    public static final int notify_panel_notification_icon_bg = 0x7f0700a5;
    public static final int progressbar_color = 0x7f0700a6;
    public static final int qrcode = 0x7f0700a7;
    public static final int right = 0x7f0700a8;
    public static final int scan_light = 0x7f0700a9;
    public static final int stat_sys_third_app_notify = 0x7f0700aa;
    public static final int toast_bg = 0x7f0700ab;
    public static final int tooltip_frame_dark = 0x7f0700ac;
    public static final int tooltip_frame_light = 0x7f0700ad;
    /**
     * The ucrop_ entries are the uCrop library's drawables. Their names must stay as they are,
     * because the library's own layouts refer to these resources by name.
     */
    public static final int ucrop_crop = 0x7f0700ae;
    public static final int ucrop_ic_angle = 0x7f0700af;
    public static final int ucrop_ic_crop = 0x7f0700b0;
    public static final int ucrop_ic_crop_unselected = 0x7f0700b1;
    public static final int ucrop_ic_cross = 0x7f0700b2;
    public static final int ucrop_ic_done = 0x7f0700b3;
    public static final int ucrop_ic_next = 0x7f0700b4;
    public static final int ucrop_ic_reset = 0x7f0700b5;
    public static final int ucrop_ic_rotate = 0x7f0700b6;
    public static final int ucrop_ic_rotate_unselected = 0x7f0700b7;
    public static final int ucrop_ic_scale = 0x7f0700b8;
    public static final int ucrop_ic_scale_unselected = 0x7f0700b9;
    public static final int ucrop_rotate = 0x7f0700ba;
    public static final int ucrop_scale = 0x7f0700bb;
    public static final int ucrop_shadow_upside = 0x7f0700bc;
    public static final int ucrop_vector_ic_crop = 0x7f0700bd;
    public static final int ucrop_vector_loader = 0x7f0700be;
    public static final int ucrop_vector_loader_animated = 0x7f0700bf;
    public static final int ucrop_wrapper_controls_shape = 0x7f0700c0;
    public static final int upsdk_btn_emphasis_normal_layer = 0x7f0700c1;
    public static final int upsdk_cancel_bg = 0x7f0700c2;
    public static final int upsdk_cancel_normal = 0x7f0700c3;
    public static final int upsdk_cancel_pressed_bg = 0x7f0700c4;
    public static final int upsdk_third_download_bg = 0x7f0700c5;
    public static final int upsdk_update_all_button = 0x7f0700c6;
    /**
     * yw_1222 and yw_1222_bak are two distinct IDs, 0x7f0700c7 and 0x7f0700c8. Code that loads one
     * never gets the other, so both entries have to exist in the resource table for either
     * reference to resolve.
     */
    public static final int yw_1222 = 0x7f0700c7;
    /**
     * This is the highest entry index in the class, 0x00c8, which is 200. Together with the lowest
     * index of 6, that gives 195 consecutive drawable IDs with no gaps between them.
     */
    public static final int yw_1222_bak = 0x7f0700c8;
}
