package com.minonia.android.livewallpaper.lite;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int car0=0x7f020000;
        public static final int car1=0x7f020001;
        public static final int car2=0x7f020002;
        public static final int car3=0x7f020003;
        public static final int car4=0x7f020004;
        public static final int car5=0x7f020005;
        public static final int car6=0x7f020006;
        public static final int car7=0x7f020007;
        public static final int car8=0x7f020008;
        public static final int car9=0x7f020009;
        public static final int goo10=0x7f02000a;
        public static final int goo13=0x7f02000b;
        public static final int goo23=0x7f02000c;
        public static final int goo27=0x7f02000d;
        public static final int goo3=0x7f02000e;
        public static final int goo33=0x7f02000f;
        public static final int goo37=0x7f020010;
        public static final int goo5=0x7f020011;
        public static final int goo7=0x7f020012;
        public static final int goo8=0x7f020013;
        public static final int icon=0x7f020014;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int description=0x7f050002;
        public static final int wallpaper_name=0x7f050001;
    }
    public static final class xml {
        public static final int wallpaper=0x7f040000;
    }
}
