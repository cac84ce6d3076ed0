// Stand-in for the outside pay service that PayThread hands the signed order to (billing): never pays.
package standin.pay;

public class PayService {

    /** Answers in the pay service's reply format; a well-formed signed order stays unpaid. */
    public String pay(String orderInfo) {
        if (orderInfo == null || !orderInfo.contains("out_trade_no=") || !orderInfo.contains("sign=")) {
            return "resultStatus={4000};memo={订单信息错误};result={}";
        }
        return "resultStatus={6001};memo={未支付};result={}";
    }
}
