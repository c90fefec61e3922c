/*
 * Holds a list of skills, also offered as a single comma-joined string.
 */
package com.albevex.app.bean;

import android.text.TextUtils;
import java.util.List;

public class SkillListBean {
	private List<String> skill_list;
	public List<String> getSkill_list() {
		return skill_list;
	}
	/**
	 * A null list gives ""; ["Java", "Design"] gives "Java,Design", with no spaces.
	 */
	public String getSkill_listString() {
		return skill_list == null ? "" : TextUtils.join(",", skill_list);
	}
}
