/*
 * Declares named int constants, one per identifier, each with its own fixed value, which other
 * code reads by name. Two blocks of fields appear; within each block, values rise as the names
 * rise in ASCII order. Merged, the two blocks still follow one sequence, with the later block's
 * values filling slots between the earlier block's. No state, methods or call order is involved:
 * every member is a static final int set once when it is declared.
 */
package app.res;

/**
 * Holds nothing but static final int fields with constant initialisers. That makes each one a Java
 * compile-time constant, so every class that reads one gets the literal value copied into its own
 * bytecode. If a value here changes, every dependent class must be recompiled too, or it keeps the
 * old number. Because the values are constants, they can also serve as switch case labels. No two
 * fields here share a value, so a switch over any mix of them compiles without duplicate-label
 * errors.
 */
public final class StringRes {
  /**
   * The first block starts at 2131689472 and climbs one step at a time through 2131689518, the
   * abc_toolbar_collapse_description value. The uppercase names come first because uppercase
   * letters sort before lowercase in ASCII. The values follow that name order, not meaning or use.
   */
  public static final int APK_DESCRIPTION_UPGRADE=2131689472;

  public static final int APK_NAME_FORMAT_FOR_UPGRADE=2131689473;

  public static final int FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE=2131689474;

  public static final int NOTIFICATION_VPN_SERVICE_CHANNEL_DESCRIPTION=2131689475;

  /**
   * The three NOTIFICATION_VPN_SERVICE groups each have DESCRIPTION, ID and NAME suffixes, and
   * those suffixes get values in alphabetical order within each group. For example, the base group
   * runs 2131689475, 2131689476, 2131689477. Code that needs the ID of a group should read the ID
   * field by name, not add an offset to the DESCRIPTION field.
   */
  public static final int NOTIFICATION_VPN_SERVICE_CHANNEL_ID=2131689476;

  public static final int NOTIFICATION_VPN_SERVICE_CHANNEL_NAME=2131689477;

  public static final int NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_DESCRIPTION=2131689478;

  public static final int NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_ID=2131689479;

  public static final int NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_NAME=2131689480;

  public static final int NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_DESCRIPTION=2131689481;

  public static final int NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_ID=2131689482;

  public static final int NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_NAME=2131689483;

  /**
   * Mixed-case names such as Notification_ sort after the all-caps NOTIFICATION_ names because 'o'
   * comes after 'O' in ASCII. That is why these fields take values 2131689484 to 2131689488, after
   * the all-caps run.
   */
  public static final int Notification_content_alive_extend=2131689484;

  public static final int Notification_title_alive_extend=2131689485;

  public static final int Notification_title_connected=2131689486;

  public static final int Notification_title_starting=2131689487;

  public static final int Notification_title_stopping=2131689488;

  /**
   * These fields continue the unbroken run, taking 2131689489 to 2131689491, just before the abc_
   * fields start at 2131689492.
   */
  public static final int STORE_LINK_PRO_FOR_NOT_SUPPORT_COUNTRY=2131689489;

  public static final int STORE_LINK_PRO_FOR_NOT_SUPPORT_COUNTRY_CN=2131689490;

  public static final int STORE_LINK_URL_FOR_FREE_VERSION_RATING=2131689491;

  /**
   * The abc_ fields fill 2131689492 through 2131689518 with no gaps. The alt, ctrl, delete, enter,
   * function, meta, shift, space and sym shortcut labels therefore sit in alphabetical order, not
   * in the order a keyboard modifier list might use.
   */
  public static final int abc_action_bar_home_description=2131689492;

  public static final int abc_action_bar_up_description=2131689493;

  public static final int abc_action_menu_overflow_description=2131689494;

  public static final int abc_action_mode_done=2131689495;

  public static final int abc_activity_chooser_view_see_all=2131689496;

  public static final int abc_activitychooserview_choose_application=2131689497;

  public static final int abc_capital_off=2131689498;

  public static final int abc_capital_on=2131689499;

  public static final int abc_menu_alt_shortcut_label=2131689500;

  public static final int abc_menu_ctrl_shortcut_label=2131689501;

  public static final int abc_menu_delete_shortcut_label=2131689502;

  public static final int abc_menu_enter_shortcut_label=2131689503;

  public static final int abc_menu_function_shortcut_label=2131689504;

  public static final int abc_menu_meta_shortcut_label=2131689505;

  public static final int abc_menu_shift_shortcut_label=2131689506;

  public static final int abc_menu_space_shortcut_label=2131689507;

  public static final int abc_menu_sym_shortcut_label=2131689508;

  public static final int abc_prepend_shortcut_label=2131689509;

  public static final int abc_search_hint=2131689510;

  public static final int abc_searchview_description_clear=2131689511;

  public static final int abc_searchview_description_query=2131689512;

  public static final int abc_searchview_description_search=2131689513;

  public static final int abc_searchview_description_submit=2131689514;

  public static final int abc_searchview_description_voice=2131689515;

  public static final int abc_shareactionprovider_share_with=2131689516;

  public static final int abc_shareactionprovider_share_with_application=2131689517;

  public static final int abc_toolbar_collapse_description=2131689518;

  /**
   * From here on the first block is no longer contiguous. This field has 2131689519, and the next
   * field below has 2131689522. The two skipped values, 2131689520 and 2131689521, belong to
   * fields in the second block whose names sort between these two.
   */
  public static final int ad_manager_app_id=2131689519;

  /**
   * The value 2131689523 is not used by any field in either block. Gaps like this can be filled by
   * a new constant without renumbering existing ones.
   */
  public static final int app_name=2131689522;

  public static final int appbar_scrolling_view_behavior=2131689524;

  public static final int appsflyer_develop_key=2131689525;

  public static final int bottom_sheet_behavior=2131689534;

  public static final int bottomsheet_action_expand_halfway=2131689535;

  /**
   * The jump from 2131689535 to 2131689547 leaves room for second-block fields such as
   * boost_vpn_connect_failed_tip and ca. The slice 2131689537 to 2131689544 is not used by any
   * field here.
   */
  public static final int character_counter_content_description=2131689547;

  public static final int character_counter_overflowed_content_description=2131689548;

  public static final int character_counter_pattern=2131689549;

  public static final int chip_text=2131689550;

  public static final int clear_text_end_icon_content_description=2131689552;

  public static final int common_google_play_services_unknown_issue=2131689555;

  /**
   * These dialog_ fields are only part of the dialog_ names. Others, such as dialog_btn_cancel,
   * dialog_btn_close and dialog_title_error, sit in the second block with values in between. For
   * example, dialog_btn_ignore is 2131689567, one above this field's value, because "ignore" sorts
   * after "helpe".
   */
  public static final int dialog_btn_helpe_center=2131689566;

  public static final int dialog_button_extend_connect=2131689579;

  public static final int dialog_content_extend_connect=2131689585;

  public static final int dialog_desc_by_removed=2131689589;

  public static final int dialog_desc_force_upgrade=2131689592;

  public static final int dialog_title_login=2131689608;

  public static final int dialog_title_safety_warning=2131689612;

  /**
   * error_icon_content_description takes 2131689619. The second-block field named with two letters
   * takes 2131689618 just before it, because a shorter name that is a prefix of a longer one sorts
   * first.
   */
  public static final int error_icon_content_description=2131689619;

  public static final int exposed_dropdown_menu_content_description=2131689621;

  public static final int fab_transformation_scrim_behavior=2131689624;

  public static final int fab_transformation_sheet_behavior=2131689625;

  public static final int fcm_fallback_notification_channel_label=2131689627;

  public static final int hide_bottom_view_on_scroll_behavior=2131689636;

  public static final int icon_content_description=2131689639;

  public static final int img_desc=2131689643;

  /**
   * The intercom_ run starts at 2131689645 and is contiguous up to
   * intercom_android_activated_message at 2131689657. It then resumes at 2131689660. The slots
   * 2131689658 and 2131689659 belong to intercom_api_key and intercom_app_id in the second block.
   */
  public static final int intercom_access_background_location_message=2131689645;

  public static final int intercom_access_background_location_title=2131689646;

  public static final int intercom_access_photos=2131689647;

  public static final int intercom_active_15m_ago=2131689648;

  public static final int intercom_active_day_ago=2131689649;

  public static final int intercom_active_hour_ago=2131689650;

  public static final int intercom_active_minute_ago=2131689651;

  public static final int intercom_active_state=2131689652;

  public static final int intercom_active_week_ago=2131689653;

  public static final int intercom_allow_access=2131689654;

  public static final int intercom_allow_storage_access=2131689655;

  public static final int intercom_also_in_this_conversation=2131689656;

  public static final int intercom_android_activated_message=2131689657;

  public static final int intercom_app_settings=2131689660;

  public static final int intercom_article_load_error=2131689661;

  public static final int intercom_article_question=2131689662;

  public static final int intercom_article_response=2131689663;

  public static final int intercom_ask_a_question=2131689664;

  public static final int intercom_asked_about=2131689665;

  public static final int intercom_attribute_collector_negative=2131689666;

  public static final int intercom_attribute_collector_positive=2131689667;

  public static final int intercom_away_state=2131689668;

  public static final int intercom_bot=2131689669;

  public static final int intercom_cancel=2131689670;

  public static final int intercom_choose_one=2131689671;

  public static final int intercom_choose_the_date=2131689672;

  public static final int intercom_close=2131689673;

  public static final int intercom_composer_send=2131689674;

  public static final int intercom_composer_send_button_content_description=2131689675;

  public static final int intercom_composer_tap_to_send=2131689676;

  public static final int intercom_congratulations=2131689677;

  public static final int intercom_connected=2131689678;

  public static final int intercom_continue_the_conversation=2131689679;

  public static final int intercom_conversation_card_office_hours_header=2131689680;

  public static final int intercom_conversation_card_reply_time_header=2131689681;

  public static final int intercom_conversation_has_ended=2131689682;

  public static final int intercom_conversations=2131689683;

  public static final int intercom_conversations_with_app=2131689684;

  public static final int intercom_copied_to_clipboard=2131689685;

  public static final int intercom_couldnt_complete_action=2131689686;

  public static final int intercom_couldnt_load_apps=2131689687;

  public static final int intercom_couldnt_load_content=2131689688;

  public static final int intercom_couldnt_load_messenger=2131689689;

  public static final int intercom_delivered=2131689690;

  public static final int intercom_dismiss=2131689691;

  public static final int intercom_empty_conversations=2131689692;

  public static final int intercom_error_loading_conversation=2131689693;

  /**
   * The numeric suffixes are ordered as text, not as numbers, so the values do not rise with the
   * suffix. For example, _10800 is 2131689694, _1200 is 2131689695 and _14400 is 2131689696. Code
   * that wants these in numeric order has to sort by its own key, not by the constant values.
   */
  public static final int intercom_expected_response_delay_10800=2131689694;

  public static final int intercom_expected_response_delay_1200=2131689695;

  public static final int intercom_expected_response_delay_14400=2131689696;

  public static final int intercom_expected_response_delay_172800=2131689697;

  public static final int intercom_expected_response_delay_1800=2131689698;

  public static final int intercom_expected_response_delay_18000=2131689699;

  public static final int intercom_expected_response_delay_21600=2131689700;

  public static final int intercom_expected_response_delay_300=2131689701;

  public static final int intercom_expected_response_delay_3600=2131689702;

  public static final int intercom_expected_response_delay_600=2131689703;

  public static final int intercom_expected_response_delay_604800=2131689704;

  public static final int intercom_expected_response_delay_7200=2131689705;

  public static final int intercom_expected_response_delay_86400=2131689706;

  public static final int intercom_facebook_like=2131689707;

  public static final int intercom_failed_delivery=2131689708;

  public static final int intercom_failed_to_load_conversation=2131689709;

  public static final int intercom_failed_to_send=2131689710;

  public static final int intercom_file_access_failed=2131689711;

  public static final int intercom_file_too_big=2131689712;

  public static final int intercom_gcm_sender_id=2131689713;

  public static final int intercom_gif_attribution=2131689714;

  public static final int intercom_gifs_load_error=2131689715;

  public static final int intercom_give_it_another_try=2131689716;

  public static final int intercom_go_to_device_settings=2131689717;

  public static final int intercom_help_center=2131689718;

  public static final int intercom_how_can_we_help=2131689719;

  public static final int intercom_image_attached=2131689720;

  public static final int intercom_inbox_error_state_title=2131689721;

  public static final int intercom_message_failed_try_again=2131689722;

  public static final int intercom_message_seen=2131689723;

  public static final int intercom_message_state_sending=2131689724;

  public static final int intercom_message_unseen=2131689725;

  /**
   * The name_and_1_other and name_and_x_others pair are adjacent at 2131689726 and 2131689727
   * because '1' sorts before 'x'. They are separate constants, so picking between them for a count
   * has to be done by the caller.
   */
  public static final int intercom_name_and_1_other=2131689726;

  public static final int intercom_name_and_x_others=2131689727;

  public static final int intercom_new_conversation=2131689728;

  public static final int intercom_new_message=2131689729;

  public static final int intercom_new_messages=2131689730;

  public static final int intercom_new_notifications=2131689731;

  public static final int intercom_no_conversations=2131689732;

  public static final int intercom_no_gifs_found=2131689733;

  public static final int intercom_no_gifs_matching_query=2131689734;

  public static final int intercom_no_messages_from_the_team=2131689735;

  public static final int intercom_no_network_connection=2131689736;

  public static final int intercom_no_photos=2131689737;

  public static final int intercom_no_photos_on_device=2131689738;

  public static final int intercom_not_now=2131689739;

  public static final int intercom_nothing_to_see_here_yet=2131689740;

  public static final int intercom_notification_channel_actions_description=2131689741;

  public static final int intercom_notification_channel_actions_title=2131689742;

  public static final int intercom_notification_channel_chat_replies_description=2131689743;

  public static final int intercom_notification_channel_chat_replies_title=2131689744;

  public static final int intercom_notification_channel_new_chats_description=2131689745;

  public static final int intercom_notification_channel_new_chats_title=2131689746;

  public static final int intercom_number_is_incorrect=2131689747;

  public static final int intercom_one_new_message=2131689748;

  public static final int intercom_page_not_found=2131689749;

  public static final int intercom_permission_denied=2131689750;

  public static final int intercom_photo_access_denied=2131689751;

  public static final int intercom_plus_x_more=2131689752;

  public static final int intercom_profile_location=2131689753;

  public static final int intercom_rate_your_conversation=2131689754;

  public static final int intercom_reload=2131689755;

  public static final int intercom_reply=2131689756;

  public static final int intercom_reply_from_admin=2131689757;

  public static final int intercom_reply_to_conversation=2131689758;

  public static final int intercom_retry=2131689759;

  public static final int intercom_search_gif=2131689760;

  public static final int intercom_see_all=2131689761;

  public static final int intercom_see_all_conversations=2131689762;

  public static final int intercom_see_past_conversations=2131689763;

  public static final int intercom_see_previous_conversations=2131689764;

  public static final int intercom_send=2131689765;

  public static final int intercom_send_us_a_message=2131689766;

  public static final int intercom_something_went_wrong_try_again=2131689767;

  public static final int intercom_start_a_conversation=2131689768;

  public static final int intercom_start_another_conversation=2131689769;

  public static final int intercom_start_conversation=2131689770;

  public static final int intercom_storage_access_request=2131689771;

  public static final int intercom_string_is_incorrect=2131689772;

  public static final int intercom_submit=2131689773;

  public static final int intercom_tap_to_send_image=2131689774;

  /**
   * The team_name_, teammate_, tell_us_, thanks_ and that_ fields interleave purely by spelling.
   * That is why this custom_response_delay_2 entry at 2131689775 sits apart from the thanks_
   * variants at 2131689781 and 2131689782.
   */
  public static final int intercom_team_name_custom_response_delay_2=2131689775;

  public static final int intercom_team_name_proactive_expected_response_delay_one_business_day=2131689776;

  public static final int intercom_team_name_proactive_expected_response_delay_two_business_days=2131689777;

  public static final int intercom_teammate_from_company=2131689778;

  public static final int intercom_tell_us_more=2131689779;

  public static final int intercom_tell_us_what_you_need=2131689780;

  public static final int intercom_thanks_custom_response_delay_one_business_day=2131689781;

  public static final int intercom_thanks_custom_response_delay_two_business_days=2131689782;

  public static final int intercom_thanks_for_letting_us_know=2131689783;

  public static final int intercom_thanks_proactive_expected_response_delay_unknown=2131689784;

  public static final int intercom_that_country_code_doesnt_look_quite_right=2131689785;

  public static final int intercom_that_email_address_doesnt_look_quite_right=2131689786;

  public static final int intercom_that_number_doesnt_look_quite_right=2131689787;

  public static final int intercom_that_number_has_too_many_digits=2131689788;

  public static final int intercom_that_number_is_missing_a_few_digits=2131689789;

  public static final int intercom_that_number_needs_a_prefix=2131689790;

  public static final int intercom_the_team_typically_replies_in_hours=2131689791;

  public static final int intercom_the_team_typically_replies_in_one_business_day=2131689792;

  public static final int intercom_the_team_typically_replies_in_two_business_days=2131689793;

  /**
   * From intercom_time_day_ago at 2131689794 through intercom_time_yesterday at 2131689813, the
   * values run without a gap.
   */
  public static final int intercom_time_day_ago=2131689794;

  public static final int intercom_time_future_1h=2131689795;

  public static final int intercom_time_future_2h=2131689796;

  public static final int intercom_time_future_30m=2131689797;

  public static final int intercom_time_future_3h=2131689798;

  /**
   * day_0 through day_6 take consecutive values, so day_k equals 2131689799 plus k for k from 0 to
   * 6. For example, day_3 is 2131689799 + 3 = 2131689802. Any arithmetic that relies on this
   * breaks if a field whose name sorts between them is ever added with a value inside the run.
   */
  public static final int intercom_time_future_day_0=2131689799;

  public static final int intercom_time_future_day_1=2131689800;

  public static final int intercom_time_future_day_2=2131689801;

  public static final int intercom_time_future_day_3=2131689802;

  public static final int intercom_time_future_day_4=2131689803;

  public static final int intercom_time_future_day_5=2131689804;

  public static final int intercom_time_future_day_6=2131689805;

  public static final int intercom_time_future_later_today=2131689806;

  public static final int intercom_time_future_next_week=2131689807;

  public static final int intercom_time_future_tomorrow=2131689808;

  public static final int intercom_time_hour_ago=2131689809;

  public static final int intercom_time_just_now=2131689810;

  public static final int intercom_time_minute_ago=2131689811;

  public static final int intercom_time_week_ago=2131689812;

  public static final int intercom_time_yesterday=2131689813;

  public static final int intercom_try_again=2131689814;

  public static final int intercom_try_again_minute=2131689815;

  public static final int intercom_twitter_follow=2131689816;

  public static final int intercom_two_business_days=2131689817;

  public static final int intercom_type_a_number=2131689818;

  public static final int intercom_typically_replies_in_one_business_day=2131689819;

  public static final int intercom_typically_replies_in_two_business_days=2131689820;

  public static final int intercom_upfront_collection_form_close_out=2131689821;

  public static final int intercom_upfront_collection_form_introduction=2131689822;

  public static final int intercom_upfront_collection_form_submission_confirmation=2131689823;

  public static final int intercom_upfront_collection_form_subtitle=2131689824;

  public static final int intercom_upfront_collection_form_subtitle_submitted=2131689825;

  public static final int intercom_upfront_collection_form_title=2131689826;

  public static final int intercom_upfront_collection_form_title_submitted=2131689827;

  public static final int intercom_we_run_on_intercom=2131689828;

  public static final int intercom_you=2131689829;

  public static final int intercom_you_rated_the_conversation=2131689830;

  public static final int intercom_your_conversations=2131689831;

  /**
   * Between this field at 2131689834 and material_clock_display_divider at 2131689847, the second
   * block fills 2131689835 to 2131689837 and 2131689843. The other values in that span are not
   * used by any field here.
   */
  public static final int item_view_role_description=2131689834;

  /**
   * The material_ fields take 2131689847 through 2131689861 with no gaps. The timepicker names
   * follow their own spelling order: am, clock_mode_description, hour, minute, pm, select_time,
   * text_input_mode_description.
   */
  public static final int material_clock_display_divider=2131689847;

  public static final int material_clock_toggle_content_description=2131689848;

  public static final int material_hour_selection=2131689849;

  public static final int material_hour_suffix=2131689850;

  public static final int material_minute_selection=2131689851;

  public static final int material_minute_suffix=2131689852;

  public static final int material_slider_range_end=2131689853;

  public static final int material_slider_range_start=2131689854;

  public static final int material_timepicker_am=2131689855;

  public static final int material_timepicker_clock_mode_description=2131689856;

  public static final int material_timepicker_hour=2131689857;

  public static final int material_timepicker_minute=2131689858;

  public static final int material_timepicker_pm=2131689859;

  public static final int material_timepicker_select_time=2131689860;

  public static final int material_timepicker_text_input_mode_description=2131689861;

  /**
   * The mtrl_ run covers 2131689871 to 2131689905 without a gap. Next, the second block fills
   * 2131689906 to 2131689911 and 2131689913 before offline_notification_text at 2131689914.
   */
  public static final int mtrl_badge_numberless_content_description=2131689871;

  public static final int mtrl_chip_close_icon_content_description=2131689872;

  public static final int mtrl_exceed_max_badge_number_content_description=2131689873;

  public static final int mtrl_exceed_max_badge_number_suffix=2131689874;

  /**
   * The picker entries are ordered by name, so related pairs can be split by unrelated entries.
   * For example, range_header_only_end_selected is 2131689890 and range_header_selected is
   * 2131689892, with only_start_selected at 2131689891 between them.
   */
  public static final int mtrl_picker_a11y_next_month=2131689875;

  public static final int mtrl_picker_a11y_prev_month=2131689876;

  public static final int mtrl_picker_announce_current_selection=2131689877;

  public static final int mtrl_picker_cancel=2131689878;

  public static final int mtrl_picker_confirm=2131689879;

  public static final int mtrl_picker_date_header_selected=2131689880;

  public static final int mtrl_picker_date_header_title=2131689881;

  public static final int mtrl_picker_date_header_unselected=2131689882;

  public static final int mtrl_picker_day_of_week_column_header=2131689883;

  public static final int mtrl_picker_invalid_format=2131689884;

  public static final int mtrl_picker_invalid_format_example=2131689885;

  public static final int mtrl_picker_invalid_format_use=2131689886;

  public static final int mtrl_picker_invalid_range=2131689887;

  public static final int mtrl_picker_navigate_to_year_description=2131689888;

  public static final int mtrl_picker_out_of_range=2131689889;

  public static final int mtrl_picker_range_header_only_end_selected=2131689890;

  public static final int mtrl_picker_range_header_only_start_selected=2131689891;

  public static final int mtrl_picker_range_header_selected=2131689892;

  public static final int mtrl_picker_range_header_title=2131689893;

  public static final int mtrl_picker_range_header_unselected=2131689894;

  public static final int mtrl_picker_save=2131689895;

  public static final int mtrl_picker_text_input_date_hint=2131689896;

  public static final int mtrl_picker_text_input_date_range_end_hint=2131689897;

  public static final int mtrl_picker_text_input_date_range_start_hint=2131689898;

  public static final int mtrl_picker_text_input_day_abbr=2131689899;

  public static final int mtrl_picker_text_input_month_abbr=2131689900;

  public static final int mtrl_picker_text_input_year_abbr=2131689901;

  public static final int mtrl_picker_toggle_to_calendar_input_mode=2131689902;

  public static final int mtrl_picker_toggle_to_day_selection=2131689903;

  public static final int mtrl_picker_toggle_to_text_input_mode=2131689904;

  public static final int mtrl_picker_toggle_to_year_selection=2131689905;

  /**
   * The offline_ fields take 2131689914 to 2131689920. The password_ and path_ fields follow at
   * 2131689921 to 2131689925, still one step apart.
   */
  public static final int offline_notification_text=2131689914;

  public static final int offline_notification_title=2131689915;

  public static final int offline_opt_in_confirm=2131689916;

  public static final int offline_opt_in_confirmation=2131689917;

  public static final int offline_opt_in_decline=2131689918;

  public static final int offline_opt_in_message=2131689919;

  public static final int offline_opt_in_title=2131689920;

  public static final int password_toggle_content_description=2131689921;

  public static final int path_password_eye=2131689922;

  public static final int path_password_eye_mask_strike_through=2131689923;

  public static final int path_password_eye_mask_visible=2131689924;

  public static final int path_password_strike_through=2131689925;

  /**
   * These seven fields take consecutive values from 2131689949 to 2131689955. Digits sort before
   * letters, so they come before the second-block fields at 2131689956 and 2131689957.
   */
  public static final int s1=2131689949;

  public static final int s2=2131689950;

  public static final int s3=2131689951;

  public static final int s4=2131689952;

  public static final int s5=2131689953;

  public static final int s6=2131689954;

  public static final int s7=2131689955;

  /**
   * The values 2131689958, 2131689960 and 2131689962 leave single-value holes. The second block
   * fills 2131689959 and 2131689963, and 2131689961 is not used by either block.
   */
  public static final int search_menu_title=2131689958;

  public static final int skip_open_app_native_ad=2131689960;

  public static final int status_bar_notification_info_overflow=2131689962;

  /**
   * toast_download_end comes before toast_download_start ("e" before "s"). toast_error_api then
   * jumps straight to toast_log_failed: the four values between, 2131689968 to 2131689971, are not
   * used here.
   */
  public static final int toast_download_end=2131689965;

  public static final int toast_download_start=2131689966;

  public static final int toast_error_api=2131689967;

  public static final int toast_log_failed=2131689972;

  public static final int toast_net_error=2131689975;

  /**
   * This is the highest value in the first block, 2131689982. The second block goes higher, up to
   * 2131689995, so the largest value in the file is not in this block.
   */
  public static final int url_recover_my_letsvpn_account=2131689982;

  /**
   * The second block starts over at 2131689520 instead of continuing after 2131689982. Each value
   * here fills a hole left in the first block, placed where its name sorts among the first block's
   * names. For example, this field takes 2131689520, between ad_manager_app_id at 2131689519 and
   * app_name at 2131689522.
   */
  public static final int ae=2131689520;

  public static final int af=2131689521;

  public static final int ar=2131689526;

  public static final int at=2131689527;

  public static final int au=2131689528;

  public static final int az=2131689529;

  public static final int be=2131689530;

  public static final int bh=2131689531;

  /**
   * The boost_vpn pair takes 2131689532 and 2131689533. That is right after the two-letter fields
   * from 2131689526 up and before bottom_sheet_behavior at 2131689534, which sits in the first
   * block.
   */
  public static final int boost_vpn_connect_failed_tip=2131689532;

  public static final int boost_vpn_connect_success_tip=2131689533;

  public static final int br=2131689536;

  public static final int ca=2131689545;

  public static final int ch=2131689546;

  public static final int cl=2131689551;

  public static final int cn=2131689553;

  public static final int cu=2131689556;

  public static final int cz=2131689557;

  public static final int de=2131689558;

  /**
   * These dialog_ fields fill the holes among the first-block dialog_ fields. For example,
   * dialog_btn_cancel at 2131689561 and dialog_btn_close at 2131689563 come before
   * dialog_btn_helpe_center at 2131689566. To find a dialog_ value, search both blocks.
   */
  public static final int dialog_btn_cancel=2131689561;

  public static final int dialog_btn_close=2131689563;

  public static final int dialog_btn_cs=2131689564;

  public static final int dialog_btn_got=2131689565;

  public static final int dialog_btn_ignore=2131689567;

  public static final int dialog_btn_pay_cancel=2131689570;

  public static final int dialog_btn_retry=2131689572;

  public static final int dialog_btn_to_open=2131689573;

  public static final int dialog_btn_update=2131689574;

  public static final int dialog_btn_update_later=2131689575;

  /**
   * From dialog_button_boost_connect at 2131689576 through dialog_button_goto_google_play at
   * 2131689580, the values are consecutive across both blocks. dialog_button_extend_connect, at
   * 2131689579, comes from the first block.
   */
  public static final int dialog_button_boost_connect=2131689576;

  public static final int dialog_button_change_node_later=2131689577;

  public static final int dialog_button_change_node_now=2131689578;

  public static final int dialog_button_goto_google_play=2131689580;

  public static final int dialog_content_boost_connect=2131689581;

  public static final int dialog_content_change_other_node=2131689582;

  public static final int dialog_content_not_support_your_country=2131689586;

  public static final int dialog_content_not_support_your_country_cn=2131689587;

  public static final int dialog_desc_check_env=2131689590;

  public static final int dialog_email_content=2131689597;

  public static final int dialog_email_title=2131689598;

  public static final int dialog_notification_content=2131689601;

  public static final int dialog_notification_title=2131689602;

  public static final int dialog_title_error=2131689606;

  public static final int dialog_title_regist=2131689611;

  public static final int dialog_title_tip=2131689613;

  /**
   * The fields from here to failed_to_open_vpn_because_get_ad_failed alternate with first-block
   * fields. For example, this field is 2131689616, email_address is 2131689617, and
   * error_icon_content_description, in the first block, is 2131689619.
   */
  public static final int dk=2131689616;

  public static final int email_address=2131689617;

  public static final int er=2131689618;

  public static final int es=2131689620;

  public static final int extend_vpn_connect_failed_tip=2131689622;

  public static final int extend_vpn_connect_success_tip=2131689623;

  public static final int failed_to_open_vpn_because_get_ad_failed=2131689626;

  public static final int fl=2131689628;

  public static final int fr=2131689629;

  public static final int have_unkonw_error=2131689635;

  public static final int hk=2131689637;

  public static final int hu=2131689638;

  public static final int id=2131689640;

  public static final int ie=2131689641;

  public static final int il=2131689642;

  public static final int in=2131689644;

  /**
   * These two fields take 2131689658 and 2131689659, the exact gap inside the first block's
   * intercom_ run. Their names sort between intercom_android_activated_message and
   * intercom_app_settings.
   */
  public static final int intercom_api_key=2131689658;

  public static final int intercom_app_id=2131689659;

  /**
   * This field jumps to 2131689832, right after the first block's intercom_your_conversations at
   * 2131689831. The second block has no values between 2131689660 and this one.
   */
  public static final int ir=2131689832;

  public static final int it=2131689833;

  public static final int jp=2131689835;

  public static final int kr=2131689836;

  /**
   * This field takes 2131689837. The next second-block field skips to 2131689843, and the first
   * block's material_ run starts at 2131689847.
   */
  public static final int lets_pro_link_dialog_button_accept=2131689837;

  public static final int lu=2131689843;

  public static final int my=2131689906;

  public static final int ng=2131689907;

  public static final int nl=2131689908;

  public static final int no=2131689909;

  /**
   * The notification_flow pair takes 2131689910 and 2131689911. The following field skips
   * 2131689912, which is not used by either block.
   */
  public static final int notification_flow_donw=2131689910;

  public static final int notification_flow_up=2131689911;

  public static final int nz=2131689913;

  public static final int ph=2131689926;

  public static final int pk=2131689927;

  public static final int pl=2131689928;

  public static final int ru=2131689948;

  public static final int sa=2131689956;

  public static final int se=2131689957;

  public static final int sg=2131689959;

  public static final int th=2131689963;

  public static final int tm=2131689964;

  public static final int tw=2131689978;

  public static final int uk=2131689979;

  /**
   * This field takes 2131689980. The first block's url_recover_my_letsvpn_account is 2131689982,
   * between this field and the next one. 2131689981 and 2131689983 are not used here.
   */
  public static final int unknow=2131689980;

  public static final int us=2131689984;

  public static final int vn=2131689985;

  /**
   * This is the largest value in the file, 2131689995. A new constant given a value above it would
   * still keep the unique-value rule, which the switch use described at the class relies on.
   */
  public static final int za=2131689995;
}
