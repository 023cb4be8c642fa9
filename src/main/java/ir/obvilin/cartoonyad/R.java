package ir.obvilin.cartoonyad;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_obvilin=0x7f020001;
        public static final int notifyicon_1=0x7f020002;
        public static final int notifyicon_10=0x7f020003;
        public static final int notifyicon_11=0x7f020004;
        public static final int notifyicon_12=0x7f020005;
        public static final int notifyicon_13=0x7f020006;
        public static final int notifyicon_14=0x7f020007;
        public static final int notifyicon_2=0x7f020008;
        public static final int notifyicon_3=0x7f020009;
        public static final int notifyicon_4=0x7f02000a;
        public static final int notifyicon_5=0x7f02000b;
        public static final int notifyicon_6=0x7f02000c;
        public static final int notifyicon_7=0x7f02000d;
        public static final int notifyicon_8=0x7f02000e;
        public static final int notifyicon_9=0x7f02000f;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class xml {
        public static final int config=0x7f030000;
    }
}
