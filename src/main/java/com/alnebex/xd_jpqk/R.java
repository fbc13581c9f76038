package com.alnebex.xd_jpqk;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int cp=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int sp=0x7f020002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int music0=0x7f040000;
        public static final int music1=0x7f040001;
        public static final int music2=0x7f040002;
        public static final int music3=0x7f040003;
        public static final int music4=0x7f040004;
        public static final int music5=0x7f040005;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
