package com.albevex.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * The roles of a person, shown as flowing labels like the skills.
 */
public class RoleLabelGroupCustomView extends SkillLabelGroupCustomView {

    public RoleLabelGroupCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> roles) {
        setLabels(roles);
    }
}
