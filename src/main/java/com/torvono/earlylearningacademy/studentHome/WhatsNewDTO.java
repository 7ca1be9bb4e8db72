package com.torvono.earlylearningacademy.studentHome;

import java.util.Map;

/**
 * The "What's New" slides of the homepage_build and homepage_build_parent payloads. news_ids gives
 * the order, and each id is a key of newsInfo.
 */
public class WhatsNewDTO {

    public WhatsNewInfo whatsNewInfo;

    public class WhatsNewInfo {
        public String[] news_ids;

        public Map<String, WhatsNewActivity> newsInfo;

        public class WhatsNewActivity {
            public String imageUrl;

            public String url;

            public String cid;
        }
    }
}
