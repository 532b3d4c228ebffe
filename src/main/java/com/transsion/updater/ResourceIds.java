/*
 * Holds the integer resource IDs that the updater's dialog and notification pass to the Dialog
 * theme, setContentView, findViewById and RemoteViews. The IDs are grouped by resource kind into
 * nested classes for styles, layouts and views. Each value has to equal the ID that the packaged
 * resources assign to that name, or lookups return the wrong resource or fail. Most fields are set
 * inline; the fields that UpdateDialog and Updater read are assigned in static blocks instead.
 */
package com.transsion.updater;

public final class ResourceIds {
    /**
     * Style IDs; only UpdateDialogStyle is read, as the theme that UpdateDialog passes to the
     * Dialog constructor.
     */
    public static final class StyleIds {
        public static final int TextAppearance_Compat_Notification = 2131689755;
        public static final int TextAppearance_Compat_Notification_Info = 2131689756;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689757;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689758;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689759;
        public static final int TextAppearance_Compat_Notification_Media = 2131689760;
        public static final int TextAppearance_Compat_Notification_Time = 2131689761;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689762;
        public static final int TextAppearance_Compat_Notification_Title = 2131689763;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689764;
        /**
         * Declared blank and assigned in the static block, so unlike the inline fields it is not a
         * compile-time constant. Readers fetch its value at run time instead of having it copied
         * into their own code, and it cannot serve as a switch case label.
         */
        public static final int UpdateDialogStyle;
        public static final int Widget_Compat_NotificationActionContainer = 2131689884;
        public static final int Widget_Compat_NotificationActionText = 2131689885;
        public static final int Widget_Support_CoordinatorLayout = 2131689898;

        static {
            UpdateDialogStyle = 2131689809;
        }
    }

    /**
     * Layout IDs: layout_update_dialog is inflated by UpdateDialog.onCreate, and
     * layout_update_notification backs the RemoteViews of the notification that Updater posts for
     * update type 1.
     */
    public static final class LayoutIds {
        /**
         * Uses the same blank-final pattern as UpdateDialogStyle; both layout fields get their
         * values in the static block below.
         */
        public static final int layout_update_dialog;
        public static final int layout_update_notification;
        public static final int notification_action = 2131427403;
        public static final int notification_action_tombstone = 2131427404;
        public static final int notification_media_action = 2131427405;
        public static final int notification_media_cancel_action = 2131427406;
        public static final int notification_template_big_media = 2131427407;
        public static final int notification_template_big_media_custom = 2131427408;
        public static final int notification_template_big_media_narrow = 2131427409;
        public static final int notification_template_big_media_narrow_custom = 2131427410;
        public static final int notification_template_custom_big = 2131427411;
        public static final int notification_template_icon_group = 2131427412;
        public static final int notification_template_lines_media = 2131427413;
        public static final int notification_template_media = 2131427414;
        public static final int notification_template_media_custom = 2131427415;
        public static final int notification_template_part_chronometer = 2131427416;
        public static final int notification_template_part_time = 2131427417;

        static {
            layout_update_dialog = 2131427400;
            layout_update_notification = 2131427401;
        }
    }

    /**
     * View IDs looked up inside the two update layouts.
     */
    public static final class ViewIds {
        public static final int action0 = 2131296269;
        public static final int action_container = 2131296277;
        public static final int action_divider = 2131296279;
        public static final int action_image = 2131296280;
        public static final int action_text = 2131296286;
        public static final int actions = 2131296287;
        public static final int adjust_height = 2131296290;
        public static final int adjust_width = 2131296291;
        public static final int async = 2131296299;
        public static final int auto = 2131296300;
        public static final int blocking = 2131296308;
        public static final int bottom = 2131296309;
        /**
         * btn_update_do, iv_close and tv_update_dialog_content must exist in layout_update_dialog,
         * because UpdateDialog calls methods on the views it finds without null checks.
         */
        public static final int btn_update_do;
        public static final int cancel_action = 2131296316;
        public static final int center = 2131296322;
        public static final int centerCrop = 2131296323;
        public static final int centerInside = 2131296324;
        public static final int chronometer = 2131296330;
        public static final int dark = 2131296368;
        public static final int end = 2131296452;
        public static final int end_padder = 2131296453;
        public static final int fitCenter = 2131296489;
        public static final int fitEnd = 2131296490;
        public static final int fitStart = 2131296491;
        public static final int fitXY = 2131296492;
        public static final int focusCrop = 2131296499;
        public static final int forever = 2131296503;
        public static final int icon = 2131296527;
        public static final int icon_group = 2131296533;
        public static final int icon_only = 2131296536;
        public static final int info = 2131296558;
        public static final int italic = 2131296562;
        public static final int iv_close;
        /**
         * iv_custom_icon and tv_custom_content are filled through RemoteViews with the app icon
         * and the update text, so both must exist in layout_update_notification.
         */
        public static final int iv_custom_icon;
        public static final int left = 2131296644;
        public static final int light = 2131296645;
        public static final int line1 = 2131296647;
        public static final int line3 = 2131296648;
        public static final int media_actions = 2131296667;
        public static final int none = 2131296683;
        public static final int normal = 2131296684;
        public static final int notification_background = 2131296688;
        public static final int notification_main_column = 2131296689;
        public static final int notification_main_column_container = 2131296690;
        public static final int right = 2131296783;
        public static final int right_icon = 2131296784;
        public static final int right_side = 2131296785;
        public static final int standard = 2131296870;
        public static final int start = 2131296871;
        public static final int status_bar_latest_event_content = 2131296872;
        public static final int tag_transition_group = 2131296903;
        public static final int text = 2131296904;
        public static final int text2 = 2131296905;
        public static final int time = 2131296916;
        public static final int title = 2131296917;
        public static final int top = 2131296925;
        public static final int tv_custom_content;
        public static final int tv_custom_title = 2131296997;
        public static final int tv_update_button = 2131297055;
        public static final int tv_update_dialog_content;
        public static final int tv_update_dialog_title = 2131297057;
        public static final int wide = 2131297161;

        static {
            // The fields assigned here are the view IDs that UpdateDialog and Updater read; the
            // inline ones are not referenced by that code.
            btn_update_do = 2131296313;
            iv_close = 2131296570;
            iv_custom_icon = 2131296573;
            tv_custom_content = 2131296996;
            tv_update_dialog_content = 2131297056;
        }
    }
}
