package com.gartavel.resources;

public final class R {
    private R() {
    }

    public static final class color {

        public static final int black = 2131034142;
        public static final int black_2d = 2131034143;
        public static final int black_31 = 2131034144;
        public static final int black_33 = 2131034145;
        public static final int black_a112 = 2131034146;
        public static final int blue = 2131034147;
        public static final int blue_dark = 2131034148;
        public static final int cyan = 2131034177;
        public static final int gray_66 = 2131034224;
        public static final int gray_89 = 2131034225;
        public static final int gray_8a = 2131034226;
        public static final int gray_97 = 2131034227;
        public static final int gray_98 = 2131034228;
        public static final int gray_99 = 2131034229;
        public static final int gray_a175_ed = 2131034230;
        public static final int gray_c5c3c3 = 2131034231;
        public static final int gray_cb = 2131034232;
        public static final int gray_ed = 2131034233;
        public static final int gray_f4 = 2131034234;
        public static final int green = 2131034235;
        public static final int purple = 2131034327;
        public static final int red = 2131034328;
        public static final int red_40 = 2131034329;
        public static final int title_content = 2131034344;
        public static final int white = 2131034361;
        public static final int white_transparent = 2131034362;
        public static final int yellow = 2131034363;
        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_back = 2131165321;
        public static final int ic_back_white = 2131165322;
        public static final int ic_next = 2131165341;
        public static final int ic_red_circle = 2131165342;
        public static final int ic_send = 2131165343;
        public static final int ic_stop = 2131165344;
        public static final int ic_white_circle = 2131165346;
        public static final int ic_white_hollow_circle = 2131165347;
        private drawable() {
        }
    }

    public static final class string {
        public static final int about = 2131755035;
        public static final int app_check_update = 2131755037;
        public static final int app_name = 2131755038;
        public static final int business_cooperation_email = 2131755043;
        public static final int cancel = 2131755046;
        public static final int exit_app_hint = 2131755101;
        public static final int finished = 2131755105;
        public static final int lan_change = 2131755111;
        public static final int lan_en = 2131755112;
        public static final int lan_zh = 2131755113;
        public static final int lan_zh_FT = 2131755114;
        public static final int lan_zh_rHK = 2131755115;
        public static final int lan_zh_rTW = 2131755116;
        public static final int official_website = 2131755162;
        public static final int setting = 2131755175;
        public static final int version_info = 2131755196;
        private string() {
        }
    }
}
