/*
 * Maps one user's profile, account, IM and status data onto the ORMLite table UserInfoTable_v2,
 * and lets instances be passed around by Java serialization. Fields carrying @DatabaseField become
 * columns: strings as LONG_STRING, the portrait as BYTE_ARRAY, and flag-like values as BYTE or
 * SHORT. bw_groupMark and the bz_userIcon Bitmap have no annotation and live only in memory, while
 * the bz_userIcon column is filled from the text field bz_userIcon_txt. Getters and setters read
 * and write the public fields directly with no checks, so callers may equally touch the fields
 * themselves.
 */
package com.selmetix.db.orm.model;

import android.graphics.Bitmap;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * UserInformationV2: 用户信息。
 */
@DatabaseTable(tableName = "UserInfoTable_v2")
public class UserInformationV2 extends BaseOrmModel implements Serializable {
	// 用户ID
	@DatabaseField
	public int aa_aImUserId;

	// 登录ID
	@DatabaseField
	public int aa_aaLoginId;

	// 记录id
	@DatabaseField
	public int aa_aaaId;

	// 属性ID
	@DatabaseField
	public int aa_bPropId;

	// 用户IM密码
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String aa_iMPassword;

	// 用户个性签名
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String ab_signature;

	// 用户头像编号
	@DatabaseField(dataType = DataType.SHORT)
	public short ac_headPotraitId;

	// 用户头像
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	public byte ad_headPortrait[];

	// 性别
	@DatabaseField
	public int ae_sex;

	// 年龄
	@DatabaseField
	public int af_age;

	// 国籍
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String ag_country;

	// 省份
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String ah_province;

	// 学历
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String ai_education;

	// 学校
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String aj_scholl;

	// 职业
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String ak_profession;

	// 兴趣
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String al_interest;

	// 公司标识码
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String am_companyId;

	// 公司名称
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String an_company;

	// 部门
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String ao_department;

	// 职位
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String ap_position;

	// 电话
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String aq_telephone;

	// MSN
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String ar_msn;

	// 工作地区
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String as_workRegion;

	// 工作省份
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String at_workProvince;

	// 用户等级
	@DatabaseField(dataType = DataType.BYTE)
	public byte au_userLevel;

	// 用户种类, 标识用户的身份
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String av_userType;

	// 手机
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String aw_mobile;

	// 用户级别
	@DatabaseField(dataType = DataType.BYTE)
	public byte ax_userRank;

	// 用户上次登录时间
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String ay_lastLogInTime;

	// 用户上次登出时间
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String az_lastLogOutTime;

	// 注册时间
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String ba_registDate;

	// 最后一次更新时间
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bb_lastUpdateTime;

	// IM_用户基本资料版本号
	@DatabaseField
	public int bc_iMUserInfoRevisionId;

	// IM_用户好友组版本号
	@DatabaseField
	public int bd_iMFriendGroupRevisionId;

	// IM_用户联系人组版本号
	@DatabaseField
	public int be_iMContactGroupRevisionId;

	// IM_用户黑名单版本号
	@DatabaseField
	public int bf_iMUserBlackRevisionId;

	// IM_用户的群版本号
	@DatabaseField
	public int bg_iMGroupRevisionId;

	// IM_标识用户的ID
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bh_iMUserId;

	// IM_用户邮箱别名
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bi_iMUserMailAlias;

	// 标识帐号是否在使用
	@DatabaseField(dataType = DataType.BYTE)
	public byte bj_inUse;

	// 标识CRM中的用户ID
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bk_cRMUserId;

	// 用户姓名
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bl_name;

	// 用户状态
	@DatabaseField(dataType = DataType.BYTE)
	public byte bm_userStatus;

	// 所属企业分类编码
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bn_companyType;

	// 标示用户的身份证号码
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bo_userIDCard;

	// 标志用户的IM账号
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bp_iMAccount;

	// 个人id
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bq_personId;

	// 标示用户的邮箱号码
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String br_iMUserMail;

	// 用户使用的协议版本
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bs_iMUserPrtclVer;

	// 用户的IM头像
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bt_iMUserHeadPotrit;

	// 用户最后一条消息
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bu_lastMessage;

	// 用户最后一条消息日期
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bv_lastMessageDate;

	// 群组标记, 不存入数据库
	public int bw_groupMark ;

	/**
	 * Full pinyin spelling of the user's name, kept as its own column; nothing in this class
	 * derives it from bl_name, so it changes only when assigned directly, regardless of later
	 * changes to the name.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String bx_pinyinOfName;

	/**
	 * Initial letters of the name's pinyin, likewise stored as a separate column and set only by
	 * direct assignment, independent of bl_name and bx_pinyinOfName.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String by_firstPinYinOfName;

	public transient Bitmap bz_userIcon;

	/**
	 * Text form of the icon, stored under the column name bz_userIcon, so the table column carries
	 * the Bitmap field's name while its data comes from this String. No getter or setter exists
	 * for it, so code reads and writes the public field directly.
	 */
	@DatabaseField(columnName="bz_userIcon",dataType = DataType.LONG_STRING)
	public String bz_userIcon_txt;

	// 标志用户手机登录时在线状态
	@DatabaseField(dataType = DataType.BYTE)
	public byte ca_imUserPhoneStatus;

	/** getter */
	public int getAa_aImUserId() {
		// Integer fields start at 0 on a freshly constructed instance, so 0 can mean either a
		// stored zero or a value that was never assigned.
		return aa_aImUserId;
	}

	public int getAa_aaLoginId() {
		return aa_aaLoginId;
	}

	public int getAa_aaaId() {
		return aa_aaaId;
	}

	public int getAa_bPropId() {
		return aa_bPropId;
	}

	public String getAa_iMPassword() {
		return aa_iMPassword;
	}

	public String getAb_signature() {
		return ab_signature;
	}

	public short getAc_headPotraitId() {
		return ac_headPotraitId;
	}

	public byte[] getAd_headPortrait() {
		// Returns the stored array itself, not a copy, so changing its bytes changes this object's
		// portrait and what the next ORM update writes.
		return ad_headPortrait;
	}

	public int getAe_sex() {
		return ae_sex;
	}

	public int getAf_age() {
		return af_age;
	}

	public String getAg_country() {
		return ag_country;
	}

	public String getAh_province() {
		return ah_province;
	}

	public String getAi_education() {
		return ai_education;
	}

	public String getAj_scholl() {
		return aj_scholl;
	}

	public String getAk_profession() {
		return ak_profession;
	}

	public String getAl_interest() {
		return al_interest;
	}

	public String getAm_companyId() {
		return am_companyId;
	}

	public String getAn_company() {
		return an_company;
	}

	public String getAo_department() {
		return ao_department;
	}

	public String getAp_position() {
		return ap_position;
	}

	public String getAq_telephone() {
		return aq_telephone;
	}

	public String getAr_msn() {
		return ar_msn;
	}

	public String getAs_workRegion() {
		return as_workRegion;
	}

	public String getAt_workProvince() {
		return at_workProvince;
	}

	public byte getAu_userLevel() {
		return au_userLevel;
	}

	public String getAv_userType() {
		return av_userType;
	}

	public String getAw_mobile() {
		return aw_mobile;
	}

	public byte getAx_userRank() {
		return ax_userRank;
	}

	public String getAy_lastLogInTime() {
		return ay_lastLogInTime;
	}

	public String getAz_lastLogOutTime() {
		return az_lastLogOutTime;
	}

	public String getBa_registDate() {
		return ba_registDate;
	}

	public String getBb_lastUpdateTime() {
		return bb_lastUpdateTime;
	}

	public int getBc_iMUserInfoRevisionId() {
		// Revision numbers are plain ints kept as given; this class only stores them and neither
		// compares nor increments them.
		return bc_iMUserInfoRevisionId;
	}

	public int getBd_iMFriendGroupRevisionId() {
		return bd_iMFriendGroupRevisionId;
	}

	public int getBe_iMContactGroupRevisionId() {
		return be_iMContactGroupRevisionId;
	}

	public int getBf_iMUserBlackRevisionId() {
		return bf_iMUserBlackRevisionId;
	}

	public int getBg_iMGroupRevisionId() {
		return bg_iMGroupRevisionId;
	}

	public String getBh_iMUserId() {
		return bh_iMUserId;
	}

	public String getBi_iMUserMailAlias() {
		return bi_iMUserMailAlias;
	}

	public byte getBj_inUse() {
		// Held as a byte with no restriction to 0 or 1; whatever byte was stored comes back
		// unchanged.
		return bj_inUse;
	}

	public String getBk_cRMUserId() {
		return bk_cRMUserId;
	}

	public String getBl_name() {
		return bl_name;
	}

	public byte getBm_userStatus() {
		return bm_userStatus;
	}

	public String getBn_companyType() {
		return bn_companyType;
	}

	public String getBo_userIDCard() {
		return bo_userIDCard;
	}

	public String getBp_iMAccount() {
		return bp_iMAccount;
	}

	public String getBq_personId() {
		return bq_personId;
	}

	public String getBr_iMUserMail() {
		return br_iMUserMail;
	}

	public String getBs_iMUserPrtclVer() {
		return bs_iMUserPrtclVer;
	}

	public String getBt_iMUserHeadPotrit() {
		return bt_iMUserHeadPotrit;
	}

	public String getBu_lastMessage() {
		return bu_lastMessage;
	}

	public String getBv_lastMessageDate() {
		return bv_lastMessageDate;
	}

	public int getBw_groupMark() {
		// Exists only on this instance and its serialized copies. With no @DatabaseField it is
		// never written to or read from the table, so an object built by a query returns 0 until
		// code sets it.
		return bw_groupMark;
	}

	public String getBx_pinyinOfName() {
		return bx_pinyinOfName;
	}

	public String getBy_firstPinYinOfName() {
		return by_firstPinYinOfName;
	}

	public Bitmap getBz_userIcon() {
		// Null on any instance built by ORMLite or by deserialization until setBz_userIcon is
		// called; the stored bz_userIcon text is not decoded into it here.
		return bz_userIcon;
	}

	public byte getCa_imUserPhoneStatus() {
		return ca_imUserPhoneStatus;
	}

	/** setter */
	public void setAa_aImUserId(int aa_aImUserId) {
		// Setters assign without validation or change tracking; the table changes only when the
		// instance is later handed to an ORM create or update.
		this.aa_aImUserId = aa_aImUserId;
	}

	public void setAa_aaLoginId(int aa_aaLoginId) {
		this.aa_aaLoginId = aa_aaLoginId;
	}
	
	public void setAa_aaaId(int aa_aaaId) {
		this.aa_aaaId = aa_aaaId;
	}


	public void setAa_bPropId(int aa_bPropId) {
		this.aa_bPropId = aa_bPropId;
	}

	public void setAa_iMPassword(String aa_iMPassword) {
		this.aa_iMPassword = aa_iMPassword;
	}

	public void setAb_signature(String ab_signature) {
		this.ab_signature = ab_signature;
	}

	public void setAc_headPotraitId(short ac_headPotraitId) {
		this.ac_headPotraitId = ac_headPotraitId;
	}

	public void setAd_headPortrait(byte[] ad_headPortrait) {
		// Keeps the caller's array reference, so later edits the caller makes to that array show
		// up in this object and in what gets persisted.
		this.ad_headPortrait = ad_headPortrait;
	}

	public void setAe_sex(int ae_sex) {
		this.ae_sex = ae_sex;
	}

	public void setAf_age(int af_age) {
		this.af_age = af_age;
	}

	public void setAg_country(String ag_country) {
		this.ag_country = ag_country;
	}

	public void setAh_province(String ah_province) {
		this.ah_province = ah_province;
	}

	public void setAi_education(String ai_education) {
		this.ai_education = ai_education;
	}

	public void setAj_scholl(String aj_scholl) {
		this.aj_scholl = aj_scholl;
	}

	public void setAk_profession(String ak_profession) {
		this.ak_profession = ak_profession;
	}

	public void setAl_interest(String al_interest) {
		this.al_interest = al_interest;
	}

	public void setAm_companyId(String am_companyId) {
		this.am_companyId = am_companyId;
	}

	public void setAn_company(String an_company) {
		this.an_company = an_company;
	}

	public void setAo_department(String ao_department) {
		this.ao_department = ao_department;
	}

	public void setAp_position(String ap_position) {
		this.ap_position = ap_position;
	}

	public void setAq_telephone(String aq_telephone) {
		this.aq_telephone = aq_telephone;
	}

	public void setAr_msn(String ar_msn) {
		this.ar_msn = ar_msn;
	}

	public void setAs_workRegion(String as_workRegion) {
		this.as_workRegion = as_workRegion;
	}

	public void setAt_workProvince(String at_workProvince) {
		this.at_workProvince = at_workProvince;
	}

	public void setAu_userLevel(byte au_userLevel) {
		// Values outside the byte range wrap when the caller narrows them: passing (byte) 200
		// stores -56, and that is what the BYTE column receives.
		this.au_userLevel = au_userLevel;
	}

	public void setAv_userType(String av_userType) {
		this.av_userType = av_userType;
	}

	public void setAw_mobile(String aw_mobile) {
		this.aw_mobile = aw_mobile;
	}

	public void setAx_userRank(byte ax_userRank) {
		this.ax_userRank = ax_userRank;
	}

	public void setAy_lastLogInTime(String ay_lastLogInTime) {
		// Times are held as text in LONG_STRING columns with no parsing here, so sorting or
		// comparing them in queries follows string order; for example "9:00" sorts after "10:00".
		this.ay_lastLogInTime = ay_lastLogInTime;
	}

	public void setAz_lastLogOutTime(String az_lastLogOutTime) {
		this.az_lastLogOutTime = az_lastLogOutTime;
	}

	public void setBa_registDate(String ba_registDate) {
		this.ba_registDate = ba_registDate;
	}

	public void setBb_lastUpdateTime(String bb_lastUpdateTime) {
		this.bb_lastUpdateTime = bb_lastUpdateTime;
	}

	public void setBc_iMUserInfoRevisionId(int bc_iMUserInfoRevisionId) {
		this.bc_iMUserInfoRevisionId = bc_iMUserInfoRevisionId;
	}

	public void setBd_iMFriendGroupRevisionId(int bd_iMFriendGroupRevisionId) {
		this.bd_iMFriendGroupRevisionId = bd_iMFriendGroupRevisionId;
	}

	public void setBe_iMContactGroupRevisionId(int be_iMContactGroupRevisionId) {
		this.be_iMContactGroupRevisionId = be_iMContactGroupRevisionId;
	}

	public void setBf_iMUserBlackRevisionId(int bf_iMUserBlackRevisionId) {
		this.bf_iMUserBlackRevisionId = bf_iMUserBlackRevisionId;
	}

	public void setBg_iMGroupRevisionId(int bg_iMGroupRevisionId) {
		this.bg_iMGroupRevisionId = bg_iMGroupRevisionId;
	}

	public void setBh_iMUserId(String bh_iMUserId) {
		this.bh_iMUserId = bh_iMUserId;
	}

	public void setBi_iMUserMailAlias(String bi_iMUserMailAlias) {
		this.bi_iMUserMailAlias = bi_iMUserMailAlias;
	}

	public void setBj_inUse(byte bj_inUse) {
		// Any byte value is accepted; nothing here limits the flag to particular values.
		this.bj_inUse = bj_inUse;
	}

	public void setBk_cRMUserId(String bk_cRMUserId) {
		this.bk_cRMUserId = bk_cRMUserId;
	}

	public void setBl_name(String bl_name) {
		this.bl_name = bl_name;
	}

	public void setBm_userStatus(byte bm_userStatus) {
		this.bm_userStatus = bm_userStatus;
	}

	public void setBn_companyType(String bn_companyType) {
		this.bn_companyType = bn_companyType;
	}

	public void setBo_userIDCard(String bo_userIDCard) {
		this.bo_userIDCard = bo_userIDCard;
	}

	public void setBp_iMAccount(String bp_iMAccount) {
		this.bp_iMAccount = bp_iMAccount;
	}

	public void setBq_personId(String bq_personId) {
		this.bq_personId = bq_personId;
	}

	public void setBr_iMUserMail(String br_iMUserMail) {
		this.br_iMUserMail = br_iMUserMail;
	}

	public void setBs_iMUserPrtclVer(String bs_iMUserPrtclVer) {
		this.bs_iMUserPrtclVer = bs_iMUserPrtclVer;
	}

	public void setBt_iMUserHeadPotrit(String bt_iMUserHeadPotrit) {
		this.bt_iMUserHeadPotrit = bt_iMUserHeadPotrit;
	}

	public void setBu_lastMessage(String bu_lastMessage) {
		this.bu_lastMessage = bu_lastMessage;
	}

	public void setBv_lastMessageDate(String bv_lastMessageDate) {
		this.bv_lastMessageDate = bv_lastMessageDate;
	}

	public void setBw_groupMark(int bw_groupMark) {
		// Changes here are not saved by the ORM, but they do travel through Java serialization,
		// since the field is neither annotated nor transient.
		this.bw_groupMark = bw_groupMark;
	}

	public void setBx_pinyinOfName(String bx_pinyinOfName) {
		// Setting the pinyin does not touch bl_name or by_firstPinYinOfName; each of the three is
		// assigned separately.
		this.bx_pinyinOfName = bx_pinyinOfName;
	}

	public void setBy_firstPinYinOfName(String by_firstPinYinOfName) {
		this.by_firstPinYinOfName = by_firstPinYinOfName;
	}

	public void setBz_userIcon(Bitmap bz_userIcon) {
		// Replaces only the in-memory Bitmap; bz_userIcon_txt, and therefore the stored
		// bz_userIcon column, keeps its previous value.
		this.bz_userIcon = bz_userIcon;
	}

	public void setCa_imUserPhoneStatus(byte ca_imUserPhoneStatus) {
		// Stored in a BYTE column; any value from -128 to 127 is accepted without a check.
		this.ca_imUserPhoneStatus = ca_imUserPhoneStatus;
	}

}
