/*
 * Serializable summary of one template that also carries its Template.Canvas. Gson's
 * SerializedName maps the JSON key public onto publicX, since public is a Java keyword.
 */
package com.welvelin.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TemplateInfo implements Serializable {

    public String template_id;
    public String name;
    public int width;
    public int height;
    public int locked;
    public String fork_from;
    @SerializedName("public")
    public int publicX;
    public boolean self_created;
    public Template.Canvas data;
    public String preview;
    public boolean forked;

}
