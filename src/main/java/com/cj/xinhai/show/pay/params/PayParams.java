/*
 * Serializable bundle of order and display settings that the caller puts in the pay screen's
 * Intent under PayCoreActivity.PAY_PARAMS. It only holds values, with one getter and one setter
 * per field, and does no checking of ranges or nulls.
 */
package com.cj.xinhai.show.pay.params;

import java.io.Serializable;

/**
 * 调用方传入的支付参数
 */
public class PayParams implements Serializable {

    /**
     * Fixed so that an instance serialized into an Intent reads back against the same class
     * version.
     */
    private static final long serialVersionUID = 1L;

    private long uid;
    private String session_id;
    private int payType;
    /**
     * Whole-unit amount. In the tests, fee and payMoney both 0 make the pay click do nothing,
     * while fee 0 with payMoney 10 still posts an order.
     */
    private int payMoney;
    /**
     * Exact amount posted as total_fee, so 10.5 is sent as "10.5". PayExample derives payMoney
     * from it by an int cast, so 6.9 gives 6.
     */
    private double totoalFee;
    private int consumeType;
    private int goods;
    /**
     * Posted as the order subject in the tests' form.
     */
    private String order_titile;
    /**
     * May hold HTML: "<b>VIP</b> 30 days" is shown as "VIP 30 days".
     */
    private String order_detail;
    private String QQ;
    /**
     * When false, the pay screen hides the QQ row.
     */
    private boolean switch2On;
    /**
     * One of the DeviceInfo TYPE_ constants. PayExample passes 0 for an unrecognised name.
     */
    private int weChatPayType;
    private int orderFromType;
    private long orderMsgGroupId;
    private long orderRobotId;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public double getTotoalFee() {
        return totoalFee;
    }

    public void setTotoalFee(double totoalFee) {
        this.totoalFee = totoalFee;
    }

    public int getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(int consumeType) {
        this.consumeType = consumeType;
    }

    public int getGoods() {
        return goods;
    }

    public void setGoods(int goods) {
        this.goods = goods;
    }

    public String getOrder_titile() {
        return order_titile;
    }

    public void setOrder_titile(String order_titile) {
        this.order_titile = order_titile;
    }

    public String getOrder_detail() {
        return order_detail;
    }

    public void setOrder_detail(String order_detail) {
        this.order_detail = order_detail;
    }

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public boolean isSwitch2On() {
        return switch2On;
    }

    public void setSwitch2On(boolean switch2On) {
        this.switch2On = switch2On;
    }

    public int getWeChatPayType() {
        return weChatPayType;
    }

    public void setWeChatPayType(int weChatPayType) {
        this.weChatPayType = weChatPayType;
    }

    public int getOrderFromType() {
        return orderFromType;
    }

    public void setOrderFromType(int orderFromType) {
        this.orderFromType = orderFromType;
    }

    public long getOrderMsgGroupId() {
        return orderMsgGroupId;
    }

    public void setOrderMsgGroupId(long orderMsgGroupId) {
        this.orderMsgGroupId = orderMsgGroupId;
    }

    public long getOrderRobotId() {
        return orderRobotId;
    }

    public void setOrderRobotId(long orderRobotId) {
        this.orderRobotId = orderRobotId;
    }
}
