package golden.mediatv;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int tv_banner = 0x7f0800d6;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f11001e;
        public static int default_web_client_id = 0x7f11003d;
        public static int gcm_defaultSenderId = 0x7f110076;
        public static int google_api_key = 0x7f110077;
        public static int google_app_id = 0x7f110078;
        public static int google_crash_reporting_api_key = 0x7f110079;
        public static int google_storage_bucket = 0x7f11007a;
        public static int project_id = 0x7f1100b8;
    }

    public static final class style {
        private style() {}

        public static int Theme_GoldenMediaTV = 0x7f12012f;
    }
}
