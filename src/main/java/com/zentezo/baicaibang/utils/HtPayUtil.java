/*
 * Builds a payment order string of quoted key="value" pairs joined by &, and signs content with
 * SHA1WithRSA using a Base64-encoded PKCS#8 private key. The signature is returned Base64-encoded
 * with no line breaks. getSignType supplies the matching sign_type pair.
 */
package com.zentezo.baicaibang.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息和签名
 */
public class HtPayUtil {

	// 商户PID、收款账号和商户私钥: 未配置
	private static final String PARTNER = "";
	private static final String SELLER = "";
	private static final String RSA_PRIVATE = "";

	/** 订单信息 */
	public String getOrderInfo(String price, String serialnumber) {
		// Every value is wrapped in double quotes, and serialnumber is used as the trade number
		// and again inside the subject and body text.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + serialnumber + "\"";
		orderInfo += "&subject=" + "\"" + "订单" + serialnumber + "\"";
		orderInfo += "&body=" + "\"" + "订单" + serialnumber + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/** RSA签名, 没有私钥时不签名 */
	public String sign(String content) {
		// When the key constant is null or empty, an empty string is returned instead of a
		// signature.
		if (TextUtils.isEmpty(RSA_PRIVATE)) {
			return "";
		}
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 签名方式 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
