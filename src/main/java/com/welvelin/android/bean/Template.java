/*
 * Defines the template model: type names for items, page interval types and four rotation angles,
 * plus two nested classes. Info carries every property any item kind may use, from geometry and
 * font style to barcode, time and table data. Canvas extends Info with page-level print settings
 * and the list of child items. Other beans copy into Info: PositionSetEntry writes position
 * overrides, TextFontEntry writes font fields, and JsonParser builds one holding only width.
 */
package com.welvelin.android.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/*
    basic object
 */
public class Template implements Serializable {
    /**
     * Values compared against Info.type; PositionSetEntry checks TYPE_TABLE to leave table sizes
     * alone.
     */
    public static final String TYPE_CANVAS = "Canvas";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_TABLE = "table";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_BARCODE = "barcode";
    public static final String TYPE_QRCODE = "qrcode";
    public static final String TYPE_LINE = "line";
    public static final String TYPE_TIME = "time";
    public static final String TYPE_SHAPE = "shape";

    /**
     * 纸张类型
     */
    //连续
    public static final String PAGETYPE_CONTINUOUS = "continuous";
    //间隙
    public static final String PAGETYPE_GAP = "gap";
    //打孔
    public static final String PAGETYPE_HOLE = "hole";
    //黑标
    public static final String PAGETYPE_BLACK_MARKER = "black_marker";

    /**
     * Rotation steps used by Info.getNextAngle, which cycles through them in this order.
     */
    public static final int ANGEL_0 = 0;
    public static final int ANGEL_90 = 90;
    public static final int ANGEL_180 = 180;
    public static final int ANGEL_270 = 270;

    /**
     * Page-level Info that reuses the inherited name, size, angle, gap and locked fields. It adds
     * print settings, background, a mirror flag, the excelPath and excelSheet strings, and the
     * items placed on it.
     */
    public static class Canvas extends Info implements Serializable {
        public static final int DEFAULTWIDTH = 40;
        public static final int DEFAULTHEIGHT = 30;

        /**
         * The seven-argument constructor does not set this; only the long constructor fills it.
         */
        public String template_id;

        public double createdAt;

        public boolean flag;
        public boolean mirror; //镜像
        public String background;//背景
        public boolean lock;
        /**
         * Child items of this canvas; neither constructor fills it, so it is null until assigned.
         */
        public List<Info> items;

        /**
         * Print settings are kept as plain values; the long constructor takes each one, and
         * nothing here checks their ranges.
         */
        public int printSpeed;
        public String pageIntervalType;
        public int printConcentration;
        public int printVericalOffset;
        public int printHorizontalOffset;
        public int tailLength;  //撕纸位置
        public String tailDirection;    //撕纸方向

        public String excelPath;
        public String excelSheet;

        /**
         * Builds a canvas from name, gap, flag, angle, size and locked only; print settings stay 0
         * or null, and createdAt stays 0.
         */
        public Canvas(String name, int gap, boolean flag, int angel, int w, int h, boolean locked) {
            this.name = name;
            this.gap = gap;
            this.flag = flag;
            this.angel = angel;
            width = w;
            height = h;
            this.locked = locked;
        }

        /**
         * Takes every stored canvas setting in one call; w and h go to the inherited width and
         * height, and bg goes to background.
         */
        public Canvas(String template_id, String name, int gap, boolean flag, int angel, int w, int h, boolean locked, boolean mirror, String bg,
                      int printSpeed, int tailLength, String tailDirection, String pageIntervalType,
                      int printConcentration, int printVericalOffset, int printHorizontalOffset, String excelPath, String excelSheet) {
            this.template_id = template_id;
            this.name = name;
            this.gap = gap;
            this.flag = flag;
            this.angel = angel;
            width = w;
            height = h;
            this.locked = locked;
            this.mirror = mirror;    //镜像
            background = bg; //背景
            this.printSpeed = printSpeed;
            this.tailLength = tailLength; //撕纸距离
            this.tailDirection = tailDirection; //撕纸方向
            this.pageIntervalType = pageIntervalType;//纸张类型
            this.printConcentration = printConcentration;
            this.printVericalOffset = printVericalOffset;
            this.printHorizontalOffset = printHorizontalOffset;

            this.excelPath = excelPath;
            this.excelSheet = excelSheet;
        }

        /**
         * Prints the canvas fields plus items, whose list toString calls each item's own toString
         * in turn.
         */
        @Override
        public String toString() {
            return "Canvas{" +
                    "name='" + name + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", angel=" + angel +
                    ", type='" + type + '\'' +
                    ", x=" + x +
                    ", y=" + y +
                    ", pageIntervalType='" + pageIntervalType + '\'' +
                    ", mirror=" + mirror +
                    ", tailDirection='" + tailDirection + '\'' +
                    ", tailLength=" + tailLength +
                    ", background='" + background + '\'' +
                    ", lock=" + lock +
                    ", printConcentration='" + printConcentration + '\'' +
                    ", printVericalOffset='" + printVericalOffset + '\'' +
                    ", printHorizontalOffset='" + printHorizontalOffset + '\'' +
                    ", items=" + items +
                    ", flag=" + flag +
                    '}';
        }
    }

    /**
     * 模板的编辑，操作过程使用的数值
     */
    public static class Info implements Serializable {
        /**
         * A nested Info held by this one, which toString prints through its own toString.
         */
        public Template.Info textModel;
        public String name;
        /**
         * PositionSetEntry.fillTempInfo overwrites this with a positive override unless type is
         * TYPE_TABLE; JsonParser fills width alone from JSON.
         */
        public int width;   //宽
        public int height;  //高
        /**
         * getNextAngle takes this value and returns the next rotation step.
         */
        public int angel;   //角度
        public String type; //类型
        public int x;//X
        public int y;//Y
        /**
         * These four fields are what PositionSetEntry.fillTempInfo overrides whenever its matching
         * field is non-null.
         */
        public boolean centerVertical;
        public boolean centerHorizontal;
        public int marginTop;
        public int marginLeft;

        /**
         * Initializers such as this one run when Info is built with new, as JsonParser does, so
         * such items start unlocked and printable.
         */
        public boolean locked = false;

        public float alpha;

        /**
         * These nine font fields are exactly what TextFontEntry reads and writes back through
         * fillTempInfo.
         */
        public float fontSize;//字体大小
        public String font;//    font json
        public String fontName;//字体名称
        public String fontNameEn;//字体英文名称
        public int gravity;//水平布局方式 左 中 右
        public boolean bold;
        public boolean italic;
        public boolean underline;
        public boolean strike;

        //image
        public String mode;
        public String image;

        //barCode QrCode
        public String text;
        public boolean printable = true;
        //barCode
        public String correctionLevel;
        public int style;

        //qrCode
        public boolean tile;
        public int shape;
        public boolean fill;
        public int dash;

        //一维码字体位置
        public String textPosition;
        public int textPositionG;

        public int borderWidth;

        //圖片封裝
        public String iconSrc;
        //图片固定尺寸
        public int bitmapWidth;
        public int bitmapHeight;

        public int threshold;
        public float gray;

        public boolean isLogo;

        //time
        public String timeFormatter;
        public int offset;

        public long time; // 选择时间

        //表格
        public int rows;
        /**
         * rows and columns describe the grid; nothing here checks the lengths of rowHeights,
         * columnWidths or tableEntrys against them.
         */
        public int columns;
        public int[] rowHeights;
        public int[] columnWidths;
        /**
         * Shared with TextSettingEntry, which copies spacing, lineSpacing and wordWrap from an
         * Info.
         */
        public String spacing;
        public String lineSpacing;
        public boolean wordWrap;
        /**
         * Each TableTextEntry carries its own style, binding and incrementing, separate from the
         * item-level fields here.
         */
        public TableTextEntry[] tableEntrys;

        //excel bind
        public int bindColumnNum = -1;
        /**
         * -1 and the empty string match StickerExcelBean's unbound state, where only a column
         * number of 0 or more counts as bound.
         */
        public String bindColumnName = "";

        /**
         * Prints only the fields PositionSetEntry can affect, plus name, type, x and y.
         */
        public String toPositionString() {
            return "TemplateBase{" +
                    "name='" + name + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", type='" + type + '\'' +
                    ", x=" + x +
                    ", y=" + y +
                    ", centerVertical=" + centerVertical +
                    ", centerHorizontal=" + centerHorizontal +
                    ", marginTop=" + marginTop +
                    ", marginLeft=" + marginLeft +
                    '}';
        }

        /**
         * Lists most fields; texts goes through Arrays.toString so its elements appear, and
         * textModel prints recursively.
         */
        @Override
        public String toString() {
            return "Info{" +
                    "name='" + name + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", angel=" + angel +
                    ", type='" + type + '\'' +
                    ", x=" + x +
                    ", y=" + y +
                    ", centerVertical=" + centerVertical +
                    ", centerHorizontal=" + centerHorizontal +
                    ", marginTop=" + marginTop +
                    ", marginLeft=" + marginLeft +
                    ", alpha=" + alpha +
                    ", gap=" + gap +
                    ", incrementing=" + incrementing +
                    ", text='" + text + '\'' +
                    ", locked=" + locked +
                    ", printable=" + printable +
                    ", spacing=" + spacing +
                    ", lineSpacing=" + lineSpacing +
                    ", wordWrap=" + wordWrap +
                    ", font='" + font + '\'' +
                    ", fontName='" + fontName + '\'' +
                    ", fontNameEn='" + fontNameEn + '\'' +
                    ", fontSize=" + fontSize +
                    ", align='" + align + '\'' +
                    ", gravity=" + gravity +
                    ", bold=" + bold +
                    ", italic=" + italic +
                    ", underline=" + underline +
                    ", strike=" + strike +
                    ", watermark=" + watermark +
                    ", mode='" + mode + '\'' +
                    ", image='" + image + '\'' +
                    ", correctionLevel='" + correctionLevel + '\'' +
                    ", style=" + style +
                    ", textStep=" + textStep +
                    ", dash=" + dash +
                    ", shape='" + shape + '\'' +
                    ", fill=" + fill +
                    ", borderWidth=" + borderWidth +
                    ", iconSrc='" + iconSrc + '\'' +
                    ", textPosition='" + textPosition + '\'' +
                    ", textPositionG=" + textPositionG +
                    ", threshold=" + threshold +
                    ", gray=" + gray +
                    ", textModel=" + textModel +
                    ", time=" + time +
                    ", offset=" + offset +
                    ", isLogo=" + isLogo +
                    ", tile=" + tile +
                    ", dayFormatter='" + dayFormatter + '\'' +
                    ", timeFormatter='" + timeFormatter + '\'' +
                    ", rows=" + rows +
                    ", columns=" + columns +
                    ", rowHeights=" + rowHeights +
                    ", columnWidths=" + columnWidths +
                    ", texts=" + Arrays.toString(texts) +
                    '}';
        }

        //text
        public int gap;
        /**
         * TableTextEntry keeps its own separate incrementing for each table entry.
         */
        public int incrementing;// 0 无自增  0< 起始自增
        public boolean watermark;

        public String align;
        public int textStep;//文字步长
        public String dayFormatter;

        //分割文字
        public String[] texts;

        /**
         * Example: 0 gives 90, 90 gives 180 and 180 gives 270. 270, and any value outside the four
         * steps such as 45, falls to the default and gives 0.
         */
        public static int getNextAngle(int angel) {
            int nextAngle = ANGEL_0;
            switch (angel) {
                case ANGEL_0:
                    nextAngle = ANGEL_90;
                    break;
                case ANGEL_90:
                    nextAngle = ANGEL_180;
                    break;
                case ANGEL_180:
                    nextAngle = ANGEL_270;
                    break;
                default:
                    break;
            }
            return nextAngle;
        }
    }


}
