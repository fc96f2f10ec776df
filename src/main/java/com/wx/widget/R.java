package com.wx.widget;

public final class R {
    public static final class attr {
        public static final int li_arrow = 0x7f04026a;
        public static final int li_arrow_visible = 0x7f04026b;
        public static final int li_checked = 0x7f04026c;
        public static final int li_clickable = 0x7f04026d;
        public static final int li_divider_align_with_text_area = 0x7f04026e;
        public static final int li_divider_color = 0x7f04026f;
        public static final int li_divider_margin_end = 0x7f040270;
        public static final int li_divider_margin_start = 0x7f040271;
        public static final int li_divider_thickness = 0x7f040272;
        public static final int li_icon = 0x7f040273;
        public static final int li_icon_visible = 0x7f040274;
        public static final int li_layout = 0x7f040275;
        public static final int li_summary = 0x7f040276;
        public static final int li_summary_visible = 0x7f040277;
        public static final int li_title = 0x7f040278;
        public static final int kswAnimationDuration = 0x7f040204;
        public static final int kswAutoAdjustTextPosition = 0x7f040205;
        public static final int kswBackColor = 0x7f040206;
        public static final int kswBackDrawable = 0x7f040207;

        public static final int kswBackMeasureRatio = 0x7f040208;

        public static final int kswBackRadius = 0x7f040209;

        public static final int kswFadeBack = 0x7f04020a;

        public static final int kswTextMarginH = 0x7f04020b;

        public static final int kswTextOff = 0x7f04020c;

        public static final int kswTextOn = 0x7f04020d;

        public static final int kswThumbColor = 0x7f04020e;

        public static final int kswThumbDrawable = 0x7f04020f;

        public static final int kswThumbHeight = 0x7f040210;

        public static final int kswThumbMargin = 0x7f040211;

        public static final int kswThumbMarginBottom = 0x7f040212;

        public static final int kswThumbMarginLeft = 0x7f040213;

        public static final int kswThumbMarginRight = 0x7f040214;

        public static final int kswThumbMarginTop = 0x7f040215;

        public static final int kswThumbRadius = 0x7f040216;

        public static final int kswThumbWidth = 0x7f040217;

        public static final int kswTintColor = 0x7f040218;

        private attr() {}
    }

    public static final class color {
        public static final int ksw_md_back_color = 0x7f060183;
        public static final int ksw_md_ripple_checked = 0x7f060184;
        public static final int ksw_md_ripple_normal = 0x7f060185;
        public static final int ksw_md_solid_checked = 0x7f060186;
        public static final int ksw_md_solid_checked_disable = 0x7f060187;
        public static final int ksw_md_solid_disable = 0x7f060188;
        public static final int ksw_md_solid_normal = 0x7f060189;
        public static final int ksw_md_solid_shadow = 0x7f06018a;

        private color() {}
    }

    public static final class drawable {
        public static final int ksw_md_thumb = 0x7f0805d3;

        private drawable() {}
    }

    public static final class dimen {
        public static final int ksw_md_thumb_ripple_size = 0x7f070144;
        public static final int ksw_md_thumb_shadow_inset = 0x7f070145;
        public static final int ksw_md_thumb_shadow_inset_bottom = 0x7f070146;
        public static final int ksw_md_thumb_shadow_inset_top = 0x7f070147;
        public static final int ksw_md_thumb_shadow_offset = 0x7f070148;
        public static final int ksw_md_thumb_shadow_size = 0x7f070149;
        public static final int ksw_md_thumb_solid_inset = 0x7f07014a;
        public static final int ksw_md_thumb_solid_size = 0x7f07014b;

        private dimen() {}
    }

    public static final class id {
        public static final int wx_list_item_arrow = 0x7f090e57;
        public static final int wx_list_item_checkable = 0x7f090e58;
        public static final int wx_list_item_icon = 0x7f090e59;
        public static final int wx_list_item_summary = 0x7f090e5a;
        public static final int wx_list_item_title = 0x7f090e5b;

        private id() {}
    }

    public static final class layout {
        public static final int wx_default_list_item = 0x7f0c0442;
        public static final int wx_default_list_item_check = 0x7f0c0443;
        public static final int wx_default_list_item_large_icon = 0x7f0c0444;
        public static final int wx_default_list_item_switch = 0x7f0c0445;

        private layout() {}
    }

    public static final class style {
        public static final int ListItem = 0x7f1100f1;
        public static final int ListItem_MultiLines = 0x7f1100f2;
        public static final int ListItem_MultiLines_Arrow = 0x7f1100f3;
        public static final int ListItem_MultiLines_Arrow_Divider = 0x7f1100f4;
        public static final int ListItem_MultiLines_Check = 0x7f1100f5;
        public static final int ListItem_MultiLines_Check_Divider = 0x7f1100f6;
        public static final int ListItem_MultiLines_Divider = 0x7f1100f7;
        public static final int ListItem_MultiLines_LargeIcon = 0x7f1100f8;
        public static final int ListItem_MultiLines_LargeIcon_Divider = 0x7f1100f9;
        public static final int ListItem_MultiLines_Switch = 0x7f1100fa;
        public static final int ListItem_MultiLines_Switch_Divider = 0x7f1100fb;
        public static final int ListItem_SingleLine = 0x7f1100fc;
        public static final int ListItem_SingleLine_Arrow = 0x7f1100fd;
        public static final int ListItem_SingleLine_Arrow_Divider = 0x7f1100fe;
        public static final int ListItem_SingleLine_Check = 0x7f1100ff;
        public static final int ListItem_SingleLine_Check_Divider = 0x7f110100;
        public static final int ListItem_SingleLine_Divider = 0x7f110101;
        public static final int ListItem_SingleLine_LargeIcon = 0x7f110102;
        public static final int ListItem_SingleLine_LargeIcon_Divider = 0x7f110103;
        public static final int ListItem_SingleLine_Switch = 0x7f110104;
        public static final int ListItem_SingleLine_Switch_Divider = 0x7f110105;
        public static final int SwitchButtonMD = 0x7f11014a;

        private style() {}
    }

    public static final class styleable {
        public static final int[] ListItem = new int[]{R.attr.li_arrow,
                R.attr.li_arrow_visible, R.attr.li_checked, R.attr.li_clickable,
                R.attr.li_divider_align_with_text_area, R.attr.li_divider_color,
                R.attr.li_divider_margin_end, R.attr.li_divider_margin_start,
                R.attr.li_divider_thickness, R.attr.li_icon, R.attr.li_icon_visible,
                R.attr.li_layout, R.attr.li_summary, R.attr.li_summary_visible,
                R.attr.li_title};
        public static final int ListItem_li_arrow = 0;
        public static final int ListItem_li_arrow_visible = 1;
        public static final int ListItem_li_checked = 2;
        public static final int ListItem_li_clickable = 3;
        public static final int ListItem_li_divider_align_with_text_area = 4;
        public static final int ListItem_li_divider_color = 5;
        public static final int ListItem_li_divider_margin_end = 6;
        public static final int ListItem_li_divider_margin_start = 7;
        public static final int ListItem_li_divider_thickness = 8;
        public static final int ListItem_li_icon = 9;
        public static final int ListItem_li_icon_visible = 10;
        public static final int ListItem_li_layout = 11;
        public static final int ListItem_li_summary = 12;
        public static final int ListItem_li_summary_visible = 13;
        public static final int ListItem_li_title = 14;
        public static final int SwitchButton_kswAnimationDuration = 0;
        public static final int SwitchButton_kswAutoAdjustTextPosition = 1;
        public static final int SwitchButton_kswBackColor = 2;
        public static final int SwitchButton_kswBackDrawable = 3;
        public static final int SwitchButton_kswBackMeasureRatio = 4;
        public static final int SwitchButton_kswBackRadius = 5;
        public static final int SwitchButton_kswFadeBack = 6;
        public static final int SwitchButton_kswTextMarginH = 7;
        public static final int SwitchButton_kswTextOff = 8;
        public static final int SwitchButton_kswTextOn = 9;
        public static final int SwitchButton_kswThumbColor = 10;
        public static final int SwitchButton_kswThumbDrawable = 11;
        public static final int SwitchButton_kswThumbHeight = 12;
        public static final int SwitchButton_kswThumbMargin = 13;
        public static final int SwitchButton_kswThumbMarginBottom = 14;
        public static final int SwitchButton_kswThumbMarginLeft = 15;
        public static final int SwitchButton_kswThumbMarginRight = 16;
        public static final int SwitchButton_kswThumbMarginTop = 17;
        public static final int SwitchButton_kswThumbRadius = 18;
        public static final int SwitchButton_kswThumbWidth = 19;
        public static final int SwitchButton_kswTintColor = 20;
        public static final int[] SwitchButton = new int[]{R.attr.kswAnimationDuration,
                R.attr.kswAutoAdjustTextPosition, R.attr.kswBackColor,
                R.attr.kswBackDrawable, R.attr.kswBackMeasureRatio,
                R.attr.kswBackRadius, R.attr.kswFadeBack, R.attr.kswTextMarginH,
                R.attr.kswTextOff, R.attr.kswTextOn, R.attr.kswThumbColor,
                R.attr.kswThumbDrawable, R.attr.kswThumbHeight, R.attr.kswThumbMargin,
                R.attr.kswThumbMarginBottom, R.attr.kswThumbMarginLeft,
                R.attr.kswThumbMarginRight, R.attr.kswThumbMarginTop,
                R.attr.kswThumbRadius, R.attr.kswThumbWidth, R.attr.kswTintColor};

        private styleable() {}
    }
}
