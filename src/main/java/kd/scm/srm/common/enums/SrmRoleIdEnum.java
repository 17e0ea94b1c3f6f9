/*
 * Maps each of the four supplier-side roles to a fixed role id string and a role number; both
 * getters return the stored values unchanged.
 */
package kd.scm.srm.common.enums;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 供应商端角色id
 */
@SdkDeprecated
public enum SrmRoleIdEnum {
	// 供应商正式用户
	SUPPLIERUSER("0KF19V=6MYXS", "supplieruser"),
	// 供应商管理员-内置
	SUPPLIERADMIN("0KF7KTPK48NB", "supplieradmin"),
	// 供应商管理员01
	SUPPLIERADMIN01("1PI8PIG1LC=J", "supplieradmin01"),
	// 供应商潜在用户
	SUPPLIERPOTENTIAL("0STD643M4QUO", "supplierpotential");

	String roleId;
	String roleNumber;

	SrmRoleIdEnum(String roleId, String roleNumber) {
		this.roleId = roleId;
		this.roleNumber = roleNumber;
	}

	@SdkDeprecated
	public String getRoleId() {
		return roleId;
	}

	public String getRoleNumber() {
		return roleNumber;
	}
}
