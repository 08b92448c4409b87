package cn.solvodor.glasssync;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296272;
        public static final int activity_vertical_margin = 2131296322;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837817;
        public static final int no_bond_device = 2130837850;
    }

    public static final class id {
        public static final int action_settings = 2131690381;
    }

    public static final class layout {
        public static final int activity_main = 2130968643;
    }

    public static final class menu {
        public static final int menu_main = 2131755014;
    }

    public static final class string {
        public static final int action_settings = 2131230738;
        public static final int app_name = 2131230744;
        public static final int fail_addr_mismatch = 2131230801;
        public static final int fail_unknow = 2131230802;
        public static final int fail_ver_mismatch = 2131230803;
        public static final int hello_world = 2131231198;
        public static final int lost_bond_st = 2131230859;
        public static final int lost_bond_st_content = 2131230860;
        public static final int other_device_dialog_content = 2131230885;
        public static final int service_msg = 2131231076;
        public static final int unbond_st = 2131231110;
        public static final int unbond_st_content = 2131231111;
    }
}
