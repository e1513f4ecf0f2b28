package com.selsarix.homeshell;

public final class R {
    public static final class attr {
    }
    public static final class style {
        /**
         * Base application theme.
         */
        public static final int AppBaseTheme = 0x7f050000;

        /**
         * Application theme.
         */
        public static final int AppTheme = 0x7f050001;

		public static final int Transparent = 0x7f050002;
		public static final int dialog_tran = 0x7f050003;
    }
    public static final class string {
        public static final int app_name = 0x7f040000;
        public static final int hello_world = 0x7f040001;
		public static final int selsarix_home_shell = 0x7f040002;
		public static final int network_disconnect = 0x7f040003;
		public static final int fatel_error_shown = 0x7f040004;
		public static final int fatel_error_hide = 0x7f040005;
		public static final int fatel_error_requestfocus = 0x7f040006;
		public static final int fatel_error_dropfocus = 0x7f040007;
    }
	public static final class id{
		public static final int img_bg = 0x7f060000; 
	}
    public static final class drawable {
		public static final int ic_home = 0x7f020000;
		public static final int ui_sdk_app_bg = 0x7f020001;
		public static final int ui_sdk_app_new_bg = 0x7f020002;
		public static final int ui_sdk_minitoast_bg = 0x7f020003;
    }
    public static final class layout {

        public static final int activity_selsarix_home_shell = 0x7f030000;

    }
}
