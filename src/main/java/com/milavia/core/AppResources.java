/*
 * Gathers resource identifiers from the package's generated R class into static nested holders,
 * one each for colors, dimensions, view ids, strings and layouts. No methods exist: callers read a
 * field such as AppResources.StringRes.check_net and pass the int to an Android API that resolves
 * it. The nested holders share no state and need no order of access. Every value is an identifier,
 * never the resource's content, so a color field is not a color and a dimension field is not a
 * size until it is looked up through a Context or Resources.
 */
package com.milavia.core;

/**
 * 引用应用模块的资源
 */
public final class AppResources {

    //Color
    public static final class ColorRes{

        /**
         * Every field copies an id from the R class of this package. R is not imported, so it
         * resolves to com.milavia.core.R. Each field is only an alias fixed at build time: renaming or
         * deleting the resource breaks compilation of that line. The number changes whenever
         * resources are regenerated, so these ints should never be stored across builds.
         */
        public static final int all_view_bg = R.color.all_view_bg;
        /**
         * Whether these fields are compile-time constants depends on R. If the referenced R fields
         * are final, each value is inlined into every caller and the field can serve as a switch
         * case label. If they are not final, as in Android library modules, each read triggers
         * initialization of this nested class, and a switch case label using the field fails to
         * compile.
         */
        public static final int color_theme = R.color.color_theme;
        /**
         * The int held here is a color resource id, not an ARGB value. Passing it where a color is
         * expected, such as directly to a text color setter, paints with the id's bits. Resolve it
         * first with Context.getColor, ContextCompat.getColor or Resources.getColor.
         */
        public static final int text_nine_color = R.color.text_nine_color;

        /**
         * The text color names below come in dark and light families, each with default, disabled,
         * focused and pressed variants alongside a base name. If a base entry is defined as a
         * color state list, getColor returns only its default color, so use getColorStateList to
         * keep the per-state values.
         */
        public static final int common_google_signin_btn_text_dark = R.color.common_google_signin_btn_text_dark;
        public static final int common_google_signin_btn_text_dark_default = R.color.common_google_signin_btn_text_dark_default;
        public static final int common_google_signin_btn_text_dark_disabled = R.color.common_google_signin_btn_text_dark_disabled;

        public static final int common_google_signin_btn_text_dark_focused = R.color.common_google_signin_btn_text_dark_focused;
        public static final int common_google_signin_btn_text_dark_pressed = R.color.common_google_signin_btn_text_dark_pressed;
        public static final int common_google_signin_btn_text_light = R.color.common_google_signin_btn_text_light;

        public static final int common_google_signin_btn_text_light_default = R.color.common_google_signin_btn_text_light_default;
        public static final int common_google_signin_btn_text_light_disabled = R.color.common_google_signin_btn_text_light_disabled;
        public static final int common_google_signin_btn_text_light_focused = R.color.common_google_signin_btn_text_light_focused;

        public static final int common_google_signin_btn_text_light_pressed = R.color.common_google_signin_btn_text_light_pressed;
        public static final int common_google_signin_btn_tint = R.color.common_google_signin_btn_tint;
        public static final int notification_action_color_filter = R.color.notification_action_color_filter;
        public static final int notification_icon_bg_color = R.color.notification_icon_bg_color;

        public static final int notification_material_background_media_default_color = R.color.notification_material_background_media_default_color;
        public static final int primary_text_default_material_dark = R.color.primary_text_default_material_dark;
        public static final int ripple_material_light = R.color.ripple_material_light;

        public static final int secondary_text_default_material_dark = R.color.secondary_text_default_material_dark;
        public static final int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
        /**
         * The field name is the only link to the resource. Its int is assigned by the resource
         * compiler and has no relation to any number that appears in the name.
         */
        public static final int color_757575 = R.color.color_757575;
        public static final int color_theme_icon = R.color.color_theme_icon;
    }
    //Dimension
    public static final class DimenRes {
        /**
         * Dimension ids resolve through Resources, already scaled for the current screen density.
         * getDimensionPixelSize rounds to whole pixels, getDimensionPixelOffset truncates and
         * getDimension returns the exact float, so the chosen call decides how fractional sizes
         * are treated.
         */
        public static final int compat_button_inset_horizontal_material = R.dimen.compat_button_inset_horizontal_material;
        public static final int compat_button_inset_vertical_material = R.dimen.compat_button_inset_vertical_material;

        public static final int compat_button_padding_horizontal_material = R.dimen.compat_button_padding_horizontal_material;
        public static final int compat_button_padding_vertical_material = R.dimen.compat_button_padding_vertical_material;
        public static final int compat_control_corner_material = R.dimen.compat_control_corner_material;

        public static final int fastscroll_default_thickness = R.dimen.fastscroll_default_thickness;
        public static final int fastscroll_margin = R.dimen.fastscroll_margin;
        public static final int fastscroll_minimum_range = R.dimen.fastscroll_minimum_range;

        /**
         * Resolving one of these entries still yields a density-scaled dimension in pixels. Any
         * reading of the value as a rate, such as per frame or per second, is left to the code
         * that uses it.
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame = R.dimen.item_touch_helper_max_drag_scroll_per_frame;
        public static final int item_touch_helper_swipe_escape_max_velocity = R.dimen.item_touch_helper_swipe_escape_max_velocity;
        public static final int item_touch_helper_swipe_escape_velocity = R.dimen.item_touch_helper_swipe_escape_velocity;

        public static final int notification_action_icon_size = R.dimen.notification_action_icon_size;
        public static final int notification_action_text_size = R.dimen.notification_action_text_size;
        public static final int notification_big_circle_margin = R.dimen.notification_big_circle_margin;

        public static final int notification_content_margin_start = R.dimen.notification_content_margin_start;
        public static final int notification_large_icon_height = R.dimen.notification_large_icon_height;
        public static final int notification_large_icon_width = R.dimen.notification_large_icon_width;

        public static final int notification_main_column_padding_top = R.dimen.notification_main_column_padding_top;
        public static final int notification_media_narrow_margin = R.dimen.notification_media_narrow_margin;
        public static final int notification_right_icon_size = R.dimen.notification_right_icon_size;

        public static final int notification_right_side_padding_top = R.dimen.notification_right_side_padding_top;
        public static final int notification_small_icon_background_padding = R.dimen.notification_small_icon_background_padding;
        public static final int notification_small_icon_size_as_large = R.dimen.notification_small_icon_size_as_large;

        public static final int notification_subtext_size = R.dimen.notification_subtext_size;
        public static final int notification_top_pad = R.dimen.notification_top_pad;
        public static final int notification_top_pad_large_text = R.dimen.notification_top_pad_large_text;
        /**
         * The pixel size these entries resolve to depends on the device density at lookup time.
         * The same field can therefore give different sizes on different screens, whatever number
         * appears in its name.
         */
        public static final int length_54 = R.dimen.length_54;
        public static final int length_14 = R.dimen.length_14;
    }
    //Id Res
    public static final class IdRes{
        /**
         * View ids are not unique to one layout; the same int can appear in several layouts. A
         * lookup such as findViewById returns a matching view from the searched hierarchy, or null
         * when the current view tree has no view with this id.
         */
        public static final int action0 = R.id.action0;
        public static final int action_container = R.id.action_container;
        public static final int action_divider = R.id.action_divider;

        public static final int action_image = R.id.action_image;
        public static final int action_text = R.id.action_text;
        public static final int actions = R.id.actions;

        public static final int adjust_height = R.id.adjust_height;
        public static final int adjust_width = R.id.adjust_width;
        public static final int async = R.id.async;

        public static final int auto = R.id.auto;
        public static final int blocking = R.id.blocking;
        public static final int bottom = R.id.bottom;

        public static final int cancel_action = R.id.cancel_action;
        public static final int center = R.id.center;
        public static final int centerCrop = R.id.centerCrop;

        public static final int centerInside = R.id.centerInside;
        public static final int chronometer = R.id.chronometer;
        public static final int dark = R.id.dark;

        public static final int end = R.id.end;
        public static final int end_padder = R.id.end_padder;
        public static final int fitCenter = R.id.fitCenter;

        public static final int fitEnd = R.id.fitEnd;
        public static final int fitStart = R.id.fitStart;
        public static final int fitXY = R.id.fitXY;

        public static final int focusCrop = R.id.focusCrop;
        public static final int forever = R.id.forever;
        public static final int icon = R.id.icon;

        public static final int icon_group = R.id.icon_group;
        public static final int icon_only = R.id.icon_only;
        public static final int info = R.id.info;

        public static final int italic = R.id.italic;
        public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
        public static final int left = R.id.left;

        public static final int light = R.id.light;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;

        public static final int media_actions = R.id.media_actions;
        public static final int none = R.id.none;
        public static final int normal = R.id.normal;

        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container = R.id.notification_main_column_container;

        public static final int tvMore = R.id.tvMore;
        public static final int right = R.id.right;
        public static final int right_icon = R.id.right_icon;

        public static final int right_side = R.id.right_side;
        public static final int standard = R.id.standard;
        public static final int start = R.id.start;

        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        /**
         * Besides naming views, an id like this can serve as a key for View.setTag(int, Object),
         * which rejects keys that are not resource ids.
         */
        public static final int tag_transition_group = R.id.tag_transition_group;
        public static final int text = R.id.text;

        public static final int text2 = R.id.text2;
        public static final int time = R.id.time;
        public static final int title  = R.id.title;

        public static final int top = R.id.top;
        public static final int viewMore = R.id.viewMore;
        public static final int wide = R.id.wide;
    }

    // Strings
    public static final class StringRes{
        /**
         * String ids resolve with Context.getString or Resources.getString. When a string contains
         * format placeholders, the getString(int, Object...) overload fills them in, while the
         * single-argument form returns the placeholders unchanged.
         */
        public static final int check_net = R.string.check_net;
        public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
        public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
        public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
        public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
        public static final int common_google_play_services_install_text = R.string.common_google_play_services_install_text;
        public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
        public static final int common_google_play_services_notification_channel_name = R.string.common_google_play_services_notification_channel_name;
        public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
        public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
        public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
        public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
        public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
        public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
        public static final int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
        public static final int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
        public static final int common_open_on_phone = R.string.common_open_on_phone;
        public static final int common_signin_button_text = R.string.common_signin_button_text;
        public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        public static final int wan = R.string.wan;

        /**
         * Each lookup of these entries returns text for the device's current locale. It falls back
         * to the default resource when no localized version exists, so the wording can change with
         * device settings without any code change here.
         */
        public static final int loadmore_more_meme = R.string.loadmore_more_meme;
        public static final int loadmore_more_no_network = R.string.loadmore_more_no_network;
        public static final int loadmore_no_more = R.string.loadmore_no_more;
        public static final int loadmore_no_network = R.string.loadmore_no_network;
        public static final int loadmore_runing = R.string.loadmore_runing;
    }

    //Layout
    public static final class LayoutRes{
        /**
         * Layout ids are passed to an inflater. LayoutInflater.inflate(id, parent, false) uses the
         * parent only to build layout parameters and returns the new view. Passing true instead
         * attaches the view to the parent and returns the parent, not the inflated view.
         */
        public static final int notification_action = R.layout.notification_action;

        public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
        public static final int notification_media_action = R.layout.notification_media_action;

        public static final int notification_media_cancel_action = R.layout.notification_media_cancel_action;
        public static final int notification_template_big_media = R.layout.notification_template_big_media;
        public static final int notification_template_big_media_custom = R.layout.notification_template_big_media_custom;

        public static final int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
        public static final int notification_template_big_media_narrow_custom = R.layout.notification_template_big_media_narrow_custom;
        public static final int notification_template_custom_big = R.layout.notification_template_custom_big;

        public static final int notification_template_icon_group = R.layout.notification_template_icon_group;
        public static final int notification_template_lines_media = R.layout.notification_template_lines_media;
        public static final int notification_template_media = R.layout.notification_template_media;

        public static final int notification_template_media_custom = R.layout.notification_template_media_custom;
        public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = R.layout.notification_template_part_time;

        /**
         * The root element of the layout file decides the type of the inflated view, so any cast
         * after inflation must match that root element or it fails at run time with a
         * ClassCastException.
         */
        public static final int tr_list_loading_more_view = R.layout.tr_list_loading_more_view;
    }

}
