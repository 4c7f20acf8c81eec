package com.daltabex.pos.sdk;

public final class R {
    private R() {}

    public static final class xml {
        public static int aba_merchant_usb_device_filter = 2131886080;

        private xml() {}
    }

    public static final class style {
        public static int TransparentTheme = 2131755752;

        private style() {}
    }
}
