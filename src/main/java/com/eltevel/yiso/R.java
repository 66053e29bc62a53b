package com.eltevel.yiso;

/**
 * 资源文件的整合类。
 * 这个类是所有资源的大管家，集中管理应用中的资源。
 */
public final class R {

    private R() {
    }

    /**
 * 颜色定义
 */
    public static final class color {
        /**
 * 黑色
 */
        public static int black = 2131034145;
        /**
 * 灰色
 */
        public static int gray = 2131034204;
        /**
 * 热搜背景色
 */
        public static int hot_search_bg = 2131034207;
        /**
 * 浅灰色
 */
        public static int light_gray = 2131034208;
        /**
 * LOGO黄色
 */
        public static int logo_yellow = 2131034209;
        /**
 * 主题色
 */
        public static int primary_color = 2131034836;
        /**
 * 搜索背景色
 */
        public static int search_bg = 2131034847;
        /**
 * 绿松石蓝200
 */
        public static int teal_200 = 2131034858;
        /**
 * 绿松石蓝700
 */
        public static int teal_700 = 2131034859;
        /**
 * 白色
 */
        public static int white = 2131034862;

        private color() {
        }
    }

    /**
 * 图片与矢量资源
 */
    public static final class drawable {
        public static int close_button_background = 2131165314;
        public static int dialog_background = 2131165320;
        public static int filter_button_background = 2131165321;
        public static int gray_tag_background = 2131165322;
        public static int gzh = 2131165323;
        public static int history_button_background = 2131165324;
        public static int hot_search_background = 2131165325;
        public static int hot_search_gray_background = 2131165326;
        public static int ic_arrow_back = 2131165327;
        public static int ic_back = 2131165329;
        public static int ic_clear = 2131165330;
        public static int ic_document = 2131165333;
        public static int ic_expand_less = 2131165334;
        public static int ic_expand_more = 2131165335;
        public static int ic_info = 2131165336;
        public static int ic_launcher_background = 2131165338;
        public static int ic_launcher_foreground = 2131165339;
        public static int ic_location = 2131165340;
        public static int ic_person = 2131165348;
        public static int ic_search = 2131165349;
        public static int ic_settings = 2131165351;
        public static int ic_share = 2131165352;
        public static int ic_splash_empty = 2131165353;
        public static int icon_ali = 2131165354;
        public static int icon_baidu = 2131165355;
        public static int icon_quark = 2131165356;
        public static int icon_xunlei = 2131165357;
        public static int input_background = 2131165358;
        public static int logo_background = 2131165359;
        public static int primary_button_background = 2131165432;
        public static int search_button_background = 2131165433;
        public static int search_input_background = 2131165434;
        public static int search_result_input_background = 2131165435;
        public static int secondary_button_background = 2131165436;
        public static int splash_background = 2131165437;
        public static int tag_background = 2131165438;
        public static int url_background = 2131165442;
        public static int yisoicon = 2131165443;
        public static int yisologo = 2131165444;

        private drawable() {
        }
    }

    /**
 * 布局与控件索引
 */
    public static final class id {
        public static int agreeButton = 2131230788;
        public static int agreementText = 2131230789;
        public static int announcementLayout = 2131230796;
        public static int announcementText = 2131230797;
        public static int backButton = 2131230805;
        public static int btnAgree = 2131230813;
        public static int btnCancel = 2131230814;
        public static int btnClose = 2131230815;
        public static int btnDisagree = 2131230816;
        public static int btnOk = 2131230817;
        public static int btnOpen = 2131230818;
        public static int cancelButton = 2131230820;
        public static int clearHistoryButton = 2131230833;
        public static int closeButton = 2131230838;
        public static int codeInput = 2131230839;
        public static int copyButton = 2131230850;
        public static int dialogContent = 2131230868;
        public static int dialogTitle = 2131230869;
        public static int disagreeButton = 2131230876;
        public static int expandHistoryButton = 2131230897;
        public static int filterButton = 2131230905;
        public static int filterRecyclerView = 2131230906;
        public static int historyButton = 2131230929;
        /**
 * 热搜按钮
 */
        public static int hotSearchButton = 2131230933;
        public static int hotSearchRecyclerView = 2131230934;
        public static int itemCreator = 2131230946;
        public static int itemFrom = 2131230947;
        public static int itemLogo = 2131230948;
        public static int itemName = 2131230949;
        public static int itemTime = 2131230950;
        public static int item_about = 2131230951;
        public static int item_agreement = 2131230952;
        public static int item_fangmilu = 2131230953;
        public static int item_share = 2131230954;
        public static int openButton = 2131231044;
        public static int progressBar = 2131231076;
        public static int recyclerView = 2131231082;
        public static int resultCountText = 2131231084;
        public static int searchButton = 2131231104;
        public static int searchEditText = 2131231105;
        public static int searchHistoryRecyclerView = 2131231106;
        public static int searchHistorySection = 2131231107;
        public static int settingsButton = 2131231121;
        public static int shareUrlText = 2131231122;
        public static int submitButton = 2131231157;
        public static int tvMessage = 2131231205;
        public static int tvUrl = 2131231206;
        public static int tvVersion = 2131231207;

        private id() {
        }
    }

    /**
 * 页面布局索引
 */
    public static final class layout {
        /**
 * Activity布局
 */
        public static int activity_main = 2131427356;
        public static int activity_search_result = 2131427357;
        public static int activity_settings = 2131427358;
        public static int activity_splash = 2131427359;
        public static int activity_user_agreement = 2131427360;
        public static int dialog_agreement = 2131427377;
        public static int dialog_confirm = 2131427378;
        public static int dialog_fallback = 2131427379;
        public static int dialog_scroll_text = 2131427380;
        public static int dialog_share_link = 2131427381;
        public static int dialog_verification = 2131427382;
        public static int item_filter_button = 2131427383;
        public static int item_hot_search = 2131427384;
        public static int item_loading = 2131427385;
        public static int item_search_history = 2131427386;
        /**
 * 搜索结果页面的项目
 */
        public static int item_search_result = 2131427387;
        public static int layout_announcement = 2131427388;
        public static int search_history_section = 2131427446;

        private layout() {
        }
    }

    /**
 * 应用图标
 */
    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    /**
 * 原始资源文本
 */
    public static final class raw {
        public static int user_agreement = 2131689472;

        private raw() {
        }
    }

    /**
 * 字符串与格式文本
 */
    public static final class string {
        /**
 * 应用名称
 */
        public static int app_name = 2131755036;
        /**
 * 应用标语
 */
        public static int app_slogan = 2131755037;
        /**
 * 热搜
 */
        public static int hot_searches = 2131755055;
        /**
 * 搜索按钮
 */
        public static int search_button = 2131755163;
        /**
 * 搜索提示文本
 */
        public static int search_hint = 2131755164;
        public static int settings = 2131755169;
        public static int share_to_friends = 2131755170;

        private string() {
        }
    }

    /**
 * 主题与样式
 */
    public static final class style {
        public static int Theme_Yiso = 2131821169;
        public static int Theme_Yiso_Splash = 2131821170;

        private style() {
        }
    }

    /**
 * XML 配置类资源
 */
    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
