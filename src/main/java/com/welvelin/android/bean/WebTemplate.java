/*
 * Plain public-field data holders for a template that Gson can fill from JSON: a top-level record
 * with name, preview and id strings wraps one DataBean of page-wide settings, and that holds a
 * list of ItemsBean elements, each of which may point to an ExcelBean. There is no logic beyond
 * defaults and the two toString methods, so callers read and write the fields directly and must
 * parse any values kept as strings themselves.
 */
package com.welvelin.android.bean;

import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.List;

public class WebTemplate implements Serializable {
    public String name;
    public String preview;
    public String template_id;
    public String fork_from;
    /**
     * Holds every page-wide setting plus the element list; may be null if the JSON has no data
     * object.
     */
    public DataBean data;

    public static class DataBean implements Serializable{

        public double createdAt;
        public String background;
        public int width;
        public int height;
        public int gap;
        public boolean locked;
        public String pageIntervalType;
        public int tailLength;
        public String tailDirection;
        public boolean mirror;
        public boolean flag;
        public int printConcentration;
        public int printSpeed;

        public int angel;
        public int printHorizontalOffset;
        public int printVericalOffset;
        public String excelSheet;
        public String excelPath;
        /**
         * Order is as given in the source JSON; may be null when the key is absent, so iterate
         * with a null check.
         */
        public List<ItemsBean> items;

        public static class ItemsBean {
            /**
             * Kept as strings, like height, while width is a double, so whatever reads these must
             * parse them.
             */
            public String x;
            public String y;
            public boolean bold;
            public String font;
            /**
             * A JsonElement so the value may be a JSON string, number, array or object; callers
             * must check its kind before reading it as a string.
             */
            public JsonElement text;
            public String type;
            public String align;
            public String fontName;
            public String fontNameEn;
            public String dayFormatter;
            public String timeFormatter;
            public int alpha;
            public int angel;
            public ExcelBean excel;
            public double width;
            public String height;
            public boolean italic;
            public boolean locked;
            public boolean strike;
            public String spacing;
            public float fontSize;
            public boolean wordWrap;
            public boolean printable;
            public boolean underline;
            public boolean watermark;
            public String lineSpacing;
            public int dash;
            public int style;
            public float gray;
            public String mode;
            public boolean tile;
            public String image;
            public String iconSrc;
            public String correctionLevel;

            public int threshold;
            public int offset;
            public int rows;
            public int columns;
            /**
             * Sized by rows and columns in the source data; nothing here checks that the lengths
             * match those counts.
             */
            public int[] rowHeights;
            public int[] columnWidths;
            public String[] texts;
            public boolean fill;
            public TableTextEntry[] units;
            public String shape;
            public float borderWidth;
            public int incrementing;
            public String bindColumnName;//绑定数据名称
            /**
             * Because the class has an implicit no-arg constructor, Gson runs this initializer, so
             * an item parsed without this key keeps -1.
             */
            public int bindColumnNum = -1;//绑定数据位置，-1为未绑定
            public boolean isLogo;
            public String textPosition;
            public int bitmapWidth;
            public int bitmapHeight;


            @Override
            public String toString() {
                // Covers only part of the fields; fontName, rows, columns, the arrays, units and
                // the bind fields are left out. text prints in its JSON form, so a string value
                // "abc" appears as text='"abc"', and a null excel prints as excel=null.
                return "ItemsBean{" +
                        "x='" + x + '\'' +
                        ", y='" + y + '\'' +
                        ", bold=" + bold +
                        ", font='" + font + '\'' +
                        ", text='" + text + '\'' +
                        ", type='" + type + '\'' +
                        ", align='" + align + '\'' +
                        ", alpha=" + alpha +
                        ", angel=" + angel +
                        ", excel=" + excel +
                        ", width=" + width +
                        ", height='" + height + '\'' +
                        ", italic=" + italic +
                        ", locked=" + locked +
                        ", strike=" + strike +
                        ", spacing=" + spacing +
                        ", fontSize=" + fontSize +
                        ", wordWrap=" + wordWrap +
                        ", printable=" + printable +
                        ", underline=" + underline +
                        ", watermark=" + watermark +
                        ", lineSpacing=" + lineSpacing +
                        ", dash=" + dash +
                        ", gray=" + gray +
                        ", mode='" + mode + '\'' +
                        ", tile=" + tile +
                        ", image='" + image + '\'' +
                        ", isLogo=" + isLogo +
                        ", textPosition='" + textPosition + '\'' +
                        '}';
            }

            /**
             * Each string stays null when its key is missing from the JSON.
             */
            public static class ExcelBean {
                public String url;
                public String name;
                public String column;
                public String worksheet;


                @Override
                public String toString() {
                    return "ExcelBean{" +
                            "url='" + url + '\'' +
                            ", name='" + name + '\'' +
                            ", column='" + column + '\'' +
                            ", worksheet='" + worksheet + '\'' +
                            '}';
                }
            }
        }
    }
}
