package com.torvono.earlylearningacademy.parentHome;

/**
 * The community link targets from json/parentshomecommunity.json. Every link must be present; an
 * empty webViewUrl shows the "coming soon" popup.
 */
public class ParentHomeCommunityFragmentDTO {

    public Link facebook;

    public Link pinterest;

    public Link twitter;

    public Link youtube;

    public Link forums;

    public Link instagram;

    public Link referAFriend;

    public Link testimonials;

    public Link giveAGift;

    public class Link {
        public String webViewUrl;
    }
}
