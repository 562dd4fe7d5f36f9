package dev.renriza.clipboard;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f050020;
        public static int ic_launcher_background = 0x7f050040;
        public static int ic_launcher_foreground = 0x7f050041;
        public static int purple_200 = 0x7f050059;
        public static int purple_500 = 0x7f05005a;
        public static int purple_700 = 0x7f05005b;
        public static int teal_200 = 0x7f050068;
        public static int teal_700 = 0x7f050069;
        public static int white = 0x7f05006e;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f07007b;
        public static int ic_launcher_foreground = 0x7f07007c;
        public static int ic_launcher_monochrome = 0x7f07007d;

        private drawable() {}
    }

    public static final class font {
        public static int inter = 0x7f080000;
        public static int inter_bold = 0x7f080001;
        public static int inter_regular = 0x7f080002;
        public static int lato = 0x7f080003;
        public static int lato_bold = 0x7f080004;
        public static int lato_regular = 0x7f080005;
        public static int montserrat = 0x7f080006;
        public static int montserrat_bold = 0x7f080007;
        public static int montserrat_regular = 0x7f080008;
        public static int nunito = 0x7f080009;
        public static int nunito_bold = 0x7f08000a;
        public static int nunito_regular = 0x7f08000b;
        public static int poppins = 0x7f08000c;
        public static int poppins_bold = 0x7f08000d;
        public static int poppins_regular = 0x7f08000e;
        public static int poppins_semibold = 0x7f08000f;

        private font() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;

        private string() {}
    }

    public static final class style {
        public static int Theme_ClipboardCleaner = 0x7f10012c;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120002;

        private xml() {}
    }
}
