/*
 * A plain bean of strings and flags that travels as a Serializable Intent extra; it checks
 * nothing, so every field is null or false until it is set, and callers validate the values.
 */
package com.aldatia.thirdpay.model;

import java.io.Serializable;

/**
 * What a game hands AldaTiaThirdPay under AldaTiaThirdPay.NP_THIRD_PAY_PARAMS. The game fills the
 * order; the activity adds openid, channel, advertising id, account and password.
 */
public class NPThirdPayParams implements Serializable {

	/**
	 * Fixed at 1 so that a copy written into an Intent reads back into this class; every field is
	 * a String or a boolean, which keeps the whole object serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String appId;
	private String apiKey;
	private String uid;
	private String roleId;
	private String serverId;
	/**
	 * Kept as text such as "150"; nothing here parses or checks it.
	 */
	private String itemPrice;
	/**
	 * Each payment needs a new orderId: in AldaTiaThirdPayTest a repeated one ends with code -12,
	 * because PayhubServer makes only one payment page per order.
	 */
	private String orderId;
	private String additionalParam;
	private boolean testMode;
	private boolean debugMode;

	private String openid;
	private String openIDChannel;
	private String advertisingId;
	private String account;
	private String password;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * In AldaTiaThirdPayTest an empty apiKey ends with code -10, and a key that the server does
	 * not know ends with -13.
	 */
	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAdditionalParam() {
		return additionalParam;
	}

	public void setAdditionalParam(String additionalParam) {
		this.additionalParam = additionalParam;
	}

	public boolean isTestMode() {
		return testMode;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOpenIDChannel() {
		return openIDChannel;
	}

	public void setOpenIDChannel(String openIDChannel) {
		this.openIDChannel = openIDChannel;
	}

	public String getAdvertisingId() {
		return advertisingId;
	}

	public void setAdvertisingId(String advertisingId) {
		this.advertisingId = advertisingId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
