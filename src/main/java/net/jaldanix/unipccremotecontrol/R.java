package net.jaldanix.unipccremotecontrol;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f050001;
        public static final int ga_debug=0x7f050000;
        public static final int ga_dryRun=0x7f050002;
        public static final int ga_reportUncaughtExceptions=0x7f050003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int SmallSize=0x7f070005;
        public static final int SubSize=0x7f070004;
        public static final int TitleSize=0x7f070003;
        public static final int TxtSize=0x7f070002;
        public static final int padding_large=0x7f070008;
        public static final int padding_medium=0x7f070007;
        public static final int padding_small=0x7f070006;
    }
    public static final class drawable {
        public static final int ic_add=0x7f020000;
        public static final int ic_add_selected=0x7f020001;
        public static final int ic_add_unselected=0x7f020002;
        public static final int ic_back_selected=0x7f020003;
        public static final int ic_back_unselected=0x7f020004;
        public static final int ic_delete=0x7f020005;
        public static final int ic_delete_selected=0x7f020006;
        public static final int ic_delete_unselected=0x7f020007;
        public static final int ic_keyboard=0x7f020008;
        public static final int ic_keyboard_selected=0x7f020009;
        public static final int ic_keyboard_selected_selected=0x7f02000a;
        public static final int ic_keyboard_selected_unselected=0x7f02000b;
        public static final int ic_keyboard_unselected=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int ic_ok=0x7f02000e;
        public static final int ic_ok_selected=0x7f02000f;
        public static final int ic_ok_unselected=0x7f020010;
        public static final int ic_power_down=0x7f020011;
        public static final int ic_power_down_selected=0x7f020012;
        public static final int ic_power_down_unselected=0x7f020013;
        public static final int ic_power_up=0x7f020014;
        public static final int ic_power_up_selected=0x7f020015;
        public static final int ic_power_up_unselected=0x7f020016;
        public static final int ic_refresh=0x7f020017;
        public static final int ic_refresh_selected=0x7f020018;
        public static final int ic_refresh_unselected=0x7f020019;
        public static final int ic_restart=0x7f02001a;
        public static final int ic_restart_selected=0x7f02001b;
        public static final int ic_restart_unselected=0x7f02001c;
        public static final int ic_search=0x7f02001d;
        public static final int ic_search_selected=0x7f02001e;
        public static final int ic_search_unselected=0x7f02001f;
        public static final int ic_server=0x7f020020;
        public static final int ic_server_selected=0x7f020021;
        public static final int ic_server_unselected=0x7f020022;
        public static final int ic_serverlist=0x7f020023;
        public static final int ic_serverlist_selected=0x7f020024;
        public static final int ic_serverlist_unselected=0x7f020025;
        public static final int ic_settings=0x7f020026;
        public static final int ic_settings_selected=0x7f020027;
        public static final int ic_settings_unselected=0x7f020028;
    }
    public static final class id {
        public static final int btn_add=0x7f0a000e;
        public static final int btn_delete=0x7f0a000f;
        public static final int btn_keyboard=0x7f0a0008;
        public static final int btn_ok=0x7f0a0018;
        public static final int btn_poweroff=0x7f0a0012;
        public static final int btn_poweron=0x7f0a0011;
        public static final int btn_refresh=0x7f0a000c;
        public static final int btn_restart=0x7f0a0013;
        public static final int btn_search=0x7f0a0009;
        public static final int btn_server=0x7f0a000a;
        public static final int btn_serverlist=0x7f0a0003;
        public static final int btn_settings=0x7f0a0014;
        public static final int btn_skip=0x7f0a0017;
        public static final int controlLayout=0x7f0a0005;
        public static final int controlLinear=0x7f0a0010;
        public static final int editAccount=0x7f0a0023;
        public static final int editDisplayName=0x7f0a001b;
        public static final int editIP=0x7f0a001d;
        public static final int editMAC=0x7f0a0021;
        public static final int editPassword=0x7f0a0025;
        public static final int editServerScroll=0x7f0a0019;
        public static final int editTCPPort=0x7f0a001f;
        public static final int hntTouch=0x7f0a0006;
        public static final int imgTitle=0x7f0a0001;
        public static final int imgback=0x7f0a000b;
        public static final int layout2=0x7f0a0015;
        public static final int lblapp_name=0x7f0a0016;
        public static final int linearTitle=0x7f0a0000;
        public static final int list_server=0x7f0a000d;
        public static final int menu_about=0x7f0a0027;
        public static final int textView1=0x7f0a0007;
        public static final int touchFrame=0x7f0a0004;
        public static final int txtAccount=0x7f0a0022;
        public static final int txtDisplayName=0x7f0a001a;
        public static final int txtMAC=0x7f0a0020;
        public static final int txtPassword=0x7f0a0024;
        public static final int txtServerIP=0x7f0a001c;
        public static final int txtServerName=0x7f0a0026;
        public static final int txtTCPPort=0x7f0a001e;
        public static final int txtTitle=0x7f0a0002;
    }
    public static final class integer {
        public static final int ga_dispatchPeriod=0x7f060000;
    }
    public static final class layout {
        public static final int activity_remote_control=0x7f030000;
        public static final int activity_search=0x7f030001;
        public static final int activity_serverlist=0x7f030002;
        public static final int activity_welcome=0x7f030003;
        public static final int edit_server=0x7f030004;
        public static final int server_item=0x7f030005;
    }
    public static final class menu {
        public static final int remote_control=0x7f090000;
    }
    public static final class string {
        public static final int PCCRC_TCPPort=0x7f04001c;
        public static final int PCCRC_UDPport=0x7f04001b;
        public static final int app_name=0x7f040001;
        public static final int ga_trackingId=0x7f040000;
        public static final int hello_world=0x7f040003;
        public static final int hntDefault=0x7f040015;
        public static final int hntOption=0x7f040014;
        public static final int hnt_remote_control=0x7f040017;
        public static final int hntifRequire=0x7f040016;
        public static final int lblLoginFailed=0x7f04001a;
        public static final int lblMAC=0x7f040010;
        public static final int lblTCPPort=0x7f04000f;
        public static final int lblTCPconnectFailed=0x7f040019;
        public static final int lblWelcomeMessage=0x7f040013;
        public static final int lblaccount=0x7f040011;
        public static final int lblconnect=0x7f040009;
        public static final int lbldisconnect=0x7f04000a;
        public static final int lbldisplayName=0x7f04000d;
        public static final int lblipaddress=0x7f04000e;
        public static final int lblpassword=0x7f040012;
        public static final int lblremote_control=0x7f040005;
        public static final int lblscan=0x7f040007;
        public static final int lblsearch=0x7f040006;
        public static final int lblserver=0x7f04000b;
        public static final int lblservers=0x7f04000c;
        public static final int lblskip=0x7f040008;
        public static final int menu_about=0x7f040002;
        public static final int txtunnamed=0x7f040004;
        public static final int warningNetwork=0x7f040018;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
