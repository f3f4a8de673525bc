package com.renrevia.brokenews.activity;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int color_black=0x7f040001;
        public static final int color_blackgray=0x7f040004;
        public static final int color_blue=0x7f040003;
        public static final int color_blue2=0x7f04000e;
        public static final int color_brown=0x7f04000c;
        public static final int color_darkgray=0x7f040005;
        public static final int color_gray=0x7f040002;
        public static final int color_lightblue=0x7f04000b;
        public static final int color_orange=0x7f040006;
        public static final int color_red=0x7f040008;
        public static final int color_remark=0x7f040007;
        public static final int color_thinblue=0x7f04000a;
        public static final int color_thingray=0x7f04000f;
        public static final int color_transparent=0x7f040009;
        public static final int color_white=0x7f040000;
        public static final int color_yellow=0x7f04000d;
    }
    public static final class drawable {
        public static final int bg_editview=0x7f020000;
        public static final int bg_list_image_loading=0x7f020001;
        public static final int bg_splashscreen=0x7f020002;
        public static final int bg_textbox=0x7f020003;
        public static final int bg_textinpt=0x7f020004;
        public static final int bg_title=0x7f020005;
        public static final int bg_title_gray=0x7f020006;
        public static final int btn=0x7f020007;
        public static final int btn_gray=0x7f020008;
        public static final int btn_login=0x7f020009;
        public static final int btn_upload=0x7f02000a;
        public static final int btn_upload2=0x7f02000b;
        public static final int ic_action_search=0x7f02000c;
        public static final int ic_back=0x7f02000d;
        public static final int ic_camera=0x7f02000e;
        public static final int ic_commt=0x7f02000f;
        public static final int ic_iphone=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int ic_password=0x7f020012;
        public static final int ic_talk=0x7f020013;
        public static final int ic_username=0x7f020014;
        public static final int xlistview_arrow=0x7f020015;
    }
    public static final class id {
        public static final int back_img=0x7f070011;
        public static final int layout_detail_back_btn=0x7f07001d;
        public static final int layout_detail_back_img=0x7f07001e;
        public static final int layout_detail_list_top=0x7f070021;
        public static final int layout_detail_reply_btn=0x7f07001f;
        public static final int layout_detail_reply_img=0x7f070020;
        public static final int layout_detail_title=0x7f07001c;
        public static final int layout_list_news_view=0x7f070014;
        public static final int layout_login_back_btn=0x7f070001;
        public static final int layout_login_inputs=0x7f070004;
        public static final int layout_login_password=0x7f070008;
        public static final int layout_login_password_ic=0x7f07000a;
        public static final int layout_login_password_input=0x7f070009;
        public static final int layout_login_register=0x7f07000c;
        public static final int layout_login_register_btn=0x7f07000e;
        public static final int layout_login_register_not=0x7f07000d;
        public static final int layout_login_scroll=0x7f070002;
        public static final int layout_login_submit=0x7f07000b;
        public static final int layout_login_tip=0x7f070003;
        public static final int layout_login_title=0x7f070000;
        public static final int layout_login_username=0x7f070005;
        public static final int layout_login_username_ic=0x7f070007;
        public static final int layout_login_username_input=0x7f070006;
        public static final int layout_main_title=0x7f07000f;
        public static final int layout_mpic=0x7f070017;
        public static final int layout_news=0x7f070013;
        public static final int layout_pic_close_btn=0x7f070016;
        public static final int layout_pic_progress_bar=0x7f070019;
        public static final int layout_pic_progress_msg=0x7f07001a;
        public static final int layout_pic_view_header=0x7f070015;
        public static final int layout_pic_zoom_ctrl=0x7f07001b;
        public static final int layout_pic_zoom_view=0x7f070018;
        public static final int layout_post_reply_list=0x7f070023;
        public static final int layout_post_title=0x7f070022;
        public static final int layout_publish_album=0x7f070031;
        public static final int layout_publish_album_btn=0x7f070032;
        public static final int layout_publish_back_btn=0x7f070025;
        public static final int layout_publish_btn=0x7f070010;
        public static final int layout_publish_btns=0x7f07002e;
        public static final int layout_publish_camera=0x7f07002f;
        public static final int layout_publish_camera_btn=0x7f070030;
        public static final int layout_publish_content=0x7f07002a;
        public static final int layout_publish_content_input=0x7f07002b;
        public static final int layout_publish_header=0x7f070024;
        public static final int layout_publish_image=0x7f07002d;
        public static final int layout_publish_image_area=0x7f07002c;
        public static final int layout_publish_scroll=0x7f070027;
        public static final int layout_publish_submit=0x7f070026;
        public static final int layout_publish_title=0x7f070028;
        public static final int layout_publish_title_input=0x7f070029;
        public static final int layout_refresh_btn=0x7f070012;
        public static final int layout_reply_album=0x7f07003d;
        public static final int layout_reply_album_btn=0x7f07003e;
        public static final int layout_reply_back_btn=0x7f070034;
        public static final int layout_reply_btns=0x7f07003a;
        public static final int layout_reply_camera=0x7f07003b;
        public static final int layout_reply_camera_btn=0x7f07003c;
        public static final int layout_reply_content=0x7f070036;
        public static final int layout_reply_content_input=0x7f070037;
        public static final int layout_reply_header=0x7f070033;
        public static final int layout_reply_image=0x7f070039;
        public static final int layout_reply_image_area=0x7f070038;
        public static final int layout_reply_submit=0x7f070035;
        public static final int post_author=0x7f070042;
        public static final int post_content=0x7f07003f;
        public static final int post_footer=0x7f070046;
        public static final int post_footer_line=0x7f070041;
        public static final int post_image=0x7f070040;
        public static final int post_replies=0x7f070044;
        public static final int post_time=0x7f070043;
        public static final int post_title=0x7f070045;
        public static final int reply_author=0x7f070047;
        public static final int reply_content=0x7f070049;
        public static final int reply_image=0x7f07004a;
        public static final int reply_time=0x7f070048;
        public static final int xlistview_footer_content=0x7f07004b;
        public static final int xlistview_footer_hint_textview=0x7f07004d;
        public static final int xlistview_footer_progressbar=0x7f07004c;
        public static final int xlistview_header_arrow=0x7f070052;
        public static final int xlistview_header_content=0x7f07004e;
        public static final int xlistview_header_hint_textview=0x7f070050;
        public static final int xlistview_header_progressbar=0x7f070053;
        public static final int xlistview_header_text=0x7f07004f;
        public static final int xlistview_header_time=0x7f070051;
    }
    public static final class layout {
        public static final int layout_login=0x7f030000;
        public static final int layout_main=0x7f030001;
        public static final int layout_picture_view=0x7f030002;
        public static final int layout_post_detail=0x7f030003;
        public static final int layout_publish=0x7f030004;
        public static final int layout_reply=0x7f030005;
        public static final int layout_splashscreen=0x7f030006;
        public static final int post_detail=0x7f030007;
        public static final int post_summary=0x7f030008;
        public static final int reply_summary=0x7f030009;
        public static final int xlistview_footer=0x7f03000a;
        public static final int xlistview_header=0x7f03000b;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int xlistview_footer_hint_normal=0x7f050005;
        public static final int xlistview_footer_hint_ready=0x7f050006;
        public static final int xlistview_header_hint_loading=0x7f050003;
        public static final int xlistview_header_hint_normal=0x7f050001;
        public static final int xlistview_header_hint_ready=0x7f050002;
        public static final int xlistview_header_last_time=0x7f050004;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
