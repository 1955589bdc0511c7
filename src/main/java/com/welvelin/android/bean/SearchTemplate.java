/*
 * Wraps a list of TemplateInfo entries in a single templates field.
 */
package com.welvelin.android.bean;

import java.util.List;

public class SearchTemplate {

    public List<TemplateInfo> templates;
}
