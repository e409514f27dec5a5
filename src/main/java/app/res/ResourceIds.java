/*
 * Holds constant int ids, one per name, numbered consecutively from 2130968576 to 2130968589 in
 * field order.
 */
package app.res;

public final class ResourceIds {
    public static final int abc_action_bar_embed_tabs = 2130968576;
    public static final int abc_config_actionMenuItemAllCaps = 2130968577;
    public static final int enable_system_alarm_service_default = 2130968578;
    public static final int enable_system_job_service_default = 2130968579;
    public static final int intercom_composer_fits_system_windows = 2130968580;
    public static final int intercom_composer_keyboard_takes_full_screen_in_landscape = 2130968581;
    public static final int is_disable_admob_show = 2130968582;
    /**
     * These five are blank finals assigned in the static block, so they are not compile-time
     * constants. Unlike the others, they are not inlined at use sites and cannot serve as switch
     * case labels. Their values still continue the sequence, from 2130968583 to 2130968587.
     */
    public static final int is_recommend_lets_vpn_pro_while_not_support_country;
    public static final int is_support_extend_notification;
    public static final int is_support_intercom;
    public static final int is_support_link_boost;
    public static final int is_support_new_boost_logic;
    public static final int mtrl_btn_textappearance_all_caps = 2130968588;
    public static final int workmanager_test_configuration = 2130968589;

    static {
        is_recommend_lets_vpn_pro_while_not_support_country = 2130968583;
        is_support_extend_notification = 2130968584;
        is_support_intercom = 2130968585;
        is_support_link_boost = 2130968586;
        is_support_new_boost_logic = 2130968587;
    }
}
