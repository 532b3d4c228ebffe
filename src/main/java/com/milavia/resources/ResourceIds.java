/*
 * Declares int resource ids for string resources in a nested holder class, read by other code as
 * static fields.
 */
package com.milavia.resources;

public final class ResourceIds {
    // String resource ids.
    public static final class PlayServicesStrings {
        /**
         * Left blank here and set in the static block below, so unlike its siblings it is not a
         * compile-time constant: readers load it at runtime, and it cannot serve as a switch case
         * label.
         */
        public static final int check_net;
        /**
         * These fields are initialized with constant expressions, so Java copies their values into
         * any class that reads them at compile time; a changed id takes effect only after those
         * classes are recompiled.
         */
        public static final int common_google_play_services_enable_button = 2131624026;
        public static final int common_google_play_services_enable_text = 2131624027;
        public static final int common_google_play_services_enable_title = 2131624028;
        public static final int common_google_play_services_install_button = 2131624029;
        public static final int common_google_play_services_install_text = 2131624030;
        public static final int common_google_play_services_install_title = 2131624031;
        public static final int common_google_play_services_notification_channel_name = 2131624032;
        public static final int common_google_play_services_notification_ticker = 2131624033;
        public static final int common_google_play_services_unknown_issue = 2131624034;
        public static final int common_google_play_services_unsupported_text = 2131624035;
        public static final int common_google_play_services_update_button = 2131624036;
        public static final int common_google_play_services_update_text = 2131624037;
        public static final int common_google_play_services_update_title = 2131624038;
        public static final int common_google_play_services_updating_text = 2131624039;
        public static final int common_google_play_services_wear_update_text = 2131624040;
        public static final int common_open_on_phone = 2131624041;
        public static final int common_signin_button_text = 2131624042;
        public static final int common_signin_button_text_long = 2131624043;
        public static final int status_bar_notification_info_overflow = 2131624371;
        public static final int wan = 2131624454;

        static {
            check_net = 2131623987;
        }
    }
}
