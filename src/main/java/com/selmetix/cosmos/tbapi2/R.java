package com.selmetix.cosmos.tbapi2;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int black = 2131099689;
        public static final int purple_200 = 2131099974;
        public static final int purple_500 = 2131099975;
        public static final int purple_700 = 2131099976;
        public static final int teal_200 = 2131100003;
        public static final int teal_700 = 2131100004;
        public static final int white = 2131100021;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher_background = 2131230885;
        public static final int ic_launcher_foreground = 2131230886;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755061;
    }
}
