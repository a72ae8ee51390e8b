/*
 * Maps numeric result codes to names. The codes fall into three groups: general outcomes from -1
 * to 2, account and registration codes at 100001 and up, and version, target, network and token
 * codes at 200001 and up. Each value is distinct, so a code maps back to exactly one constant. The
 * constants are boxed Integer objects, so compare them with equals or after unboxing. With ==, two
 * Integer objects only match reliably from -128 to 127, which covers just the four general codes.
 */
package com.soltetix.w22androidapp.constant;

/**
 * 封装code
 *
 */
 
public class StatusCodeBean {

	public static final Integer SUCCESS = 0;        //操作成功
	public static final Integer FAIL = 1;           //操作失败
	public static final Integer EXCEPTION = 2;      //服务端发生异常
	/**
	 * A negative value, unlike the other outcome codes.
	 */
	public static final Integer ACTIONEXCEPTION = -1;//方法中发生异常
	public static final Integer PHONE_EXIST = 100001;//手机号码已存在
	public static final Integer CODE_SEND_SUCCESS = 100002;//验证码发送成功
	public static final Integer CODE_SEND_FAIL = 100003;//验证码发送失败
	public static final Integer PHONE_EMPTY = 100004;//手机号为空
	public static final Integer CODE_RIGHT = 100005;//验证码正确
	public static final Integer CODE_WRONG = 100006;//验证码错误
	public static final Integer USERID_EXIST = 100007;//用户名已存在
	public static final Integer REGISTER_SUCCESS = 100008;//注册成功
	public static final Integer USERID_PWD_EMPTY = 100009;//用户名或者密码为空
	public static final Integer COMPLETE_INFO_SUCCESS = 100010;//完善信息成功
	public static final Integer USERINFO_NOT_FULL = 100011;//用户信息不完整
	public static final Integer LOGIN_SUCCESS = 100012;//登录成功
	public static final Integer USERID_PWD_WRONG = 100013;//用户名或者密码错误
	public static final Integer LOGOUT_SUCCESS = 100014;//退出成功
	public static final Integer UPDATE_PWD_SUCCESS = 100015;//修改密码成功
	public static final Integer OLD_PWD_WRONG = 100016;//原密码输入错误
	public static final Integer PWD_EMPTY = 100017;//原密码或新密码为空
	public static final Integer UPDATE_INFO_SUCCESS = 100018;//修改信息成功
	public static final Integer NOT_UPDATE_INFO = 100019;//没有修改信息
	public static final Integer FIND_PWD_SUCCESS = 100020;//找回密码成功
	public static final Integer PHONE_NOT_REGISTER = 100021;//该手机号尚未注册
	/**
	 * These version codes sit in the 200000 range with the target, network and token codes below.
	 */
	public static final Integer VERSION_NOT_LASTEST = 200007;//版本过低
	public static final Integer VERISON_IS_LASTEST = 200008;//当前版本已最新
	
	//设置目标值
	public static final Integer UPDATE_DAYTARGET_SUCCESS=200006;//设置目标值成功
	//异常
	public static final Integer EXCEPTION_INTERRUPTED=200001;//网络请求中断
	public static final Integer EXCEPTION_NOINTENET=200002;//无网络连接
	
	/**
	 * Two token codes in the same range, given here without descriptions.
	 */
	public static final Integer TOKEN_IS_NULL = 200027;
	public static final Integer TOKEN_IS_INVALID = 200028;
}
