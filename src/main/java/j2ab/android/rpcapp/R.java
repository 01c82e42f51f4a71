package j2ab.android.rpcapp;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int mini_game_box_anim=0x7f040000;
    }
    public static final class attr {
        /** RPC Screen size 
         */
        public static final int SCREEN_SIZE=0x7f010000;
        public static final int POTS_CENTER_Y_OFFSET=0x7f010001;
        public static final int CARD_SHOWDOWN_Y_OFFSET=0x7f010002;
        public static final int COMMUNITY_CARD_X_SPACE=0x7f010004;
        public static final int COMMUNITY_CARD_Y_POS=0x7f010003;
        public static final int SEAT_POS_Y1=0x7f010005;   
        public static final int SEAT_POS_Y2=0x7f010006;
        public static final int SEAT_POS_X_OFFSET=0x7f010007;
        public static final int SEAT_POS_Y3_OFFSET=0x7f010008;
        public static final int SEAT_POT_X1_OFFSET=0x7f010009;
        public static final int SEAT_POT_X2_OFFSET=0x7f01000a;
        public static final int SEAT_POT_Y2_OFFSET=0x7f01000b;
        public static final int PLAYER_TEXT_SIZE=0x7f01000c;
        public static final int PLAYER_TEXT_Y_OFFSET=0x7f01000d;
        public static final int CHIP_Y_OFFSET=0x7f01000e;
        public static final int POT_TEXT_SIZE=0x7f01000f;
        public static final int POT_MIN_WIDTH=0x7f010010;
        public static final int POT_PADDING_TEXT_WIDTH=0x7f010011;
        public static final int KNOB_TOP=0x7f010012;
        public static final int KNOB_X_OFFSET=0x7f010013;
        
        public static final int SCROLL_BAR_BUTTONS_X_OFFSET=0x7f010014;
        public static final int SCROLL_BAR_BUTTONS_Y_OFFSET=0x7f010015;
        public static final int SCROLL_BAR_TITLE_Y_OFFSET=0x7f010016;
        public static final int SCROLL_BAR_TITLE_TEXT_SIZE=0x7f010017;
        public static final int SCROLL_BAR_BET_TEXT_SIZE=0x7f010018;
        public static final int TIMER_TEXT_SIZE=0x7f010019;
        public static final int GAME_DESCRIPTION_TEXT_SIZE=0x7f01001a;
        public static final int GAME_CALL_TO_TEXT_SIZE=0x7f01001b;
        public static final int GALLERY_IMAGE_SIZE=0x7f01001c;
        public static final int backgroundColor=0x7f01001d;
        public static final int primaryTextColor=0x7f01001e;
        public static final int secondaryTextColor=0x7f01001f;
        public static final int keywords=0x7f010020;
        public static final int refreshInterval=0x7f010021;
        public static final int PROJECT_TYPE=0x7f010022;
        public static final int CROSS_APP_PKG=0x7f010023;
        public static final int CROSS_APP_CLASS=0x7f010024;
        public static final int CLIENT_NAME=0x7f010025;
        public static final int SERVER_ADDRESS=0x7f010026;
        public static final int DEFAULT_SERVER_ADDRESS=0x7f010027;
        public static final int SERVER_PORT=0x7f010028;
        public static final int FB_KEY=0x7f010029;
        public static final int PAYPAL_APPLICATION_ID=0x7f01002a;
        

    }
    public static final class color {
    	public static final int SenderColor= 0x7f070000;
    	public static final int DefaultChatMessageColor= 0x7f070001;
    	public static final int ClickHereBgColor= 0x7f070002;
    	public static final int InfoPlayerNameColor= 0x7f070003;
    	public static final int TableRowInfo= 0x7f070004;
    	public static final int BtnTextColor= 0x7f070005;
    	public static final int TableTitleColor= 0x7f070006;
    	public static final int InfoTextColor= 0x7f070007;
    	public static final int ReadBtnNewMessageColor= 0x7f070008;
    	public static final int ReadBtnReadMessageColor= 0x7f070009;
    	public static final int RowHighlightedColor= 0x7f07000a;


        
    }
    public static final class dimen {
    	
        public static final int CHAT_MESSAGES_WIDTH= 0x7f060000;
        public static final int CHAT_MESSAGES_HEIGHT= 0x7f060001;
        public static final int AD_MOB_PKG = 0x7f060002;
        
    }
    public static final class drawable {
        public static final int back_button_draw=0x7f020000;
        public static final int bet_text=0x7f020001;
        public static final int bet_text_pressed=0x7f020002;
        public static final int btn_back=0x7f020003;
        public static final int btn_back_pressed=0x7f020004;
        public static final int btn_buy_goods=0x7f020005;
        public static final int btn_buy_goods_pressed=0x7f020006;
        public static final int btn_center_left=0x7f020007;
        public static final int btn_center_left_pre=0x7f020008;
        public static final int btn_center_left_pre_pressed=0x7f020009;
        public static final int btn_center_left_pressed=0x7f02000a;
        public static final int btn_center_right=0x7f02000b;
        public static final int btn_center_right_pre=0x7f02000c;
        public static final int btn_center_right_pre_pressed=0x7f02000d;
        public static final int btn_center_right_pressed=0x7f02000e;
        public static final int btn_center_stub=0x7f02000f;
        public static final int btn_f_connect=0x7f020010;
        public static final int btn_f_connect_pressed=0x7f020011;
        public static final int btn_f_like=0x7f020012;
        public static final int btn_find_sit_play=0x7f020013;
        public static final int btn_find_sit_play_pressed=0x7f020014;
        public static final int btn_left=0x7f020015;
        public static final int btn_left_pre=0x7f020016;
        public static final int btn_left_pre_pressed=0x7f020017;
        public static final int btn_player_action=0x7f020018;
        public static final int btn_player_action_pressed=0x7f020019;
        public static final int btn_right=0x7f02001a;
        public static final int btn_right_pre=0x7f02001b;
        public static final int btn_right_pre_pressed=0x7f02001c;
        public static final int btn_right_pressed=0x7f02001d;
        public static final int btn_watch=0x7f02001e;
        public static final int btn_watch_pressed=0x7f02001f;
        public static final int buddy_row_bg=0x7f020020;
        public static final int button_inbox_new=0x7f020021;
        public static final int button_inbox_new_pressed=0x7f020022;
        public static final int button_input_screens=0x7f020023;
        public static final int button_input_screens_pressed=0x7f020024;
        public static final int button_pass=0x7f020025;
        public static final int button_pass_pressed=0x7f020026;
        public static final int button_select_screens=0x7f020027;
        public static final int button_select_screens_pressed=0x7f020028;
        public static final int buy_chips_bonus_star=0x7f020029;
        public static final int buy_chips_row_marker=0x7f02002a;
        public static final int buy_goods_button_draw=0x7f02002b;
        public static final int call_any_text_pre=0x7f02002c;
        public static final int call_any_text_pre_pressed=0x7f02002d;
        public static final int call_desc_center_bg=0x7f02002e;
        public static final int call_desc_left_bg=0x7f02002f;
        public static final int call_desc_right_bg=0x7f020030;
        public static final int call_text=0x7f020031;
        public static final int call_text_pressed=0x7f020032;
        public static final int card_player_bg=0x7f020033;
        public static final int card_player_black_number=0x7f020034;
        public static final int card_player_red_number=0x7f020035;
        public static final int card_player_shape_tilted=0x7f020036;
        public static final int card_player_shapes=0x7f020037;
        public static final int card_table_bg=0x7f020038;
        public static final int card_table_black_number=0x7f020039;
        public static final int card_table_red_number=0x7f02003a;
        public static final int card_table_shapes=0x7f02003b;
        public static final int check_text=0x7f02003c;
        public static final int check_text_pre=0x7f02003d;
        public static final int check_text_pre_pressed=0x7f02003e;
        public static final int check_text_pressed=0x7f02003f;
        public static final int checkfold_text_pre=0x7f020040;
        public static final int checkfold_text_pre_pressed=0x7f020041;
        public static final int dealer_chip=0x7f020042;
        public static final int envelope_game=0x7f020043;
        public static final int envelope_new_message=0x7f020044;
        public static final int envelope_read_message=0x7f020045;
        public static final int f_connect_button_draw=0x7f020046;
        public static final int find_sit_button_draw=0x7f020047;
        public static final int fold_text=0x7f020048;
        public static final int fold_text_pre=0x7f020049;
        public static final int fold_text_pre_pressed=0x7f02004a;
        public static final int fold_text_pressed=0x7f02004b;
        public static final int galley_arrow_left=0x7f02004c;
        public static final int galley_arrow_right=0x7f02004d;
        public static final int game_bg=0x7f02004e;
        public static final int goods_bg=0x7f02004f;
        public static final int goods_selected_bg=0x7f020050;
        public static final int goods_stub_big=0x7f020051;
        public static final int icon=0x7f020052;
        public static final int input_button_draw=0x7f020053;
        public static final int join_img=0x7f020054;
        public static final int login_icon=0x7f020055;
        public static final int menu_bg=0x7f020056;
        public static final int menu_box=0x7f020057;
        public static final int menu_left_bg=0x7f020058;
        public static final int message_area_bg=0x7f020059;
        public static final int mini_game_bg=0x7f02005a;
        public static final int mini_game_chest_closed=0x7f02005b;
        public static final int mini_game_chest_opened=0x7f02005c;
        public static final int mini_game_title1=0x7f02005d;
        public static final int mini_game_title2=0x7f02005e;
        public static final int mpp_opening=0x7f02005f;
        public static final int my_image_bg=0x7f020060;
        public static final int offline=0x7f020061;
        public static final int online=0x7f020062;
        public static final int pass_button_draw=0x7f020063;
        public static final int paypal_mark=0x7f020064;
        public static final int player_action_button_draw=0x7f020065;
        public static final int player_info_bg=0x7f020066;
        public static final int player_pic_frame=0x7f020067;
        public static final int player_square=0x7f020068;
        public static final int player_winner_bg=0x7f020069;
        public static final int pot_center_bg=0x7f02006a;
        public static final int pot_left_bg=0x7f02006b;
        public static final int pot_right_bg=0x7f02006c;
        public static final int progress_bar_empty=0x7f02006d;
        public static final int progress_bar_full=0x7f02006e;
        public static final int raise_screen=0x7f02006f;
        public static final int raise_text=0x7f020070;
        public static final int raise_text_pressed=0x7f020071;
        public static final int raise_v=0x7f020072;
        public static final int raise_v_pressed=0x7f020073;
        public static final int raise_x=0x7f020074;
        public static final int raise_x_pressed=0x7f020075;
        public static final int ranking_empty=0x7f020076;
        public static final int ranking_empty_h=0x7f020077;
        public static final int read_new_message_button_draw=0x7f020078;
        public static final int reg_process_v=0x7f020079;
        public static final int register_icon=0x7f02007a;
        public static final int select_button_draw=0x7f02007b;
        public static final int selector=0x7f02007c;
        public static final int selector_none=0x7f02007d;
        public static final int set_image_gallery_bg=0x7f02007e;
        public static final int silhouette_big=0x7f02007f;
        public static final int silhouette_small=0x7f020080;
        public static final int slider=0x7f020081;
        public static final int star_rating_strip=0x7f020082;
        public static final int tab_big_btn=0x7f020083;
        public static final int tab_big_btn_draw=0x7f020084;
        public static final int tab_big_btn_pressed=0x7f020085;
        public static final int tab_btn=0x7f020086;
        public static final int tab_btn_draw=0x7f020087;
        public static final int tab_btn_pressed=0x7f020088;
        public static final int timer_empty=0x7f020089;
        public static final int timer_full=0x7f02008a;
        public static final int title_player_info_bg=0x7f02008b;
        public static final int tour_left_btn=0x7f02008c;
        public static final int tour_left_btn_pressed=0x7f02008d;
        public static final int tour_place_bg=0x7f02008e;
        public static final int tour_popup_bg=0x7f02008f;
        public static final int tour_popup_button1_draw=0x7f020090;
        public static final int tour_popup_button2_draw=0x7f020091;
        public static final int tour_right_btn=0x7f020092;
        public static final int tour_right_btn_pressed=0x7f020093;
        public static final int watch_button_draw=0x7f020094;
        public static final int win_desc_center_bg=0x7f020095;
        public static final int win_desc_left_bg=0x7f020096;
        public static final int win_desc_right_bg=0x7f020097;
        public static final int zitones_strip=0x7f020098;
    }
    public static final class id {
        public static final int AbusiveWordsText=0x7f0a0024;
        public static final int ActionButtons=0x7f0a0082;
        public static final int AddressEditText=0x7f0a00a3;
        public static final int AddressLayout=0x7f0a00a2;
        public static final int BackBtnTop=0x7f0a0000;
        public static final int BgArea=0x7f0a005c;
        public static final int Btn1=0x7f0a0010;
        public static final int Btn2=0x7f0a0011;
        public static final int BtnChangeNickName=0x7f0a0023;
        public static final int BtnFacebook=0x7f0a0061;
        public static final int BtnFindASit=0x7f0a0017;
        public static final int BtnLeave=0x7f0a006c;
        public static final int BtnLogin=0x7f0a0020;
        public static final int BtnPostComment=0x7f0a006e;
        public static final int BtnRegular=0x7f0a005e;
        public static final int BuddyRowBg=0x7f0a0008;
        public static final int ButtonLeft=0x7f0a00ac;
        public static final int ButtonRight=0x7f0a00ad;
        public static final int Buttons=0x7f0a00a6;
        public static final int BuyChipBtn=0x7f0a0016;
        public static final int BuyChipRowText=0x7f0a0012;
        public static final int BuyChipsStar=0x7f0a0014;
        public static final int BuyChipsStarText=0x7f0a0015;
        public static final int BuyGoodsBtn=0x7f0a0048;
        public static final int CategoryListBG=0x7f0a0018;
        public static final int ChatCancelButton=0x7f0a0037;
        public static final int ChatClickHereText=0x7f0a003b;
        public static final int ChatEditText=0x7f0a0039;
        public static final int ChatLayout=0x7f0a0036;
        public static final int ChatMessagesLayout=0x7f0a003a;
        public static final int ChatMessagesList=0x7f0a003c;
        public static final int ChatOkButton=0x7f0a0038;
        public static final int CheckImage=0x7f0a0086;
        public static final int CloseBtn=0x7f0a0075;
        public static final int CloseGoodsBtn=0x7f0a0040;
        public static final int CloseInfoBtn=0x7f0a0049;
        public static final int Col1=0x7f0a009b;
        public static final int Col2=0x7f0a009c;
        public static final int Col3=0x7f0a009d;
        public static final int Col4=0x7f0a009e;
        public static final int DeleteBtn=0x7f0a0076;
        public static final int DialogBg=0x7f0a00aa;
        public static final int EmailDropDown=0x7f0a001d;
        public static final int EmailEditText=0x7f0a001c;
        public static final int EmailText=0x7f0a001b;
        public static final int FacebookDesc=0x7f0a0060;
        public static final int FacebookLayout=0x7f0a0090;
        public static final int Female=0x7f0a007d;
        public static final int ForgotPasswordText=0x7f0a005b;
        public static final int ForgotText=0x7f0a002f;
        public static final int GalleryImages=0x7f0a008a;
        public static final int GalleryLeftArrow=0x7f0a0088;
        public static final int GalleryRightArrow=0x7f0a0089;
        public static final int GameView=0x7f0a0033;
        public static final int GenderRadio=0x7f0a007b;
        public static final int GenderText=0x7f0a007a;
        public static final int GeneralText=0x7f0a004c;
        public static final int GeneralTextScrollView=0x7f0a004b;
        public static final int GoodsGrid=0x7f0a003e;
        public static final int GoodsGridBG=0x7f0a003f;
        public static final int GoodsImage=0x7f0a004e;
        public static final int GoodsImageBg=0x7f0a004d;
        public static final int GoodsName=0x7f0a004f;
        public static final int GoodsPrice=0x7f0a0050;
        public static final int ImageButton1=0x7f0a0066;
        public static final int ImageButton2=0x7f0a0067;
        public static final int ImageButton3=0x7f0a0068;
        public static final int ImageButton4=0x7f0a0069;
        public static final int ImageButton5=0x7f0a006a;
        public static final int Info=0x7f0a0042;
        public static final int JoinDate=0x7f0a000c;
        public static final int JoinDateText=0x7f0a000b;
        public static final int JoinTableBtn=0x7f0a009f;
        public static final int LeaveText=0x7f0a006b;
        public static final int LinearLayout01=0x7f0a0045;
        public static final int LoginText=0x7f0a0019;
        public static final int MailEnvelope=0x7f0a0057;
        public static final int Male=0x7f0a007c;
        public static final int MenuTableBg=0x7f0a0054;
        public static final int Message=0x7f0a002c;
        public static final int MessageBody=0x7f0a0073;
        public static final int MessageBodyScrollView=0x7f0a0072;
        public static final int MessageButtons=0x7f0a0074;
        public static final int MessageData=0x7f0a0001;
        public static final int MessageDate=0x7f0a0071;
        public static final int MessageFrom=0x7f0a0070;
        public static final int MessageSubject=0x7f0a0062;
        public static final int MessageSubjectText=0x7f0a006f;
        public static final int MyImageBg=0x7f0a008b;
        public static final int MySelectedImage=0x7f0a008c;
        public static final int NewCodeEditText=0x7f0a0027;
        public static final int NewCodeText=0x7f0a0026;
        public static final int NewNickNameEditText=0x7f0a0022;
        public static final int OnOffLineIcon=0x7f0a000d;
        public static final int OnOffLineText=0x7f0a000e;
        public static final int OptionBtn=0x7f0a0085;
        public static final int OptionName=0x7f0a0084;
        public static final int OrText=0x7f0a005f;
        public static final int PasswordEditText=0x7f0a005a;
        public static final int PasswordText=0x7f0a0059;
        public static final int PlayerActionBtn=0x7f0a0047;
        public static final int PlayerBalance=0x7f0a0044;
        public static final int PlayerImage=0x7f0a0009;
        public static final int PlayerInfo=0x7f0a003d;
        public static final int PlayerInfoBG=0x7f0a0043;
        public static final int PlayerInfoTitleBg=0x7f0a0056;
        public static final int PlayerName=0x7f0a000a;
        public static final int PlayerRankText=0x7f0a0058;
        public static final int PlayerTitleInfo=0x7f0a0007;
        public static final int PortEditText=0x7f0a00a5;
        public static final int PortLayout=0x7f0a00a4;
        public static final int Position=0x7f0a00ab;
        public static final int ProgressBar=0x7f0a0077;
        public static final int RPCGoodsGrid=0x7f0a0041;
        public static final int RPCPlayerRank=0x7f0a000f;
        public static final int RPCPlayerRankText=0x7f0a0046;
        public static final int RankDrawText=0x7f0a006d;
        public static final int ReadBtn=0x7f0a0063;
        public static final int Recovery=0x7f0a0030;
        public static final int RegistarionData=0x7f0a0079;
        public static final int RegularDesc=0x7f0a005d;
        public static final int RelativeLayout01=0x7f0a0013;
        public static final int RepasswordEditText=0x7f0a0081;
        public static final int RepasswordText=0x7f0a0080;
        public static final int SaveSettings=0x7f0a009a;
        public static final int ScreenNameEditText=0x7f0a007f;
        public static final int ScreenNameText=0x7f0a007e;
        public static final int ScrollView01=0x7f0a0078;
        public static final int Sender=0x7f0a002b;
        public static final int SetImage=0x7f0a008d;
        public static final int SetProfileImage=0x7f0a0087;
        public static final int SetProfileImageBtn=0x7f0a008f;
        public static final int SetSound=0x7f0a0093;
        public static final int SetSoundText=0x7f0a0092;
        public static final int SetVibration=0x7f0a0097;
        public static final int SetVibrationText=0x7f0a0096;
        public static final int SettingsBG=0x7f0a0091;
        public static final int SkipSetImageBtn=0x7f0a008e;
        public static final int SoundOff=0x7f0a0095;
        public static final int SoundOn=0x7f0a0094;
        public static final int Tab1Btn=0x7f0a0003;
        public static final int Tab2Btn=0x7f0a0004;
        public static final int Tab3Btn=0x7f0a0005;
        public static final int Table=0x7f0a0025;
        public static final int TableBlinds=0x7f0a0035;
        public static final int TableName=0x7f0a0034;
        public static final int TablesListBg=0x7f0a0006;
        public static final int TablesScreenTitle=0x7f0a00a0;
        public static final int TabsLayout=0x7f0a0002;
        public static final int TexasHoldem=0x7f0a0032;
        public static final int Title=0x7f0a0021;
        public static final int TitleImage=0x7f0a0065;
        public static final int TitleText=0x7f0a004a;
        public static final int UpperBar=0x7f0a0055;
        public static final int UserEmail=0x7f0a001a;
        public static final int VerifyCodeEditText=0x7f0a0029;
        public static final int VerifyCodeText=0x7f0a0028;
        public static final int VibrationOff=0x7f0a0099;
        public static final int VibrationOn=0x7f0a0098;
        public static final int ad=0x7f0a0064;
        public static final int btnBack=0x7f0a001f;
        public static final int btnCancel=0x7f0a00a7;
        public static final int btnChangePinCode=0x7f0a002a;
        public static final int btnRecover=0x7f0a0031;
        public static final int btnRegister=0x7f0a0083;
        public static final int btnReset=0x7f0a00a9;
        public static final int btnSelect=0x7f0a00a8;
        public static final int list_item_image=0x7f0a0053;
        public static final int list_item_title=0x7f0a0051;
        public static final int list_item_with_image=0x7f0a0052;
        public static final int login=0x7f0a001e;
        public static final int message=0x7f0a002e;
        public static final int offersWebView=0x7f0a00a1;
        public static final int scrollView=0x7f0a002d;
    }
    public static final class layout {
        public static final int buddies_list_layout=0x7f030000;
        public static final int buddy_info_row=0x7f030001;
        public static final int buy_chip_row=0x7f030002;
        public static final int category_list_layout=0x7f030003;
        public static final int change_login_layout=0x7f030004;
        public static final int change_nickname_layout=0x7f030005;
        public static final int change_password_layout=0x7f030006;
        public static final int chat_row=0x7f030007;
        public static final int custom_dialog=0x7f030008;
        public static final int forgot_password_layout=0x7f030009;
        public static final int game_layout=0x7f03000a;
        public static final int general_text_layout=0x7f03000b;
        public static final int goods_item=0x7f03000c;
        public static final int list_item=0x7f03000d;
        public static final int list_item2=0x7f03000e;
        public static final int list_item_with_image=0x7f03000f;
        public static final int list_selected_bg_layout=0x7f030010;
        public static final int listlayout_with_header=0x7f030011;
        public static final int listlayout_with_playerinfo_header=0x7f030012;
        public static final int login_layout=0x7f030013;
        public static final int login_reg_options_layout=0x7f030014;
        public static final int login_register_list_layout=0x7f030015;
        public static final int message_row=0x7f030016;
        public static final int mini_game=0x7f030017;
        public static final int rank_draw_layout=0x7f030018;
        public static final int read_message_layout=0x7f030019;
        public static final int register_complete_layout=0x7f03001a;
        public static final int registration_layout=0x7f03001b;
        public static final int registration_option_row=0x7f03001c;
        public static final int set_profile_image=0x7f03001d;
        public static final int sound_vibration_layout=0x7f03001e;
        public static final int table_row=0x7f03001f;
        public static final int tables_list_layout=0x7f030020;
        public static final int tapjoy_offers_web_view=0x7f030021;
        public static final int test_pre_layout=0x7f030022;
        public static final int tour_popup_dialog=0x7f030023;
        public static final int tour_table_row=0x7f030024;
        public static final int tour_tables_list_layout=0x7f030025;
    }
    public static final class raw {
    	public static final int all_in=0x7f050000;
    	public static final int call=0x7f050001;
    	public static final int card=0x7f050002;
    	public static final int check=0x7f050003;
    	public static final int deal_players_cards=0x7f050004;
    	public static final int default_translation=0x7f050005;
    	public static final int fold=0x7f050006;
    	public static final int raise=0x7f050007;
    	public static final int your_turn1=0x7f050008;
    	public static final int your_turn2=0x7f050009;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int select_language=0x7f080001;
    }
    
    public static final class style  {
        public static final int CustomDialog=0x7f090000;
    }
    public static final class styleable {
        /** Attributes that can be used with a Gallery.
           <p>Includes the following attributes:</p>
           <table>
           
           <colgroup> <col width="25%" /> <col /> </colgroup>
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Gallery_android_galleryItemBackground R.styleable.Gallery_android_galleryItemBackground}</code></td><td>The
preferred background for each gallery item.</td></tr>
           </table>
           @see #Gallery_android_galleryItemBackground
         */
        public static final int[] Gallery = {
            0x0101004c
        };
       

        /**
          This symbol is the offset where the <code>android.R.attr.galleryItemBackground</code>
          attribute's value can be found in the {@link #Gallery} array.


          <p>May be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or to a theme attribute in the form
          "<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>".
          */
        public static final int Gallery_android_galleryItemBackground = 0;

        /** Attributes that can be used with a com.admob.android.ads.AdView.
         <p>Includes the following attributes:</p>
         <table>

         <colgroup> <col width="25%" /> <col /> </colgroup>
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #com_admob_android_ads_AdView_backgroundColor R.styleable.com_admob_android_ads_AdView_backgroundColor}</code></td><td>The background color of this view - this is a hex value like #ffffff for example for white.</td></tr>
          <tr><td><code>{@link #com_admob_android_ads_AdView_primaryTextColor R.styleable.com_admob_android_ads_AdView_primaryTextColor}</code></td><td>The primary text color of this view - this is a hex value like #ffffff for example for white.</td></tr>
          <tr><td><code>{@link #com_admob_android_ads_AdView_secondaryTextColor R.styleable.com_admob_android_ads_AdView_secondaryTextColor}</code></td><td>The secondary text color of this view - this is a hex value like #ffffff  for example for white.</td></tr>
          <tr><td><code>{@link #com_admob_android_ads_AdView_keywords R.styleable.com_admob_android_ads_AdView_keywords}</code></td><td>The keywords you'd like associated with this ad.</td></tr>
          <tr><td><code>{@link #com_admob_android_ads_AdView_refreshInterval R.styleable.com_admob_android_ads_AdView_refreshInterval}</code></td><td>The AdMob refresh interval.</td></tr>
         </table>
         @see #com_admob_android_ads_AdView_backgroundColor
         @see #com_admob_android_ads_AdView_primaryTextColor
         @see #com_admob_android_ads_AdView_secondaryTextColor
         @see #com_admob_android_ads_AdView_keywords
         @see #com_admob_android_ads_AdView_refreshInterval
       */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f01001d, 0x7f01001e,
            0x7f01001f, 0x7f010020, 0x7f010021
        };

        /**
         This symbol is the offset where the <code>com.admob.android.ads.AdView_backgroundColor</code>
         attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


         <p>May be a reference to another resource, in the form
         "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         or to a theme attribute in the form
         "<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>".
         */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;

        /**
         * This symbol is the offset where the <code>com.admob.android.ads.AdView_primaryTextColor</code>
         * attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /**
         * This symbol is the offset where the <code>com.admob.android.ads.AdView_secondaryTextColor</code>
         * attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        /**
         * This symbol is the offset where the <code>com.admob.android.ads.AdView_keywords</code>
         * attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**
         * This symbol is the offset where the <code>com.admob.android.ads.AdView_refreshInterval</code>
         * attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
    };
}
