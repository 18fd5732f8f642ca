package com.obvavik.local;

public final class R {
    private R() {}

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {}
    }
    public static final class id {
        public static int btnRecord = 0x7f080058;
        public static int btnSos = 0x7f080059;
        public static int btnTestFast = 0x7f08005a;
        public static int tvStatus = 0x7f0800b7;
        public static int tvTranscription = 0x7f0800b8;

        private id() {}
    }
    public static final class string {
        public static int app_name = 0x7f0e001c;

        private string() {}
    }
}
