/*
 * Holds the relative request paths of the app's server endpoints as public static strings, plus a
 * local cache directory. Module prefixes such as the line, car, coupon and index groups are
 * declared first. Most endpoint paths are built by joining a prefix, sometimes the version
 * segment, and an action name; the rest are written out as full literals. The strings carry no
 * host, so a caller must join them to a base address; UpdateManager, for one, picks out a response
 * by checking that its URL ends with DOWNLOAD.
 */
package com.example.qwanapp.pb;

import android.os.Environment;

/**
 * The class has only static fields and no methods, so every value is computed once, in declaration
 * order, by the static initialiser. The fields are not final, so reassigning one at runtime
 * changes only that field. A path already built from it, such as SELECTION from APPLINE, keeps the
 * old text.
 */
public class ProtocolConst {
	
	/**
	 * Evaluated once at class load: the external storage root is turned into its path string and
	 * "/qwan/cache" is appended. For example, a root of /storage/emulated/0 gives
	 * /storage/emulated/0/qwan/cache. Later changes to the storage state are not reflected here.
	 */
	public static String FILEPATH = Environment.getExternalStorageDirectory()+"/qwan/cache";

	/**
	 * Version segment placed between a module prefix and an action, used only by the appIndex,
	 * app/area, app/local and app/hobby endpoints below; for example, INDEX becomes
	 * "appIndex/v1.2/getIndex". Every prefix and this segment end with a slash, so plain joining
	 * yields paths with no doubled or missing separators.
	 */
	public static String VERSIONCODE = "v1.2/";
	/**
	 * Index prefix, used both with the version segment (INDEX, UPDATELOCATION, EVENT) and without
	 * it (USERINDEX). Many index endpoints further down write "appIndex/" out as a literal, so
	 * changing this field does not move them.
	 */
	public static String APPINDEX = "appIndex/";
	/**
	 * Area prefix, used only as APPAREA + VERSIONCODE for the open-city list.
	 */
	public static String APPAREA = "app/area/";
	/**
	 * Hobby prefix; FINDTAG and SAVETAG join it with the version segment, giving for example
	 * "app/hobby/v1.2/findTags".
	 */
	public static String APPHOBBY = "app/hobby/";
	/**
	 * Local prefix. LOCALLIST adds the version segment but SEARCHLOCAL does not, so the two
	 * resolve to "app/local/v1.2/getLocalList" and "app/local/searchLocalList".
	 */
	public static String APPLOCAL = "app/local/";
	/**
	 * Line prefix shared by the route template, line service, booking-date and search endpoints;
	 * for example, SELECTION is "app/line/getLineTemplateList".
	 */
	public static String APPLINE = "app/line/";
	/**
	 * Focus prefix for the collection lists; NEWFOCUS and COLLECTTESE repeat the same "app/focus/"
	 * text as literals.
	 */
	public static String APPFOCUS = "app/focus/";
	/**
	 * Car prefix for the vehicle list, add, delete, level and licence upload paths.
	 */
	public static String APPCAR = "app/car/";
	/**
	 * Coupon prefix, also used for the share-picture path GETSHAREPIC.
	 */
	public static String APPCOUPON = "app/coupon/";
	/**
	 * Insured-person prefix for the create, add and two list endpoints.
	 */
	public static String APPINSURED = "app/insured/";
	/**
	 * Dynamic-feed prefix for the theme tag lists and the feed lists by theme, recommended or
	 * followed.
	 */
	public static String DYNAMIC = "app/dynamic/";
	/**
	 * Scenic prefix, used only by MAPSCENIC.
	 */
	public static String SCENIC = "app/scenic/";
	/**
	 * Business prefix for the map list and the detail endpoint.
	 */
	public static String BUSINESS = "app/business/";

	/**
	 * 选线获取线路列表
	 */
	public static String SELECTION = APPLINE
			+ "getLineTemplateList";
	/**
	 * 首页获取线路详情
	 */
	public static String SELECTIONDETAIL = APPLINE
			+ "getLineTemplateDetail";
	/**
	 * 选服务 获取当地线路列表
	 */
	public static String SELECTIONLOCAL = APPLINE
			+ "getLocalIndexLineServiceList";
	/**
	 * 首页获取服务详情
	 */
	public static String SELECTIONLOCALDETAIL = APPLINE
			+ "getLineServiceDetail";
	/**
	 * 我的收藏 获取当地线路列表
	 */
	public static String SELECTIONLOCALCOLLECT = APPFOCUS
			+ "getUserCollectLineServiceList";
	/**
	 * 我的收藏 获取线路列表
	 */
	public static String SELECTIONCOLLECT = APPFOCUS
			+ "getUserCollectLineTemplateList";

	/**
	 * 【伙伴】确认出团 获取未发布线路列表
	 */
	public static String SELECTIONCHOOSE = APPLINE
			+ "getUnapplyLineTemplateList";
	/**
	 * 【伙伴】确认出团 获取当地的线路服务列表
	 */
	public static String SELECTIONGOS = APPLINE
			+ "getLocalLineServiceList";
	/**
	 * 删除线路
	 */
	public static String SELECTIONDELETE = APPLINE
			+ "deleteLineService";
	/**
	 * 车辆列表
	 */
	public static String LOCALCAR = APPCAR +"getLocalCarList";
	/**
	 * 删除车辆
	 */
	public static String LOCALCARDELETE = APPCAR + "deleteCar";
	/**
	 * 上传营运证
	 */
	public static String UPLOADLICENSE = APPCAR + "uploadLicense";
	/**
	 * 添加车辆
	 */
	public static String ADDCAR = APPCAR + "addCar";
	/**
	 * 车辆等级列表
	 */
	public static String CARLEVEL = APPCAR + "getCarLevelList";
	/**
	 * 线路服务申报 展示未申报服务列表
	 */
	public static String APPLYLINE = APPLINE + "getApplyLineServicePage";
	/**
	 * 线路服务申报服务
	 */
	public static String APPLYLINESERVIE = APPLINE + "applyLineService";
	/**
	 * 选服务列表
	 */
	public static String CHOOSELOCAL = APPLINE + "getChoiceLocalList";
	/**
	 * 选线路详情中 预定
	 */
	public static String GETBOOKDATES = APPLINE + "getBookDates";

	/**
	 * 获取分享图片路径
	 */

	public static String GETSHAREPIC = APPCOUPON + "getSharePicture";

	/**
	 * 查询可用卡券列表
	 */
	public static String VALIDCOUPON = APPCOUPON + "getValidCouponList";
	/**
	 * 查询我的卡券列表
	 */
	public static String MYCOUPON = APPCOUPON + "getMyCouponList";

	/**
	 * 首页获取
	 */
	public static String INDEX = APPINDEX + VERSIONCODE + "getIndex";

	/**
	 * 切换城市接口
	 */
	public static String UPDATELOCATION = APPINDEX + VERSIONCODE
			+ "updateLocation";
	/**
	 * 下滑消息接口
	 */
	public static String EVENT = APPINDEX + VERSIONCODE + "getEventMsg";
	/**
	 * 趣玩城市
	 */
	public static String QUWANCITY = APPAREA + VERSIONCODE + "getOpenCityList";

	/**
	 * 本地 列表
	 */
	public static String LOCALLIST = APPLOCAL + VERSIONCODE + "getLocalList";

	/**
	 * 标签列表搜索
	 */
	public static String FINDTAG = APPHOBBY + VERSIONCODE + "findTags";
	/**
	 * 保存标签
	 */
	public static String SAVETAG = APPHOBBY + VERSIONCODE + "saveHobbyTags";
	/**
	 * 新增保险人 会员管理中
	 */
	public static String INSUREDCREATE = APPINSURED + "createInsured";
	/**
	 * 订单常用服务人列表
	 */
	public static String INSUREDLIST = APPINSURED + "getUserInsuredList";
	
	/**
	 * 新增订单常用服务人
	 */
	public static String ADDINSURED = APPINSURED + "addInsured";
	
	/**
	 * 订单常用服务人列表
	 */
	public static String ORDERINSUREDLIST = APPINSURED + "getAddOrderInsuredList";

	/**
	 * 查询标签列表
	 */
	public static String TAGLIST = DYNAMIC + "getRecommendThemeTagList";

	/**
	 * 查询全部标签列表
	 */
	public static String TAGALLLIST = DYNAMIC + "getAllThemeTagList";

	/**
	 * 根据主题标签搜索结果列表
	 */
	public static String THEMELIST = DYNAMIC + "getDynamicListByThemeId";

	/**
	 * 查询推荐的动态列表
	 */
	public static String FINDLISTTJ = DYNAMIC + "getRecommendDynamicList";

	/**
	 * 查询关注的动态列表
	 */
	public static String FINDLISTGZ = DYNAMIC + "getFocusDynamicList";
	/**
	 * 美图页面网点展示
	 */
	public static String MAPSCENIC = SCENIC + "getMapScenicList";
	/**
	 * 美图页面商家展示
	 */
	public static String MAPBUSINESS = BUSINESS + "getMapBusinessList";
	/**
	 * 商家展示详情
	 */
	public static String BUSINESSDETAIL = BUSINESS + "getBusinessDetail";
	/**
	 * 游客首次调用首页信息接口
	 */
	public static String USERINDEX = APPINDEX + "getUserIndex";

	/**
	 * 搜索接口
	 */
	public static String SEARCHLOCAL = APPLOCAL + "searchLocalList";
	/**
	 * Line-template search, resolving to "app/line/searchLineTemplateList"; it shares the search
	 * comment above with SEARCHLOCAL and SEARCHSPECIAL.
	 */
	public static String SEARCHLINE = APPLINE + "searchLineTemplateList";
	/**
	 * Written as a full literal because no special-topic prefix field exists; the other
	 * app/special paths below are literals too.
	 */
	public static String SEARCHSPECIAL = "app/special/searchSpecialList";

	/**
	 * 提交投诉接口
	 */
	public static String COMPLAIN = "app/order/complain";

	/**
	 * 文明评比展示
	 */
	public static String ESTIMATE = "appIndex/getWarmEvaluationList";
	/**
	 * 升级
	 */
	public static String DOWNLOAD = "app/version/getAppMaxVersion";
	/**
	 * 登录
	 */
	public static String LOGIN = "appUser/login";

	/**
	 * 获取町町用户
	 */
	public static String GETUSER = "eas/users/getUser";
	/**
	 * 注册
	 */
	public static String REGISTER = "appUser/register";

	/**
	 * 注册易信
	 */
	public static String REGISTEREASE = "eas/users/createUsers";

	/**
	 * 注册获取验证码
	 */
	public static String GETREGCODE = "appUser/getRegisterSecurityCode";
	/**
	 * 登录获取验证码
	 */
	public static String GETLOGCODE = "appUser/getLoginSecurityCode";
	/**
	 * 忘记密码
	 */
	public static String FUNDPWD = "appUser/resetPassword";
	/**
	 * 注册完善信息
	 */
	public static String FINISHREG = "appUser/completeRegister";

	/**
	 * Local detail lookup under the index module, written as a literal without the version
	 * segment.
	 */
	public static String LOCALDETAIL = "appIndex/getLocalDetail";
	/**
	 * 提交订单
	 */
	public static String CREATEORDER = "app/order/createOrder";
	/**
	 * 余额支付
	 */
	public static String DOACCOUNTPAY = "app/order/doAccountPay";
	/**
	 * 微信支付
	 */
	public static String DOWECHATPAY = "app/order/doWechatPay";
	/**
	 * 查询支付状态
	 */
	public static String PAYSTATUS = "app/order/getPaymentStatus";
	/**
	 * 首页显示本地动态列表
	 */
	public static String ABOUTLOCALLIST = "appIndex/getTravelDynamicPage";

	/**
	 * 首页文明评比列表
	 */
	public static String LOCALESTIMATE = "appIndex/getSlideLocalEvaluation";
	/**
	 * 首页景点列表
	 */
	public static String SCENICSPOT = "appIndex/getScenicSpotList";
	/**
	 * 首页景点信息
	 */
	public static String SCENICSPOTDETAIL = "appIndex/getScenicSpotDetail";

	/**
	 * 首页关注接口
	 */
	public static String FOCUS = "appIndex/focus";
	/**
	 * 关注管理
	 */
	public static String NEWFOCUS = "app/focus/focus";
	/**
	 * 点赞
	 */
	public static String ADMIRE = "appIndex/clickAdmire";

	/**
	 * 评论
	 */
	public static String COMMENT = "appIndex/comment";

	/**
	 * 不感兴趣
	 */
	public static String UNINTEREST = "appIndex/uninterestDynamic";
	
	/**
	 * 内容举报
	 */
	public static String ACCUSATION = "app/accusation/accusation";
	
	/**
	 * 拉黑 解封用户
	 */
	public static String BLACK = "app/block/block";
	
	/**
	 * 动态详情
	 */
	public static String FINDDETAIL = "appIndex/getTravelDynamicDetail";
	/**
	 * 消息接口
	 */
	public static String USERMESSAGE = "appIndex/getCommentAndClickAdmireList";
	/**
	 * 会员查询动态列表
	 */
	public static String USERDATA = "appIndex/getUserIndexPage";
	/**
	 * 会员  我的收藏
	 */
	public static String COLLECT = "appIndex/getUserCollectionPage";
	/**
	 * 会员  我的收藏   专题收藏
	 */
	public static String COLLECTTESE = "app/focus/getUserCollectSpecials";
	
	/**
	 * 会员  我的动态（发布动态）
	 */
	public static String FEED = "appIndex/getTravelDynamicPage";
	/**
	 * 会员  删除已发布动态
	 */
	public static String DELETEDYNAMIC = "appIndex/deleteDynamic";

	/**
	 * 发布动态
	 */
	public static String PUBLISHDYNAMIC = "appIndex/releaseDynamic";

	/**
	 * 查询订单列表 接口
	 */
	public static String USERORDER = "app/order/queryOrderList";

	/**
	 * 更改用户背景图片
	 */
	public static String CHANGEBG = "appIndex/changeBackground";
	/**
	 * 编辑用户信息
	 */
	public static String EDITUSER = "appIndex/editUserInfo";
	/**
	 * 获取发布服务页面
	 */
	public static String RELEASE = "appIndex/getReleaseServicePage";
	/**
	 * 新增服务
	 */
	public static String RELEASESERVICE = "appIndex/releaseService";
	/**
	 * 编辑服务
	 */
	public static String EDITSERVICE = "appIndex/editService";
	/**
	 * 服务列表
	 */
	public static String SERVICELIST = "appIndex/getLocalServiceList";
	/**
	 * 删除服务
	 */
	public static String SERVICEDELETE = "appIndex/deleteService";
	/**
	 * 新增标签
	 */
	public static String ADDTAG = "appIndex/addUserContent";
	/**
	 * 删除标签
	 */
	public static String DELETETAG = "appIndex/deleteUserContent";
	/**
	 * 订单详情
	 */
	public static String JORDERDETAIL = "app/order/getOrderDetail";
	/** 关闭订单 */
	public static String CLOSEORDER = "app/order/closeOrder";
	/**
	 * 【会员】确认完成
	 */
	public static String COMPLETEORDER = "app/order/confirmCompleteOrder";
	/**
	 * 【会员】退款金额
	 */
	public static String REFUNDAMOUNT = "app/order/calculateRefund";
	/** 申请退款 */
	public static String REFUND = "app/order/applyRefund";
	/** 退款详情 */
	public static String REFUNDDETAIL = "app/order/getRefundOrderDetail";
	/** 取消退款 */
	public static String CANCELREFUND = "app/order/cancelRefund";

	/**
	 * 【伙伴】拒绝接单
	 */
	public static String REJECTORDER = "app/order/refuseOrder";
	/**
	 * 【伙伴】确认接单
	 */
	public static String ACCEPTORDER = "app/order/acceptOrder";

	/**
	 * 会员评论
	 */
	public static String USERE = "app/order/submitEvaluation";
	/**
	 * 本地评论
	 */
	public static String LOCALE = "app/order/submitEvaluation";
	/**
	 * 查询已提交的评论详情
	 */
	public static String EVALUATIONDETAIL = "app/order/getEvaluationDetail";

	/**
	 * 上传身份证
	 */
	public static String UPLOADIDEN = "appIndex/uploadCertificate";
	/**
	 * 删除身份证
	 */
	public static String DELETEIDEN = "appIndex/deleteCertificate";
	/**
	 * 上传照片
	 */
	public static String UPLOADPHOTO = "appIndex/uploadPhoto";
	/**
	 * 查询相册照片
	 */
	public static String GETPHOTO = "appIndex/getPhotoListPage";
	/**
	 * 批量删除相册照片
	 */
	public static String DELETEPHOTO = "appIndex/batchDeletePhoto";

	/**
	 * 修改用户信息
	 */
	public static String COMPLETEDATA = "appIndex/completeData";
	/**
	 * 获取城市
	 */
	public static String GETCITY = "appIndex/getCity";
	/**
	 * 获取地区信息
	 */
	public static String GETAREA = "appIndex/getLevelArea";
	/**
	 * 实名认证
	 */
	public static String REALNAME = "app/certify/authenticate";
	/**
	 * 获取町町用户列表
	 */
	public static String GETEASEUSERS = "eas/users/getUsers";
	/**
	 * 提交反馈意见
	 */
	public static String USEROPINION = "appIndex/getUserOpinion";
	/**
	 * 修改密码
	 */
	public static String MODIFYPWD = "appIndex/modifyPassword";

	/**
	 * 查询账户交易明细
	 */
	public static String FEELIST = "app/account/queryFeeList";
	/**
	 * 获取账户信息接口
	 */
	public static String ACCOUNTINFO = "app/account/getAccountInfo";
	/**
	 * 添加银行卡接口
	 */
	public static String BANDCARD = "app/account/addBankCard";
	/**
	 * 提现接口
	 */
	public static String WITHDRAW = "app/account/withdraw";
	/**
	 * 帐户提现进度
	 */
	public static String WITHDRAWSTATUS = "app/account/queryWithdrawStatus";
	/**
	 * 充值接口
	 */
	public static String CHARGE = "app/account/charge";
	/**
	 * 获取通知
	 */
	public static String NOTIFY = "app/notify/getNotify";
	/**
	 * 查询黑名单接口
	 */
	public static String BLACKLIST = "app/block/getBlockList";
	
	/**
	 * 专题页面列表查询
	 */
	public static String LOCALTESELIST = "app/special/getLocalSpecialServicePageList";
	
	/**
	 * 首页专题服务列表
	 */
	public static String INDEXTESELIST = "app/special/getIndexSpecialServicePageList";
	/**
	 * 专题详情查询
	 */
	public static String LOCALTESEDETAIL = "app/special/getSpecialServiceDetail";
	
	/**
	 * 专题页面云评
	 */
	public static String TESEEVALUATION = "app/special/getSpecialServiceEvaluationPageList";
	/**
	 * 查询专题标签主题
	 */
	public static String GETTAGS = "app/special/getTopicTags";
	/**
	 * 发布服务获取规则信息
	 */
	public static String GETRULES = "app/special/getUnSubRules";
	
	/**
	 * 我的专题列表
	 */
	public static String MINETESELIST = "app/special/getLocalIndexSpecialServicePageList";
	
	/**
	 * 用户隐藏专题
	 */
	public static String DELHIDE = "app/special/delSpecialService";
	
	/**
	 * 发布专题
	 */
	public static String PUBLISHTESE = "app/special/releaseSpecial";

}
