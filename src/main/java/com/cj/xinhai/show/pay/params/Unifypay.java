/*
 * Plain holder for one WeChat unified-order reply, made of snake_case String fields that stay null
 * until set. It does no parsing or checking of its own. Getters exist only for prepay_id,
 * result_code, prepay_url, return_code, return_msg and err_code_des, so the remaining fields can
 * be written but not read through this class.
 */
package com.cj.xinhai.show.pay.params;

/**
 * 微信统一下单结果
 */
public class Unifypay {

    private String sign;
    private String prepay_id;
    private String result_code;
    private String mch_id;
    private String prepay_url;
    private String return_code;
    private String trade_type;
    private String return_msg;
    private String err_code;
    private String err_code_des;
    /**
     * Setter only, like sign, mch_id, trade_type and err_code.
     */
    private String out_trade_no;

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getPrepay_url() {
        return prepay_url;
    }

    public void setPrepay_url(String prepay_url) {
        this.prepay_url = prepay_url;
    }

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }

    public void setErr_code(String err_code) {
        this.err_code = err_code;
    }

    public String getErr_code_des() {
        return err_code_des;
    }

    public void setErr_code_des(String err_code_des) {
        this.err_code_des = err_code_des;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
