/*
 * Holds the error information model used in verification.
 */
package app.verify.model;

public class ErrorHolder {
    /**
     * ErrorInfo is an inner (non-static) class, so an instance needs an enclosing ErrorHolder, as
     * in holder.new ErrorInfo(); fields start at code 1002, subCode -1 and empty strings.
     */
    public class ErrorInfo {
        /**
         * 错误码
         */
        public int code = 1002 ;
        /**
         * 细分 错误码。子错误码为-1则没有子错误码
         */
        public int subCode = -1 ;
        /**
         * 错误域
         */
        public String domain = "" ;
        /**
         * 错误描述
         */
        public String desc = "" ;
        /**
         * 错误的具体原因
         */
        public String reason = "" ;
        /**
         * 错误的详细信息,没有为""
         */
        public String detail = "" ;
    }
}
