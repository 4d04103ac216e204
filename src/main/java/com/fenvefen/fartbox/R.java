package com.fenvefen.fartbox;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int box=0x7f020001;
        public static final int box_pressed=0x7f020002;
        public static final int holdandrelease=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int likeasir=0x7f020005;
        public static final int load_bar=0x7f020006;
        public static final int load_fart=0x7f020007;
        public static final int load_man=0x7f020008;
        public static final int seekbar_progress=0x7f020009;
    }
    public static final class id {
        public static final int adView=0x7f070004;
        public static final int imageView=0x7f070000;
        public static final int layout_VideoView=0x7f070001;
        public static final int seekBar=0x7f070003;
        public static final int videoView=0x7f070002;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class raw {
        public static final int bomb=0x7f040000;
        public static final int fart_1=0x7f040001;
        public static final int fart_2=0x7f040002;
        public static final int fart_3=0x7f040003;
        public static final int fart_4=0x7f040004;
        public static final int fart_5=0x7f040005;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int SeekBar_Fart=0x7f060000;
    }
}
