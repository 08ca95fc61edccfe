/*
 * Holds int identifiers for string resources as public static final constants, with no methods and
 * no changing state; callers pass these numbers wherever a string resource id is expected. Each
 * field is a compile-time constant, so the Java compiler copies its value into every class that
 * reads it, and a changed number here only takes effect in those classes once they are recompiled.
 */
package app.resources;

/**
 * Contains resource identifiers for string resources.
 */
public final class StringResources {

  /**
   * The eleven selector_ values rise in declaration order from 2131820709 to 2131820721, but not
   * always in steps of one; for example 2131820712 is followed by 2131820714, so no code may
   * derive one id by adding to another.
   */
  public static final int selector_all_image = 2131820709;

  public static final int selector_cancel = 2131820710;

  public static final int selector_confirm = 2131820711;

  public static final int selector_hint = 2131820712;

  public static final int selector_image_num = 2131820714;

  public static final int selector_permissions_hint = 2131820715;

  public static final int selector_preview = 2131820716;

  public static final int selector_send = 2131820718;

  public static final int selector_this_month = 2131820719;

  public static final int selector_this_today = 2131820720;

  public static final int selector_this_week = 2131820721;

  /**
   * Fields are grouped by prefix rather than sorted by value: this abc_ block starts at
   * 2131820544, below the selector_ values declared above it, and runs in steps of one through
   * 2131820570, 27 fields in all.
   */
  public static final int abc_action_bar_home_description = 2131820544;

  public static final int abc_action_bar_up_description = 2131820545;

  public static final int abc_action_menu_overflow_description = 2131820546;

  public static final int abc_action_mode_done = 2131820547;

  public static final int abc_activity_chooser_view_see_all = 2131820548;

  public static final int abc_activitychooserview_choose_application = 2131820549;

  public static final int abc_capital_off = 2131820550;

  public static final int abc_capital_on = 2131820551;

  public static final int abc_menu_alt_shortcut_label = 2131820552;

  public static final int abc_menu_ctrl_shortcut_label = 2131820553;

  public static final int abc_menu_delete_shortcut_label = 2131820554;

  public static final int abc_menu_enter_shortcut_label = 2131820555;

  public static final int abc_menu_function_shortcut_label = 2131820556;

  public static final int abc_menu_meta_shortcut_label = 2131820557;

  public static final int abc_menu_shift_shortcut_label = 2131820558;

  public static final int abc_menu_space_shortcut_label = 2131820559;

  public static final int abc_menu_sym_shortcut_label = 2131820560;

  public static final int abc_prepend_shortcut_label = 2131820561;

  public static final int abc_search_hint = 2131820562;

  public static final int abc_searchview_description_clear = 2131820563;

  public static final int abc_searchview_description_query = 2131820564;

  public static final int abc_searchview_description_search = 2131820565;

  public static final int abc_searchview_description_submit = 2131820566;

  public static final int abc_searchview_description_voice = 2131820567;

  public static final int abc_shareactionprovider_share_with = 2131820568;

  public static final int abc_shareactionprovider_share_with_application = 2131820569;

  public static final int abc_toolbar_collapse_description = 2131820570;

  /**
   * This common_ group runs in steps of one from 2131820605 to 2131820622, eighteen fields ending
   * with common_signin_button_text_long.
   */
  public static final int common_google_play_services_enable_button = 2131820605;

  public static final int common_google_play_services_enable_text = 2131820606;

  public static final int common_google_play_services_enable_title = 2131820607;

  public static final int common_google_play_services_install_button = 2131820608;

  public static final int common_google_play_services_install_text = 2131820609;

  public static final int common_google_play_services_install_title = 2131820610;

  public static final int common_google_play_services_notification_channel_name = 2131820611;

  public static final int common_google_play_services_notification_ticker = 2131820612;

  public static final int common_google_play_services_unknown_issue = 2131820613;

  public static final int common_google_play_services_unsupported_text = 2131820614;

  public static final int common_google_play_services_update_button = 2131820615;

  public static final int common_google_play_services_update_text = 2131820616;

  public static final int common_google_play_services_update_title = 2131820617;

  public static final int common_google_play_services_updating_text = 2131820618;

  public static final int common_google_play_services_wear_update_text = 2131820619;

  public static final int common_open_on_phone = 2131820620;

  public static final int common_signin_button_text = 2131820621;

  public static final int common_signin_button_text_long = 2131820622;

  /**
   * fcm_fallback_notification_channel_label is 2131820633, which is larger than the three fields
   * declared right after it (2131820629 to 2131820631) and lies between fcm_2_args and
   * fcm_no_args, so neighbours in this list need not be neighbours in value.
   */
  public static final int fcm_fallback_notification_channel_label = 2131820633;

  public static final int facebook_app_id = 2131820629;

  public static final int facebook_client_token = 2131820630;

  public static final int fb_login_protocol_scheme = 2131820631;

  /**
   * The block starting here takes 2131820582 through 2131820604 in steps of one, 23 fields, which
   * sit directly below the common_ block at 2131820605 even though they are declared after it.
   */
  public static final int com_facebook_device_auth_instructions = 2131820582;

  public static final int com_facebook_image_download_unknown_error = 2131820583;

  public static final int com_facebook_internet_permission_error_message = 2131820584;

  public static final int com_facebook_internet_permission_error_title = 2131820585;

  public static final int com_facebook_like_button_liked = 2131820586;

  public static final int com_facebook_like_button_not_liked = 2131820587;

  public static final int com_facebook_loading = 2131820588;

  public static final int com_facebook_loginview_cancel_action = 2131820589;

  public static final int com_facebook_loginview_log_in_button = 2131820590;

  public static final int com_facebook_loginview_log_in_button_continue = 2131820591;

  public static final int com_facebook_loginview_log_in_button_long = 2131820592;

  public static final int com_facebook_loginview_log_out_action = 2131820593;

  public static final int com_facebook_loginview_log_out_button = 2131820594;

  public static final int com_facebook_loginview_logged_in_as = 2131820595;

  public static final int com_facebook_loginview_logged_in_using_facebook = 2131820596;

  public static final int com_facebook_send_button_text = 2131820597;

  public static final int com_facebook_share_button_text = 2131820598;

  public static final int com_facebook_smart_device_instructions = 2131820599;

  public static final int com_facebook_smart_device_instructions_or = 2131820600;

  public static final int com_facebook_smart_login_confirmation_cancel = 2131820601;

  public static final int com_facebook_smart_login_confirmation_continue_as = 2131820602;

  public static final int com_facebook_smart_login_confirmation_title = 2131820603;

  public static final int com_facebook_tooltip_default = 2131820604;

  /**
   * fcm_2_args and fcm_no_args are 2131820632 and 2131820634; the value between them belongs to
   * fcm_fallback_notification_channel_label, declared further up.
   */
  public static final int fcm_2_args = 2131820632;

  public static final int fcm_no_args = 2131820634;

  public static final int messenger_send_button_text = 2131820664;

  /**
   * search_menu_title, 2131820708, is one below selector_all_image at the top of the class, and
   * the last field holds 2131820723, the largest value here; every value in the class is distinct,
   * so all of them can serve together as case labels of one switch.
   */
  public static final int search_menu_title = 2131820708;

  public static final int status_bar_notification_info_overflow = 2131820723;
}
