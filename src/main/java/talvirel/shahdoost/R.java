package talvirel.shahdoost;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int fast_fade_in=0x7f040002;
        public static final int fast_fade_out=0x7f040003;
        public static final int push_down_in=0x7f040004;
        public static final int push_down_in_no_alpha=0x7f040005;
        public static final int push_down_out=0x7f040006;
        public static final int push_down_out_no_alpha=0x7f040007;
        public static final int push_up_in=0x7f040008;
        public static final int push_up_out=0x7f040009;
        public static final int slide_in_left=0x7f04000a;
        public static final int slide_in_right=0x7f04000b;
        public static final int slide_in_up=0x7f04000c;
        public static final int slide_out_down=0x7f04000d;
        public static final int slide_out_left=0x7f04000e;
        public static final int slide_out_right=0x7f04000f;
        public static final int slow_fade_in=0x7f040010;
    }
    public static final class array {
        public static final int default_news_title=0x7f0a0000;
        public static final int pref_goldItem_Title=0x7f0a0001;
        public static final int pref_goldItem_Value=0x7f0a0002;
        public static final int pref_coinItem_Title=0x7f0a0003;
        public static final int pref_coinItem_Value=0x7f0a0004;
        public static final int pref_otherItem_Title=0x7f0a0005;
        public static final int pref_otherItem_Value=0x7f0a0006;
        public static final int pref_widget_Title=0x7f0a0007;
        public static final int pref_widget_Value=0x7f0a0008;
    }
    public static final class attr {
        public static final int rowType=0x7f010000;
        public static final int itemPropertyName=0x7f010001;
    }
    public static final class color {
        public static final int gray=0x7f070000;
        public static final int white=0x7f070001;
        public static final int blue=0x7f070002;
        public static final int yellow=0x7f070003;
        public static final int green=0x7f070004;
        public static final int gree_dark=0x7f070005;
        public static final int orange=0x7f070006;
        public static final int change_plus=0x7f070007;
        public static final int change_minus=0x7f070008;
        public static final int msg_bg=0x7f070009;
        public static final int msg_bg_new=0x7f07000a;
    }
    public static final class dimen {
        public static final int default_padding=0x7f080000;
        public static final int tile_padding=0x7f080001;
        public static final int tile_size=0x7f080002;
        public static final int text_price_title=0x7f080003;
    }
    public static final class drawable {
        public static final int bg_logo_repeater=0x7f020000;
        public static final int button=0x7f020001;
        public static final int ic_blank=0x7f020002;
        public static final int ic_coin=0x7f020003;
        public static final int ic_currency=0x7f020004;
        public static final int ic_gold=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int ic_message=0x7f020007;
        public static final int ic_news=0x7f020008;
        public static final int ic_settings=0x7f020009;
        public static final int ic_talvirel_repeater=0x7f02000a;
        public static final int logo_tala=0x7f02000b;
        public static final int logo_zarrin=0x7f02000c;
        public static final int logo_zarrin_white=0x7f02000d;
        public static final int message_bg=0x7f02000e;
        public static final int message_bg_new=0x7f02000f;
        public static final int widget_bg_body=0x7f020010;
        public static final int widget_bg_body_decrease=0x7f020011;
        public static final int widget_bg_body_increase=0x7f020012;
    }
    public static final class id {
        public static final int gold=0x7f060000;
        public static final int coin=0x7f060001;
        public static final int currency=0x7f060002;
        public static final int tvTitle_AppName=0x7f060003;
        public static final int messageBlock=0x7f060004;
        public static final int llSetting=0x7f060005;
        public static final int utsUpdateTime=0x7f060006;
        public static final int llPriceRows=0x7f060007;
        public static final int lvMessage=0x7f060008;
        public static final int flFirstStep=0x7f060009;
        public static final int tvFirstStepMessage=0x7f06000a;
        public static final int etMobileNumber=0x7f06000b;
        public static final int btnGetActivation=0x7f06000c;
        public static final int flSecondStep=0x7f06000d;
        public static final int tvSendActiveTitle=0x7f06000e;
        public static final int etActivationCode=0x7f06000f;
        public static final int btnSendActivation=0x7f060010;
        public static final int flFinalStep=0x7f060012;
        public static final int tvFinalStepTitle=0x7f060013;
        public static final int tvSendAgain=0x7f060011;
        public static final int btnAccept=0x7f060019;
        public static final int etFirstName=0x7f060014;
        public static final int etLastName=0x7f060015;
        public static final int btnSave=0x7f060016;
        public static final int flAgreement=0x7f060017;
        public static final int wvAgreement=0x7f060018;
        public static final int mainText=0x7f06001a;
        public static final int text=0x7f06001b;
        public static final int tvFrom=0x7f06001c;
        public static final int tvBody=0x7f06001d;
        public static final int ivDelete=0x7f06001e;
        public static final int tvSentTime=0x7f06001f;
        public static final int tvAdText=0x7f060020;
        public static final int image=0x7f060021;
        public static final int priceLayout=0x7f060022;
        public static final int tvR1C1=0x7f060023;
        public static final int tvTitle_R1C1=0x7f060024;
        public static final int tvR1C2=0x7f060025;
        public static final int tvTitle_R1C2=0x7f060026;
        public static final int tvR2C1=0x7f060027;
        public static final int tvTitle_R2C1=0x7f060028;
        public static final int tvR2C2=0x7f060029;
        public static final int tvTitle_R2C2=0x7f06002a;
        public static final int tvR3C1=0x7f06002b;
        public static final int tvTitle_R3C1=0x7f06002c;
        public static final int tvR3C2=0x7f06002d;
        public static final int tvTitle_R3C2=0x7f06002e;
        public static final int time=0x7f06002f;
        public static final int pbProgressBar=0x7f060030;
        public static final int llMain=0x7f060031;
        public static final int rlTitle=0x7f060032;
        public static final int tvTitle=0x7f060033;
        public static final int ivTitle=0x7f060034;
        public static final int tvPrice=0x7f060035;
        public static final int tvChange=0x7f060036;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_message=0x7f030001;
        public static final int activity_register=0x7f030002;
        public static final int activity_widget_configuration=0x7f030003;
        public static final int dialog_custome=0x7f030004;
        public static final int layout_message=0x7f030005;
        public static final int notification_ad_layout=0x7f030006;
        public static final int notification_layout=0x7f030007;
        public static final int widget_layout=0x7f030008;
    }
    public static final class string {
        /**  Application name 
         */
        public static final int app_name=0x7f090000;
        public static final int zarrin_eng_co=0x7f090001;
        public static final int update=0x7f090002;
        public static final int update_err=0x7f090003;
        public static final int changes=0x7f090004;
        public static final int news=0x7f090005;
        public static final int coin_gold=0x7f090006;
        public static final int group_gold=0x7f090007;
        public static final int item_gold_row1=0x7f090011;
        public static final int item_gold_row2=0x7f090012;
        public static final int item_gold_row3=0x7f090013;
        public static final int item_gold_row4=0x7f090014;
        public static final int group_coin=0x7f090008;
        public static final int item_coin_row1=0x7f090015;
        public static final int item_coin_row2=0x7f090016;
        public static final int item_coin_row3=0x7f090017;
        public static final int item_coin_row4=0x7f090018;
        public static final int item_coin_row5=0x7f090019;
        public static final int group_other=0x7f090009;
        public static final int item_other_row1=0x7f09001a;
        public static final int item_other_row2=0x7f09001b;
        public static final int item_other_row3=0x7f09001c;
        public static final int group_activation=0x7f09000a;
        public static final int activation=0x7f09000e;
        public static final int activation_code=0x7f09000f;
        public static final int currency=0x7f09000b;
        public static final int mobile_number=0x7f09000c;
        public static final int send=0x7f09000d;
        public static final int accept=0x7f090010;
        public static final int ounce=0x7f09001d;
        public static final int bazartehran=0x7f09001e;
        public static final int geram18=0x7f09001f;
        public static final int geram24=0x7f090020;
        public static final int sekke_jad=0x7f090021;
        public static final int sekke_gad=0x7f090022;
        public static final int sekke_nim=0x7f090023;
        public static final int sekke_rob=0x7f090024;
        public static final int sekke_grm=0x7f090025;
        public static final int oil=0x7f090028;
        public static final int silver=0x7f090027;
        public static final int dolar_tafavot=0x7f090026;
        public static final int setting=0x7f090029;
        public static final int cancel=0x7f09002a;
        public static final int delete=0x7f09002b;
        public static final int firstname=0x7f09002c;
        public static final int lastname=0x7f09002d;
        public static final int save=0x7f09002e;
        public static final int reactive=0x7f09002f;
        public static final int reactive_summary=0x7f090030;
        public static final int update_inproccess=0x7f090031;
        public static final int press_back_to_exit=0x7f090032;
        public static final int send_again_code=0x7f090033;
        public static final int yes=0x7f090034;
        public static final int no=0x7f090035;
        public static final int new_message=0x7f090036;
        public static final int show_on_lockscreen=0x7f090037;
        public static final int bazartehran_small=0x7f090039;
        public static final int geram18_small=0x7f09003a;
        public static final int geram24_small=0x7f09003b;
        public static final int ounce_small=0x7f090038;
        public static final int sekke_jad_small=0x7f09003c;
        public static final int sekke_gad_small=0x7f09003d;
        public static final int sekke_nim_small=0x7f09003e;
        public static final int sekke_rob_small=0x7f09003f;
        public static final int sekke_grm_small=0x7f090040;
        public static final int oil_small=0x7f090043;
        public static final int silver_small=0x7f090042;
        public static final int dolar_tafavot_small=0x7f090041;
        public static final int msg_register_step_1=0x7f090044;
        public static final int msg_register_step_2=0x7f090045;
        public static final int msg_register_step_3=0x7f090046;
        public static final int msg_please_wait=0x7f090047;
        public static final int msg_activation_completed=0x7f090049;
        public static final int msg_active_code_not_valid=0x7f090048;
        public static final int msg_manualy_update_completed=0x7f09004a;
        public static final int msg_account_expired=0x7f09004b;
        public static final int msg_active_again=0x7f09004c;
        public static final int msg_manualy_update_error=0x7f09004d;
        public static final int msg_application_service_stoped=0x7f09004e;
        public static final int msg_no_internet_connection=0x7f09004f;
        public static final int msg_phone_no_not_valid=0x7f090050;
        public static final int msg_need_restart_app=0x7f090051;
        public static final int msg_error_on_show_widget_config=0x7f090052;
        public static final int msg_number_not_valid=0x7f090053;
        public static final int msg_remove_message=0x7f090054;
        public static final int msg_no_message_in_inbox=0x7f090055;
        public static final int msg_you_have_new_message=0x7f090056;
        public static final int title_activity_register=0x7f090057;
        public static final int title_activity_message=0x7f090058;
        public static final int title_activity_widget_configuration=0x7f090059;
        public static final int hello_world=0x7f09005a;
        public static final int action_settings=0x7f09005b;
    }
    public static final class styleable {
        public static final int[] priceItemRow = { 0x7f010000, 0x7f010001 };
        public static final int priceItemRow_itemPropertyName=1;
        public static final int priceItemRow_rowType=0;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
        public static final int widget_info=0x7f050001;
    }
}
