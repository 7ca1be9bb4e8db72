package com.almetra.unityplugins;

public final class R {
    public static final class style {
        public static final int BaseUnityTheme = 2131361795;
        public static final int CustomDialogTheme = 2131361792;
        public static final int SplashDialogTheme = 2131361793;
        public static final int UnityThemeSelector = 2131361794;
        public static final int UnityThemeSelector_Translucent = 2131361796;
    }
    
    public static final class string {
        public static final int android_loading_text = 2131099649;
        public static final int app_name = 2131099648;
        public static final int game_view_content_description = 2131099650;
    }
    
    public static final class mipmap {
        public static final int app_icon = 2130903040;
        public static final int app_icon_round = 2130903041;
    }
    
    public static final class layout {
        public static final int loading_screen = 2130968576;
        public static final int loading_screen_native = 2130968577;
        public static final int splash_screen = 2130968578;
        public static final int splash_screen_constellation = 2130968579;
        public static final int splash_screen_math = 2130968580;
    }
    
    public static final class integer {
        public static final int google_play_services_version = 2131296256;
    }
    
    public static final class id {
        public static final int androidLoadingImage = 2131427330;
        public static final int androidLoadingScreen = 2131427329;
        public static final int androidLoadingText = 2131427331;
        public static final int progressBar = 2131427332;
        public static final int unitySurfaceView = 2131427328;
    }
    
    public static final class drawable {
        public static final int loading_icon = 2130837504;
        public static final int plugin_splash = 2130837505;
        public static final int plugin_splash_constellation = 2130837506;
        public static final int plugin_splash_logo = 2130837507;
        public static final int plugin_splash_math = 2130837508;
        public static final int unity_static_splash = 2130837509;
    }
    
    public static final class color {
        public static final int android_loading_background = 2131230720;
        public static final int android_loading_text_color = 2131230721;
        public static final int splash_background_color = 2131230722;
        public static final int white = 2131230723;
    }
    
    public static final class bool {
        public static final int is_hardware_on = 2131165185;
        public static final int is_tablet = 2131165184;
    }
    
    public static final class attr {
    }
    
    public static final class anim {
        public static final int loading_screen_animation = 2131034112;
    }
}
