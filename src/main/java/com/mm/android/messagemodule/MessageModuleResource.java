/*
 * Maps the message module's layouts, view ids, strings and drawables onto the app's generated R
 * class, so module code can write MessageModuleResource.layout.x instead of importing the app
 * package's R. Each field is an int copied from the R field of the same name. A resource that is
 * renamed or deleted in the app therefore stops this class from compiling, rather than failing at
 * run time. The nested classes are lowercase so they mirror R's own grouping. The fragments in
 * this module inflate these layouts, look up views by these ids and set these strings on them.
 */
package com.mm.android.messagemodule;

import com.mm.android.qcw1000.R;

/** The message module's resources, by kind, pointing at the app's R. */
public class MessageModuleResource {
    /**
     * Layout resource ids, passed to LayoutInflater.inflate. One list layout, one row layout and
     * one detail layout serve every message list and detail screen shown here.
     */
    public static class layout {
        public static final int message_module_activity_message = R.layout.message_module_activity_message;
        public static final int message_module_activity_msg_alarm_peripheral = R.layout.message_module_activity_msg_alarm_peripheral;
        public static final int message_module_common_progressdialog_layout = R.layout.message_module_common_progressdialog_layout;
        /**
         * Shared by PersonalMessageDetailFragment, SystemMessageDetailFragment and
         * NoLoginMessageFragment. It has to hold message_title_tv, message_time_tv and
         * message_content_tv, plus message_login for the sign-in button.
         */
        public static final int message_module_fragment_message_detail = R.layout.message_module_fragment_message_detail;
        /**
         * MessageListFragment inflates this for every list and casts message_list, message_empty
         * and message_more from it without a null check. A layout lacking any of them fails as
         * soon as the list view is created.
         */
        public static final int message_module_fragment_message_list = R.layout.message_module_fragment_message_list;
        public static final int message_module_listitem_alarm_peripheral_msg = R.layout.message_module_listitem_alarm_peripheral_msg;
        /**
         * Row layout. The adapter in MessageListFragment inflates it only when no recycled row is
         * handed in, and it expects message_title_tv and message_time_tv inside it.
         */
        public static final int message_module_listitem_message = R.layout.message_module_listitem_message;
    }
    /**
     * View ids used with findViewById. One id can appear in several layouts; message_title_tv and
     * message_time_tv are looked up both in list rows and on the detail screen.
     */
    public static class id {
        public static final int comment = R.id.comment;
        public static final int icon_view = R.id.icon_view;
        public static final int ignore_tv = R.id.ignore_tv;
        public static final int linkage_camera_list = R.id.linkage_camera_list;
        public static final int linkage_scrollview = R.id.linkage_scrollview;
        public static final int message_content_tv = R.id.message_content_tv;
        /**
         * MessageListFragment shows this after every load outcome while the list holds no message,
         * and hides it otherwise.
         */
        public static final int message_empty = R.id.message_empty;
        /**
         * The ListView that MessageListFragment fills through its ArrayAdapter and listens to for
         * row clicks.
         */
        public static final int message_list = R.id.message_list;
        /**
         * NoLoginMessageFragment makes this button visible and starts the app's launch activity
         * from it.
         */
        public static final int message_login = R.id.message_login;
        public static final int linkage_preview = R.id.linkage_preview;
        /**
         * Tapping this loads the next page. MessageListFragment hides it when the cloud answers
         * with the no-data code and shows it again after any successful load.
         */
        public static final int message_more = R.id.message_more;
        public static final int message_time_tv = R.id.message_time_tv;
        public static final int message_title_tv = R.id.message_title_tv;
        public static final int title = R.id.title;
    }
    /**
     * String resource ids for message texts, set on TextViews.
     */
    public static class string {
        public static final int message_linkage_cloudqueryfailed = R.string.message_linkage_cloudqueryfailed;
        public static final int message_linkage_devicenotfound = R.string.message_linkage_devicenotfound;
        public static final int message_linkage_titleforheader = R.string.message_linkage_titleforheader;
        public static final int message_linkage_turinoffalarmaudiofailed = R.string.message_linkage_turinoffalarmaudiofailed;
        public static final int message_message_receiveauthoritydevice = R.string.message_message_receiveauthoritydevice;
        public static final int message_message_receiveshareddevice = R.string.message_message_receiveshareddevice;
        public static final int message_message_videomsg = R.string.message_message_videomsg;
        /**
         * The hint text that NoLoginMessageFragment puts in message_content_tv for signed-out
         * users.
         */
        public static final int message_module_login_tip = R.string.message_module_login_tip;
        public static final int message_module_personal = R.string.message_module_personal;
        public static final int message_module_system = R.string.message_module_system;
        /**
         * The message_msgtype_ entries follow the names of UniAlarmMessageType constants (alarmpir
         * for alarmPIR, wateralarm for waterAlarm). A few of them also have a ...content twin
         * beside the title text.
         */
        public static final int message_msgtype_alarmpir = R.string.message_msgtype_alarmpir;
        public static final int message_msgtype_beopeneddoor = R.string.message_msgtype_beopeneddoor;
        public static final int message_msgtype_checkalarm = R.string.message_msgtype_checkalarm;
        public static final int message_msgtype_checkalarmcontent = R.string.message_msgtype_checkalarmcontent;
        public static final int message_msgtype_deviceoffline = R.string.message_msgtype_deviceoffline;
        public static final int message_msgtype_deviceonline = R.string.message_msgtype_deviceonline;
        public static final int message_msgtype_deviceshare = R.string.message_msgtype_deviceshare;
        public static final int message_msgtype_devicetransferfrom = R.string.message_msgtype_devicetransferfrom;
        public static final int message_msgtype_faultalarm = R.string.message_msgtype_faultalarm;
        public static final int message_msgtype_humandetect = R.string.message_msgtype_humandetect;
        public static final int message_msgtype_magnetomeralarm = R.string.message_msgtype_magnetomeralarm;
        public static final int message_msgtype_movealarm = R.string.message_msgtype_movealarm;
        public static final int message_msgtype_nomovealarm = R.string.message_msgtype_nomovealarm;
        public static final int message_msgtype_nozigbeeair = R.string.message_msgtype_nozigbeeair;
        public static final int message_msgtype_objectmoved = R.string.message_msgtype_objectmoved;
        public static final int message_msgtype_opendoorabnormal = R.string.message_msgtype_opendoorabnormal;
        public static final int message_msgtype_packageexpirationcontent = R.string.message_msgtype_packageexpirationcontent;
        public static final int message_msgtype_packageexpirationtitle = R.string.message_msgtype_packageexpirationtitle;
        public static final int message_msgtype_pressthedoor = R.string.message_msgtype_pressthedoor;
        public static final int message_msgtype_relationshipover = R.string.message_msgtype_relationshipover;
        public static final int message_msgtype_sensorabnormal = R.string.message_msgtype_sensorabnormal;
        public static final int message_msgtype_smokealarm = R.string.message_msgtype_smokealarm;
        public static final int message_msgtype_smokealarmcontent = R.string.message_msgtype_smokealarmcontent;
        public static final int message_msgtype_unbindcontent = R.string.message_msgtype_unbindcontent;
        public static final int message_msgtype_unbindtitle = R.string.message_msgtype_unbindtitle;
        public static final int message_msgtype_unknownalarm = R.string.message_msgtype_unknownalarm;
        public static final int message_msgtype_urgencyalarm = R.string.message_msgtype_urgencyalarm;
        public static final int message_msgtype_videomotion = R.string.message_msgtype_videomotion;
        public static final int message_msgtype_videomsg = R.string.message_msgtype_videomsg;
        public static final int message_msgtype_wateralarm = R.string.message_msgtype_wateralarm;
        public static final int message_msgtype_wateralarmcontent = R.string.message_msgtype_wateralarmcontent;
        public static final int message_msgtype_wirelessdevlowpower = R.string.message_msgtype_wirelessdevlowpower;
    }
    /**
     * Drawable resource ids for message covers and icons. The message_module_message_cover_ set
     * has one entry per alarm or device kind, and defaultcover comes in a plain and a square small
     * variant.
     */
    public static class drawable {
        public static final int message_module_common_defaultcover_small = R.drawable.message_module_common_defaultcover_small;
        public static final int message_module_common_defaultcover_square_small = R.drawable.message_module_common_defaultcover_square_small;
        public static final int message_module_home_icon__lock_silvery = R.drawable.message_module_home_icon__lock_silvery;
        public static final int message_module_home_icon__we1 = R.drawable.message_module_home_icon__we1;
        public static final int message_module_home_icon_wd1 = R.drawable.message_module_home_icon_wd1;
        public static final int message_module_home_icon_wm1 = R.drawable.message_module_home_icon_wm1;
        public static final int message_module_home_icon_wp2 = R.drawable.message_module_home_icon_wp2;
        public static final int message_module_home_icon_wp3 = R.drawable.message_module_home_icon_wp3;
        public static final int message_module_message_cover_check = R.drawable.message_module_message_cover_check;
        public static final int message_module_message_cover_dismantle = R.drawable.message_module_message_cover_dismantle;
        public static final int message_module_message_cover_emergencyalarm = R.drawable.message_module_message_cover_emergencyalarm;
        public static final int message_module_message_cover_fault = R.drawable.message_module_message_cover_fault;
        public static final int message_module_message_cover_lock = R.drawable.message_module_message_cover_lock;
        public static final int message_module_message_cover_maliciousopen = R.drawable.message_module_message_cover_maliciousopen;
        public static final int message_module_message_cover_moving = R.drawable.message_module_message_cover_moving;
        public static final int message_module_message_cover_open = R.drawable.message_module_message_cover_open;
        public static final int message_module_message_cover_openddoor = R.drawable.message_module_message_cover_openddoor;
        public static final int message_module_message_cover_pir = R.drawable.message_module_message_cover_pir;
        public static final int message_module_message_cover_smoke = R.drawable.message_module_message_cover_smoke;
        public static final int message_module_message_cover_visitors = R.drawable.message_module_message_cover_visitors;
        public static final int message_module_message_cover_waterimmersion = R.drawable.message_module_message_cover_waterimmersion;
        public static final int message_module_message_cover_wd1 = R.drawable.message_module_message_cover_wd1;
        public static final int message_module_message_cover_we1 = R.drawable.message_module_message_cover_we1;
        public static final int message_module_message_cover_wl1 = R.drawable.message_module_message_cover_wl1;
        public static final int message_module_message_cover_wm1 = R.drawable.message_module_message_cover_wm1;
        public static final int message_module_message_cover_wp2 = R.drawable.message_module_message_cover_wp2;
        public static final int message_module_message_cover_wp3 = R.drawable.message_module_message_cover_wp3;
        public static final int message_module_message_cover_ws1 = R.drawable.message_module_message_cover_ws1;
        public static final int message_module_message_pir_alarm = R.drawable.message_module_message_pir_alarm;
        public static final int message_module_message_pir_lowbattery = R.drawable.message_module_message_pir_lowbattery;
        /**
         * Unlike the other entries, this one carries a mobile_common_ prefix instead of
         * message_module_, but it is still read from the same app R.
         */
        public static final int mobile_common_title_back = R.drawable.mobile_common_title_back;
    }
}
