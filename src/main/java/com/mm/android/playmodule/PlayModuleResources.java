/*
 * Mirrors the module's generated R ids in nested classes named after the resource kinds: anim,
 * array, color, dimen, drawable, id, layout, mipmap, raw, string, style and styleable. Each field
 * holds the same int as the R entry of the same name and type, so code can use either one. Each
 * nested class is initialised on its first use, independently of the others. Each field is a
 * static final, so the class adds no state that can change.
 */
package com.mm.android.playmodule;

/** Resource holder of the play module: nested classes whose fields point at R. */
public final class PlayModuleResources {
    /**
     * Ids of the animation resources that the play module uses for its marquee text and for popup
     * windows entering and leaving.
     */
    public static final class anim {
        public static final int play_module_anim_marquee_in = R.anim.play_module_anim_marquee_in;
        public static final int play_module_anim_marquee_out = R.anim.play_module_anim_marquee_out;
        public static final int play_module_popup_window_enter = R.anim.play_module_popup_window_enter;
        public static final int play_module_popup_window_exit = R.anim.play_module_popup_window_exit;
    }
    /**
     * Ids of string-array resources, each of which is a guide's text shown on the play screen.
     */
    public static final class array {
        public static final int play_module_guide_for_continue_record = R.array.play_module_guide_for_continue_record;
        public static final int play_module_guide_for_media_play_init = R.array.play_module_guide_for_media_play_init;
        public static final int play_module_guide_for_panorama_view = R.array.play_module_guide_for_panorama_view;
    }
    /**
     * Ids of the dialog text colours, one for the body text and one for the bottom text.
     */
    public static final class color {
        public static final int play_module_dialog_bottom_text_color = R.color.play_module_dialog_bottom_text_color;
        public static final int play_module_dialog_text_color = R.color.play_module_dialog_text_color;
    }
    /**
     * The one dimension id here, which is taken from the shared mobile_common set rather than the
     * module's own set.
     */
    public static final class dimen {
        public static final int mobile_common_dp_10 = R.dimen.mobile_common_dp_10;
    }
    /**
     * Ids of the drawables the module uses, covering title bar icons, buttons, PTZ direction
     * images, default and error pages, guide images and the live preview menu selectors.
     */
    public static final class drawable {
        public static final int play_module_common_title_back = R.drawable.play_module_common_title_back;
        public static final int play_module_common_title_delete_selector = R.drawable.play_module_common_title_delete_selector;
        public static final int play_module_fav_cover_black = R.drawable.play_module_fav_cover_black;
        public static final int play_module_greyline_bottom_btn = R.drawable.play_module_greyline_bottom_btn;
        public static final int play_module_greyline_btn = R.drawable.play_module_greyline_btn;
        public static final int mobile_common_shape_round_bg = R.drawable.mobile_common_shape_round_bg;
        public static final int play_module_cloudstage_direction_button = R.drawable.play_module_cloudstage_direction_button;
        public static final int play_module_cloudstage_direction_default = R.drawable.play_module_cloudstage_direction_default;
        public static final int play_module_cloudstage_direction_up = R.drawable.play_module_cloudstage_direction_up;
        public static final int play_module_common_bg_orange_shape = R.drawable.play_module_common_bg_orange_shape;
        public static final int play_module_common_defaultcover_big = R.drawable.play_module_common_defaultcover_big;
        public static final int play_module_common_defaultpage_nonetwork = R.drawable.play_module_common_defaultpage_nonetwork;
        public static final int play_module_common_defaultpage_novideo = R.drawable.play_module_common_defaultpage_novideo;
        public static final int play_module_common_pic_noauth = R.drawable.play_module_common_pic_noauth;
        public static final int play_module_devicemanage_icon_notfcard = R.drawable.play_module_devicemanage_icon_notfcard;
        public static final int play_module_guide_4screens_slide = R.drawable.play_module_guide_4screens_slide;
        public static final int play_module_guide_check_ptz = R.drawable.play_module_guide_check_ptz;
        public static final int play_module_guide_check_record = R.drawable.play_module_guide_check_record;
        public static final int play_module_guide_collections = R.drawable.play_module_guide_collections;
        public static final int play_module_guide_continue_record = R.drawable.play_module_guide_continue_record;
        public static final int play_module_guide_continue_record_scale = R.drawable.play_module_guide_continue_record_scale;
        public static final int play_module_guide_panorama = R.drawable.play_module_guide_panorama;
        public static final int play_module_guide_slide10 = R.drawable.play_module_guide_slide10;
        public static final int play_module_guide_video_leavemessage = R.drawable.play_module_guide_video_leavemessage;
        public static final int play_module_guide_video_weather = R.drawable.play_module_guide_video_weather;
        public static final int play_module_imageview_bound = R.drawable.play_module_imageview_bound;
        public static final int play_module_livepreview_icon_rename_selector = R.drawable.play_module_livepreview_icon_rename_selector;
        public static final int play_module_livepreview_icon_screenshot_selector = R.drawable.play_module_livepreview_icon_screenshot_selector;
        public static final int play_module_livepreview_icon_share_selector = R.drawable.play_module_livepreview_icon_share_selector;
        public static final int play_module_livepreview_icon_video_selector = R.drawable.play_module_livepreview_icon_video_selector;
        public static final int play_module_menu_record_hor_normal = R.drawable.play_module_menu_record_hor_normal;
        public static final int play_module_nav_icon_delete_selector = R.drawable.play_module_nav_icon_delete_selector;
        public static final int play_module_toast_failed_icon = R.drawable.play_module_toast_failed_icon;
    }
    /**
     * View ids that are looked up in the module's layouts, for example root_layout, which
     * MediaPlayActivity fills with its player fragment.
     */
    public static final class id {
        public static final int image = R.id.image;
        public static final int iv_edit = R.id.iv_edit;
        public static final int list_view = R.id.list_view;
        public static final int tv_collection_point_name = R.id.tv_collection_point_name;
        public static final int tv_none = R.id.tv_none;
        public static final int download_progress_bar = R.id.download_progress_bar;
        public static final int enable_title_tap = R.id.enable_title_tap;
        public static final int et_input_psw = R.id.et_input_psw;
        public static final int human_record_query_btn = R.id.human_record_query_btn;
        public static final int img_pager = R.id.img_pager;
        public static final int iv_first_icon = R.id.iv_first_icon;
        public static final int iv_locked_state = R.id.iv_locked_state;
        public static final int iv_second_icon = R.id.iv_second_icon;
        public static final int iv_third_icon = R.id.iv_third_icon;
        public static final int ll_video_null = R.id.ll_video_null;
        public static final int ll_video_record_bottom_bar = R.id.ll_video_record_bottom_bar;
        public static final int ll_video_record_delete = R.id.ll_video_record_delete;
        public static final int ll_video_record_down_load = R.id.ll_video_record_down_load;
        public static final int ll_video_record_social_share = R.id.ll_video_record_social_share;
        public static final int main = R.id.main;
        public static final int mobile_common_rename_file_success = R.id.mobile_common_rename_file_success;
        public static final int mobile_common_snap_shot_success = R.id.mobile_common_snap_shot_success;
        public static final int photo_view = R.id.photo_view;
        public static final int play_module_file_selected_item = R.id.play_module_file_selected_item;
        public static final int pro_loading = R.id.pro_loading;
        public static final int pull_to_refresh_record_grid_view = R.id.pull_to_refresh_record_grid_view;
        public static final int rll_date_select_title = R.id.rll_date_select_title;
        public static final int root_layout = R.id.root_layout;
        public static final int title = R.id.title;
        public static final int title1 = R.id.title1;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_choose_date = R.id.tv_choose_date;
        public static final int tv_confirm = R.id.tv_confirm;
        public static final int tv_download = R.id.tv_download;
        public static final int tv_error_tip = R.id.tv_error_tip;
        public static final int tv_last_day = R.id.tv_last_day;
        public static final int tv_next_day = R.id.tv_next_day;
        public static final int tv_save = R.id.tv_save;
        public static final int video_null = R.id.video_null;
        public static final int waiting_progressbar = R.id.waiting_progressbar;
    }
    /**
     * Ids of the layouts that are inflated for collection point lists, dialogs, the progress
     * dialog, the password check dialog and the guide dialog.
     */
    public static final class layout {
        public static final int play_module_collection_point_item = R.layout.play_module_collection_point_item;
        public static final int play_module_collection_point_setting_layout = R.layout.play_module_collection_point_setting_layout;
        public static final int play_module_dialog_title_layout = R.layout.play_module_dialog_title_layout;
        public static final int play_module_activity_record_pic_view = R.layout.play_module_activity_record_pic_view;
        public static final int play_module_common_progressdialog_layout = R.layout.play_module_common_progressdialog_layout;
        public static final int play_module_dialog_check_play_video_password = R.layout.play_module_dialog_check_play_video_password;
        public static final int play_module_dialog_layout = R.layout.play_module_dialog_layout;
        public static final int play_module_guide_tap_dialog = R.layout.play_module_guide_tap_dialog;
    }
    /**
     * Ids of images that are stored as mipmap resources rather than as drawables.
     */
    public static final class mipmap {
        public static final int play_module_guide_videotape_slide = R.mipmap.play_module_guide_videotape_slide;
    }
    /**
     * Ids of raw resource files, which are read as they are stored rather than parsed as XML.
     */
    public static final class raw {
        public static final int play_module_capture = R.raw.play_module_capture;
    }
    /**
     * Ids of the string resources, including the module's own messages and shared mobile_common
     * texts such as confirm, cancel and error messages.
     */
    public static final class string {
        public static final int mobile_common_confirm = R.string.mobile_common_confirm;
        public static final int mobile_common_media_play_is_talking = R.string.mobile_common_media_play_is_talking;
        public static final int mobile_common_share_result_failed = R.string.mobile_common_share_result_failed;
        public static final int play_module_close_failed = R.string.play_module_close_failed;
        public static final int play_module_dev_encryption_ok = R.string.play_module_dev_encryption_ok;
        public static final int play_module_dev_encryption_share_message = R.string.play_module_dev_encryption_share_message;
        public static final int play_module_dev_location_can_not_get = R.string.play_module_dev_location_can_not_get;
        public static final int play_module_dev_location_null = R.string.play_module_dev_location_null;
        public static final int play_module_dev_speech_interaction_false = R.string.play_module_dev_speech_interaction_false;
        public static final int play_module_dev_temperature_null = R.string.play_module_dev_temperature_null;
        public static final int play_module_dev_weather_null = R.string.play_module_dev_weather_null;
        public static final int play_module_live_close_seed_share_msg = R.string.play_module_live_close_seed_share_msg;
        public static final int play_module_live_share_close_live_failed = R.string.play_module_live_share_close_live_failed;
        public static final int play_module_live_share_close_live_share_menu = R.string.play_module_live_share_close_live_share_menu;
        public static final int play_module_live_share_continue_share_menu = R.string.play_module_live_share_continue_share_menu;
        public static final int play_module_live_share_set_end_time_failed = R.string.play_module_live_share_set_end_time_failed;
        public static final int play_module_live_share_set_live_time_menu = R.string.play_module_live_share_set_live_time_menu;
        public static final int play_module_live_share_set_valid_period_first = R.string.play_module_live_share_set_valid_period_first;
        public static final int play_module_live_share_share_never_remind = R.string.play_module_live_share_share_never_remind;
        public static final int play_module_live_share_url_invalid = R.string.play_module_live_share_url_invalid;
        public static final int play_module_media_play_collection_name_exist = R.string.play_module_media_play_collection_name_exist;
        public static final int play_module_media_play_collection_name_not_null = R.string.play_module_media_play_collection_name_not_null;
        public static final int play_module_media_play_delete_collections_timed_curse_tip = R.string.play_module_media_play_delete_collections_timed_curse_tip;
        public static final int play_module_media_play_delete_collections_tip = R.string.play_module_media_play_delete_collections_tip;
        public static final int play_module_open_failed = R.string.play_module_open_failed;
        public static final int play_module_start_siren_tips = R.string.play_module_start_siren_tips;
        public static final int play_module_stop_siren_tips = R.string.play_module_stop_siren_tips;
        public static final int play_module_video_collection_title = R.string.play_module_video_collection_title;
        public static final int play_module_video_menu_live_sharing = R.string.play_module_video_menu_live_sharing;
        public static final int mobile_common_bec_common_device_not_found = R.string.mobile_common_bec_common_device_not_found;
        public static final int mobile_common_bec_common_forbidden = R.string.mobile_common_bec_common_forbidden;
        public static final int mobile_common_bec_common_network_unusual = R.string.mobile_common_bec_common_network_unusual;
        public static final int mobile_common_bec_common_timeout = R.string.mobile_common_bec_common_timeout;
        public static final int mobile_common_bec_device_not_found = R.string.mobile_common_bec_device_not_found;
        public static final int mobile_common_bec_device_offline = R.string.mobile_common_bec_device_offline;
        public static final int mobile_common_bec_no_such_medium_error = R.string.mobile_common_bec_no_such_medium_error;
        public static final int mobile_common_cancel = R.string.mobile_common_cancel;
        public static final int mobile_common_download_manager_use_mobile_msg = R.string.mobile_common_download_manager_use_mobile_msg;
        public static final int mobile_common_media_play_mobile_network_tip_title = R.string.mobile_common_media_play_mobile_network_tip_title;
        public static final int mobile_common_title_del = R.string.mobile_common_title_del;
        public static final int play_module_alarm_image_decode_first = R.string.play_module_alarm_image_decode_first;
        public static final int play_module_alarm_video_record_delete_msg = R.string.play_module_alarm_video_record_delete_msg;
        public static final int play_module_alarm_video_record_query_failed = R.string.play_module_alarm_video_record_query_failed;
        public static final int play_module_alarm_video_records_delete_tip = R.string.play_module_alarm_video_records_delete_tip;
        public static final int play_module_common_cancel_formatted = R.string.play_module_common_cancel_formatted;
        public static final int play_module_common_confirm_formatted = R.string.play_module_common_confirm_formatted;
        public static final int play_module_common_no_authority = R.string.play_module_common_no_authority;
        public static final int play_module_common_password_error_short = R.string.play_module_common_password_error_short;
        public static final int play_module_common_rename_fail = R.string.play_module_common_rename_fail;
        public static final int play_module_common_share = R.string.play_module_common_share;
        public static final int play_module_common_title = R.string.play_module_common_title;
        public static final int play_module_continue_download = R.string.play_module_continue_download;
        public static final int play_module_delete_all_conflict = R.string.play_module_delete_all_conflict;
        public static final int play_module_delete_failed = R.string.play_module_delete_failed;
        public static final int play_module_delete_success = R.string.play_module_delete_success;
        public static final int play_module_dev_encryption_modify_content = R.string.play_module_dev_encryption_modify_content;
        public static final int play_module_dev_encryption_modify_title = R.string.play_module_dev_encryption_modify_title;
        public static final int play_module_dev_manager_has_deleted = R.string.play_module_dev_manager_has_deleted;
        public static final int play_module_download_manager_prepare_delete_running_task = R.string.play_module_download_manager_prepare_delete_running_task;
        public static final int play_module_download_manager_starting_download = R.string.play_module_download_manager_starting_download;
        public static final int play_module_download_record_first = R.string.play_module_download_record_first;
        public static final int play_module_downloading_record = R.string.play_module_downloading_record;
        public static final int play_module_file_manager_rename_success = R.string.play_module_file_manager_rename_success;
        public static final int play_module_file_manager_video_rename = R.string.play_module_file_manager_video_rename;
        public static final int play_module_media_play_file_delete_alert_dialog_message = R.string.play_module_media_play_file_delete_alert_dialog_message;
        public static final int play_module_media_play_no_record_here = R.string.play_module_media_play_no_record_here;
        public static final int play_module_media_play_record_no_sdcard = R.string.play_module_media_play_record_no_sdcard;
        public static final int play_module_media_play_record_sdcard_full = R.string.play_module_media_play_record_sdcard_full;
        public static final int play_module_media_play_toast_seek_not_move = R.string.play_module_media_play_toast_seek_not_move;
        public static final int play_module_message_big_pic_save = R.string.play_module_message_big_pic_save;
        public static final int play_module_message_query_video_empty = R.string.play_module_message_query_video_empty;
        public static final int play_module_message_query_video_failed = R.string.play_module_message_query_video_failed;
        public static final int play_module_record_query_alarm_record_no_more = R.string.play_module_record_query_alarm_record_no_more;
        public static final int play_module_storage_strategy_open_service = R.string.play_module_storage_strategy_open_service;
        public static final int play_module_storage_strategy_service_not_opened_tip = R.string.play_module_storage_strategy_service_not_opened_tip;
        public static final int play_module_video_media_start_record = R.string.play_module_video_media_start_record;
        public static final int pull_to_refresh_from_bottom_pull_label = R.string.pull_to_refresh_from_bottom_pull_label;
    }
    /**
     * Ids of theme and style resources, used for text appearance and for dialog windows.
     */
    public static final class style {
        public static final int mobile_common_TextAppearance_17sp_lc_2c2c2c = R.style.mobile_common_TextAppearance_17sp_lc_2c2c2c;
        public static final int mobile_common_Dialog_Fullscreen = R.style.mobile_common_Dialog_Fullscreen;
        public static final int mobile_common_Dialog_No_Title = R.style.mobile_common_Dialog_No_Title;
        public static final int mobile_common_checks_dialog = R.style.mobile_common_checks_dialog;
        public static final int mobile_common_shade_alpha = R.style.mobile_common_shade_alpha;
    }
    /**
     * The styleable entries for a custom attribute set. MarqueeViewStyle is the attribute id array
     * that is passed to obtainStyledAttributes. Each MarqueeViewStyle_ int is an index into the
     * returned TypedArray, for example to read the animation duration or the text colour.
     */
    public static final class styleable {
        /**
         * The array field is assigned the same array reference as R.styleable.MarqueeViewStyle,
         * not a copy. Any change made to its elements through either name is seen through the
         * other.
         */
        public static final int[] MarqueeViewStyle = R.styleable.MarqueeViewStyle;
        public static final int MarqueeViewStyle_mvAnimDuration = R.styleable.MarqueeViewStyle_mvAnimDuration;
        public static final int MarqueeViewStyle_mvGravity = R.styleable.MarqueeViewStyle_mvGravity;
        public static final int MarqueeViewStyle_mvInterval = R.styleable.MarqueeViewStyle_mvInterval;
        public static final int MarqueeViewStyle_mvSingleLine = R.styleable.MarqueeViewStyle_mvSingleLine;
        public static final int MarqueeViewStyle_mvTextColor = R.styleable.MarqueeViewStyle_mvTextColor;
        public static final int MarqueeViewStyle_mvTextSize = R.styleable.MarqueeViewStyle_mvTextSize;
    }
}
