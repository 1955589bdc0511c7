/*
 * Groups a Template.Canvas and its Info list with localImage, excelSheet and excelPath strings.
 */
package com.welvelin.android.bean;

import java.util.List;

public class SuperTemplate {

    public Template.Canvas canvas;

    public List<Template.Info> infos;

    public String localImage;

    public String excelSheet;

    public String excelPath;

}
