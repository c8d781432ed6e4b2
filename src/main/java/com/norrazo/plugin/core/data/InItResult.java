/*
 * Holds game configuration values as a plain mutable bean: names, image and page addresses,
 * integer feature switches and counts, and an SDKUpdate for version data. Every private field has
 * a matching getter and setter, and no method validates, converts or copies anything. Until a
 * setter runs, int fields read 0 and String fields read null, except customer_url, which starts as
 * an empty string. Fields declared after the first accessors are ordinary instance fields like the
 * rest.
 */
package com.norrazo.plugin.core.data;

public class InItResult {
    /**
     * 游戏名称
     */
    private String game_name;
    /**
     * 游戏图片
     */
    private String game_img;
    /**
     * 游戏扁平图标
     */
    private String icon;
    /**
     * 是否开启实名认证
     */
    private int real_name_auth;
    /**
     * 项目其他接口请求 url
     */
    private String api_url;
    /**
     * 角色充值请求 url
     */
    private String pay_url;
    /**
     * 绑定帐号的 js 地址
     */
    private String refer_url;
    /**
     * 游戏相关 H5 页面的 请求地址
     */
    private String h5_url;
    /**
     * 隐私政策访问地址
     */
    private String privacy_url;
    /**
     * 游戏版本信息
     */
    private SDKUpdate game_source_info;
    /**
     * 游戏是否开启手机绑定功能
     */
    private int bind_phone;
    /**
     * 游戏是否存在公告
     */
    private int notice_switch;
    /**
     * 是游戏公告的 H5 页面访问地址
     */
    private String notice_url;
    /**
     * 游戏小提示
     */
    private String small_tip;
    /**
     * app 下载地址
     */
    private String app_download_url;
    /**
     * Undocumented int flag; like the other int fields it reads 0 until setIs_low_game is called,
     * so callers cannot tell "never set" from an explicit 0.
     */
    private int is_low_game;
    /**
     * 优惠券页面地址
     */
    private String coupon_tips;
    /**
     * 福利页面地址
     */
    private String welfare_tips;
    /**
     * 活动公告内容
     */
    private String activity_notice;
    /**
     * 公告数
     */
    private int notice_nums;
    /**
     * The only field with an initializer, so getCustomer_url returns "" rather than null on a
     * fresh instance; it can still become null if setCustomer_url(null) is called.
     */
    private String customer_url="";
    /**
     * 公司 id
     */
    private String company_id;

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_img() {
        return game_img;
    }

    public void setGame_img(String game_img) {
        this.game_img = game_img;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Stored as an int, not a boolean; the class puts no limit on its values, so callers decide
     * what counts as enabled.
     */
    public int getReal_name_auth() {
        return real_name_auth;
    }

    public void setReal_name_auth(int real_name_auth) {
        this.real_name_auth = real_name_auth;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getPay_url() {
        return pay_url;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public String getRefer_url() {
        return refer_url;
    }

    public void setRefer_url(String refer_url) {
        this.refer_url = refer_url;
    }

    public String getH5_url() {
        return h5_url;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public void setPrivacy_url(String privacy_url) {
        this.privacy_url = privacy_url;
    }

    /**
     * Returns the stored SDKUpdate reference itself, so changes made through it are seen by every
     * holder of this object; it is null until setGame_source_info runs.
     */
    public SDKUpdate getGame_source_info() {
        return game_source_info;
    }

    public void setGame_source_info(SDKUpdate game_source_info) {
        this.game_source_info = game_source_info;
    }

    public int getBind_phone() {
        return bind_phone;
    }

    public void setBind_phone(int bind_phone) {
        this.bind_phone = bind_phone;
    }

    public int getNotice_switch() {
        return notice_switch;
    }

    public void setNotice_switch(int notice_switch) {
        this.notice_switch = notice_switch;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public void setNotice_url(String notice_url) {
        this.notice_url = notice_url;
    }

    public String getSmall_tip() {
        return small_tip;
    }

    public void setSmall_tip(String small_tip) {
        this.small_tip = small_tip;
    }

    public String getApp_download_url() {
        return app_download_url;
    }

    public void setApp_download_url(String app_download_url) {
        this.app_download_url = app_download_url;
    }

    public int getIs_low_game() {
        return is_low_game;
    }

    public void setIs_low_game(int is_low_game) {
        this.is_low_game = is_low_game;
    }

    /**
     * This pair is declared setter-first, unlike the rest; the order has no effect on behaviour.
     */
    public void setCoupon_tips(String coupon_tips) {
        this.coupon_tips = coupon_tips;
    }

    public String getCoupon_tips() {
        return coupon_tips;
    }

    public void setWelfare_tips(String welfare_tips) {
        this.welfare_tips = welfare_tips;
    }

    public String getWelfare_tips() {
        return welfare_tips;
    }

    public String getActivity_notice() {
        return activity_notice;
    }

    public void setActivity_notice(String activity_notice) {
        this.activity_notice = activity_notice;
    }

    public int getNotice_nums() {
        return notice_nums;
    }

    public void setNotice_nums(int notice_nums) {
        this.notice_nums = notice_nums;
    }

    /**
     * Reads "" on a new instance because of the field initializer, unlike the other String
     * getters.
     */
    public String getCustomer_url() {
        return customer_url;
    }

    public void setCustomer_url(String customer_url) {
        this.customer_url = customer_url;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    /**
     * 浮窗logo
     */
    private String float_logo;
    /**
     * 登陆 logo
     */
    private String login_logo;

    public String getFloat_logo() {
        return float_logo;
    }

    public void setFloat_logo(String float_logo) {
        this.float_logo = float_logo;
    }

    public String getLogin_logo() {
        return login_logo;
    }

    public void setLogin_logo(String login_logo) {
        this.login_logo = login_logo;
    }

    /**
     * Plain int with no documented unit or range; 0 until set.
     */
    private int user_report_time;

    public int getUser_report_time() {
        return user_report_time;
    }

    public void setUser_report_time(int user_report_time) {
        this.user_report_time = user_report_time;
    }
    /**
     * The three kefu_popup fields are a switch plus image and remark strings; none depends on the
     * others inside this class.
     */
    private int kefu_popup_switch;
    private String kefu_popup_img;
    private String kefu_popup_remark;

    public int getKefu_popup_switch() {
        return kefu_popup_switch;
    }

    public void setKefu_popup_switch(int kefu_popup_switch) {
        this.kefu_popup_switch = kefu_popup_switch;
    }

    public String getKefu_popup_img() {
        return kefu_popup_img;
    }

    public void setKefu_popup_img(String kefu_popup_img) {
        this.kefu_popup_img = kefu_popup_img;
    }

    public String getKefu_popup_remark() {
        return kefu_popup_remark;
    }

    public void setKefu_popup_remark(String kefu_popup_remark) {
        this.kefu_popup_remark = kefu_popup_remark;
    }

    @Override
    public String toString() {
        // Returns a fixed label and prints no field values, so logging an instance shows no
        // configuration.
        return "InItResult";
    }
}
