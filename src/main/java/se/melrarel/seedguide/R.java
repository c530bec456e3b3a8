package se.melrarel.seedguide;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int rotate=0x7f040002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int fartBlue=0x7f050000;
        public static final int scBlue=0x7f050001;
    }
    public static final class drawable {
        public static final int arow=0x7f020000;
        public static final int background=0x7f020001;
        public static final int background_drawer=0x7f020002;
        public static final int button_compare=0x7f020003;
        public static final int curv_bottom=0x7f020004;
        public static final int curv_top=0x7f020005;
        public static final int curvd_top_bottom=0x7f020006;
        public static final int curvd_white_bottom=0x7f020007;
        public static final int curvd_white_top=0x7f020008;
        public static final int curvd_white_top_bottom=0x7f020009;
        public static final int drawer=0x7f02000a;
        public static final int drawer_down=0x7f02000b;
        public static final int drawer_up=0x7f02000c;
        public static final int fav=0x7f02000d;
        public static final int foldup_bg=0x7f02000e;
        public static final int foldup_top_down=0x7f02000f;
        public static final int foldup_top_up=0x7f020010;
        public static final int gpsbutton=0x7f020011;
        public static final int hart=0x7f020012;
        public static final int head_bg=0x7f020013;
        public static final int head_logo=0x7f020014;
        public static final int headbg=0x7f020015;
        public static final int headbg_top=0x7f020016;
        public static final int headbglogo=0x7f020017;
        public static final int headlogo=0x7f020018;
        public static final int ic_dialog_alert=0x7f020019;
        public static final int ico_crops=0x7f02001a;
        public static final int ico_favorites=0x7f02001b;
        public static final int ico_more=0x7f02001c;
        public static final int icofav=0x7f02001d;
        public static final int icofav_w=0x7f02001e;
        public static final int icofav_w_kopia=0x7f02001f;
        public static final int icomore=0x7f020020;
        public static final int icomore_w=0x7f020021;
        public static final int icon=0x7f020022;
        public static final int icosort=0x7f020023;
        public static final int list_compare_para=0x7f020024;
        public static final int list_compare_para_xml=0x7f020025;
        public static final int list_compare_value=0x7f020026;
        public static final int list_compare_value_xml=0x7f020027;
        public static final int list_twocompare=0x7f020028;
        public static final int map=0x7f020029;
        public static final int sc_seed_sort=0x7f02002a;
        public static final int shape=0x7f02002b;
        public static final int spinner_black_16=0x7f02002c;
        public static final int spinner_black_48=0x7f02002d;
        public static final int spinner_white_48=0x7f02002e;
        public static final int splash=0x7f02002f;
    }
    public static final class id {
        public static final int CheckBoxCompare=0x7f090030;
        public static final int CompareBtnAreaYear=0x7f09000b;
        public static final int LinearLayout01=0x7f09001c;
        public static final int LinearLayout01a=0x7f090049;
        public static final int LinearLayout01b=0x7f09004a;
        public static final int LinearLayout02=0x7f090037;
        public static final int RelativeLayout01=0x7f09004b;
        public static final int btnAbout=0x7f090041;
        public static final int btnClearData=0x7f090040;
        public static final int btnCompare=0x7f090045;
        public static final int btnDialogMoreMapClose=0x7f090015;
        public static final int btnMoreHelp=0x7f090043;
        public static final int btnMoreMap=0x7f09003f;
        public static final int btnMoreQuestion=0x7f090042;
        public static final int btnMoreTip=0x7f090044;
        public static final int btnSelected=0x7f090017;
        public static final int buttonFav=0x7f090016;
        public static final int compareBtnFav=0x7f090003;
        public static final int compareImgSseed=0x7f090004;
        public static final int compareRLAreaYear=0x7f09000a;
        public static final int compareImgArow=0x7f09000c;
        public static final int contentLayout=0x7f09001e;
        public static final int cropTextName=0x7f090028;
        public static final int drawerBtnFav=0x7f090023;
        public static final int drawerBtnMore=0x7f090024;
        public static final int drawerHandle=0x7f090020;
        public static final int drawerTextFav=0x7f090026;
        public static final int drawerTextMore=0x7f090027;
        public static final int favRelLay=0x7f090029;
        public static final int favTextInfo=0x7f09002c;
        public static final int favTextName=0x7f09002a;
        public static final int favTextYearArea=0x7f09002b;
        public static final int handle=0x7f09001f;
        public static final int image=0x7f090012;
        public static final int imgDialogMoreMap=0x7f090014;
        public static final int layout_root=0x7f090011;
        public static final int linlayCompareSort=0x7f09000e;
        public static final int logo=0x7f090002;
        public static final int menu_delete_no=0x7f09004e;
        public static final int menu_delete_yes=0x7f09004d;
        public static final int menu_fav=0x7f09004f;
        public static final int menu_inst=0x7f090050;
        public static final int placeRelTitle=0x7f090000;
        public static final int scr=0x7f090005;
        public static final int scrollView=0x7f090036;
        public static final int showlayout=0x7f09001b;
        public static final int slidingDrawer=0x7f09001d;
        public static final int sortBtnGPS=0x7f090046;
        public static final int sortImgLoading=0x7f090001;
        public static final int sortRLInfo=0x7f090018;
        public static final int sortRLList=0x7f090038;
        public static final int spinnerArea=0x7f09003e;
        public static final int spinnerRow=0x7f090032;
        public static final int spinnerYear=0x7f09003c;
        public static final int splashImage=0x7f090034;
        public static final int splashText=0x7f090035;
        public static final int stub1=0x7f09001a;
        public static final int tableCompare=0x7f09000f;
        public static final int tableLayout1=0x7f090021;
        
        public static final int tableRow1=0x7f090022;
        public static final int tableRow2=0x7f090025;
        public static final int text=0x7f090013;
        public static final int textCompareCrop=0x7f090006;
        public static final int textCompareSortArea=0x7f090009;
        public static final int textCompareSortInfo=0x7f090008;
        public static final int textCompareSortMatare=0x7f09000d;
        public static final int textCompareSource=0x7f090010;
        public static final int textCompareTitle=0x7f090007;
        public static final int textFavFav=0x7f09003a;
        public static final int textFavInfo=0x7f090039;
        public static final int textInfo=0x7f090019;
        public static final int textInfoArea=0x7f09003d;
        public static final int textInfoYear=0x7f09003b;
        public static final int textRefinfo=0x7f090047;
        public static final int textSortError=0x7f090048;
        public static final int textSpinnerRow=0x7f090033;
        public static final int varietiesCheckBoxCompare=0x7f090031;
        public static final int varietiesRelLay=0x7f09002d;
        public static final int varietiesTextInfo=0x7f09002f;
        public static final int varietiesTextName=0x7f09002e;
        public static final int webViewer=0x7f09004c;
    }
    public static final class layout {
        public static final int compare=0x7f030000;
        public static final int dialog_area_year=0x7f030001;
        public static final int dialog_more_map=0x7f030002;
        public static final int listplaceholder=0x7f030003;
        public static final int main=0x7f030004;
        public static final int row_crops=0x7f030005;
        public static final int row_fav=0x7f030006;
        public static final int row_varieties=0x7f030007;
        public static final int spinner=0x7f030008;
        public static final int spinner_row=0x7f030009;
        public static final int splash=0x7f03000a;
        public static final int stub_compare=0x7f03000b;
        public static final int stub_list=0x7f03000c;
        public static final int tab_compare=0x7f03000d;
        public static final int tab_fav=0x7f03000e;
        public static final int tab_more=0x7f03000f;
        public static final int tab_sort=0x7f030010;
        public static final int tab_top=0x7f030011;
        public static final int test=0x7f030012;
        public static final int webviwer=0x7f030013;
    }
    public static final class menu {
        public static final int fav_longpress=0x7f080000;
        public static final int menu=0x7f080001;
        
    }
    public static final class string {
        public static final int _with_the_selected_settings_try_changing_the_year_and_or_area_select_more_in_the_gray_box_below_=0x7f07002f;
        public static final int about_seedguide=0x7f07001a;
        public static final int and=0x7f07000f;
        public static final int app_name=0x7f070000;
        
        public static final int are_you_sure_=0x7f070025;
        public static final int area_and_period=0x7f070009;
        public static final int change_language=0x7f070019;
        public static final int change_language_on_cropm_not_the_app=0x7f070017;
        public static final int chooseCrop=0x7f070001;
        public static final int choosevar=0x7f070004;
        public static final int clear_data=0x7f070018;
        public static final int clear_database=0x7f070024;
        public static final int close=0x7f07002c;
        public static final int comparing_more_then_2=0x7f070010;
        public static final int connection_to_server_failed_host_unavailable=0x7f070016;
        public static final int cropMenuFav=0x7f070002;
        public static final int cropMenuSetting=0x7f070003;
        public static final int data_cleared=0x7f070022;
        public static final int do_not_remove_this_favorite_=0x7f07002a;
        public static final int downloading_data=0x7f070015;
        public static final int favorit_deleted_=0x7f07001f;
        public static final int favorit_saved_=0x7f070020;
        public static final int favorits=0x7f07000d;
        public static final int favorits_missing=0x7f070021;
        public static final int found_nothing_for_=0x7f07002e;
        public static final int frequently_asked_questions=0x7f07001b;
        public static final int help=0x7f07001c;
        public static final int illness=0x7f07002b;
        public static final int map_over_areas=0x7f07002d;
        public static final int max_4_to_compare=0x7f070005;
        public static final int more=0x7f07000c;
        public static final int no=0x7f070027;
        public static final int please_wait=0x7f070014;
        public static final int press_to_delete=0x7f070023;
        public static final int reference=0x7f070011;
        public static final int referens_in_blue=0x7f07000b;
        public static final int remove_this_favorite_=0x7f070029;
        public static final int something_went_wrong_when_loading_favorites=0x7f07001e;
        public static final int spinner_area_prompt=0x7f070007;
        public static final int spinner_lang_prompt=0x7f070008;
        public static final int spinner_year_prompt=0x7f070006;
        public static final int tell_a_friend=0x7f07001d;
        public static final int treated=0x7f070013;
        public static final int untreated=0x7f070012;
        public static final int view=0x7f07000a;
        public static final int you_are_comparing=0x7f07000e;
        public static final int you_must_select_at_least_one_variety=0x7f070028;
        public static final int yes=0x7f070026;
    }
    public static final class style {
        public static final int SmalBlack=0x7f060004;
        public static final int shadowHeader=0x7f060000;
        public static final int shadowNormal=0x7f060002;
        public static final int shadowSmal=0x7f060003;
        public static final int shadowTitle=0x7f060001;
    }
}
