package com.torlenia.util.aboutactivity;

public final class R {
    public static final class raw {
        public static final int changelog=0x7f060000;
        public static final int eula=0x7f060001;
        public static final int faq=0x7f060002;
        public static final int readme=0x7f060003;
        public static final int todo=0x7f060004;
    }
    public static final class string {
        public static final int aboutactivity_app_category=0x7f070001;
        public static final int aboutactivity_author=0x7f070004;
        public static final int aboutactivity_authoremail=0x7f070007;
        public static final int aboutactivity_authoremail_summary=0x7f070008;
        public static final int aboutactivity_authormarket=0x7f07001d;
        public static final int aboutactivity_authormarket_summary=0x7f07001e;
        public static final int aboutactivity_authorsite=0x7f070005;
        public static final int aboutactivity_authorsite_summary=0x7f070006;
        public static final int aboutactivity_authortwitter=0x7f070009;
        public static final int aboutactivity_authortwitter_summary=0x7f07000a;
        public static final int aboutactivity_changelog=0x7f07000f;
        public static final int aboutactivity_changelog_summary=0x7f070010;
        public static final int aboutactivity_donate=0x7f070019;
        public static final int aboutactivity_donate_summary=0x7f07001a;
        public static final int aboutactivity_faq=0x7f07000d;
        public static final int aboutactivity_faq_summary=0x7f07000e;
        public static final int aboutactivity_info_category=0x7f070000;
        public static final int aboutactivity_license=0x7f070011;
        public static final int aboutactivity_license_accept=0x7f070013;
        public static final int aboutactivity_license_refuse=0x7f070014;
        public static final int aboutactivity_license_summary=0x7f070012;
        public static final int aboutactivity_market=0x7f07001b;
        public static final int aboutactivity_market_summary=0x7f07001c;
        public static final int aboutactivity_miscellaneous_category=0x7f070002;
        public static final int aboutactivity_privacy=0x7f070015;
        public static final int aboutactivity_privacy_summary=0x7f070016;
        public static final int aboutactivity_readme=0x7f07000b;
        public static final int aboutactivity_readme_summary=0x7f07000c;
        public static final int aboutactivity_reportbug=0x7f07001f;
        public static final int aboutactivity_reportbug_summary=0x7f070020;
        public static final int aboutactivity_todo=0x7f070017;
        public static final int aboutactivity_todo_summary=0x7f070018;
        public static final int aboutactivity_version=0x7f070003;
    }
}
