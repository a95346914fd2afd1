/*
 * Holds process-wide shared state and every server endpoint URL. Each endpoint is COMMON_URL with
 * a fixed path appended, computed once when the class is first initialised. COMMON_URL can be
 * overridden through the "qualazo.server.url" system property and otherwise uses the built-in
 * default. Callers such as SchoolDataActivity read these fields directly and post their requests
 * to them. The mutable user field is read by those callers, for example to take the securityword
 * sent with each request.
 */
package com.qualazo.app.tools;

public class GlobalData {
	/**
	 * Fixed key strings, alongside a name held in GL_CFGFILENAME; nothing in this class reads
	 * them.
	 */
	public static final String GL_USERNAME = "userName";
	public static final String GL_PASS = "passWord";
	public static final String GL_CFGFILENAME = "userData";
	/**
	 * Mutable static with an initial value of 0; any code can change it.
	 */
	public static int pushMessageType = 0;
	/**
	 * Single shared UserData instance; readers such as SchoolDataActivity take the securityword
	 * from whatever this holds at the time of the call.
	 */
	public static UserData user = new UserData();
	public static String TEMP = "";

	public static String COMMON_URL = System.getProperty("qualazo.server.url", "http://203.0.113.10:3344/bbtong/");
	/**
	 * These fields are not final and are built from COMMON_URL only once, during class
	 * initialisation; assigning COMMON_URL later does not update any of them.
	 */
	public static String APP_LOGO = COMMON_URL + "image/default.png";		// app的logo图片url
	public static String APP_LOGIN = COMMON_URL + "appLogin.do";			// app登录入口
	public static String REGISTER = COMMON_URL + "register.do";				// 注册
	public static String GET_VERIFICATION_CODE = COMMON_URL + "getVerificationCode.do";		// 获得验证码
	public static String GET_AGREEMENT = COMMON_URL + "getAgreement.do";		// 获得协议内容
	public static String GET_BANNERS = COMMON_URL + "getBanners.do";			// 获得广告信息
	public static String GET_BANNER = COMMON_URL + "getBanner.do";			// 获得广告信息
	
	public static String GET_SCHOOLS = COMMON_URL + "getSchools.do";		// 获得学校信息
	public static String SEARCH_SCHOOLS = COMMON_URL + "searchSchools.do";			// 查询学校
	public static String GET_SCHOOL_BANNERS = COMMON_URL + "getSchoolBanners.do";	// 获得某个学校的广告信息
	public static String GET_SCHOOL_MONITORS = COMMON_URL + "getSchoolMonitors.do";	// 获得某个学校的监控数据
	public static String GET_SCHOOL_BANNER = COMMON_URL + "getSchoolBanner.do";	// 获得某个学校的广告具体数据
	public static String GET_SCHOOL_JS = COMMON_URL + "getSchoolJS.do";	// 获得某个学校的校长寄语信息
	public static String GET_SCHOOL_TEACHERS = COMMON_URL + "getSchoolTeachers.do";	// 获得某个学校的教师队伍信息
	public static String GET_SCHOOL_TEACHER = COMMON_URL + "getSchoolTeacher.do";	// 获得某个学校的教师具体信息
	public static String GET_SCHOOL_RY = COMMON_URL + "getSchoolRY.do";	// 获得某个学校的学校荣誉信息
	public static String GET_SCHOOL_SSTP = COMMON_URL + "getSchoolSSTP.do";	// 获得某个学校的学生作品信息
	public static String GET_SCHOOL_ZS = COMMON_URL + "getSchoolZS.do";	// 获得某个学校的招生信息
	public static String ADD_RXSQ = COMMON_URL + "addRXSQ.do";	// 添加入学申请
	public static String GET_CHILDREN = COMMON_URL + "getChildren.do";	// 获得家长孩子的信息
	public static String GET_NOTIFY = COMMON_URL + "getNotify.do";	// 获得通知
	public static String GET_KNOWLEDGES = COMMON_URL + "getKnowledges.do";	// 获得某个学校的百科信息
	public static String GET_KNOWLEDGE = COMMON_URL + "getKnowledge.do";	// 获得某个学校的百科文章具体内容
	public static String GET_SCHOOL_FOOD = COMMON_URL + "getSchoolFood.do";	// 获得某个学校的宝贝餐信息
	public static String GET_SCHOOL_KC = COMMON_URL + "getSchoolKC.do";	// 获得某个学校的课程
	public static String GET_SCHOOL_BBS = COMMON_URL + "getSchoolBBS.do";	// 获得某个学校的论坛信息
	public static String ADD_PRAISE = COMMON_URL + "addPraise.do";	// 添加点赞
	public static String GET_USER_MSG = COMMON_URL + "getUserMsg.do";	// 获得个人信息
	public static String GET_JSJL = COMMON_URL + "getJSJL.do";	// 获得老师事迹
	public static String GET_BUSINESS_LIST = COMMON_URL + "getBusinessList.do";	// 获得商家列表信息
	public static String GET_BUSINESS = COMMON_URL + "getBusiness.do";	// 获得商家
	public static String GET_ORDERS = COMMON_URL + "getOrders.do";	// 获得订单
	public static String GET_CHILDREN_CODE = COMMON_URL + "getChildrenCode.do";	// 获得随行码信息
	public static String SET_CHILDREN_PASSWORD = COMMON_URL + "setChildrenPassword.do";	// 设置随行码密码
	public static String GET_CHILDREN_PY = COMMON_URL + "getChildrenPY.do";	// 获得随行码批准信息
	public static String ADD_CHILDREN_QJ = COMMON_URL + "addChildrenQJ.do";	// 添加请假
	public static String SET_USER_MSG= COMMON_URL + "setUserMsg.do";	// 设置个人信息
	public static String SET_USER_PASSWORD= COMMON_URL + "setUserPassword.do";	// 设置个人密码
	public static String ADD_FEED_BACK= COMMON_URL + "addFeedback.do";	// 添加意见反馈
	public static String GET_ABOUT_US= COMMON_URL + "getAboutUs.do";	// 关于我们
	/**
	 * SchoolDataActivity posts securityword and schoolId to this endpoint and expects a "data"
	 * field that maps to SchoolBean.
	 */
	public static String GET_SCHOOL_BY_ID= COMMON_URL + "getSchoolById.do";	// 根据学校ID找学校信息
	public static String SCHOOL_CODE= COMMON_URL + "schoolCode.do";	// 学校随行码签到
	public static String GET_PASS_WORD_CODE= COMMON_URL + "getPasswordCode.do";	// 获得找回密码的验证码
	public static String RESET_PASSWORD= COMMON_URL + "resetPassword.do";	// 重置密码
	public static String GET_CHILDREN_BY_SCHOOL_ID = COMMON_URL + "getChildrenBySchoolId.do";	// 获得随行码孩子信息
	public static String CHECK_CHILDREN_PASSWORD = COMMON_URL + "checkChildrenPassword.do";	// 校验密码
	public static String REMOVE_CHILDREN_PY = COMMON_URL + "removeChildrenPY.do";	// 删除批条
	public static String ADD_ORDER = COMMON_URL + "addOrder.do";	// 创建订单
	public static String THIRD_LOGIN = COMMON_URL + "thirdLogin.do";	// 第三方登录
	public static String GET_TRUE_AREA = COMMON_URL + "getTrueArea.do";	// 获得所在区域

}
